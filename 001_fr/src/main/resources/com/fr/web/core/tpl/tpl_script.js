var FR_SESSION_ID = "${sessionID}";
var FR_PAGE_NUMBER = 1;
function frLoadPage(pn) {
    var request = new XMLHttpRequest();
    request.open("GET", "${servletURL}?op=page_content&sessionID=" + FR_SESSION_ID + "&pn=" + pn, true);
    request.onload = function () {
        document.getElementById("content-container").innerHTML = request.responseText;
        var loading = document.getElementById("fr-loading");
        if (loading) {
            loading.style.display = "none";
        }
        FR_PAGE_NUMBER = pn;
    };
    request.send(null);
}
frLoadPage(FR_PAGE_NUMBER);
