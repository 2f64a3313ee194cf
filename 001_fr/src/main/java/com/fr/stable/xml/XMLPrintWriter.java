/*
 * Streams XML text while keeping a stack of open tags, so callers name only the tag to open and
 * end() knows which closing tag to write. A start tag stays open after its name so attr can append
 * to it; the next startTAG, textNode or end closes it with '>' or '/>'. A parallel stack records
 * whether each open element got element children, which decides whether its closing tag goes on a
 * new indented line.
 */
package com.fr.stable.xml;

import com.fr.stable.Consts;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 按标签写出xml: startTAG开始一个节点, attr写属性, textNode写文字, end结束当前节点.
 * 根节点自动带上xmlVersion和releaseVersion属性, XMLableReader由此得到XMLVersion.
 */
public class XMLPrintWriter {

    private static final String INDENT = "  ";

    private PrintWriter out;
    private List tags = new ArrayList();
    /**
     * Holds one flag per entry in tags; startTAG sets the parent's entry to true.
     */
    private List hasElementChild = new ArrayList();
    /**
     * True while "<tag attrs" has been written but not yet closed with '>'.
     */
    private boolean startOpen = false;
    /**
     * True only when text was written after the last startTAG or end, so end() keeps the closing
     * tag on the same line as that text.
     */
    private boolean hasText = false;
    private boolean rootWritten = false;

    private XMLPrintWriter(Writer writer) {
        this.out = writer instanceof PrintWriter ? (PrintWriter) writer : new PrintWriter(writer);
    }

    /**
     * 以UTF-8写到字节流, 先写xml声明
     */
    public static XMLPrintWriter create(OutputStream out) {
        return create(new OutputStreamWriter(out, StandardCharsets.UTF_8));
    }

    /**
     * 写到字符流, 先写xml声明
     */
    public static XMLPrintWriter create(Writer writer) {
        XMLPrintWriter w = new XMLPrintWriter(writer);
        // The declaration always names UTF-8; create(OutputStream) encodes to match it.
        w.out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        return w;
    }

    /**
     * 开始一个节点
     */
    public XMLPrintWriter startTAG(String tag) {
        // Finishes the parent's start tag and marks the parent as having an element child before
        // this tag is written.
        closeStart();
        if (!hasElementChild.isEmpty()) {
            hasElementChild.set(hasElementChild.size() - 1, Boolean.TRUE);
        }
        out.println();
        indent(tags.size());
        out.print('<');
        out.print(tag);
        tags.add(tag);
        hasElementChild.add(Boolean.FALSE);
        startOpen = true;
        hasText = false;
        // Only the first tag this writer ever writes gets the version attributes, and they come
        // before the caller's own attributes.
        if (!rootWritten) {
            rootWritten = true;
            attr("xmlVersion", XMLVersion.CURRENT_XML_VERSION);
            attr("releaseVersion", Consts.RELEASE_VERSION);
        }
        return this;
    }

    /**
     * 写一个属性, 值为null时不写
     */
    public XMLPrintWriter attr(String name, String value) {
        // A null value is skipped before the open-tag check, so it never throws.
        if (value == null) {
            return this;
        }
        // An attribute written after a child or text would land outside the start tag, so it is
        // refused.
        if (!startOpen) {
            throw new IllegalStateException("No open tag for attribute " + name);
        }
        out.print(' ');
        out.print(name);
        out.print("=\"");
        out.print(escape(value, true));
        out.print('"');
        return this;
    }

    public XMLPrintWriter attr(String name, int value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, long value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, short value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, byte value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, char value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, double value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, float value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, boolean value) {
        return attr(name, String.valueOf(value));
    }

    /**
     * 在当前节点中写文字
     */
    public XMLPrintWriter textNode(String text) {
        if (text == null) {
            return this;
        }
        closeStart();
        out.print(escape(text, false));
        hasText = true;
        return this;
    }

    /**
     * 结束当前节点
     */
    public XMLPrintWriter end() {
        if (tags.isEmpty()) {
            throw new IllegalStateException("No open tag to end.");
        }
        String tag = (String) tags.remove(tags.size() - 1);
        boolean children = ((Boolean) hasElementChild.remove(hasElementChild.size() - 1)).booleanValue();
        // An element with nothing after its attributes becomes <tag .../>.
        if (startOpen) {
            out.print("/>");
            startOpen = false;
        } else {
            // With children and no trailing text, the closing tag goes on its own line, indented
            // to this element's depth. For example, startTAG("R"), startTAG("C"), attr("x", 1),
            // end(), end() gives <R ...>, then an indented <C x="1"/> line, then </R> on the next
            // line.
            if (children && !hasText) {
                out.println();
                indent(tags.size());
            }
            out.print("</");
            out.print(tag);
            out.print('>');
        }
        hasText = false;
        return this;
    }

    public void flush() {
        out.flush();
    }

    /**
     * 结束还没结束的节点后关闭
     */
    public void close() {
        // Closes every still-open element before closing the underlying writer.
        while (!tags.isEmpty()) {
            end();
        }
        out.println();
        out.close();
    }

    private void closeStart() {
        if (startOpen) {
            out.print('>');
            startOpen = false;
        }
    }

    private void indent(int level) {
        for (int i = 0; i < level; i++) {
            out.print(INDENT);
        }
    }

    /**
     * Quote, newline and tab are escaped only inside attributes, where a parser would otherwise
     * end or normalise the value; a carriage return is always written as &#13;. For example, the
     * attribute text a"b followed by a newline becomes a&quot;b&#10;.
     */
    private static String escape(String s, boolean inAttr) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append(inAttr ? "&quot;" : "\"");
                    break;
                case '\n':
                    sb.append(inAttr ? "&#10;" : "\n");
                    break;
                case '\r':
                    sb.append("&#13;");
                    break;
                case '\t':
                    sb.append(inAttr ? "&#9;" : "\t");
                    break;
                default:
                    // xml中不能放的控制字符丢掉
                    if (c >= ' ' || c == '\t') {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
