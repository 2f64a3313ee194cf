/*
 * Reads and writes XML for base objects: whole files through XMLableReader and XMLPrintWriter, and
 * single elements for backgrounds, fonts, formats, parameters and number lists. Each write method
 * opens a tag, writes attributes or text, and closes it. The matching read method expects the
 * reader to be on that element and rebuilds the object from the same attribute names. Backgrounds
 * and formats are created by reflection from a class name stored in the XML; failures there are
 * logged and give null.
 */
package com.fr.base;

import com.fr.general.Background;
import com.fr.general.FRFont;
import com.fr.general.GeneralUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 基础对象(背景, 字体, 格式, 参数, 数值列表)和xml文件的读写.
 */
public class BaseXMLUtils {

    /**
     * Prefix for a short background name with no dot: name "Foo" resolves to
     * com.fr.base.background.Foo.
     */
    private static final String BACKGROUND_PACKAGE = "com.fr.base.background.";

    private BaseXMLUtils() {
    }

    /**
     * 读xml文件的内容到readable里
     *
     * @param in       输入, 读完后关闭
     * @param readable 读取的对象
     * @return readable, 文件为空或不是xml时为null
     * @throws Exception 读出错
     */
    public static Object readXMLFile(InputStream in, XMLReadable readable) throws Exception {
        if (in == null) {
            return null;
        }
        try {
            XMLableReader reader = XMLableReader.createXMLableReader(in, "UTF-8");
            // A null reader means the stream held no usable XML, so readable is left untouched and
            // null is returned.
            if (reader == null) {
                return null;
            }
            reader.readXMLObject(readable);
            return readable;
        } finally {
            // The input is closed on every path, including errors, so callers must not reuse it.
            in.close();
        }
    }

    /**
     * 把对象写成xml文件
     *
     * @param out       输出, 写完后关闭
     * @param xmlWriter 对象
     */
    public static void writeXMLFile(OutputStream out, XMLWriter xmlWriter) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        try {
            xmlWriter.writeXML(writer);
            writer.flush();
        } finally {
            writer.close();
        }
    }

    /**
     * 写背景: &lt;Background name=".." .../&gt;, 具体的属性由背景自己写
     *
     * @param writer     输出
     * @param background 背景, null时不写
     */
    public static void writeBackground(XMLPrintWriter writer, Background background) {
        if (background == null) {
            return;
        }
        writer.startTAG("Background");
        // The background writes its own attributes inside the tag, and readBackground later hands
        // the same element to readAdditionalAttr.
        background.writeAdditionalAttr(writer);
        writer.end();
    }

    /**
     * 读当前的Background节点: 由name(本包里的类名)或class(完整类名)建立背景, 再读它自己的属性
     *
     * @param reader 读取器
     * @return 背景, 不认识时为null
     */
    public static Background readBackground(XMLableReader reader) {
        String className = reader.getAttrAsString("class", null);
        String name = reader.getAttrAsString("name", null);
        // A class attribute takes priority over name, and a name containing a dot is treated as a
        // full class name.
        if (className == null && name != null) {
            className = name.indexOf('.') >= 0 ? name : BACKGROUND_PACKAGE + name;
        }
        if (className == null) {
            return null;
        }
        try {
            Background background = (Background) GeneralUtils.classForName(className).newInstance();
            // The value returned by readAdditionalAttr is the result, not necessarily the instance
            // just created.
            return background.readAdditionalAttr(reader);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 写字体: &lt;FRFont name=".." style=".." size=".." foreground=".." underline=".." strikethrough=".."/&gt;
     *
     * @param writer 输出
     * @param font   字体, null时不写
     */
    public static void writeFRFont(XMLPrintWriter writer, FRFont font) {
        if (font == null) {
            return;
        }
        // Size is written as a float so that fractional sizes survive the round trip.
        writer.startTAG("FRFont").attr("name", font.getName()).attr("style", font.getStyle())
                .attr("size", font.getSize2D());
        // Foreground, underline and strikethrough are written only when set, and readFRFont uses
        // the matching defaults when they are absent.
        if (font.getForeground() != null) {
            writer.attr("foreground", font.getForeground().getRGB());
        }
        if (font.getUnderline() != 0) {
            writer.attr("underline", font.getUnderline());
        }
        if (font.isStrikethrough()) {
            writer.attr("strikethrough", true);
        }
        writer.end();
    }

    /**
     * 读当前的FRFont节点
     *
     * @param reader 读取器
     * @return 字体
     */
    public static FRFont readFRFont(XMLableReader reader) {
        // A missing name or size falls back to the default font's; a missing style means plain
        // (0).
        FRFont font = FRFont.getInstance(reader.getAttrAsString("name", FRFont.getInstance().getName()),
                reader.getAttrAsInt("style", 0), reader.getAttrAsFloat("size", FRFont.getInstance().getSize2D()));
        String foreground = reader.getAttrAsString("foreground", null);
        if (foreground != null) {
            // getRGB includes the alpha byte and is negative for opaque colors. parseInt accepts
            // that value, and the true flag keeps the alpha.
            font = font.applyForeground(new Color(Integer.parseInt(foreground), true));
        }
        int underline = reader.getAttrAsInt("underline", 0);
        if (underline != 0) {
            font = font.applyUnderline(underline);
        }
        if (reader.getAttrAsBoolean("strikethrough", false)) {
            font = font.applyStrikethrough(true);
        }
        return font;
    }

    /**
     * 写格式: &lt;Format class=".."&gt;模式&lt;/Format&gt;
     *
     * @param writer 输出
     * @param format 格式, null时不写
     */
    public static void writeFormat(XMLPrintWriter writer, Format format) {
        if (format == null) {
            return;
        }
        // The class name is stored so readFormat can rebuild the same type. Only decimal and date
        // formats get pattern text.
        writer.startTAG("Format").attr("class", format.getClass().getName());
        if (format instanceof DecimalFormat) {
            writer.textNode(((DecimalFormat) format).toPattern());
        } else if (format instanceof SimpleDateFormat) {
            writer.textNode(((SimpleDateFormat) format).toPattern());
        }
        writer.end();
    }

    /**
     * 读当前的Format节点
     *
     * @param reader 读取器
     * @return 格式, 不认识的类时为null
     */
    public static Format readFormat(XMLableReader reader) {
        String className = reader.getAttrAsString("class", null);
        String pattern = reader.getElementValue();
        if (className == null) {
            return null;
        }
        // TextFormat is matched by name first and taken from getInstance instead of being
        // constructed.
        if (TextFormat.class.getName().equals(className)) {
            return TextFormat.getInstance();
        }
        try {
            Class clazz = GeneralUtils.classForName(className);
            // CoreDecimalFormat and its subclasses are rebuilt as a plain CoreDecimalFormat with
            // the pattern, or with "" when there is no text.
            if (CoreDecimalFormat.class.isAssignableFrom(clazz)) {
                return new CoreDecimalFormat(new DecimalFormat(), pattern == null ? "" : pattern);
            }
            // Other classes first try a constructor taking the pattern String, as in
            // DecimalFormat("0.00"). They fall back to the no-argument constructor when there is
            // no pattern or no such constructor.
            if (pattern != null) {
                try {
                    return (Format) clazz.getConstructor(new Class[]{String.class}).newInstance(new Object[]{pattern});
                } catch (NoSuchMethodException e) {
                    // 没有带模式的构造函数
                }
            }
            return (Format) clazz.newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 读当前节点下的Parameter(和MultiFieldParameter)子节点
     *
     * @param reader 读取器
     * @return 参数
     */
    public static Parameter[] readParameters(XMLableReader reader) {
        final List list = new ArrayList();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // Only child elements tagged Parameter or with the MultiFieldParameter tag are
                // read, in document order; other children are ignored.
                if (reader.isChildNode() && ("Parameter".equals(reader.getTagName())
                        || MultiFieldParameter.XML_TAG.equals(reader.getTagName()))) {
                    Parameter parameter = MultiFieldParameter.XML_TAG.equals(reader.getTagName())
                            ? new MultiFieldParameter() : new Parameter();
                    reader.readXMLObject(parameter);
                    list.add(parameter);
                }
            }
        });
        return (Parameter[]) list.toArray(new Parameter[list.size()]);
    }

    /**
     * 写参数: &lt;Parameters&gt;&lt;Parameter&gt;..&lt;/Parameter&gt;..&lt;/Parameters&gt;
     *
     * @param writer     输出
     * @param parameters 参数, 为空时不写
     */
    public static void writeParameters(XMLPrintWriter writer, Parameter[] parameters) {
        if (parameters == null || parameters.length == 0) {
            return;
        }
        writer.startTAG("Parameters");
        for (int i = 0; i < parameters.length; i++) {
            // Each parameter supplies its own tag name, which readParameters checks to choose the
            // class it creates.
            writer.startTAG(parameters[i].xmlTag());
            parameters[i].writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    /**
     * 在当前节点上写数值列表: 默认值为属性, 各项以逗号分隔为文本
     *
     * @param writer 输出
     * @param list   列表
     */
    public static void writeDynamicNumberList(XMLPrintWriter writer, DynamicNumberList list) {
        if (list == null) {
            return;
        }
        // The default goes into an attribute and the items into text such as "1,2,3", which
        // readDynamicNumberList splits on commas.
        writer.attr("default", list.getDefaultValue());
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append(i == 0 ? "" : ",").append(list.get(i));
        }
        writer.textNode(sb.toString());
    }

    /**
     * 读当前节点上的数值列表
     *
     * @param reader 读取器
     * @return 列表
     */
    public static DynamicNumberList readDynamicNumberList(XMLableReader reader) {
        int defaultValue = reader.getAttrAsInt("default", 0);
        String text = reader.getElementValue();
        // Missing or blank text gives a list with no items. A non-numeric item makes
        // Integer.parseInt throw.
        String[] items = text == null || text.trim().length() == 0 ? new String[0] : text.trim().split(",");
        // The list is sized from the item count, then each index is filled in order.
        DynamicNumberList list = new DynamicNumberList(defaultValue, items.length);
        for (int i = 0; i < items.length; i++) {
            list.set(i, Integer.parseInt(items[i].trim()));
        }
        return list;
    }
}
