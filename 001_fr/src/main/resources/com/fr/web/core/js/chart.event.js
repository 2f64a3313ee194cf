/* chart.event.js: a chart's events. The server draws a page's charts as images, so nothing in the page calls a function of this file. */
