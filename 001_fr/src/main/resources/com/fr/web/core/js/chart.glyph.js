/* chart.glyph.js: the parts a chart draws. The server draws a page's charts as images, so nothing in the page calls a function of this file. */
