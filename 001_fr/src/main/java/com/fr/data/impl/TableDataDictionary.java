/*
 * Supplies dictionary key/value pairs from a table data source, with key and value column indexes
 * held by the superclass. When the source is a named reference that resolves to a database query,
 * asTableData renders the query template and builds a fresh DBTableData from it. The rendered text
 * is kept in query, and isShareAvailable compares a new rendering against it, so sharing depends
 * on asTableData having run first. getDependence gathers parameter names from the superclass and
 * the source, and readXML/writeXML persist the source under a TableDataDictAttr tag.
 */
package com.fr.data.impl;

import com.fr.base.BaseScriptUtils;
import com.fr.base.ParameterHelper;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.base.TemplateUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableDataDictionary extends FormulaDisplayDictionary {
    
    private TableData tableData;
    private transient List kvs;
    private transient String query;

    public TableDataDictionary() {
        // Starts with empty table data, key column 0 and value column 1, the same zero-based form
        // readXML produces by subtracting one from stored indexes.
        this(TableData.EMPTY_TABLEDATA, 0, 1);
    }
    
    public TableDataDictionary(TableData tableData, int keyColumnIndex, int valueColumnIndex) {
        this.setTableData(tableData);
        this.setKeyColumnIndex(keyColumnIndex);
        this.setValueColumnIndex(valueColumnIndex);
    }
    
    public void setTableData(TableData tableData) {
        this.tableData = tableData;
    }
    
    public TableData getTableData() {
        return this.tableData;
    }
    
    public String[] getDependence(Calculator c) {
        List<String> list = new ArrayList<String>();
        String[] superDep = super.getDependence(c);
        if(superDep != null) {
            for(int i = 0, len = superDep.length; i < len; i++) list.add(superDep[i]);
        }
        if(tableData != null){
            ParameterProvider[] pars = this.tableData.getParameters(c);
            // With no declared parameters, a named database source falls back to parameters parsed
            // from its query text.
            if(pars == null || pars.length == 0){
                if (isDBNameTableData(c)) {
                    DBTableData db = (DBTableData)((NameTableData)this.getTableData()).getTableData();
                    // This return builds its result from the query text alone, so names already
                    // gathered from the superclass are not part of it.
                    return BaseScriptUtils.getDependenceByParameter(ParameterHelper.analyze4Parameters(db.getQuery(), true));
                }
            }else{
                // 表结构数据集会有参数
                for(int i = 0, len = pars.length; i < len; i++){
                    ParameterProvider p = pars[i];
                    if(p != null && p.getName() != null){
                        list.add(p.getName());
                    }
                }
            }
        }

        return list.toArray(new String[0]);
    }
    
    private boolean isDBNameTableData(Calculator c) {
        // True only when the stored source is a NameTableData and what it creates for this
        // calculator is a DBTableData; the callers then cast its wrapped table data to
        // DBTableData.
        return this.getTableData() instanceof NameTableData && ((NameTableData)this.getTableData()).createTableData(c) instanceof DBTableData;
    }

    /**
     * 返回字典对应的表数据.
     *
     * @return 表数据.
     */
    protected TableData asTableData(Calculator c) {
        if (isDBNameTableData(c)) {
            ParameterMapNameSpace pn = this.getDBParameterNameSpace(c);
            // The namespace supplies stored defaults for parameters the calculator cannot resolve,
            // and it is removed once the query is rendered.
            c.pushNameSpace(pn);
            DBTableData db = (DBTableData)((NameTableData)this.getTableData()).getTableData();
            // The rendered text is stored so isShareAvailable can later check whether the same
            // query would be produced.
            query = TemplateUtils.renderTpl(c, db.getQuery());
            DBTableData result = new DBTableData(db.getDatabase(), query);
            c.removeNameSpace(pn);
            // The new table data keeps the share setting of the database source it was built from.
            result.setShare(db.isShare());
            return result;
        }
        return this.getTableData();
    }

    protected boolean isShareAvailable(Calculator c) {
        if (super.isShareAvailable(c) && isDBNameTableData(c)) {
            DBTableData db = (DBTableData)((NameTableData)this.getTableData()).getTableData();
            // Renders again with the calculator as it is, without the default-value namespace, and
            // allows sharing only when both the superclass agrees and the text matches the stored
            // query.
            return ComparatorUtils.equals(query, TemplateUtils.renderTpl(c, db.getQuery()));
        }
        return false;
    }

    public ParameterMapNameSpace getDBParameterNameSpace(Calculator c) {

        // Requires a NameTableData wrapping a DBTableData; any other source fails this cast.
        DBTableData db = (DBTableData)((NameTableData)this.getTableData()).getTableData();
        ParameterProvider[] ps = db.getParameters(c);

        Map<String, Object> paraMap = new HashMap<String, Object>();
        for (int i = 0; i < ps.length; i++) {
            try {
                // A stored value is used only when the calculator yields null for that name. For
                // example, a parameter "area" with stored value "east" is added only if evaluating
                // "area" gives null, so a value the caller already set wins.
                if(StableUtils.isNull(c.eval(ps[i].getName())) && !StableUtils.isNull(ps[i].getValue())) {
                    paraMap.put(ps[i].getName(), ps[i].getValue());
                }
            } catch (UtilEvalError e) {
                // An evaluation error is logged and that parameter is skipped, so one bad name
                // does not stop the rest.
                FRLogger.getLogger().error(e.getMessage());
            }
        }
        return ParameterMapNameSpace.create(paraMap);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tmpName = reader.getTagName();

            if ("TableDataDictAttr".equals(tmpName) || "TableDataMapAttr".equals(tmpName)) { //兼容老版本
                String tmpVal;
                if ((tmpVal = reader.getAttrAsString("keyColumnIndex", null)) != null) {
                    // Stored indexes are one-based, so keyColumnIndex="1" becomes column 0.
                    setKeyColumnIndex(Integer.parseInt(tmpVal) - 1);
                }
                if ((tmpVal = reader.getAttrAsString("valueColumnIndex", null)) != null) {
                    setValueColumnIndex(Integer.parseInt(tmpVal) - 1);
                }
                if ((tmpVal = reader.getAttrAsString("tableDataName", null)) != null) {
                    // A nested TableData child is read after this, so when both are present the
                    // nested one replaces this named reference.
                    setTableData(new NameTableData(tmpVal));
                }
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            if ("TableData".equals(reader.getTagName())) {
                                setTableData(DataCoreXmlUtils.readXMLTableData(reader));
                            }
                            if ("Condition".equals(reader.getTagName())) {
                                // A nested Condition element sets the superclass's condition field
                                // directly.
                                TableDataDictionary.super.condition = DataCoreXmlUtils.readCondition(reader);
                            }
                        }
                    }
                });
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("TableDataDictAttr");
        // Only the table data is written inside this tag; no column index attributes are written
        // here.
        DataCoreXmlUtils.writeXMLTableData(writer, this.getTableData());
        writer.end();
    }
    
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }
        if(!(obj instanceof TableDataDictionary)) {
            return false;
        }
        
        return super.equals(obj) && ComparatorUtils.equals(tableData, ((TableDataDictionary)obj).tableData);
    }
    
    public String toString() {
        return "TableDataDict[" + this.getTableData() + "]";
    }
    
    public Object clone() throws CloneNotSupportedException{
    	TableDataDictionary cloned = (TableDataDictionary)super.clone();
    	if (this.tableData != null) {
    		// The table data is cloned so the copy can be changed without affecting this
    		// dictionary's source.
    		cloned.tableData = (TableData)this.tableData.clone();
    	}
    	return cloned;
    }

}
