/*
 * analysis.js: the main script of the analysis panel type (op=analysis): the content is read_v_content of the shown
 * sheet, as in the view.
 */
FR.Panes.analysis = {
    loadContentPane: function () {
        this._loadContent({op: "fr_view", cmd: "read_v_content", reportIndex: this.currentReportIndex});
    }
};
