/* chart.form.widget.js: a chart widget of a form. The server draws a page's charts as images, so nothing in the page calls a function of this file. */
