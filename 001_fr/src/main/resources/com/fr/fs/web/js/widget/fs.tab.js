/*
 * fs.tab.js: FS.tabPane, the platform page's tabs: the frames in which it shows templates.
 */
(function ($) {
    if (window.FS == null) {
        window.FS = {};
    }

    FS.tabPane = {
        /**
         * Closes the tab (the frame) the user works in, as a workflow button does when its task is done; with
         * no frame active the platform page is shown again.
         */
        closeActiveTab: function () {
            var active = document.activeElement;
            if (active && active.tagName === "IFRAME") {
                $(active).remove();
            } else {
                window.location.reload();
            }
        }
    };
})(jQuery);
