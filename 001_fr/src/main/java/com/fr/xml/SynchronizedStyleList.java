/*
 * Keeps, for each thread, one style list that serves writing and reading in the same way. When
 * writing, indexOfStyle gives each distinct style its position, and xmlizeStyleList writes the
 * styles in that order so that each index points to its Style node. When reading, put queues an
 * element with its index until deXmlizeStyleList has read the list and can set each style.
 * readStyle and writeStyle form a matching pair: the attribute defaults used when reading match
 * what writing puts out.
 */
package com.fr.xml;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.report.cell.Elem;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * 报表xml中的样式表. 格子和悬浮元素只写样式的序号, 样式写在报表的&lt;StyleList&gt;中(在格子之后).
 * 每个线程(一次读或写)有自己的样式表: 读时先记下元素和序号, 读到样式表后给它们设置样式;
 * 写时收集用到的样式, 写完格子后由报表写出样式表. 读完或写完一个样式表后重新开始.
 */
public class SynchronizedStyleList {

    /**
     * The instance is made on first use in each thread and is never removed; its lists are emptied
     * by deXmlizeStyleList and xmlizeStyleList.
     */
    private static final ThreadLocal LIST = new ThreadLocal() {
        protected Object initialValue() {
            return new SynchronizedStyleList();
        }
    };

    /**
     * 写时收集的样式, 序号即位置
     */
    private final List styleList = new ArrayList();
    /**
     * 还在等样式表的[序号, 元素]
     */
    private final List pending = new ArrayList();

    private SynchronizedStyleList() {
    }

    /**
     * 当前线程的样式表
     */
    public static SynchronizedStyleList getSynchronizedStyleList() {
        return (SynchronizedStyleList) LIST.get();
    }

    /**
     * 元素用第index个样式, 读到样式表时设置
     */
    public void put(int index, Elem elem) {
        pending.add(new Object[]{Integer.valueOf(index), elem});
    }

    /**
     * 写时登记用到的样式, 返回它的序号(相同的样式共用一个序号)
     */
    public int indexOfStyle(Style style) {
        // Matching uses Style.equals, so writing styles A, B, A gives indices 0, 1, 0; the search
        // is linear in the number of styles.
        int index = styleList.indexOf(style);
        if (index < 0) {
            styleList.add(style);
            index = styleList.size() - 1;
        }
        return index;
    }

    /**
     * 读当前的&lt;StyleList&gt;节点, 然后给等着的元素设置样式
     */
    public void deXmlizeStyleList(XMLableReader reader) {
        final List styles = new ArrayList();
        reader.readXMLObject(new com.fr.stable.xml.XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "Style".equals(reader.getTagName())) {
                    styles.add(readStyle(reader));
                }
            }
        });
        // An index outside the list that was read is ignored, and that element keeps its current
        // style.
        for (int i = 0; i < pending.size(); i++) {
            Object[] p = (Object[]) pending.get(i);
            int index = ((Integer) p[0]).intValue();
            if (index >= 0 && index < styles.size()) {
                ((Elem) p[1]).setStyle((Style) styles.get(index));
            }
        }
        // Cleared so that the next report read on this thread starts with no waiting elements; the
        // styles read are not kept.
        pending.clear();
    }

    /**
     * 写出登记过的样式表, 然后清空
     */
    public void xmlizeStyleList(XMLPrintWriter writer) {
        writer.startTAG("StyleList");
        for (int i = 0; i < styleList.size(); i++) {
            writeStyle(writer, (Style) styleList.get(i));
        }
        writer.end();
        // Cleared so that indices start again at 0 for the next report; a style registered after
        // this call is not in the list just written.
        styleList.clear();
    }

    /**
     * 读一个&lt;Style&gt;: 对齐等写在属性中, 字体, 背景, 格式和边框是子节点
     */
    public static Style readStyle(XMLableReader reader) {
        // Attributes come first from the start tag, and a missing one takes the default instance's
        // value; the one-element array lets the anonymous reader replace the derived Style.
        final Style[] holder = new Style[]{Style.getInstance()
                .deriveHorizontalAlignment(reader.getAttrAsInt("horizontal_alignment", Style.getInstance().getHorizontalAlignment()))
                .deriveVerticalAlignment(reader.getAttrAsInt("vertical_alignment", Style.getInstance().getVerticalAlignment()))
                .deriveTextStyle(reader.getAttrAsInt("textStyle", Style.getInstance().getTextStyle()))
                .deriveVerticalText(reader.getAttrAsInt("verticalText", Style.getInstance().getVerticalText()))
                .deriveTextDirection(reader.getAttrAsInt("textDirection", Style.getInstance().getTextDirection()))
                .deriveRotation(reader.getAttrAsInt("rotation", Style.getInstance().getRotation()))
                .deriveImageLayout(reader.getAttrAsInt("imageLayout", Style.getInstance().getImageLayout()))
                .deriveLineSpacing(reader.getAttrAsInt("lineSpacing", Style.getInstance().getLineSpacing()))
                .derivePadding(reader.getAttrAsInt("paddingLeft", Style.getInstance().getPaddingLeft()),
                        reader.getAttrAsInt("paddingRight", Style.getInstance().getPaddingRight()))};
        reader.readXMLObject(new com.fr.stable.xml.XMLReadable() {
            public void readXML(XMLableReader reader) {
                // Callbacks that are not for a child node are skipped, so only the child nodes of
                // Style change the result.
                if (!reader.isChildNode()) {
                    return;
                }
                String tag = reader.getTagName();
                if ("FRFont".equals(tag)) {
                    holder[0] = holder[0].deriveFRFont(BaseXMLUtils.readFRFont(reader));
                } else if ("Background".equals(tag)) {
                    holder[0] = holder[0].deriveBackground(BaseXMLUtils.readBackground(reader));
                } else if ("Format".equals(tag)) {
                    holder[0] = holder[0].deriveFormat(BaseXMLUtils.readFormat(reader));
                } else if ("Border".equals(tag)) {
                    // A missing border width reads as 0 and a missing color as black.
                    holder[0] = holder[0].deriveBorder(
                            reader.getAttrAsInt("top", 0), reader.getAttrAsColor("topColor", Color.black),
                            reader.getAttrAsInt("bottom", 0), reader.getAttrAsColor("bottomColor", Color.black),
                            reader.getAttrAsInt("left", 0), reader.getAttrAsColor("leftColor", Color.black),
                            reader.getAttrAsInt("right", 0), reader.getAttrAsColor("rightColor", Color.black));
                }
            }
        });
        return holder[0];
    }

    public static void writeStyle(XMLPrintWriter writer, Style style) {
        writer.startTAG("Style")
                .attr("horizontal_alignment", style.getHorizontalAlignment())
                .attr("vertical_alignment", style.getVerticalAlignment())
                .attr("textStyle", style.getTextStyle())
                .attr("verticalText", style.getVerticalText())
                .attr("textDirection", style.getTextDirection())
                .attr("rotation", style.getRotation())
                .attr("imageLayout", style.getImageLayout())
                .attr("lineSpacing", style.getLineSpacing())
                .attr("paddingLeft", style.getPaddingLeft())
                .attr("paddingRight", style.getPaddingRight());
        // Font, background and format are written only when set, and reading leaves the defaults
        // in place when they are absent.
        if (style.getFRFont() != null) {
            BaseXMLUtils.writeFRFont(writer, style.getFRFont());
        }
        if (style.getBackground() != null) {
            BaseXMLUtils.writeBackground(writer, style.getBackground());
        }
        if (style.getFormat() != null) {
            BaseXMLUtils.writeFormat(writer, style.getFormat());
        }
        // The border node is always written, even when every width is 0.
        writer.startTAG("Border")
                .attr("top", style.getBorderTop()).attr("topColor", colorRGB(style.getBorderTopColor()))
                .attr("bottom", style.getBorderBottom()).attr("bottomColor", colorRGB(style.getBorderBottomColor()))
                .attr("left", style.getBorderLeft()).attr("leftColor", colorRGB(style.getBorderLeftColor()))
                .attr("right", style.getBorderRight()).attr("rightColor", colorRGB(style.getBorderRightColor()))
                .end();
        writer.end();
    }

    private static int colorRGB(Color color) {
        // A null color is written as black, which is also the default used when reading.
        return (color == null ? Color.black : color).getRGB();
    }
}
