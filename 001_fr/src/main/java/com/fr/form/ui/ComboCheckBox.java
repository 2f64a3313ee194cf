/*
 * Multi-select combo box whose value is returned either as an array or as a delimiter-joined
 * string. The mode is stored as returnArray, the inverse of the public returnString property. The
 * client config carries returnArray only when true and the delimiter only when it is not ",". XML
 * writes an RAAttr tag only in string mode, and reading that tag alone switches the mode.
 */
package com.fr.form.ui;

import com.fr.form.data.FilterComboBoxData;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 下拉复选框: 可以选多个值, 返回数组或用分隔符连起来的字符串
 */
public class ComboCheckBox extends ComboBox {

    /**
     * The default "," is neither sent to the client nor written to XML.
     */
    private String delimiter = ",";
    private boolean returnArray = true;

    public String getXType() {
        return "combocheckbox";
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public boolean isReturnString() {
        return !returnArray;
    }

    public void setReturnString(boolean returnString) {
        this.returnArray = !returnString;
    }

    /**
     * 全选要选中所有的选项, 所以不分页
     */
    protected void filterAndPutData(Calculator c, JSONArray ja, int limit, int start, String filter) throws Exception {
        // Zeros replace the caller's limit and start, so all matching options come back at once
        // and select-all can tick every one.
        FilterComboBoxData.filterAndPutData(c, ja, 0, 0, filter, this.isRemoveRepeat(), mvList, null);
    }

    public JSONObject createJSONConfig(Repository repo, Calculator c) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, c);
        // Array mode is flagged explicitly, and string mode shows only as the key's absence.
        if (returnArray) {
            jo.put("returnArray", true);
        }
        // The delimiter is sent only when it differs from the default, e.g. ";" is sent and "," is
        // omitted.
        if (!ComparatorUtils.equals(delimiter, ",")) {
            jo.put("delimiter", delimiter);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The presence of RAAttr alone sets string mode, and its isArray attribute is not read
        // back. A missing delimiter attribute keeps the current one.
        if (reader.isChildNode() && "RAAttr".equals(reader.getTagName())) {
            returnArray = false;
            String tmpVal = reader.getAttrAsString("delimiter", null);
            if (tmpVal != null) {
                delimiter = tmpVal;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (!returnArray) {
            // Reached only in string mode, so isArray is always written as false.
            writer.startTAG("RAAttr").attr("isArray", returnArray);
            // An empty or "," delimiter is not written, so an empty delimiter reads back as the
            // default ",".
            if (!StringUtils.isEmpty(delimiter) && !",".equals(delimiter)) {
                writer.attr("delimiter", delimiter);
            }
            writer.end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof ComboCheckBox && super.equals(obj)
                && ComparatorUtils.equals(delimiter, ((ComboCheckBox) obj).delimiter)
                && returnArray == ((ComboCheckBox) obj).returnArray;
    }
}
