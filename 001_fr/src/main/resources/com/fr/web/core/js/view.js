/*
 * view.js: the main script of the view panel type (op=view): the content is read_v_content of the shown sheet.
 */
FR.Panes.view = {
    loadContentPane: function () {
        this._loadContent({op: "fr_view", cmd: "read_v_content", reportIndex: this.currentReportIndex});
    }
};
