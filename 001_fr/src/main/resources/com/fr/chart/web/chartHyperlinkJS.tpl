FR.ajax({
    url: FR.servletURL + "?op=chartrelate&cmd=${chartCMD}&ChartHyperlink_ID=${sourceID}&sessionID=" + _g().currentSessionID + "${paraPath}",
    ${successFunction}
});
