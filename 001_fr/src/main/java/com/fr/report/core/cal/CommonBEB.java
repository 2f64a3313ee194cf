/*
 * Rebuilds an expansion box from XML with only its position, its direction and its child
 * CommonBEs. readXML is called for each child node. BEA builds the element array and ED sets the
 * direction. The four lead and parent tags can only point back at this box or stay null.
 */
package com.fr.report.core.cal;

import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 从分析结果的 XML 中读回的扩展盒子: 只有位置, 扩展方向和扩展元素(CommonBE),
 * 没有来源模板格. 领头和父盒子在同一位置时指向自己.
 */
public class CommonBEB extends BoxElementBox {
    private int row;
    private int column;
    /**
     * The direction stays 2 until an ED node sets another value.
     */
    private int expandDirection = 2;
    private CommonBE[] bes;

    public CommonBEB(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getColumnIndex() {
        return column;
    }

    public int getRowIndex() {
        return row;
    }

    public BoxElement[] getSonBoxElement() {
        return bes;
    }

    protected int getExpandDirection() {
        return expandDirection;
    }

    /**
     * 子节点: BEA(扩展元素), LSB, USB, LPB, UPB(领头和父盒子的位置), ED(扩展方向).
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("BEA".equals(tagName)) {
            // len only sizes the list; the array gets exactly as many elements as BE nodes are
            // read.
            final List list = new ArrayList(reader.getAttrAsInt("len", 0));
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "BE".equals(reader.getTagName())) {
                        // Each CommonBE gets its position in the list as its index, so elements
                        // are numbered 0, 1, 2 in reading order.
                        CommonBE be = new CommonBE(list.size(), CommonBEB.this);
                        reader.readXMLObject(be);
                        list.add(be);
                    }
                }
            });
            bes = (CommonBE[]) list.toArray(new CommonBE[list.size()]);
        } else if ("LSB".equals(tagName)) {
            leftLeadBEB = selfOrNull(reader);
        } else if ("USB".equals(tagName)) {
            upLeadBEB = selfOrNull(reader);
        } else if ("LPB".equals(tagName)) {
            leftParBEB = selfOrNull(reader);
        } else if ("UPB".equals(tagName)) {
            upParBEB = selfOrNull(reader);
        } else if ("ED".equals(tagName)) {
            String value = reader.getElementValue();
            // A blank ED leaves the direction unchanged, while a non-numeric value throws
            // NumberFormatException.
            if (StringUtils.isNotBlank(value)) {
                expandDirection = Integer.parseInt(value.trim());
            }
        }
    }

    private BoxElementBox selfOrNull(XMLableReader reader) {
        // Missing col or row attributes read as -1, so they give null for any box at a
        // non-negative position; a position naming another box also gives null.
        return reader.getAttrAsInt("col", -1) == column && reader.getAttrAsInt("row", -1) == row ? this : null;
    }
}
