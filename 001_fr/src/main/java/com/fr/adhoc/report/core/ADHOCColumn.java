/*
 * Describes a plain grouping column: it keeps a group style code, saves it to JSON and XML
 * alongside the superclass fields, and turns it into a FunctionGrouper for report grouping. It
 * also creates the filter-and-group cell element placed at a given cell position.
 */
package com.fr.adhoc.report.core;

import com.fr.json.JSONObject;
import com.fr.report.cell.ADHOCCellElement;
import com.fr.report.cell.ADHOCFilterAndGroupCellElement;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class ADHOCColumn extends SimpleADHOCColumn implements ADHOCGroupAndResultColumn {
    /**
     * 0 is the default style; writeXML omits the tag for 0, so reading such XML leaves the field
     * at 0.
     */
    public int groupStyle = 0;

    public ADHOCColumn() {
    }

    int getGroupType() {
        return this.groupStyle;
    }

    private void setGroupType(int sort) {
        this.groupStyle = sort;
    }

    public JSONObject createJSON() throws Exception {
        JSONObject jo = super.createJSON();
        jo.put("groupStyle", this.groupStyle);
        return jo;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        // Unlike the XML path, "groupStyle" must be present in the JSON.
        this.setGroupType(jo.getInt("groupStyle"));
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only a child node named "groupStyle" is handled here, after the superclass has seen the
        // same node.
        if(reader.isChildNode()) {
            String tagName = reader.getTagName();
            if("groupStyle".equals(tagName)) {
                this.groupStyle = Integer.parseInt(reader.getElementValue());
            }
        }

    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if(this.groupStyle != 0) {
            writer.startTAG("groupStyle").textNode("" + this.groupStyle).end();
        }

    }

    public ADHOCCellElement getADHOCCellElement(ColumnRow cr) {
        return new ADHOCFilterAndGroupCellElement(cr.getColumn(), cr.getRow(), this.getColumnName());
    }

    public RecordGrouper getGrouper() {
        return this.getGrouper(this.getGroupType());
    }

    /**
     * Type 1 recurses to type 0, so both give grouping mode; 2 gives list mode; every other value
     * gives grouping mode. Each call returns a new grouper.
     */
    private RecordGrouper getGrouper(int type) {
        FunctionGrouper fg;
        switch(type) {
        case 1:
            return this.getGrouper(0);
        case 2:
            fg = new FunctionGrouper();
            fg.setDivideMode(FunctionGrouper.LIST_MODE);
            fg.setCustom(false);
            return fg;
        default:
            fg = new FunctionGrouper();
            fg.setDivideMode(FunctionGrouper.GROUPING_MODE);
            fg.setCustom(false);
            return fg;
        }
    }
}
