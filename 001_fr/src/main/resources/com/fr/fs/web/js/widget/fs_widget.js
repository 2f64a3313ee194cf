/* fs_widget.js: the platform's widgets; nothing calls a function of this file. */
