<?xml version="1.0" encoding="UTF-8"?>
<Form xmlVersion="20130101">
<FormWidget x="20" y="20" width="200" height="24">
<Widget class="com.fr.form.ui.TextEditor"><WidgetName name="fr_username"/></Widget>
</FormWidget>
<FormWidget x="20" y="54" width="200" height="24">
<Widget class="com.fr.form.ui.Password"><WidgetName name="fr_password"/></Widget>
</FormWidget>
<FormWidget x="20" y="88" width="80" height="26">
<Widget class="com.fr.form.ui.Button"><WidgetName name="fr_login"/><Text><![CDATA[Login]]></Text>
<Listener event="click">
<JavaScript class="com.fr.js.JavaScriptImpl"><Content><![CDATA[var r = new XMLHttpRequest();
r.open("POST", FR.servletURL + "?op=fr_auth&cmd=ah_login", true);
r.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
r.onload = function () {
    var answer = JSON.parse(r.responseText);
    if (answer.url) {
        window.location = answer.url;
    } else if (answer.resError) {
        alert("Login failed");
    } else {
        window.location.reload();
    }
};
r.send("__redirect__=false&fr_username=" + encodeURIComponent(document.getElementById("fr-widget-FR_USERNAME").value)
    + "&fr_password=" + encodeURIComponent(document.getElementById("fr-widget-FR_PASSWORD").value));]]></Content></JavaScript>
</Listener>
</Widget>
</FormWidget>
</Form>
