<?xml version="1.0" encoding="UTF-8"?>
<Form xmlVersion="20130101">
<TableDataMap>
<TableData name="LogIn" class="com.fr.web.platform.data.LogIn"/>
</TableDataMap>
<FormWidget x="20" y="20" width="400" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="LogIn_title"/>
<widgetValue><O><![CDATA[Login page]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="50" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="LogIn_forwardUrl_title"/>
<widgetValue><O><![CDATA[forwardUrl]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="50" width="300" height="24">
<Widget class="com.fr.form.ui.TextEditor"><WidgetName name="LogIn_forwardUrl"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"LogIn","dataBindingKey":"forwardUrl"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="80" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="LogIn_useEmb_title"/>
<widgetValue><O><![CDATA[useEmb]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="80" width="300" height="24">
<Widget class="com.fr.form.ui.CheckBox"><WidgetName name="LogIn_useEmb"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"LogIn","dataBindingKey":"useEmb"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="110" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="LogIn_customUrl_title"/>
<widgetValue><O><![CDATA[customUrl]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="110" width="300" height="24">
<Widget class="com.fr.form.ui.TextEditor"><WidgetName name="LogIn_customUrl"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"LogIn","dataBindingKey":"customUrl"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="140" width="80" height="26">
<Widget class="com.fr.form.ui.Button"><WidgetName name="LogIn_save"/><Text><![CDATA[Save]]></Text>
<Listener event="click">
<JavaScript class="com.fr.js.JavaScriptImpl"><Content><![CDATA[var sid = /sessionID=(\d+)/.exec(FR.formConfig.items[0].widgetUrl)[1];
var names = ["forwardUrl", "useEmb", "customUrl"];
var body = "tableDataSourceName=LogIn";
for (var i = 0; i < names.length; i++) {
    body += "&LogIn." + names[i] + "=" + encodeURIComponent(document.getElementById("fr-widget-" + ("LogIn_" + names[i]).toUpperCase()).value);
}
var r = new XMLHttpRequest();
r.open("POST", FR.servletURL + "?op=fr_form&cmd=set_source_value&sessionID=" + sid, true);
r.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
r.send(body);]]></Content></JavaScript>
</Listener>
</Widget>
</FormWidget>
</Form>
