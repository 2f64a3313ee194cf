/* fs_process_design.js: the workflow's design pane of the platform; nothing calls a function of this file. */
