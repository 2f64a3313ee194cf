/*
 * Holds three lists of header or footer elements (left, center and right) and paints each into the
 * same bounds with its own alignment. paintList splits a list into lines at newline elements and
 * turns each text element into a string: a page number, page count, date, time or its own text. It
 * then measures each line and draws its pieces side by side. XML uses one child node per list, and
 * clone and equals cover all three lists.
 */
package com.fr.report.core;

import com.fr.base.BaseUtils;
import com.fr.base.headerfooter.DateHFElement;
import com.fr.base.headerfooter.NewLineHFElement;
import com.fr.base.headerfooter.NumberOfPageHFElement;
import com.fr.base.headerfooter.PageNumberHFElement;
import com.fr.base.headerfooter.TextHFElement;
import com.fr.base.headerfooter.TimeHFElement;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.page.ReportHFProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.swing.SwingConstants;

/**
 * 页眉(页脚)的默认实现: 左, 中, 右三列页眉页脚元素. 元素是文字类元素时按文字画出,
 * 页码, 总页数, 日期, 时间元素按当前页的值画出, 换行元素另起一行.
 */
public class ReportHF implements ReportHFProvider {
    private List leftList = new ArrayList();
    private List centerList = new ArrayList();
    private List rightList = new ArrayList();

    /**
     * The getters return the live lists, so callers change the content by editing them directly.
     */
    public List getLeftList() {
        return leftList;
    }

    public List getCenterList() {
        return centerList;
    }

    public List getRightList() {
        return rightList;
    }

    public void paint(Graphics2D g2d, Rectangle2D hfBounds, int hfWidth, int curPageNumber, int totalPageNumber,
                      int firstPageNumber, boolean isPrint, int resolution) {
        // Paint and font are saved because paintList sets them for every element it draws.
        Paint oldPaint = g2d.getPaint();
        Font oldFont = g2d.getFont();
        // Every column is laid out over the full bounds from the top edge, and only the horizontal
        // alignment differs.
        paintList(g2d, leftList, hfBounds, SwingConstants.LEFT, curPageNumber, totalPageNumber, firstPageNumber, resolution);
        paintList(g2d, centerList, hfBounds, SwingConstants.CENTER, curPageNumber, totalPageNumber, firstPageNumber, resolution);
        paintList(g2d, rightList, hfBounds, SwingConstants.RIGHT, curPageNumber, totalPageNumber, firstPageNumber, resolution);
        g2d.setPaint(oldPaint);
        g2d.setFont(oldFont);
    }

    /**
     * 一列中的元素按顺序排成若干行, 每行按对齐方式放在区域中.
     */
    private void paintList(Graphics2D g2d, List list, Rectangle2D bounds, int align, int curPageNumber,
                           int totalPageNumber, int firstPageNumber, int resolution) {
        List lines = new ArrayList();
        // There is always at least one line, and each newline element starts another, so
        // consecutive newlines make an empty line. An empty line measures 0 high and adds no
        // vertical space.
        List line = new ArrayList();
        lines.add(line);
        for (int i = 0; i < list.size(); i++) {
            Object element = list.get(i);
            if (element instanceof NewLineHFElement) {
                line = new ArrayList();
                lines.add(line);
            } else if (element instanceof TextHFElement) {
                line.add(element);
            }
        }
        double y = bounds.getY();
        for (int l = 0; l < lines.size(); l++) {
            List current = (List) lines.get(l);
            double lineWidth = 0;
            double lineHeight = 0;
            String[] texts = new String[current.size()];
            Font[] fonts = new Font[current.size()];
            // The first pass measures the line: its width is the sum of string widths and its
            // height is the tallest font height, both using the resolution-adjusted font. The
            // strings and fonts are stored so the drawing pass uses the same values.
            for (int i = 0; i < current.size(); i++) {
                TextHFElement element = (TextHFElement) current.get(i);
                texts[i] = textOf(element, curPageNumber, totalPageNumber, firstPageNumber);
                fonts[i] = element.getFRFont().applyResolutionNP(resolution);
                FontMetrics fm = g2d.getFontMetrics(fonts[i]);
                lineWidth += fm.stringWidth(texts[i]);
                lineHeight = Math.max(lineHeight, fm.getHeight());
            }
            double x = bounds.getX();
            // With a bounds width of 200 and a line width of 80, centering adds 60 and right
            // alignment adds 120. Left alignment starts at the bounds' x.
            if (align == SwingConstants.CENTER) {
                x += (bounds.getWidth() - lineWidth) / 2;
            } else if (align == SwingConstants.RIGHT) {
                x += bounds.getWidth() - lineWidth;
            }
            for (int i = 0; i < current.size(); i++) {
                TextHFElement element = (TextHFElement) current.get(i);
                g2d.setFont(fonts[i]);
                g2d.setPaint(element.getFRFont().getForeground());
                FontMetrics fm = g2d.getFontMetrics();
                // Drawing at y plus the ascent puts the top of the text at the top of the line.
                g2d.drawString(texts[i], (float) x, (float) (y + fm.getAscent()));
                // Each piece starts where the previous one ended.
                x += fm.stringWidth(texts[i]);
            }
            y += lineHeight;
        }
    }

    private String textOf(TextHFElement element, int curPageNumber, int totalPageNumber, int firstPageNumber) {
        if (element instanceof PageNumberHFElement) {
            // With a first page number of 5, page 1 prints 5 and page 3 prints 7.
            return String.valueOf(curPageNumber + firstPageNumber - 1);
        } else if (element instanceof NumberOfPageHFElement) {
            return String.valueOf(totalPageNumber);
        } else if (element instanceof DateHFElement) {
            // Date and time come from the default-locale DateFormat at paint time, so they show
            // the moment of painting.
            return DateFormat.getDateInstance().format(new Date());
        } else if (element instanceof TimeHFElement) {
            return DateFormat.getTimeInstance().format(new Date());
        }
        // A null text gives an empty string, so drawString and stringWidth never receive null.
        return element.getText() == null ? StringUtils.EMPTY : element.getText();
    }

    /**
     * 从页眉(页脚)节点读出三列元素. 节点 LeftList, CenterList, RightList 中每个子节点是一个元素.
     */
    public void readXML(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (!reader.isChildNode()) {
                    return;
                }
                String tagName = reader.getTagName();
                // The child node's name picks the target list, and children with other names are
                // ignored.
                if ("LeftList".equals(tagName)) {
                    readList(reader, leftList);
                } else if ("CenterList".equals(tagName)) {
                    readList(reader, centerList);
                } else if ("RightList".equals(tagName)) {
                    readList(reader, rightList);
                }
            }
        });
    }

    private void readList(XMLableReader reader, final List list) {
        // The list is cleared so read elements replace the old content. A list whose node is
        // absent from the XML keeps its previous elements.
        list.clear();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    Object element = GeneralXMLTools.readXMLable(reader);
                    // Children that readXMLable returns as null are skipped.
                    if (element != null) {
                        list.add(element);
                    }
                }
            }
        });
    }

    public void writeXML(XMLPrintWriter writer) {
        writeList(writer, "LeftList", leftList);
        writeList(writer, "CenterList", centerList);
        writeList(writer, "RightList", rightList);
    }

    private void writeList(XMLPrintWriter writer, String tag, List list) {
        // Each list is written even when empty, with each element under an "HFElement" tag, so
        // reading it back clears that list as well.
        writer.startTAG(tag);
        for (int i = 0; i < list.size(); i++) {
            GeneralXMLTools.writeXMLable(writer, (XMLable) list.get(i), "HFElement");
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone would share the three lists, so each one is rebuilt from its elements passed
        // through BaseUtils.cloneObject.
        ReportHF cloned = (ReportHF) super.clone();
        cloned.leftList = cloneList(leftList);
        cloned.centerList = cloneList(centerList);
        cloned.rightList = cloneList(rightList);
        return cloned;
    }

    private List cloneList(List list) throws CloneNotSupportedException {
        List cloned = new ArrayList(list.size());
        for (int i = 0; i < list.size(); i++) {
            cloned.add(BaseUtils.cloneObject(list.get(i)));
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof ReportHF
                && ComparatorUtils.equals(leftList, ((ReportHF) o).leftList)
                && ComparatorUtils.equals(centerList, ((ReportHF) o).centerList)
                && ComparatorUtils.equals(rightList, ((ReportHF) o).rightList);
    }
}
