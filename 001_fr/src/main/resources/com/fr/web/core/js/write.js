/*
 * write.js: the write type's main script, the methods of the write page's content pane. The shown sheet's
 * read_w_content (a page at a time when the page is asked with __cutpage__), whose cells with an editor take a typed
 * value (cal_write_cell) and whose cells with a widget (the append and delete row buttons) are drawn as buttons; the
 * toolbar's submit verifies and submits the report.
 */
FR.Panes.write = {
    loadContentPane: function (pn) {
        this._loadContent($.extend({op: "fr_write", cmd: "read_w_content", reportIndex: this.currentReportIndex}, this._byPage(pn)));
    },

    /**
     * Write by page (the page asked with __cutpage__): __cutpage__ as it was asked and page pn (the current page when
     * left out), which the content and the row requests send; the content's script tells the pane its page and count.
     */
    _byPage: function (pn) {
        var cut = /[?&]__cutpage__=([^&#]*)/.exec(location.search);
        return cut ? {__cutpage__: decodeURIComponent(cut[1]), pn: pn || this.currentPageIndex} : {};
    },

    _writeRow: function (cmd, location, reportIndex, data) {
        FR.BasePane.prototype._writeRow.call(this, cmd, location, reportIndex, $.extend(this._byPage(), data));
    },

    afterLoad: function () {
        this.joinCellEditors("td[editor]", "fr_write", "cal_write_cell");
        // the rows of deleted records
        this.element.find("td.del").parent().hide();
        // a widget's config is a script object: its listeners' actions run with the widget ({options}) as this
        this.element.find("td[widget]").each(function () {
            var widget = {options: new Function("return " + $(this).attr("widget"))()};
            var button = $("<button type='button'/>").text(widget.options.text || "").appendTo($(this).empty());
            $.each(widget.options.listeners || [], function (i, listener) {
                button.on(listener.eventName, function (e) {
                    return listener.action.call(widget, e);
                });
            });
        });
    },

    /**
     * The toolbar's submit: write_verify, and when it passes submit_w_report; shows the verify message or the
     * submit's answer.
     */
    writeReport: function () {
        var self = this;
        this._writeCommand("write_verify", function (ja) {
            var info = ja[ja.length - 1].fr_verifyinfo;
            if (info.success === true) {
                self.writeReportIgnoreVerify();
            } else {
                FR.Msg.alert("", [].concat(info.info).join("\n"));
            }
        });
    },

    writeReportIgnoreVerify: function () {
        this._writeCommand("submit_w_report", function (ja) {
            var info = ja[0].fr_submitinfo;
            FR.Msg.alert("", info.success === true ? "Submit Successfully!" : "Submit Failed! " + info.failinfo);
        });
    },

    _writeCommand: function (cmd, success) {
        FR.ajax({
            url: FR.servletURL, type: "POST",
            data: {op: "fr_write", cmd: cmd, sessionID: this.currentSessionID},
            success: function (text) {
                success(FR.jsonDecode(text));
            }
        });
    }
};
