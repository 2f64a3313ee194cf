/*
 * Html node that prints its text verbatim; a null text prints nothing and shows as an empty
 * string.
 */
package com.fr.stable.html;

import java.io.PrintWriter;

/**
 * 一段原样写出的html文字(不转义)
 */
public class TextHtml implements Html {

    private String text;

    public TextHtml(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void writeHtml(PrintWriter writer) {
        if (text != null) {
            writer.print(text);
        }
    }

    public String toString() {
        return text == null ? "" : text;
    }
}
