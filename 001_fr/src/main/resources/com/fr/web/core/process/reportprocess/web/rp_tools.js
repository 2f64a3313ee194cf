/*
 * rp_tools.js: the report workflow's toolbar buttons (com.fr.web.core.process.button); the view process
 * button's script hands FR.showProcess the process that report_process get_process answers.
 */
(function ($) {
    /**
     * A dialog with the process: its name, creator, department, creation time and description, and its nodes in
     * order; jo.error is shown as a message.
     */
    FR.showProcess = function (jo) {
        if (jo.error) {
            FR.Msg.alert("", jo.error);
            return;
        }
        var info = $("<div class='rp-process'/>");
        $("<div class='rp-process-name'/>").text(jo.name || "").appendTo(info);
        $("<div class='rp-process-creator'/>").text([jo.creatorName, jo.department, jo.createTime]
            .join(" ")).appendTo(info);
        $("<div class='rp-process-describe'/>").text(jo.describe || "").appendTo(info);
        var nodes = $("<ol class='rp-process-nodes'/>").appendTo(info);
        $.each(jo.nodes || [], function (i, node) {
            $("<li class='rp-process-node'/>").text(node.name + (node.describe ? ": " + node.describe : "")).appendTo(nodes);
        });
        FR.showIframeDialog({title: jo.name, iframe: info, width: 400, height: 300});
    };
})(jQuery);
