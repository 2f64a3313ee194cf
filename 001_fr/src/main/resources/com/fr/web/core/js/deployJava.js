/* deployJava.js: starting a Java applet (applet printing) from the page; the page calls no function of this file. */
