/* chart.report.widget.js: a chart in a report cell. The server draws a page's charts as images, so nothing in the page calls a function of this file. */
