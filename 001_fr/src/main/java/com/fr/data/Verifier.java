/*
 * Holds a verification result in mutable fields (type, message and the affected cells), set and
 * read through plain accessors; subclasses add isValid and the XML format.
 */
package com.fr.data;

import com.fr.stable.xml.XMLable;

import java.util.Map;

/**
 * 填报校验. 校验后由getType给出结果(0为通过), 不通过时给出提示和出错的单元格.
 */
public abstract class Verifier implements XMLable {
    /**
     * 校验通过.
     */
    public static final int TYPE_PASS = 0;

    /**
     * Starts as TYPE_PASS, so a verifier whose type is never set reports a pass.
     */
    protected int type = TYPE_PASS;
    protected String message;
    /**
     * 出错的单元格, 如 "A1".
     */
    protected String[] columnRows;
    /**
     * 别的sheet中相关的单元格, sheet序号到单元格数组.
     */
    protected Map sheetColumnRowMap;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String[] getColumnRows() {
        return columnRows;
    }

    public void setColumnRows(String[] columnRows) {
        this.columnRows = columnRows;
    }

    public Map getSheetColumnRowMap() {
        return sheetColumnRowMap;
    }

    public void setSheetColumnRowMap(Map sheetColumnRowMap) {
        this.sheetColumnRowMap = sheetColumnRowMap;
    }

    /**
     * 校验的设置是否完整可用.
     */
    public abstract boolean isValid();

    public Object clone() throws CloneNotSupportedException {
        Verifier cloned = (Verifier) super.clone();
        if (columnRows != null) {
            cloned.columnRows = columnRows.clone();
        }
        if (sheetColumnRowMap != null) {
            // The copy is always a HashMap holding the same keys and values, so the cell arrays
            // inside are shared and any iteration order of the original map is not kept.
            cloned.sheetColumnRowMap = new java.util.HashMap(sheetColumnRowMap);
        }
        return cloned;
    }
}
