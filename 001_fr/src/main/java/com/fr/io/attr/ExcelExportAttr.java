/*
 * Holds the Excel export options of a template: a file password, a sheet protection word, and two
 * flags for exporting hidden rows and columns. It maps them to and from attributes of one XML tag.
 * writeXML leaves out empty strings and false flags, and readXML turns missing attributes back
 * into null and false, so a default object writes a bare tag. equals compares all four values,
 * with the strings compared through ComparatorUtils.
 */
package com.fr.io.attr;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 导出Excel的设置: 文件密码, 工作表保护密码, 是否导出隐藏的行和列
 */
public class ExcelExportAttr implements XMLable {

    public static final String XML_TAG = "ExcelExportAttr";

    private String password;
    private String protectedWord;
    private boolean exportHidedRow = false;
    private boolean exportHidedColumn = false;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProtectedWord() {
        return protectedWord;
    }

    public void setProtectedWord(String protectedWord) {
        this.protectedWord = protectedWord;
    }

    public boolean isExportHidedRow() {
        return exportHidedRow;
    }

    public void setExportHidedRow(boolean exportHidedRow) {
        this.exportHidedRow = exportHidedRow;
    }

    public boolean isExportHidedColumn() {
        return exportHidedColumn;
    }

    public void setExportHidedColumn(boolean exportHidedColumn) {
        this.exportHidedColumn = exportHidedColumn;
    }

    public void readXML(XMLableReader reader) {
        // Only the attribute callback is handled; child-node callbacks fall through and change
        // nothing.
        if (reader.isAttr()) {
            password = reader.getAttrAsString("password", null);
            protectedWord = reader.getAttrAsString("protectedWord", null);
            exportHidedRow = reader.getAttrAsBoolean("hideRow", false);
            exportHidedColumn = reader.getAttrAsBoolean("hideColumn", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // An empty password is not written, so after a write and read it comes back as null rather
        // than "".
        if (StringUtils.isNotEmpty(password)) {
            writer.attr("password", password);
        }
        if (StringUtils.isNotEmpty(protectedWord)) {
            writer.attr("protectedWord", protectedWord);
        }
        // Flags are written only when true, and a missing attribute reads back as false.
        if (exportHidedRow) {
            writer.attr("hideRow", true);
        }
        if (exportHidedColumn) {
            writer.attr("hideColumn", true);
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof ExcelExportAttr
                && ComparatorUtils.equals(password, ((ExcelExportAttr) obj).password)
                && ComparatorUtils.equals(protectedWord, ((ExcelExportAttr) obj).protectedWord)
                && exportHidedRow == ((ExcelExportAttr) obj).exportHidedRow
                && exportHidedColumn == ((ExcelExportAttr) obj).exportHidedColumn;
    }

    /**
     * The shallow copy shares the two strings, which are immutable, and copies the two flags by
     * value.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
