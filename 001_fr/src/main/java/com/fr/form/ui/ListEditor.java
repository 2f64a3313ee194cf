/*
 * Non-editable list widget on top of WriteUnableRepeatEditor that adds a header option and
 * selection colours. The header flag goes to both the JSON config and XML. The two selection
 * colours are kept only in XML here, each as a signed ARGB integer attribute in its own tag.
 */
package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

public class ListEditor extends WriteUnableRepeatEditor {

    public static final String XML_TAG = "List";

    /**
     * Written and sent only when true; readXML leaves it false when the List tag is absent.
     */
    private boolean needHead;
    private Color selectionBG;   // 选中项的背景色
    private Color selectionFG;   // 选中项的前景色

    /**
     * 返回xtype，用于JSON格式化
     *
     * @return xtype
     */
    public String getXType() {
        return "list";
    }

    // 不可编辑
    public boolean isEditor() {
        return false;
    }

    public Color getSelectionBackground() {
        return selectionBG;
    }

    public int[] getValueType() {
        return new int[]{1, 2, 3};
    }

    public void setSelectionBackground(Color selectionBG) {
        this.selectionBG = selectionBG;
    }

    public Color getSelectionForeground() {
        return this.selectionFG;
    }

    public void setSelectionForeground(Color selectionFG) {
        this.selectionFG = selectionFG;
    }

    public boolean isNeedHead() {
        return needHead;
    }

    public void setNeedHead(boolean needHead) {
        this.needHead = needHead;

    }

    public String[] supportedEvents() {
        return new String[] {
                "afterinit",
                "click",
        };
    }

    public JSONObject createJSONConfig(Repository repo, Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, calculator);
        // Only a true flag adds the key.
        if (needHead) {
            jo.put("needHead", needHead);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        if (reader.isChildNode()) {
            String nodeName = reader.getTagName();

            if (nodeName.equals(XML_TAG)) {
                needHead = reader.getAttrAsBoolean("needHead", false);

            } else if (nodeName.equals("selectionBG")) {
                String tmpVal = null;
                // The attribute holds Color.getRGB() as a decimal integer, and new Color(value,
                // true) keeps its alpha byte, e.g. -65536 gives opaque red. A tag without the
                // attribute clears the colour.
                if ((tmpVal = reader.getAttrAsString("background", null)) != null) {
                    this.setSelectionBackground(new Color(Integer.parseInt(tmpVal), true));
                } else {
                    this.setSelectionBackground(null);
                }
            } else if (nodeName.equals("selectionFG")) {
                String tmpVal = null;
                if ((tmpVal = reader.getAttrAsString("foreground", null)) != null) {
                    // Same encoding as the background colour.
                    this.setSelectionForeground(new Color(Integer.parseInt(tmpVal), true));
                } else {
                    this.setSelectionForeground(null);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        if (needHead) {
            // Each tag is written only when it carries a value, matching the defaults readXML
            // leaves in place.
            writer.startTAG(XML_TAG).attr("needHead", needHead).end();            
        }

        if (selectionBG != null) {
            writer.startTAG("selectionBG").attr("background", selectionBG.getRGB()).end();
        }

        if (selectionFG != null) {
            writer.startTAG("selectionFG").attr("foreground", selectionFG.getRGB()).end();
        }
    }

    public boolean equals(Object obj) {
        // instanceof already rejects null, so null input simply returns false.
        return obj instanceof ListEditor
                && super.equals(obj)
                && ((ListEditor) obj).needHead == needHead
                && ComparatorUtils.equals(((ListEditor) obj).selectionBG, selectionBG)
                && ComparatorUtils.equals(((ListEditor) obj).selectionFG, selectionFG);
    }
}
