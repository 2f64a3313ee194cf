/* chart.datapoint.js: a chart's data points. The server draws a page's charts as images, so nothing in the page calls a function of this file. */
