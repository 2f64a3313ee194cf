/*
 * Provides static helpers for writing and reading the pieces of report XML. Cell nodes carry their
 * position, their spans and a style index, and that index comes from the current thread's
 * SynchronizedStyleList, which writes the styles later. Float element lists are read with the
 * caller's getter placed in the reader context for the duration of the read. The nested tokenizer
 * and writer finder share REPORT_TYPES. The tokenizer makes an instance from a type code, and the
 * writer finder looks up the code from a class name and writes it through TypedXML.
 */
package com.fr.xml;

import com.fr.base.BaseObjectTokenizer;
import com.fr.base.Style;
import com.fr.base.present.Present;
import com.fr.cache.Attachment;
import com.fr.general.BaseObjectXMLWriterFinder;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.PageCalObj;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightAction;
import com.fr.report.cellcase.CellElementCaseGetter;
import com.fr.report.elementcase.ElementGetter;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.ColumnRow;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.ObjectXMLWriter;
import com.fr.stable.xml.XML;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报表的xml读写: 格子, 悬浮元素, 样式序号, 形态, 条件属性, 聚合块属性, 以及报表中的值
 */
public class ReportXMLUtils {

    private ReportXMLUtils() {
    }

    /**
     * 读当前的&lt;FloatElementList&gt;节点, 悬浮元素加到list中. 旧版本文件中悬浮元素的位置相对于行列, 读时由getter换算.
     */
    public static void readFloatElementList(XMLableReader reader, final List list, ElementGetter getter) {
        // Saves the current getter so that the finally block can restore it, which keeps nested or
        // later reads using their own getter.
        Object old = reader.getContextAttribute(CellElementCaseGetter.class);
        // Only a CellElementCaseGetter is installed; with any other getter the previous context
        // value stays in place.
        if (getter instanceof CellElementCaseGetter) {
            reader.setContextAttribute(CellElementCaseGetter.class, getter);
        }
        try {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    // Only child FloatElement nodes are read; any other tag inside the list is
                    // skipped.
                    if (reader.isChildNode() && "FloatElement".equals(reader.getTagName())) {
                        FloatElement floatElement = new FloatElement();
                        reader.readXMLObject(floatElement);
                        list.add(floatElement);
                    }
                }
            });
        } finally {
            reader.setContextAttribute(CellElementCaseGetter.class, old);
        }
    }

    /**
     * 写成&lt;FloatElement&gt;节点
     */
    public static void writeFloatElement(XMLPrintWriter writer, FloatElement floatElement) {
        writer.startTAG("FloatElement");
        floatElement.writeXML(writer);
        writer.end();
    }

    /**
     * 写成&lt;C c=列 r=行 cs=跨列 rs=跨行 s=样式序号&gt;节点
     */
    public static void writeCellElement(XMLPrintWriter writer, CellElement cellElement) {
        writer.startTAG("C");
        writeCellPosition(writer, cellElement);
        Style style = cellElement.getStyle();
        // A null or default style writes no s attribute; any other style is registered in the
        // thread's style list, which must be written after the cells.
        if (style != null && !style.equals(Style.DEFAULT_STYLE)) {
            writer.attr("s", SynchronizedStyleList.getSynchronizedStyleList().indexOfStyle(style));
        }
        cellElement.writeXML(writer);
        writer.end();
    }

    /**
     * 分页结果中的格子写成&lt;C&gt;节点
     */
    public static void writeReportPageCellElement(XMLPrintWriter writer, PageExportCellElement cellElement) {
        // Page export cells write only their position and their own XML, with no style index.
        writer.startTAG(PageExportCellElement.CELL_XML_TAG);
        writeCellPosition(writer, cellElement);
        cellElement.writeXML(writer);
        writer.end();
    }

    private static void writeCellPosition(XMLPrintWriter writer, CellElement cellElement) {
        // Spans are written only when greater than 1; a cell at column 2, row 5 spanning 3 columns
        // gives c=2 r=5 cs=3.
        writer.attr("c", cellElement.getColumn()).attr("r", cellElement.getRow());
        if (cellElement.getColumnSpan() > 1) {
            writer.attr("cs", cellElement.getColumnSpan());
        }
        if (cellElement.getRowSpan() > 1) {
            writer.attr("rs", cellElement.getRowSpan());
        }
    }

    /**
     * 样式写成&lt;Style index=序号/&gt;, 样式本身登记到当前线程的样式表
     */
    public static void writeIndexStyle(XMLPrintWriter writer, Style style) {
        // Unlike writeCellElement, this registers the style even when it is the default one.
        writer.startTAG("Style").attr("index", SynchronizedStyleList.getSynchronizedStyleList().indexOfStyle(style)).end();
    }

    /**
     * 读当前的&lt;Present&gt;节点
     */
    public static Present readPresent(XMLableReader reader) {
        // The cast fails with a ClassCastException if the node holds an object of another type.
        return (Present) GeneralXMLTools.readXMLable(reader);
    }

    /**
     * 读当前的&lt;Highlight&gt;节点
     */
    public static Highlight readHighlight(XMLableReader reader) {
        return (Highlight) GeneralXMLTools.readXMLable(reader);
    }

    /**
     * 读当前的&lt;HighlightAction&gt;节点
     */
    public static HighlightAction readHighlightAction(XMLableReader reader) {
        return (HighlightAction) GeneralXMLTools.readXMLable(reader);
    }

    /**
     * 读当前的&lt;PolyBlockAttr&gt;节点
     */
    public static PolyBlockAttr readXMLPolyBlockAttr(XMLableReader reader) {
        // Any attribute that is missing is read as false.
        PolyBlockAttr attr = new PolyBlockAttr();
        attr.setFreezeWidth(reader.getAttrAsBoolean("freezeWidth", false));
        attr.setFreezeHeight(reader.getAttrAsBoolean("freezeHeight", false));
        attr.setShowTitle(reader.getAttrAsBoolean("showTitle", false));
        return attr;
    }

    /**
     * 写成&lt;PolyBlockAttr/&gt;, null时不写
     */
    public static void writeXMLPloyBlockAttr(XMLPrintWriter writer, PolyBlockAttr attr) {
        // A null attribute writes no node, so a reader finds nothing to read.
        if (attr == null) {
            return;
        }
        writer.startTAG("PolyBlockAttr").attr("freezeWidth", attr.isFreezeWidth())
                .attr("freezeHeight", attr.isFreezeHeight()).attr("showTitle", attr.isShowTitle()).end();
    }

    /**
     * 报表中的值的类型码 -> 类名, 类型码就是类的XML_TAG
     */
    private static final Map REPORT_TYPES = new HashMap();

    static {
        // Reading looks up these keys and writing searches the values, so a type added here is
        // both created from and written under its code.
        REPORT_TYPES.put("DSColumn", "com.fr.report.cell.cellattr.core.group.DSColumn");
        REPORT_TYPES.put("SubReport", "com.fr.report.cell.cellattr.core.SubReport");
        REPORT_TYPES.put("ResultSubReport", "com.fr.report.cell.cellattr.core.ResultSubReport");
    }

    /**
     * 读报表中的值: 报表的类型(数据列, 子报表, 图表...)按类型码建立, 其它的交给基本的解析器
     */
    public static class ReportObjectTokenizer extends BaseObjectTokenizer {

        /**
         * Report types are tried first and created by reflection with a no-argument constructor,
         * then other type codes go to StableFactory; a failure is logged, and the value falls back
         * to the base tokenizer.
         */
        public Object tokenizerObject(XMLableReader reader, boolean isTrasferEqualStringToFormula, String otype, ThreadLocal threadLocal) {
            XMLable xmlable = null;
            try {
                if (REPORT_TYPES.containsKey(otype)) {
                    xmlable = (XMLable) GeneralUtils.classForName((String) REPORT_TYPES.get(otype)).newInstance();
                } else if (otype != null && !"XMLable".equals(otype)) {
                    xmlable = StableFactory.createXmlObject(otype);
                }
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
            // The new instance reads the current node's content itself and is returned in place of
            // the base result.
            if (xmlable != null) {
                reader.readXMLObject(xmlable);
                return xmlable;
            }
            return super.tokenizerObject(reader, isTrasferEqualStringToFormula, otype, threadLocal);
        }
    }

    /**
     * 写报表中的值: 报表的类型按类型码写, 分页公式和附件有自己的写法, 其它的交给基本的写出器
     */
    public static class ReportObjectXMLWriterFinder extends BaseObjectXMLWriterFinder {

        public ObjectXMLWriter as(Object ob) {
            // Paging formula objects are written under the code PCOBJ without a class name.
            if (ob instanceof PageCalObj) {
                return new TypedXML("PCOBJ", (PageCalObj) ob, false);
            }
            // An attachment is written only as its ID in a text node, under the type Attachment.
            if (ob instanceof Attachment) {
                final Attachment attachment = (Attachment) ob;
                return new ObjectXMLWriter() {
                    public String type() {
                        return "Attachment";
                    }

                    public void writeXML(XMLPrintWriter writer) {
                        writer.textNode(attachment.getID());
                    }
                };
            }
            // ColumnRow is left to the base writer even though it is XMLable.
            if (ob instanceof XMLable && !(ob instanceof ColumnRow)) {
                String tag = typeOf(ob.getClass().getName());
                if (tag != null) {
                    return new TypedXML(tag, (XMLable) ob, false);
                }
                // When the base writer would only write the object as a string, the object is
                // written as a generic XMLable with its class name, so that reading can recreate
                // it.
                ObjectXMLWriter base = super.as(ob);
                if (base instanceof BaseObjectXMLWriterFinder.ElseAsString) {
                    return new TypedXML("XMLable", (XMLable) ob, true);
                }
                return base;
            }
            return super.as(ob);
        }

        private static String typeOf(String className) {
            // A linear search over the entries that returns the key of the first entry whose class
            // name matches, or null when none matches.
            java.util.Iterator it = REPORT_TYPES.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                if (e.getValue().equals(className)) {
                    return (String) e.getKey();
                }
            }
            return null;
        }
    }

    /**
     * 按类型码写出的xml对象, withClass时写出类名
     */
    private static class TypedXML extends XML {
        private final String type;
        private final boolean withClass;

        /**
         * Sets the xml field inherited from XML, which is the object that gets written.
         */
        TypedXML(String type, XMLable xmlable, boolean withClass) {
            this.type = type;
            this.xml = xmlable;
            this.withClass = withClass;
        }

        public String type() {
            return type;
        }

        /**
         * Returning null leaves the class name out of the written node.
         */
        public String className() {
            return withClass ? super.className() : null;
        }
    }
}
