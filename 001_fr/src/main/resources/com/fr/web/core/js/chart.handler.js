/* chart.handler.js: a chart's mouse handlers. The server draws a page's charts as images, so nothing in the page calls a function of this file. */
