/* print.js: printing from the report page; the page calls no function of this file. */
