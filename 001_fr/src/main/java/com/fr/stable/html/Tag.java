/*
 * Builds one HTML element in memory through chained setters and prints it on demand. attr, css and
 * cls fill ordered maps and a list, and sub appends child Html nodes. writeHtml prints the start
 * tag, each child in turn, then the end tag, and toHtml runs the same path into a string buffer.
 */
package com.fr.stable.html;

import com.fr.stable.CodeUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * html标签: 名字, 属性, 样式(style), 类(class)和子节点. 属性值写出时转义, 子节点按加入的顺序写出.
 */
public class Tag implements Html {

    /**
     * 没有结束标签的html元素
     */
    private static final String[] EMPTY_TAGS = {"br", "hr", "img", "input", "link", "meta", "col", "area", "base", "param"};

    private String name;
    /**
     * Insertion-ordered, so attributes print in the order they were first set; setting an existing
     * key again changes its value but keeps its place.
     */
    private Map attrMap = new LinkedHashMap();
    private Map cssMap = new LinkedHashMap();
    /**
     * Holds class names without repeats, in the order added.
     */
    private List classList = new ArrayList();
    /**
     * Created on the first non-null child, so it stays null for a tag without children.
     */
    private List subHtmlList;

    public Tag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * 设置属性, 值为null时去掉
     */
    public Tag attr(String key, String value) {
        if (value == null) {
            attrMap.remove(key);
        } else {
            attrMap.put(key, value);
        }
        return this;
    }

    /**
     * 设置id属性
     */
    public Tag ids(String id) {
        return attr("id", id);
    }

    /**
     * 设置样式, 值为null时去掉
     */
    public Tag css(String key, String value) {
        if (value == null) {
            cssMap.remove(key);
        } else {
            cssMap.put(key, value);
        }
        return this;
    }

    /**
     * 设置多个样式
     */
    public Tag css(Map cssMap) {
        if (cssMap != null) {
            Iterator it = cssMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                // A null value in the given map removes that style key instead of storing the text
                // null.
                css(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        return this;
    }

    public String getCss(String key) {
        return (String) cssMap.get(key);
    }

    /**
     * 加一个类, 可以是空格隔开的几个
     */
    public Tag cls(String cls) {
        if (cls != null) {
            // Example: " a  b a" trims to "a  b a", splits on runs of whitespace into a, b, a, and
            // adds only a and b. A blank input splits to one empty piece, which the length check
            // skips.
            String[] arr = cls.trim().split("\\s+");
            for (int i = 0; i < arr.length; i++) {
                if (arr[i].length() > 0 && !classList.contains(arr[i])) {
                    classList.add(arr[i]);
                }
            }
        }
        return this;
    }

    /**
     * 加一个子节点, null不加
     */
    public Tag sub(Html html) {
        if (html != null) {
            if (subHtmlList == null) {
                subHtmlList = new ArrayList();
            }
            subHtmlList.add(html);
        }
        return this;
    }

    /**
     * 加一段原样写出的html文字
     */
    public Tag sub(String html) {
        // The text is wrapped in TextHtml and printed later exactly as given, with no escaping.
        return html == null ? this : sub(new TextHtml(html));
    }

    /**
     * 子节点, 没有时为null
     */
    public List getSubHtmlList() {
        return subHtmlList;
    }

    /**
     * 写出开始标签
     */
    public void writeBegin(PrintWriter writer) {
        writer.print('<');
        writer.print(name);
        // Output order is fixed: class first, then the other attributes, then style, e.g. <div
        // class="x y" id="a" style="color:red;">. Values pass through CodeUtils.attrEncode, while
        // attribute names and style keys print as stored.
        if (!classList.isEmpty()) {
            writer.print(" class=\"");
            for (int i = 0; i < classList.size(); i++) {
                if (i > 0) {
                    writer.print(' ');
                }
                writer.print(CodeUtils.attrEncode((String) classList.get(i)));
            }
            writer.print('"');
        }
        Iterator it = attrMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            writer.print(' ');
            writer.print(e.getKey());
            writer.print("=\"");
            writer.print(CodeUtils.attrEncode((String) e.getValue()));
            writer.print('"');
        }
        if (!cssMap.isEmpty()) {
            writer.print(" style=\"");
            it = cssMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                writer.print(e.getKey());
                writer.print(':');
                writer.print(CodeUtils.attrEncode((String) e.getValue()));
                writer.print(';');
            }
            writer.print('"');
        }
        writer.print('>');
    }

    /**
     * 写出结束标签, 没有结束标签的元素不写
     */
    public void writeEnd(PrintWriter writer) {
        // Name matching ignores case, so both BR and br print no closing tag; any children still
        // print after the start tag.
        for (int i = 0; i < EMPTY_TAGS.length; i++) {
            if (EMPTY_TAGS[i].equalsIgnoreCase(name)) {
                return;
            }
        }
        writer.print("</");
        writer.print(name);
        writer.print('>');
    }

    /**
     * 写出所有子节点
     */
    public void writeAllSubTag(PrintWriter writer) {
        if (subHtmlList != null) {
            for (int i = 0; i < subHtmlList.size(); i++) {
                ((Html) subHtmlList.get(i)).writeHtml(writer);
            }
        }
    }

    public void writeHtml(PrintWriter writer) {
        writeBegin(writer);
        writeAllSubTag(writer);
        writeEnd(writer);
    }

    /**
     * 写出的html文字
     */
    public String toHtml() {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        writeHtml(pw);
        // Flushing before reading ensures everything printed has reached the StringWriter.
        pw.flush();
        return sw.toString();
    }

    public String toString() {
        return toHtml();
    }
}
