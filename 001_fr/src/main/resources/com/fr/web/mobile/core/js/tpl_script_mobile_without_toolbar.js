var FR_SESSION_ID = "${sessionID}";
var FR_MOBILE_APP = true;
function frLoadPage(pn) {
    var request = new XMLHttpRequest();
    request.open("GET", "${servletURL}?op=page_content&sessionID=" + FR_SESSION_ID + "&pn=" + pn, true);
    request.onload = function () {
        document.getElementById("content-container").innerHTML = request.responseText;
    };
    request.send(null);
}
frLoadPage(1);
