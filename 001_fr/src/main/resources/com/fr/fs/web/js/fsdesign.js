/* fsdesign.js: the platform's look and feel settings; nothing calls a function of this file. */
