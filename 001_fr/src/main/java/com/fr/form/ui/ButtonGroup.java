/*
 * Radio-group widget ("radiogroup") that adds a buttons-per-row count to the config it inherits.
 * The count reaches the client config and the ColumnsInRow XML tag only when it is positive. A
 * zero or negative count is therefore never written and reads back as the default 0, which means
 * layout by width.
 */
package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 单选按钮组: 选项来自数据字典, 每项一个按钮
 */
public class ButtonGroup extends WriteUnableRepeatEditor {

    /**
     * 每行按钮数, 0表示按宽度自动排列
     */
    private int columnsInRow = 0;

    public String getXType() {
        return "radiogroup";
    }

    public int[] getValueType() {
        // Following the order in DataControl, these codes are string, data binding and formula;
        // number, date and boolean are not offered.
        return new int[]{1, 2, 3};
    }

    public int getColumnsInRow() {
        return columnsInRow;
    }

    public void setColumnsInRow(int columnsInRow) {
        this.columnsInRow = columnsInRow;
    }

    public String[] supportedEvents() {
        return new String[]{AFTERINIT, STOPEDIT, EVENT_STATECHANGE};
    }

    public JSONObject createJSONConfig(Repository repo, Calculator c) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, c);
        if (columnsInRow > 0) {
            jo.put("columnsInRow", columnsInRow);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "ColumnsInRow".equals(reader.getTagName())) {
            // A missing value attribute reads as 0, which means automatic layout.
            columnsInRow = reader.getAttrAsInt("value", 0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (columnsInRow > 0) {
            writer.startTAG("ColumnsInRow").attr("value", columnsInRow).end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof ButtonGroup && super.equals(obj)
                && columnsInRow == ((ButtonGroup) obj).columnsInRow;
    }

    public int hashCode() {
        // Mixes in the count so groups that differ only in columns usually hash apart.
        return 31 * super.hashCode() + columnsInRow;
    }
}
