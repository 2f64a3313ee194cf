/* chart.legend.js: a chart's legend. The server draws a page's charts as images, so nothing in the page calls a function of this file. */
