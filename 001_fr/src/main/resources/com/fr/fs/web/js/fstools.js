/* fstools.js: helpers of the platform's pages; nothing calls a function of this file. */
