<?xml version="1.0" encoding="UTF-8"?>
<Form xmlVersion="20130101">
<TableDataMap>
<TableData name="BaseSet" class="com.fr.web.platform.data.BaseSet"/>
<TableData name="CacheSet" class="com.fr.web.platform.data.CacheSet"/>
<TableData name="MailSet" class="com.fr.web.platform.data.MailSet"/>
<TableData name="PrintSet" class="com.fr.web.platform.data.PrintSet"/>
</TableDataMap>
<FormWidget x="20" y="20" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="username_title"/>
<widgetValue><O><![CDATA[username]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="20" width="400" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="username"/>
<widgetValue><O t="Formula" class="Formula"><Attributes><![CDATA[=$username]]></Attributes></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="50" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="userip_title"/>
<widgetValue><O><![CDATA[userip]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="50" width="400" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="userip"/>
<widgetValue><O t="Formula" class="Formula"><Attributes><![CDATA[=$userip]]></Attributes></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="80" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="printerlist_title"/>
<widgetValue><O><![CDATA[printerlist]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="80" width="400" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="printerlist"/>
<widgetValue><O t="Formula" class="Formula"><Attributes><![CDATA[=$printerlist]]></Attributes></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="110" width="400" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="BaseSet_title"/>
<widgetValue><O><![CDATA[Basic settings]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="140" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="BaseSet_reportletsName_title"/>
<widgetValue><O><![CDATA[reportletsName]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="140" width="300" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="BaseSet_reportletsName"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"BaseSet","dataBindingKey":"reportletsName"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="170" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="BaseSet_resourcesName_title"/>
<widgetValue><O><![CDATA[resourcesName]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="170" width="300" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="BaseSet_resourcesName"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"BaseSet","dataBindingKey":"resourcesName"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="200" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="BaseSet_serverCharSet_title"/>
<widgetValue><O><![CDATA[serverCharSet]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="200" width="300" height="24">
<Widget class="com.fr.form.ui.TextEditor"><WidgetName name="BaseSet_serverCharSet"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"BaseSet","dataBindingKey":"serverCharSet"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="230" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="BaseSet_serverletMapping_title"/>
<widgetValue><O><![CDATA[serverletMapping]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="230" width="300" height="24">
<Widget class="com.fr.form.ui.TextEditor"><WidgetName name="BaseSet_serverletMapping"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"BaseSet","dataBindingKey":"serverletMapping"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="260" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="BaseSet_isSupportGzip_title"/>
<widgetValue><O><![CDATA[isSupportGzip]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="260" width="300" height="24">
<Widget class="com.fr.form.ui.CheckBox"><WidgetName name="BaseSet_isSupportGzip"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"BaseSet","dataBindingKey":"isSupportGzip"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="290" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="BaseSet_isLicUseLock_title"/>
<widgetValue><O><![CDATA[isLicUseLock]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="290" width="300" height="24">
<Widget class="com.fr.form.ui.CheckBox"><WidgetName name="BaseSet_isLicUseLock"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"BaseSet","dataBindingKey":"isLicUseLock"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="320" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="BaseSet_isDownChromeFrameInLocal_title"/>
<widgetValue><O><![CDATA[isDownChromeFrameInLocal]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="320" width="300" height="24">
<Widget class="com.fr.form.ui.CheckBox"><WidgetName name="BaseSet_isDownChromeFrameInLocal"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"BaseSet","dataBindingKey":"isDownChromeFrameInLocal"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="350" width="80" height="26">
<Widget class="com.fr.form.ui.Button"><WidgetName name="BaseSet_save"/><Text><![CDATA[Save]]></Text>
<Listener event="click">
<JavaScript class="com.fr.js.JavaScriptImpl"><Content><![CDATA[var sid = /sessionID=(\d+)/.exec(FR.formConfig.items[0].widgetUrl)[1];
var names = ["serverCharSet", "serverletMapping", "isSupportGzip", "isLicUseLock", "isDownChromeFrameInLocal"];
var body = "tableDataSourceName=BaseSet";
for (var i = 0; i < names.length; i++) {
    body += "&BaseSet." + names[i] + "=" + encodeURIComponent(document.getElementById("fr-widget-" + ("BaseSet_" + names[i]).toUpperCase()).value);
}
var r = new XMLHttpRequest();
r.open("POST", FR.servletURL + "?op=fr_form&cmd=set_source_value&sessionID=" + sid, true);
r.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
r.send(body);]]></Content></JavaScript>
</Listener>
</Widget>
</FormWidget>
<FormWidget x="20" y="390" width="400" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="CacheSet_title"/>
<widgetValue><O><![CDATA[Cache]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="420" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="CacheSet_maxElementsInMemory_title"/>
<widgetValue><O><![CDATA[maxElementsInMemory]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="420" width="300" height="24">
<Widget class="com.fr.form.ui.TextEditor"><WidgetName name="CacheSet_maxElementsInMemory"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"CacheSet","dataBindingKey":"maxElementsInMemory"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="450" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="CacheSet_memoryStoreEvictionPolicy_title"/>
<widgetValue><O><![CDATA[memoryStoreEvictionPolicy]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="450" width="300" height="24">
<Widget class="com.fr.form.ui.TextEditor"><WidgetName name="CacheSet_memoryStoreEvictionPolicy"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"CacheSet","dataBindingKey":"memoryStoreEvictionPolicy"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="480" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="CacheSet_timeToIdleSeconds_title"/>
<widgetValue><O><![CDATA[timeToIdleSeconds]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="480" width="300" height="24">
<Widget class="com.fr.form.ui.TextEditor"><WidgetName name="CacheSet_timeToIdleSeconds"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"CacheSet","dataBindingKey":"timeToIdleSeconds"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="510" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="CacheSet_timeToLiveSeconds_title"/>
<widgetValue><O><![CDATA[timeToLiveSeconds]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="510" width="300" height="24">
<Widget class="com.fr.form.ui.TextEditor"><WidgetName name="CacheSet_timeToLiveSeconds"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"CacheSet","dataBindingKey":"timeToLiveSeconds"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="540" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="CacheSet_alwaysReloadTpl_title"/>
<widgetValue><O><![CDATA[alwaysReloadTpl]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="540" width="300" height="24">
<Widget class="com.fr.form.ui.CheckBox"><WidgetName name="CacheSet_alwaysReloadTpl"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"CacheSet","dataBindingKey":"alwaysReloadTpl"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="570" width="80" height="26">
<Widget class="com.fr.form.ui.Button"><WidgetName name="CacheSet_save"/><Text><![CDATA[Save]]></Text>
<Listener event="click">
<JavaScript class="com.fr.js.JavaScriptImpl"><Content><![CDATA[var sid = /sessionID=(\d+)/.exec(FR.formConfig.items[0].widgetUrl)[1];
var names = ["maxElementsInMemory", "memoryStoreEvictionPolicy", "timeToIdleSeconds", "timeToLiveSeconds", "alwaysReloadTpl"];
var body = "tableDataSourceName=CacheSet";
for (var i = 0; i < names.length; i++) {
    body += "&CacheSet." + names[i] + "=" + encodeURIComponent(document.getElementById("fr-widget-" + ("CacheSet_" + names[i]).toUpperCase()).value);
}
var r = new XMLHttpRequest();
r.open("POST", FR.servletURL + "?op=fr_form&cmd=set_source_value&sessionID=" + sid, true);
r.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
r.send(body);]]></Content></JavaScript>
</Listener>
</Widget>
</FormWidget>
<FormWidget x="20" y="610" width="400" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="MailSet_title"/>
<widgetValue><O><![CDATA[Mail]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="640" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="MailSet_serverName_title"/>
<widgetValue><O><![CDATA[serverName]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="640" width="300" height="24">
<Widget class="com.fr.form.ui.TextEditor"><WidgetName name="MailSet_serverName"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"MailSet","dataBindingKey":"serverName"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="670" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="MailSet_userName_title"/>
<widgetValue><O><![CDATA[userName]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="670" width="300" height="24">
<Widget class="com.fr.form.ui.TextEditor"><WidgetName name="MailSet_userName"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"MailSet","dataBindingKey":"userName"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="700" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="MailSet_passWord_title"/>
<widgetValue><O><![CDATA[passWord]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="700" width="300" height="24">
<Widget class="com.fr.form.ui.Password"><WidgetName name="MailSet_passWord"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"MailSet","dataBindingKey":"passWord"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="730" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="MailSet_fromAddress_title"/>
<widgetValue><O><![CDATA[fromAddress]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="730" width="300" height="24">
<Widget class="com.fr.form.ui.TextEditor"><WidgetName name="MailSet_fromAddress"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"MailSet","dataBindingKey":"fromAddress"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="760" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="MailSet_mailcontactTabledata_title"/>
<widgetValue><O><![CDATA[mailcontactTabledata]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="760" width="300" height="24">
<Widget class="com.fr.form.ui.TextEditor"><WidgetName name="MailSet_mailcontactTabledata"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"MailSet","dataBindingKey":"mailcontactTabledata"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="790" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="MailSet_mailcontactNamecol_title"/>
<widgetValue><O><![CDATA[mailcontactNamecol]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="790" width="300" height="24">
<Widget class="com.fr.form.ui.TextEditor"><WidgetName name="MailSet_mailcontactNamecol"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"MailSet","dataBindingKey":"mailcontactNamecol"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="820" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="MailSet_mailcontactAddresscol_title"/>
<widgetValue><O><![CDATA[mailcontactAddresscol]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="820" width="300" height="24">
<Widget class="com.fr.form.ui.TextEditor"><WidgetName name="MailSet_mailcontactAddresscol"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"MailSet","dataBindingKey":"mailcontactAddresscol"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="850" width="80" height="26">
<Widget class="com.fr.form.ui.Button"><WidgetName name="MailSet_save"/><Text><![CDATA[Save]]></Text>
<Listener event="click">
<JavaScript class="com.fr.js.JavaScriptImpl"><Content><![CDATA[var sid = /sessionID=(\d+)/.exec(FR.formConfig.items[0].widgetUrl)[1];
var names = ["serverName", "userName", "passWord", "fromAddress", "mailcontactTabledata", "mailcontactNamecol", "mailcontactAddresscol"];
var body = "tableDataSourceName=MailSet";
for (var i = 0; i < names.length; i++) {
    body += "&MailSet." + names[i] + "=" + encodeURIComponent(document.getElementById("fr-widget-" + ("MailSet_" + names[i]).toUpperCase()).value);
}
var r = new XMLHttpRequest();
r.open("POST", FR.servletURL + "?op=fr_form&cmd=set_source_value&sessionID=" + sid, true);
r.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
r.send(body);]]></Content></JavaScript>
</Listener>
</Widget>
</FormWidget>
<FormWidget x="20" y="890" width="400" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="PrintSet_title"/>
<widgetValue><O><![CDATA[Print]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="920" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="PrintSet_serverPrinterList_title"/>
<widgetValue><O><![CDATA[serverPrinterList]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="920" width="300" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="PrintSet_serverPrinterList"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"PrintSet","dataBindingKey":"serverPrinterList"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="950" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="PrintSet_serverActivePrinterList_title"/>
<widgetValue><O><![CDATA[serverActivePrinterList]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="950" width="300" height="24">
<Widget class="com.fr.form.ui.TextEditor"><WidgetName name="PrintSet_serverActivePrinterList"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"PrintSet","dataBindingKey":"serverActivePrinterList"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="980" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="PrintSet_isPopupFlashPrintSetting_title"/>
<widgetValue><O><![CDATA[isPopupFlashPrintSetting]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="980" width="300" height="24">
<Widget class="com.fr.form.ui.CheckBox"><WidgetName name="PrintSet_isPopupFlashPrintSetting"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"PrintSet","dataBindingKey":"isPopupFlashPrintSetting"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="1010" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="PrintSet_isFitPaper_title"/>
<widgetValue><O><![CDATA[isFitPaper]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="1010" width="300" height="24">
<Widget class="com.fr.form.ui.CheckBox"><WidgetName name="PrintSet_isFitPaper"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"PrintSet","dataBindingKey":"isFitPaper"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="1040" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="PrintSet_isPopupPdfPrintSetting_title"/>
<widgetValue><O><![CDATA[isPopupPdfPrintSetting]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="1040" width="300" height="24">
<Widget class="com.fr.form.ui.CheckBox"><WidgetName name="PrintSet_isPopupPdfPrintSetting"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"PrintSet","dataBindingKey":"isPopupPdfPrintSetting"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="20" y="1070" width="140" height="24">
<Widget class="com.fr.form.ui.Label"><WidgetName name="PrintSet_isPopupAppletPrintSetting_title"/>
<widgetValue><O><![CDATA[isPopupAppletPrintSetting]]></O></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="1070" width="300" height="24">
<Widget class="com.fr.form.ui.CheckBox"><WidgetName name="PrintSet_isPopupAppletPrintSetting"/>
<widgetValue><databinding><![CDATA[{"dataSourceName":"PrintSet","dataBindingKey":"isPopupAppletPrintSetting"}]]></databinding></widgetValue>
</Widget>
</FormWidget>
<FormWidget x="170" y="1100" width="80" height="26">
<Widget class="com.fr.form.ui.Button"><WidgetName name="PrintSet_save"/><Text><![CDATA[Save]]></Text>
<Listener event="click">
<JavaScript class="com.fr.js.JavaScriptImpl"><Content><![CDATA[var sid = /sessionID=(\d+)/.exec(FR.formConfig.items[0].widgetUrl)[1];
var names = ["serverActivePrinterList", "isPopupFlashPrintSetting", "isFitPaper", "isPopupPdfPrintSetting", "isPopupAppletPrintSetting"];
var body = "tableDataSourceName=PrintSet";
for (var i = 0; i < names.length; i++) {
    body += "&PrintSet." + names[i] + "=" + encodeURIComponent(document.getElementById("fr-widget-" + ("PrintSet_" + names[i]).toUpperCase()).value);
}
var r = new XMLHttpRequest();
r.open("POST", FR.servletURL + "?op=fr_form&cmd=set_source_value&sessionID=" + sid, true);
r.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
r.send(body);]]></Content></JavaScript>
</Listener>
</Widget>
</FormWidget>
</Form>
