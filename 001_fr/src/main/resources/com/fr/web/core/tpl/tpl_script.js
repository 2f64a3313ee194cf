var FR_SESSION_ID = "${sessionID}";
var contentPane = $.extend(_g(), {
    noClossSession: false,
    // the mobile micro site (mobile_reportshow): a small bar at the bottom to download the report of the session as PDF
    _createMobileMiniDown: function () {
        var bar = document.createElement("div");
        bar.id = "fr-mobile-minidown";
        bar.style.cssText = "position:fixed;left:0;right:0;bottom:0;text-align:center;background:#f0f0f0;";
        var link = document.createElement("a");
        link.href = "${servletURL}?op=export&format=pdf&sessionID=" + FR_SESSION_ID;
        link.innerHTML = "PDF";
        bar.appendChild(link);
        document.body.appendChild(bar);
    }
});
contentPane.initPage(${toolbar_conf});
(function () {
    ${mobile_action}
}).call(contentPane);
