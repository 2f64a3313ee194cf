(function (mail) {
    // sent_email: the mail's XML (and the parameters of the hyperlink) for the page's report session;
    // each value is encoded twice, the server decodes a parameter once more after the request
    var data = "op=fr_email&cmd=sent_email&sessionID=" + encodeURIComponent(FR_SESSION_ID)
        + "&mailXML=" + encodeURIComponent(encodeURIComponent(mail.mailXML));
    if (mail.paraMap) {
        data += "&paraMap=" + encodeURIComponent(encodeURIComponent(JSON.stringify(mail.paraMap)));
    }
    var request = new XMLHttpRequest();
    request.open("POST", FR.servletURL, true);
    request.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
    request.send(data);
})({mailXML: