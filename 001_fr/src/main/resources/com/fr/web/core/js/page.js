/*
 * page.js: the main script of the page panel type (a report asked without op, or with op=page): the content is
 * page_content, one page at a time; the page content's script tells the pane its page and the page count.
 */
FR.Panes.page = {
    // page_content runs through the sheets one after another: no sheet tabs, the page buttons move through them all
    sheetTabs: false,

    /**
     * Loads page pn (the current page when left out) of the report into the pane.
     */
    loadContentPane: function (pn) {
        this._loadContent({op: "page_content", pn: pn || this.currentPageIndex});
    }
};
