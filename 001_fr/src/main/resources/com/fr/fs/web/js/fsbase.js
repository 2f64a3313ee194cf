/* fsbase.js: the platform page's base; the platform's pages call no function of this file. */
