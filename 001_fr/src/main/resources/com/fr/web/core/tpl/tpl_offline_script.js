var FR_OFFLINE = {
    servletURL: "${offlineServletURL}",
    reportlet: "${offlineReportlet}",
    parameters: ${offlineParameters},
    processTaskID: "${offlineProcessTaskID}"
};
var FR_OFFLINE_SEQ = 0;
var FR_OFFLINE_CLIP = 1000;
/**
 * JSONP: 用 script 向服务器发请求, 服务器把结果交给 callback.
 */
function frOfflineRequest(query, callback) {
    var name = "frOfflineCallback" + (FR_OFFLINE_SEQ++);
    window[name] = function (result) {
        delete window[name];
        callback(result);
    };
    var script = document.createElement("script");
    script.src = FR_OFFLINE.servletURL + "?" + query + "&callback=" + name;
    document.getElementsByTagName("head")[0].appendChild(script);
}
/**
 * 每个 sheet 填写的格子(带 editor 的格子): 格子名到值.
 */
function frOfflineConfig() {
    var sheets = document.querySelectorAll("#content-container .offline-sheet");
    var config = [];
    for (var i = 0; i < sheets.length; i++) {
        var cells = sheets[i].querySelectorAll("td[editor]");
        var resultCells = {};
        for (var k = 0; k < cells.length; k++) {
            resultCells[cells[k].id.split("-")[0]] = cells[k].innerText;
        }
        config.push({insRowArray: [], resultCells: resultCells});
    }
    return config;
}
/**
 * 把数据分段交给 fr_off_write 的命令: 每段是 dataClip, 最后一段带 f_end.
 */
function frOfflineSend(sessionID, cmd, data, callback) {
    var text = JSON.stringify(data);
    var from = 0;
    var next = function () {
        var clip = text.substring(from, from + FR_OFFLINE_CLIP);
        from += FR_OFFLINE_CLIP;
        var end = from >= text.length;
        frOfflineRequest("op=fr_off_write&cmd=" + cmd + "&sessionID=" + sessionID + "&dataClip=" + encodeURIComponent(clip)
            + (end ? "&f_end=true" : ""), end ? callback : next);
    };
    next();
}
/**
 * 提交: 按模板路径和参数向服务器取一个填报会话, 导入填好的数据, 再提交.
 */
function frOfflineSubmit() {
    var query = "reportlet=" + encodeURIComponent(FR_OFFLINE.reportlet) + "&op=write&isWriteOfflinePage=true";
    for (var name in FR_OFFLINE.parameters) {
        query += "&" + encodeURIComponent(name) + "=" + encodeURIComponent(FR_OFFLINE.parameters[name]);
    }
    if (FR_OFFLINE.processTaskID) {
        query += "&__processtaskid__=" + encodeURIComponent(FR_OFFLINE.processTaskID);
    }
    frOfflineRequest(query, function (session) {
        frOfflineSend(session.sessionID, "write_offline_import", {config: JSON.stringify(frOfflineConfig())}, function (imported) {
            if (imported.status !== "success") {
                alert(imported.status);
                return;
            }
            frOfflineSend(session.sessionID, "write_offline_submit", {}, function (submitted) {
                var info = submitted[0].fr_submitinfo;
                alert(info.success === true ? "Submit Successfully!" : "Submit Failed! " + info.failinfo);
            });
        });
    });
}
(function () {
    var cells = document.querySelectorAll("#content-container td[editor]");
    for (var i = 0; i < cells.length; i++) {
        cells[i].contentEditable = "true";
    }
    var loading = document.getElementById("fr-loading");
    if (loading) {
        loading.style.display = "none";
    }
    var submit = document.createElement("button");
    submit.innerHTML = "Submit";
    submit.onclick = frOfflineSubmit;
    document.body.insertBefore(submit, document.getElementById("content-container"));
})();
