/* chart.dataseries.js: a chart's series. The server draws a page's charts as images, so nothing in the page calls a function of this file. */
