/* jscroll.js: scroll bars of the platform's panes; nothing calls a function of this file. */
