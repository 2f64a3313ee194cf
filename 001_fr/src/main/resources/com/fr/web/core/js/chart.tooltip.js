/* chart.tooltip.js: a chart's tooltips. The server draws a page's charts as images, so nothing in the page calls a function of this file. */
