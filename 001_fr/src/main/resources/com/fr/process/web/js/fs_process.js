/* fs_process.js: the workflow pane of the platform; nothing calls a function of this file. */
