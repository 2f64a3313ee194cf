/* fs_light_grid.js: the platform's lists; nothing calls a function of this file. */
