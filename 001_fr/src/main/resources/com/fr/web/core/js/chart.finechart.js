/* chart.finechart.js: the chart drawn in the page. The server draws a page's charts as images, so nothing in the page calls a function of this file. */
