/* fs.tabletree.js: the platform's table trees; nothing calls a function of this file. */
