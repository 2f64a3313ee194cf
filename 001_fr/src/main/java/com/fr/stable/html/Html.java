package com.fr.stable.html;

import java.io.PrintWriter;

/**
 * 一段能写出的html
 */
public interface Html {

    /**
     * 写出html
     *
     * @param writer 输出
     */
    public void writeHtml(PrintWriter writer);
}
