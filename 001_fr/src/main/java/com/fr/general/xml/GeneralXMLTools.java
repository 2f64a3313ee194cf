/*
 * Static helpers that read and write values, XMLable objects, images and byte arrays as XML.
 * Values go through two pluggable static hooks: Object_XML_Writer_Finder picks a writer for each
 * value, and Object_Tokenizer turns an O element back into a value. Until the tokenizer is set,
 * values read back as plain element text. XMLable objects are stored with their class name and
 * recreated by reflection, and binary data is stored as Base64 text, with images converted to PNG
 * first.
 */
package com.fr.general.xml;

import com.fr.general.BaseObjectXMLWriterFinder;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriter;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Base64;

/**
 * 读写xml的常用方法: 值(&lt;O t="类型"&gt;), XMLable对象, 图片和字节数组
 */
public class GeneralXMLTools {

    /**
     * 把&lt;O&gt;节点读成值的解析器, 由模块启动时设置
     */
    public static ObjectTokenizer Object_Tokenizer = null;

    /**
     * 找值的写出器, 由模块启动时设置
     */
    public static ObjectXMLWriterFinder Object_XML_Writer_Finder = new BaseObjectXMLWriterFinder();

    /**
     * A per-thread slot passed to the tokenizer on every read; what it stores is up to the
     * tokenizer.
     */
    private static final ThreadLocal TOKENIZER_LOCAL = new ThreadLocal();

    private GeneralXMLTools() {
    }

    /**
     * 当前节点中的文字
     */
    public static String elementValue(XMLableReader reader) {
        return reader.getElementValue();
    }

    /**
     * 把值写成&lt;O t="类型" class="类名"&gt;内容&lt;/O&gt;
     */
    public static void writeObject(XMLPrintWriter writer, Object obj) {
        // The finder chooses a writer for this value, and its type() becomes the t attribute used
        // when the value is read back.
        ObjectXMLWriter ow = Object_XML_Writer_Finder.as(obj);
        writer.startTAG("O").attr("t", ow.type());
        String className = ow.className();
        // The class attribute is left out when the writer reports no class name.
        if (className != null) {
            writer.attr("class", className);
        }
        // The writer's body content goes between the opening O tag and the end() call below.
        ow.writeXML(writer);
        writer.end();
    }

    /**
     * 读当前的&lt;O&gt;节点
     */
    public static Object readObject(XMLableReader reader) {
        return readObject(reader, false);
    }

    /**
     * 读当前的&lt;O&gt;节点
     *
     * @param isTrasferEqualStringToFormula 以"="开头的字符串是否读成公式
     */
    public static Object readObject(XMLableReader reader, boolean isTrasferEqualStringToFormula) {
        String otype = reader.getAttrAsString("t", null);
        if (Object_Tokenizer == null) {
            // Without a tokenizer, the t attribute is ignored and the element text comes back as a
            // String, so typed values lose their type.
            return reader.getElementValue();
        }
        // The tokenizer receives the type, the formula flag and the per-thread slot.
        return Object_Tokenizer.tokenizerObject(reader, isTrasferEqualStringToFormula, otype, TOKENIZER_LOCAL);
    }

    /**
     * 写成&lt;tag class="类名"&gt;...&lt;/tag&gt;, 对象为null时不写
     */
    public static void writeXMLable(XMLPrintWriter writer, XMLable xmlable, String tag) {
        // Returning before startTAG leaves the output untouched, so a later read finds no tag at
        // all.
        if (xmlable == null) {
            return;
        }
        // The runtime class is recorded so readXMLable can recreate the same type, which needs an
        // accessible no-argument constructor.
        writer.startTAG(tag).attr("class", xmlable.getClass().getName());
        xmlable.writeXML(writer);
        writer.end();
    }

    /**
     * 按当前节点的class属性建立对象并读入, 没有class或建立失败时为null
     */
    public static XMLable readXMLable(XMLableReader reader) {
        String className = reader.getAttrAsString("class", null);
        // A blank class attribute is treated the same as a missing one.
        if (StringUtils.isBlank(className)) {
            return null;
        }
        try {
            // Any failure here is logged and turns into null: an unknown class, no accessible
            // no-argument constructor, a class that is not XMLable, or an error while reading.
            XMLable xmlable = (XMLable) GeneralUtils.classForName(className).newInstance();
            reader.readXMLObject(xmlable);
            return xmlable;
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 把对象写成一段xml文本, readStringAsXMLable可以读回
     */
    public static String writeXMLableAsString(XMLable xmlable) {
        StringWriter sw = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(sw);
        // The wrapper tag is always named XMLable; reading back looks only at its class attribute.
        writeXMLable(writer, xmlable, "XMLable");
        // Flushing before close and toString makes sure all buffered text reaches the
        // StringWriter.
        writer.flush();
        writer.close();
        return sw.toString();
    }

    /**
     * 读出writeXMLableAsString写的文本
     */
    public static XMLable readStringAsXMLable(String xml) {
        XMLableReader reader = XMLableReader.createXMLableReader(xml);
        // When no reader can be created, the result is null.
        return reader == null ? null : readXMLable(reader);
    }

    /**
     * 图片写成&lt;IM&gt;节点, 内容是png的base64
     */
    public static void writeImage(XMLPrintWriter writer, Image image) {
        // A null image writes no IM element.
        if (image == null) {
            return;
        }
        try {
            // The basic encoder produces a single line of Base64 without line breaks; encoding
            // failures are logged, not thrown.
            writer.startTAG("IM").textNode(Base64.getEncoder().encodeToString(image2PNG(image))).end();
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 读当前的&lt;IM&gt;节点
     */
    public static Image readImage(XMLableReader reader) {
        String text = reader.getElementValue();
        if (text == null) {
            return null;
        }
        try {
            // trim drops surrounding whitespace, and the MIME decoder tolerates line breaks in the
            // text. Malformed data is logged and gives null, and ImageIO.read also returns null
            // when no reader fits the data.
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(text.trim())));
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 读旧格式的&lt;Image&gt;节点, 内容的编码和&lt;IM&gt;相同
     */
    public static Image deprecatedReadImage(XMLableReader reader) {
        // Delegates because both element forms hold the same Base64 image text.
        return readImage(reader);
    }

    /**
     * 字节数组写成当前节点中的base64文字
     */
    public static void writeByteArray(XMLPrintWriter writer, byte[] bytes) {
        // A null array writes no text, while an empty array writes empty text.
        if (bytes != null) {
            writer.textNode(Base64.getEncoder().encodeToString(bytes));
        }
    }

    /**
     * 读当前节点中base64文字表示的字节数组
     */
    public static byte[] readByteArray(XMLableReader reader) {
        String text = reader.getElementValue();
        if (text == null) {
            return null;
        }
        // Unlike readImage, this does not catch malformed Base64, so IllegalArgumentException
        // reaches the caller.
        return Base64.getMimeDecoder().decode(text.trim());
    }

    private static byte[] image2PNG(Image image) throws IOException {
        BufferedImage bi;
        // A BufferedImage is encoded directly; any other image is first painted onto an ARGB copy.
        if (image instanceof BufferedImage) {
            bi = (BufferedImage) image;
        } else {
            // getWidth and getHeight return -1 while the size is unknown. Clamping to 1 keeps the
            // BufferedImage constructor from rejecting the size, and such an image then encodes as
            // a single pixel.
            int w = Math.max(1, image.getWidth(null));
            int h = Math.max(1, image.getHeight(null));
            bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = bi.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The PNG writer bundled with ImageIO keeps the alpha channel of the ARGB image.
        ImageIO.write(bi, "png", out);
        return out.toByteArray();
    }
}
