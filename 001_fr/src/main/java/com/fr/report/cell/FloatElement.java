/*
 * Holds one floating element of a report sheet. The element has a content value placed at an
 * absolute offset from the sheet's top-left corner, with its own size, style, hyperlink group and
 * per-role visibility control. Positions and sizes are kept as FU values: the UNIT setters convert
 * their argument, while the FU overloads store the given instance. readXML and writeXML move the
 * element to and from report XML, and readObject and writeObject serialize the transient content.
 * toTag and toFrozenTag render the element as HTML tags. Style and privilege control are created
 * lazily, so their getters never return null.
 */
package com.fr.report.cell;

import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.ImageSerializable;
import com.fr.base.chart.BaseChartPainter;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.JavaScriptXMLUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.privilege.finegrain.FloatPrivilegeControl;
import com.fr.report.cellcase.CellElementCaseGetter;
import com.fr.report.core.PaintUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.OLDPIX;
import com.fr.stable.unit.PT;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.xml.ReportXMLUtils;
import com.fr.xml.SynchronizedStyleList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 记录浮动元素的信息。
 * 浮动元素有内容信息和位置信息。
 * 位置信息：相对于报表原点的水平和垂直方向的偏移量和浮动尺寸。
 */
public class FloatElement implements Elem, XMLReadable, Cloneable, Serializable {
    /**
     * Class-wide counter shared by every instance. Each constructor call and each FloatElementName
     * tag that is read takes the next number, giving default names Float0, Float1 and so on.
     */
    private static int index = 0;

    private String name = "";

    //leftDistance,topDistance 相对于报表原点（左上角）的偏移量。
    private FU leftDistance = FU.ZERO;
    private FU topDistance = FU.ZERO;

    //裁剪页面中的偏移量，为0时使用leftDistance,topDistance。
    private FU leftDistance_inClippedPage = FU.ZERO;
    /**
     * Zero means no clipped-page offset was set, and the getters then fall back to leftDistance
     * and topDistance. An offset of exactly zero therefore cannot be stored as a separate clipped
     * value.
     */
    private FU topDistance_inClippedPage = FU.ZERO;

    //width,height 浮动元素的尺寸。
    private FU width = FU.getInstance(3810000L);
    /**
     * Every constructor ends in the five-argument one, which calls setWidth and setHeight, so
     * these initial values are always replaced during construction.
     */
    private FU height = FU.getInstance(3810000L);

    //浮动元素的内容。
    private transient Object value = null;
    /**
     * Null until setStyle or the first getStyle call, which caches a default with a white
     * background; writeXML reads this field directly.
     */
    private Style style = null;

    // 名字链接到HyperlinkGroup
    private com.fr.js.NameJavaScriptGroup nameHyperlinkGroup = null;

    //浮动元素的权限管理组件
    private FloatPrivilegeControl floatPrivilegeControl;

    /**
     * The content starts as an empty string, not null.
     */
    public FloatElement() {
        this("");
    }

    public FloatElement(Object value) {
        // Places the element at the origin and sizes it 100 by 100 in OLDPIX units; the setters
        // convert these to FU.
        this(FU.getInstance(0L), FU.getInstance(0L), new OLDPIX(100.0F), new OLDPIX(100.0F), value);
    }

    public FloatElement(UNIT leftDistance, UNIT topDistance, UNIT width, UNIT height, Object value) {
        // Each construction takes the next counter value, so two elements built one after another
        // get different default names.
        this.name = "Float" + index++;
        this.setLeftDistance(leftDistance);
        this.setTopDistance(topDistance);
        this.setWidth(width);
        this.setHeight(height);
        this.setValue(value);
    }

    /**
     * Name
     *
     * @return Name
     */
    public String getName() {
        return this.name;
    }

    /**
     * 设置Name
     *
     * @param name 名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * leftDistance
     *
     * @return leftDistance
     */
    public FU getLeftDistance() {
        return this.leftDistance;
    }

    /**
     * 设置leftDistance
     *
     * @param leftDistance 左侧距离
     */
    public void setLeftDistance(UNIT leftDistance) {
        if (leftDistance == null) {
            throw new NullPointerException("leftDistance can not be null!");
        }
        // Any unit is converted to a fresh FU. Passing an FU selects the overload below instead,
        // which keeps the same object.
        this.leftDistance = FU.getInstance(leftDistance.toFU());
    }

    public void setLeftDistance(FU leftDistance) {
        if (leftDistance == null) {
            throw new NullPointerException("leftDistance can not be null!");
        }
        this.leftDistance = leftDistance;
    }

    /**
     * topDistance
     *
     * @return topDistance
     */
    public FU getTopDistance() {
        return this.topDistance;
    }

    /**
     * 设置topDistance
     *
     * @param topDistance 顶部距离
     */
    public void setTopDistance(UNIT topDistance) {
        if (topDistance == null) {
            throw new NullPointerException("topDistance can not be null!");
        }
        this.topDistance = FU.getInstance(topDistance.toFU());
    }

    public void setTopDistance(FU topDistance) {
        if (topDistance == null) {
            throw new NullPointerException("topDistance can not be null!");
        }
        this.topDistance = topDistance;
    }

    /**
     * leftDistance_inClippedPage
     *
     * @return leftDistance_inClippedPage
     */
    public FU getLeftDistance_inClippedPage() {
        // Example: with no clipped offset set (0 FU) and a leftDistance of 500 FU, this returns
        // 500 FU. Any non-zero clipped offset is returned instead.
        if (leftDistance_inClippedPage.toFU() == 0L) {
            return leftDistance;
        } else
            return this.leftDistance_inClippedPage;
    }

    /**
     * 设置leftDistance_inClippedPage
     *
     * @param leftDistance_inClippedPage 裁剪页面左侧距离
     */
    public void setLeftDistance_inClippedPage(FU leftDistance_inClippedPage) {
        // Passing FU.ZERO restores the fallback to leftDistance in the getter above.
        this.leftDistance_inClippedPage = leftDistance_inClippedPage;
    }

    /**
     * topDistance_inClippedPage
     *
     * @return topDistance_inClippedPage
     */
    public FU getTopDistance_inClippedPage() {
        if (topDistance_inClippedPage.toFU() == 0L) {
            return topDistance;
        } else
            return this.topDistance_inClippedPage;
    }

    /**
     * 设置topDistance_inClippedPage
     *
     * @param topDistance_inClippedPage 裁剪页面顶部距离
     */
    public void setTopDistance_inClippedPage(FU topDistance_inClippedPage) {
        this.topDistance_inClippedPage = topDistance_inClippedPage;
    }

    /**
     * width
     *
     * @return width
     */
    public FU getWidth() {
        return this.width;
    }

    /**
     * 设置width
     *
     * @param width 浮动元素宽度
     */
    public void setWidth(UNIT width) {
        if (width == null) {
            throw new NullPointerException("width can not be null!");
        }
        this.width = FU.getInstance(width.toFU());
    }

    public void setWidth(FU width) {
        if (width == null) {
            throw new NullPointerException("width can not be null!");
        }
        this.width = width;
    }

    /**
     * height
     *
     * @return height
     */
    public FU getHeight() {
        return this.height;
    }

    /**
     * 设置height
     *
     * @param height 浮动元素高度
     */
    public void setHeight(UNIT height) {
        if (height == null) {
            throw new NullPointerException("height can not be null!");
        }
        this.height = FU.getInstance(height.toFU());
    }

    public void setHeight(FU height) {
        if (height == null) {
            throw new NullPointerException("height can not be null!");
        }
        this.height = height;
    }

    /**
     * 浮动元素的内容。
     *
     * @return 浮动元素的内容
     */
    public Object getValue() {
        return this.value;
    }

    /**
     * 设置浮动元素内容
     *
     * @param value 属性值
     */
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * 得到Style，未设置时返回白色背景的默认样式
     *
     * @return Style
     */
    public Style getStyle() {
        // The derived default is stored in the field, so after the first call style is non-null
        // and writeXML will consider it for output.
        if (style == null) {
            style = Style.getInstance();
            style = style.deriveBackground(ColorBackground.getInstance(Color.WHITE));
        }
        return style;
    }

    /**
     * 得到浮动元素的权限管理组件
     *
     * @return 返回浮动元素的权限管理组件
     */
    public FloatPrivilegeControl getFloatPrivilegeControl() {
        // The lazily created control is kept, so role changes made through the returned object
        // persist on this element.
        if (floatPrivilegeControl == null) {
            floatPrivilegeControl = new FloatPrivilegeControl();
        }
        return floatPrivilegeControl;
    }

    /**
     * 为浮动元素设置权限管理组件
     *
     * @param floatPrivilegeControl 浮动元素的权限管理组件
     */
    public void setFloatPrivilegeControl(FloatPrivilegeControl floatPrivilegeControl) {
        this.floatPrivilegeControl = floatPrivilegeControl;
    }

    /**
     * 该浮动元素是否为登录用户设置权限
     *
     * @param selectedRole 登录权限
     * @return 有权限返回为true，否则返回false
     */
    public boolean isDoneAuthority(String selectedRole) {
        // A null role is never checked. Otherwise the result is whether the control lists the role
        // as invisible.
        if (selectedRole == null) {
            return false;
        }
        return getFloatPrivilegeControl().checkInvisible(selectedRole);
    }

    /**
     * 该浮动元素是否为登录用户设置了新内容权限
     *
     * @param selectedRole 登录权限
     * @return 总是返回false
     */
    public boolean isDoneNewvalueAuthority(String selectedRole) {
        return false;
    }

    /**
     * 改变指定role在该浮动元素中的权限状态
     *
     * @param selectedRole 登录权限
     * @param isVisivle 是否可见
     */
    public void changeAuthorityState(String selectedRole, boolean isVisivle) {
        if (selectedRole == null) {
            return;
        }
        // True removes the role from the invisible set and false adds it, so the flag reads as the
        // role's new visibility.
        if (isVisivle) {
            getFloatPrivilegeControl().removeInvisibleRole(selectedRole);
        } else {
            getFloatPrivilegeControl().addInvisibleRole(selectedRole);
        }
    }

    /**
     * 改变指定role在该浮动元素中的设置新浮动元素赋值，此处不做处理
     *
     * @param selectedRole 登录权限
     * @param isChooseNewValue 是否选中新浮动元素
     * @param newValue 新浮动元素
     */
    public void changeNewValueAuthorityState(String selectedRole, boolean isChooseNewValue, Object newValue) {

    }

    /**
     * 删除指定role的权限信息
     *
     * @param selectedRole 登录权限
     */
    public void cleanAuthority(String selectedRole) {
        if (selectedRole == null) {
            return;
        }
        // Removes the role only while it is marked invisible, so cleaning an unknown role changes
        // nothing.
        if (getFloatPrivilegeControl().checkInvisible(selectedRole)) {
            getFloatPrivilegeControl().removeInvisibleRole(selectedRole);
        }
    }

    /**
     * 设置style
     *
     * @param style 浮动元素风格
     */
    public void setStyle(Style style) {
        this.style = style;
    }

    /**
     * 得到Hyperlink
     *
     * @return 浮动元素超链组
     */
    public com.fr.js.NameJavaScriptGroup getNameHyperlinkGroup() {
        return this.nameHyperlinkGroup;
    }

    /**
     * 设置hyperlink
     *
     * @param nameHyperlinkGroup 浮动元素超链组
     */
    public void setNameHyperlinkGroup(com.fr.js.NameJavaScriptGroup nameHyperlinkGroup) {
        this.nameHyperlinkGroup = nameHyperlinkGroup;
    }    
    /**
     * 转换成Tag
     * @param repo 资源库
     * @return tag
     */
    public Tag toTag(Repository repo) {
        // Width and height are converted to whole pixels at the repository's resolution, and both
        // branches use them as the output size.
        int width = this.getWidth().toPixI(repo.getResolution());
        int height = this.getHeight().toPixI(repo.getResolution());
        Tag contentTag = null;
        // A chart becomes a table whose single cell is filled by the chart painter. Background and
        // borders are drawn separately into an image, which is set as the table's background.
        if(getValue() instanceof BaseChartPainter){
            Tag tdTag = new Tag("td");
            contentTag = new Tag("table").cls("x-float-chart-table").sub(new Tag("tr").sub(tdTag));
            PaintUtils.paintTag((BaseChartPainter)getValue(), repo, width, height, this.style, tdTag);    
            ReportHTMLWriterUtils.writeTagBackground(contentTag, paint4FloatBackBorder(width, height, repo.getResolution()), repo);
        } else {
            // Any other content is rasterised in full: background first, then the content in a box
            // one pixel smaller than the element, then the border on top so the content cannot
            // cover it.
            BufferedImage bufferedImage =  CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
            Graphics2D g2d = bufferedImage.createGraphics();
            g2d.setPaint(Color.white);
            Style.paintBackground(g2d, this.getStyle(), width, height);
            PaintUtils.paintFloatElement(g2d, this, width - 1, height - 1, repo.getResolution());
            Style.paintBorder(g2d, this.getStyle(), width, height);
            bufferedImage.flush();
            g2d.dispose();
            // The div holds only a placeholder space; the rendered picture is attached as its
            // background by the next call.
            contentTag= new Tag("div").css("width", width + "px").css("height", height + "px").css("border", "0").sub(" ");
            ReportHTMLWriterUtils.writeTagBackground(contentTag, bufferedImage, repo);
        }
        return contentTag;
    }
    
    /**
     * Charts are handled as in toTag. Any other value is used directly as the background image, so
     * it must already be a BufferedImage.
     */
    public Tag toFrozenTag(Repository repo) {
        int width = this.getWidth().toPixI(repo.getResolution());
        int height = this.getHeight().toPixI(repo.getResolution());
        Tag contentTag = null;
        if(getValue() instanceof BaseChartPainter){
            Tag tdTag = new Tag("td");
            contentTag = new Tag("table").cls("x-float-chart-table").sub(new Tag("tr").sub(tdTag));
            PaintUtils.paintTag((BaseChartPainter)getValue(), repo, width, height, this.style, tdTag);    
            ReportHTMLWriterUtils.writeTagBackground(contentTag, paint4FloatBackBorder(width, height, repo.getResolution()), repo);
        } else {
            BufferedImage bufferedImage = (BufferedImage)getValue();
            contentTag= new Tag("div").css("width", width + "px").css("height", height + "px").css("border", "0").sub(" ");
            ReportHTMLWriterUtils.writeTagBackground(contentTag, bufferedImage, repo);
        }
        return contentTag;
    }
    
    private Image paint4FloatBackBorder(int width, int height, int resolution) {
        Style style = this.getStyle();
        // Each side's line thickness is converted from points to pixels at the given resolution;
        // these pixel sizes set the image width and the line positions below.
        double left = PT.pt2pix(GraphHelper.getLineStyleSize(style.getBorderLeft()), resolution);
        double right = PT.pt2pix(GraphHelper.getLineStyleSize(style.getBorderRight()), resolution);
        double top = PT.pt2pix(GraphHelper.getLineStyleSize(style.getBorderTop()), resolution);
        double bottom = PT.pt2pix(GraphHelper.getLineStyleSize(style.getBorderBottom()), resolution);
        // The image is widened by the left and right border thicknesses so the right-hand stroke
        // is not cut off; the height is not enlarged.
        BufferedImage bufferedImage =  CoreGraphHelper.createBufferedImage(
                (int)(width + left + right), height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2d = bufferedImage.createGraphics();
        g2d.setPaint(Color.white);
        Style.paintBackground(g2d, this.getStyle(), width, height);
        // A side is drawn only when its border style is non-zero. Each line is offset by half its
        // thickness so the stroke stays inside the image; for example, a 2-pixel top line is
        // centred at y = 1 and covers rows 0 to 2.
        if(style.getBorderTop() != 0) {
            g2d.setPaint(style.getBorderTopColor());
            GraphHelper.drawLine(g2d, 0,  0 + top / 2, width + right, 0 + top / 2, style.getBorderTop());
        }
        if(style.getBorderLeft() != 0) {
            g2d.setPaint(style.getBorderLeftColor());
            GraphHelper.drawLine(g2d, 0 + left / 2,  0 + left, 0 + left / 2,  height + bottom, style.getBorderLeft());
        }
        if(style.getBorderBottom() != 0) {
            g2d.setPaint(style.getBorderBottomColor());
            GraphHelper.drawLine(g2d, 0 + bottom,  height - bottom / 2, width + right,  height - bottom / 2, style.getBorderBottom());
        }
        if(style.getBorderRight() != 0) {
            g2d.setPaint(style.getBorderRightColor());
            GraphHelper.drawLine(g2d, width - right / 2,  0 + right, width - right / 2,  height, style.getBorderRight());
        }
        g2d.dispose();
        bufferedImage.flush();
        return bufferedImage;
    }

    /**
     * 读取XML
     * @param reader XML读取对象
     */
    public void readXML(XMLableReader reader) {
        // Called for each child node of the element's tag. Each branch handles one child tag name,
        // and unknown tags are ignored.
        if (reader.isChildNode()) {
            String tmpName = reader.getTagName();
            if ("FloatElementName".equals(tmpName)) {
                // The default argument is evaluated even when the attribute exists, so the name
                // counter advances for every such tag.
                this.setName(reader.getAttrAsString("name", "Float" + index++));
            } else if ("PrivilegeControl".equals(tmpName)) {
                FloatPrivilegeControl fpc = new FloatPrivilegeControl();
                reader.readXMLObject(fpc);
                this.setFloatPrivilegeControl(fpc);
            } else if ("Location".equals(tmpName)) {
                // Files written before the unit change store whole OLDPIX integers; later files
                // store FU longs, the same form writeXML emits.
                if(!reader.getXMLVersion().isAfterREPORT_REFECT_FOR65_4_XML_VERSION()){
                    this.setLeftDistance(new OLDPIX(reader.getAttrAsInt("leftDistance", 0)));
                    this.setTopDistance(new OLDPIX(reader.getAttrAsInt("topDistance", 0)));
                    this.setWidth(new OLDPIX(reader.getAttrAsInt("width", 0)));
                    this.setHeight(new OLDPIX(reader.getAttrAsInt("height", 0)));
                }else{
                    this.setLeftDistance(FU.getInstance(reader.getAttrAsLong("leftDistance", 0)));
                    this.setTopDistance(FU.getInstance(reader.getAttrAsLong("topDistance", 0)));
                    this.setWidth(FU.getInstance(reader.getAttrAsLong("width", 0)));
                    this.setHeight(FU.getInstance(reader.getAttrAsLong("height", 0)));
                }
                // Older files store the position relative to a cell, so the row and column offset
                // is added here, after the distances above are set.
                if(!reader.getXMLVersion().isAfterREMOVE_COLUMN_ROW_FROM_FLOATELEMENT()){
                    comb655FloatRowColumnValue(reader);
                }
            } else if (tmpName.equals("Style")) {
                String tmpVal = null;
                if ((tmpVal = reader.getAttrAsString("index", null)) != null) {
                    // Only the style's index is recorded in the shared list, and this method does
                    // not set style itself. A non-numeric index makes Integer.parseInt throw
                    // NumberFormatException.
                    SynchronizedStyleList.getSynchronizedStyleList().put(Integer.parseInt(tmpVal), this);
                }
            } else if (isNameJavaScript(tmpName)) {
                // A full group read here replaces any hyperlink group set earlier by another tag.
                com.fr.js.NameJavaScriptGroup g = new com.fr.js.NameJavaScriptGroup();
                reader.readXMLObject(g);
                this.setNameHyperlinkGroup(g);
            } else if ("O".equals(tmpName) || "Object".equals(tmpName)) {
                // Both the short and the long tag name carry the content value.
                this.setValue(GeneralXMLTools.readObject(reader, true));
            } else if ("Hyperlink".equals(tmpName)) {
                // A single Hyperlink tag is read as one script and wrapped in a new group,
                // replacing any group read before.
                this.setNameHyperlinkGroup(new com.fr.js.NameJavaScriptGroup(JavaScriptXMLUtils.readJavaScript(reader)));
            }
        }
    }

    /**
     * Three tag names are accepted as a hyperlink group.
     */
    private boolean isNameJavaScript(String tmpName) {
        return ComparatorUtils.equals("NameJavaScriptGroup", tmpName) ||
                ComparatorUtils.equals("NameHyperlinks", tmpName) ||
                ComparatorUtils.equals("HyperlinkMap", tmpName);
    }    
    
    // 旧版本文件中位置相对于行列，这里加上前面各列宽、各行高换算成绝对位置
    private void comb655FloatRowColumnValue(XMLableReader reader){
        // Missing attributes default to 0, which adds no offset.
        int column = reader.getAttrAsInt("column", 0);
        int row = reader.getAttrAsInt("row", 0);
        CellElementCaseGetter c = (CellElementCaseGetter)reader.getContextAttribute(CellElementCaseGetter.class);
        // Without a cell-case getter in the reader context, the distances stay as read.
        if (c != null) {
            FU extraWidth = FU.ZERO;
            FU extraHeight = FU.ZERO;
            // Sums the widths of columns 0 to column-1; for example, column 2 adds the widths of
            // columns 0 and 1 to leftDistance. Rows are summed the same way for topDistance.
            for (int i = 0; i < column; i++) {
                extraWidth = extraWidth.add( c.getColumnWidth(i));
            }
            for (int i = 0; i < row; i++) {
                extraHeight = extraHeight.add( c.getRowHeight(i));
            }
            setLeftDistance(getLeftDistance().add(extraWidth));
            setTopDistance(getTopDistance().add(extraHeight));
        }
    }

    /**
     * 输出XML
     *
     * @param writer XML输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // Tags are written in the order name, privilege control, location, content, style,
        // hyperlinks. readXML dispatches on the tag name, so reading back does not depend on this
        // order.
        writer.startTAG("FloatElementName").attr("name", this.getName()).end();
        Object obj;
        // The getter creates a control when none exists, so writing also gives this element one.
        if ((obj = getFloatPrivilegeControl()) != null) {
            ((FloatPrivilegeControl) obj).writeXML(writer);
        }
        // Written as raw FU longs, matching the newer-version branch of readXML.
        writer.startTAG("Location")
                .attr("leftDistance", this.getLeftDistance().toFU())
                .attr("topDistance", this.getTopDistance().toFU())
                .attr("width", this.getWidth().toFU())
                .attr("height", this.getHeight().toFU())
                .end();

        GeneralXMLTools.writeObject(writer, this.getValue());

        // The style is written only as an index reference, and only when it is set and differs
        // from Style.DEFAULT_STYLE.
        if (style != null && !ComparatorUtils.equals(style, Style.DEFAULT_STYLE)) {
            ReportXMLUtils.writeIndexStyle(writer, style);
        }
        if (this.getNameHyperlinkGroup() != null) {
            this.getNameHyperlinkGroup().writeXML(writer);
        }
    }

    /**
     * 反序列化对象
     *
     * @param s 序列化流
     * @throws ClassNotFoundException 类没有找到异常
     * @throws IOException IO异常
     */
    private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
        // Non-transient fields are restored first, then the content object written after them. A
        // null content leaves value null.
        s.defaultReadObject();
        Object obj = s.readObject();
        if (obj != null) {
            // Images arrive wrapped and are unwrapped, so value again holds the image itself.
            if (obj instanceof ImageSerializable) {
                ImageSerializable wrapper = (ImageSerializable) obj;
                value = wrapper.getImage();
            } else {
                value = obj;
            }
        }
    }

    /**
     * 序列化对象
     *
     * @param stream 输出流
     * @throws IOException IO异常
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
        // value is transient, so it is written by hand after the default fields. java.awt.Image is
        // not Serializable, hence the wrapper; any other value is written directly and must itself
        // be serializable.
        if ((value != null) && (value instanceof java.awt.Image)) {
            ImageSerializable wrapper = new ImageSerializable((Image) value);
            stream.writeObject(wrapper);
        } else {
            stream.writeObject(value);
        }
    }

    /**
     * 克隆浮动元素
     *
     * @return 克隆的对象
     * @exception CloneNotSupportedException 克隆不支持异常
     */
    @Override
	public Object clone() throws CloneNotSupportedException {
        // super.clone copies every field by reference; the steps below replace the mutable parts
        // with copies.
        FloatElement cloned = (FloatElement) super.clone();

        cloned.name = this.name;

        // Only Formula and Painter contents are cloned; any other value stays shared with the
        // original.
        if (this.getValue() != null) {
            if (getValue() instanceof Formula) {
                cloned.setValue(((Formula) getValue()).clone());
            } else if (getValue() instanceof Painter) {
                cloned.setValue(((Painter) this.getValue()).clone());
            }
        }

        // Each position and size gets its own FU copy, while the clipped-page offsets stay shared.
        cloned.setLeftDistance((FU) leftDistance.clone());
        cloned.setTopDistance((FU) topDistance.clone());
        cloned.setWidth((FU) width.clone());
        cloned.setHeight((FU) height.clone());

        if (this.getNameHyperlinkGroup() != null) {
            cloned.setNameHyperlinkGroup((com.fr.js.NameJavaScriptGroup) this.getNameHyperlinkGroup().clone());
        }

        if (style != null) {
            cloned.setStyle((Style) style.clone());
        }

        // Goes through the getter, so an original without a control gains one, and the clone
        // always gets its own copy.
        cloned.setFloatPrivilegeControl((FloatPrivilegeControl) this.getFloatPrivilegeControl().clone());
        return cloned;
    }

    /**
     * Copies the entries into a new HashSet; the entries themselves are shared, not cloned.
     */
    private HashSet cloneHashSet(HashSet oldSet) {
        HashSet newInvisibleSet = new HashSet();
        Iterator iterator = oldSet.iterator();
        while (iterator.hasNext()) {
            newInvisibleSet.add(iterator.next());
        }
        return newInvisibleSet;
    }

    /**
     * 复制FloatElement
     *
     * @param leftDistance 左侧距离
     * @param topDistance  顶部距离
     * @param width        浮动元素宽度
     * @param height       浮动元素高度
     * @return 新的浮动元素
     * @throws CloneNotSupportedException 克隆不支持异常
     */
    public FloatElement deriveFloatElement(UNIT leftDistance, UNIT topDistance, UNIT width, UNIT height) throws CloneNotSupportedException {
        // Uses Object.clone directly, not the clone method above. Name, value, style, hyperlinks
        // and privilege control are all shared with this element; only position and size are
        // replaced, each converted to FU.
        FloatElement newFloatElement = (FloatElement) FloatElement.super.clone();

        newFloatElement.setLeftDistance(leftDistance);
        newFloatElement.setTopDistance(topDistance);
        newFloatElement.setWidth(width);
        newFloatElement.setHeight(height);
        return newFloatElement;
    }
}
