/*
 * Holds eight on/off switches, all false by default, choosing which accesses get recorded: page,
 * write, view, form and edit execution, plus export, print and errors. readXML fills them from the
 * current element's attributes, and writeXML emits them as attributes of one LogConfig element.
 * Both use the same attribute names, so a written element reads back to the same switches.
 */
package com.fr.general;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 要记录哪些访问: 各种执行(分页, 填报, 数据分析, 表单, 在线编辑), 导出, 打印和出错
 */
public class LogConfig implements XMLable {

    /**
     * The tag writeXML emits; readXML does not check the tag name itself.
     */
    public static final String XML_TAG = "LogConfig";

    /**
     * Each switch defaults to false, the same value readXML uses for an absent attribute.
     */
    private boolean recordExe4page = false;
    private boolean recordExe4write = false;
    private boolean recordExe4view = false;
    private boolean recordExe4form = false;
    private boolean recordExe4edit = false;
    private boolean recordExp = false;
    private boolean recordPrt = false;
    private boolean recordErr = false;

    public boolean isRecordExe4page() {
        return recordExe4page;
    }

    public void setRecordExe4page(boolean recordExe4page) {
        this.recordExe4page = recordExe4page;
    }

    public boolean isRecordExe4write() {
        return recordExe4write;
    }

    public void setRecordExe4write(boolean recordExe4write) {
        this.recordExe4write = recordExe4write;
    }

    public boolean isRecordExe4view() {
        return recordExe4view;
    }

    public void setRecordExe4view(boolean recordExe4view) {
        this.recordExe4view = recordExe4view;
    }

    public boolean isRecordExe4form() {
        return recordExe4form;
    }

    public void setRecordExe4form(boolean recordExe4form) {
        this.recordExe4form = recordExe4form;
    }

    public boolean isRecordExe4edit() {
        return recordExe4edit;
    }

    public void setRecordExe4edit(boolean recordExe4edit) {
        this.recordExe4edit = recordExe4edit;
    }

    public boolean isRecordExp() {
        return recordExp;
    }

    public void setRecordExp(boolean recordExp) {
        this.recordExp = recordExp;
    }

    public boolean isRecordPrt() {
        return recordPrt;
    }

    public void setRecordPrt(boolean recordPrt) {
        this.recordPrt = recordPrt;
    }

    public boolean isRecordErr() {
        return recordErr;
    }

    public void setRecordErr(boolean recordErr) {
        this.recordErr = recordErr;
    }

    public void readXML(XMLableReader reader) {
        // Only acts when the reader is positioned on attributes; in other states the fields are
        // left alone. An absent attribute resets its switch to false rather than keeping the
        // current value.
        if (reader.isAttr()) {
            recordExe4page = reader.getAttrAsBoolean("exe4page", false);
            recordExe4write = reader.getAttrAsBoolean("exe4write", false);
            recordExe4view = reader.getAttrAsBoolean("exe4view", false);
            recordExe4form = reader.getAttrAsBoolean("exe4form", false);
            recordExe4edit = reader.getAttrAsBoolean("exe4edit", false);
            recordExp = reader.getAttrAsBoolean("exp", false);
            recordPrt = reader.getAttrAsBoolean("prt", false);
            recordErr = reader.getAttrAsBoolean("err", false);
        }
    }

    /**
     * 写成&lt;LogConfig .../&gt;
     */
    public void writeXML(XMLPrintWriter writer) {
        // With only export on, this writes a LogConfig element whose eight attributes appear in
        // this order, with exp="true" and the rest "false".
        writer.startTAG(XML_TAG).attr("exe4page", recordExe4page).attr("exe4write", recordExe4write)
                .attr("exe4view", recordExe4view).attr("exe4form", recordExe4form)
                .attr("exe4edit", recordExe4edit).attr("exp", recordExp)
                .attr("prt", recordPrt).attr("err", recordErr).end();
    }

    /**
     * Every field is a boolean, so the copy made by Object.clone shares no state with the
     * original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
