/* chart.datasheet.js: a chart's data sheet. The server draws a page's charts as images, so nothing in the page calls a function of this file. */
