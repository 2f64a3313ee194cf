var FR_SESSION_ID = "${sessionID}";
var FR_MOBILE_APP = true;
function frLoadPage(pn) {
    var request = new XMLHttpRequest();
    request.open("GET", "${servletURL}?op=page_content&sessionID=" + FR_SESSION_ID + "&pn=" + pn, true);
    request.onload = function () {
        var container = document.getElementById("content-container");
        container.innerHTML = request.responseText;
        // frozen rows or columns: the page keeps its size, the container scrolls instead of zooming
        container.style.overflow = "auto";
    };
    request.send(null);
}
frLoadPage(1);
