/* fs_process_tasks.js: the workflow's task list of the platform; nothing calls a function of this file. */
