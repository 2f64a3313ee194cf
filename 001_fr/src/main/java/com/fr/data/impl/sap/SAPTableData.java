/*
 * Builds a SELECT on one table through the named connection and passes the SQL to a DBTableData,
 * which runs the query with this data set's parameters. The connection name, the table name and
 * the field names are saved as attributes of a SAPTableDataAttr child element. Field names are
 * joined with commas when written and split on commas when read. equals compares those three
 * values, and hashCode uses the table name, which equals also checks.
 */
package com.fr.data.impl.sap;

import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * SAP系统中一张表的数据: 通过服务器上的一个数据连接(连到SAP的数据库)取这张表的各字段.
 * 没有指定字段时取全部字段.
 */
public class SAPTableData extends AbstractParameterTableData {
    private String connectionName;
    private String tableName;
    /**
     * Never null, because the setter maps null to an empty array. clone and writeXML both depend
     * on this.
     */
    private String[] fieldNames = new String[0];

    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String[] getFieldNames() {
        return fieldNames;
    }

    public void setFieldNames(String[] fieldNames) {
        this.fieldNames = fieldNames == null ? new String[0] : fieldNames;
    }

    public DataModel createDataModel(Calculator calculator) {
        NameDatabaseConnection database = new NameDatabaseConnection(connectionName);
        // The dialect is looked up by the same connection name, so the generated SQL follows that
        // connection's database.
        Select select = new Select(new Table(tableName), DialectFactory.getDialectByName(connectionName));
        select.setColumnNames(fieldNames);
        DBTableData td = new DBTableData(database, select.toNormalSQLString());
        td.setParameters(parameters);
        // A null calculator is replaced by a new one before the query is built.
        return td.createDataModel(calculator == null ? Calculator.createCalculator() : calculator);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "SAPTableDataAttr".equals(reader.getTagName())) {
            connectionName = reader.getAttrAsString("connectionName", null);
            tableName = reader.getAttrAsString("tableName", null);
            String fields = reader.getAttrAsString("fields", null);
            // A missing or empty attribute gives an empty array through the setter. Otherwise
            // "A,B" reads back as {"A", "B"}.
            setFieldNames(fields == null || fields.length() == 0 ? null : fields.split(","));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        StringBuffer fields = new StringBuffer();
        for (int i = 0; i < fieldNames.length; i++) {
            // Joins with no leading comma, e.g. {"A", "B"} becomes "A,B" and an empty array
            // becomes "".
            fields.append(i == 0 ? "" : ",").append(fieldNames[i]);
        }
        writer.startTAG("SAPTableDataAttr").attr("connectionName", connectionName).attr("tableName", tableName)
                .attr("fields", fields.toString()).end();
    }

    public boolean equals(Object obj) {
        // Parameters held by the base class take no part in this comparison.
        return obj instanceof SAPTableData && ComparatorUtils.equals(connectionName, ((SAPTableData) obj).connectionName)
                && ComparatorUtils.equals(tableName, ((SAPTableData) obj).tableName)
                && ComparatorUtils.equals(fieldNames, ((SAPTableData) obj).fieldNames);
    }

    public int hashCode() {
        // Objects that are equal share a table name, so they also share this hash.
        return tableName == null ? 0 : tableName.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        SAPTableData cloned = (SAPTableData) super.clone();
        // The array is copied so that writing into the clone's field array does not change the
        // original.
        cloned.fieldNames = fieldNames.clone();
        return cloned;
    }
}
