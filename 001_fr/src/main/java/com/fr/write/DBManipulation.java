/*
 * Holds a named database write operation, made of the data source name and the DML configuration
 * that describes its statements, and reads and writes it as XML. The data source name may be a
 * formula, resolved against a calculator when needed. readXML is called once per child element, so
 * an Attributes element that names a table must come before the Column elements that fill its
 * columns, and readColumnValue parses each column's value.
 */
package com.fr.write;

import com.fr.data.DataXmlUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.general.GeneralUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.DMLConfig;
import com.fr.write.config.IntelliDMLConfig;

/**
 * Define XML Schema for Data Write Driver.
 * <p/>
 * <pre>
 *  {@code
 * 	|--Attributes
 *      |--name(1)
 *      |--DSName(2)
 *      |--SchemaName
 *      |--TableName
 *      |--
 *  |--DMLConfig
 * } -- DBManipulation
 * </pre>
 * <p>
 * DML means for Data Manipulation Language. As we know, INSERT, DELETE,
 * and UPDATE and so forth belongs to DML.</p>
 * <p/>
 *
 *
 */
public class DBManipulation implements XMLable {
    /**
     * 名称
     */
    private String name;

    /**
     * DB数据源的名称
     */
    private String dbName = null;
    /**
     * DMLConfig, 数据库操作指定语句
     */
    private DMLConfig dmlConfig;

    /**
     * 得到DB操作名称.
     *
     * @return 名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设DB操作名称.
     *
     * @param name 名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 得到DB名称.
     *
     * @return DB名称
     */
    public String getDBName() {
        return dbName;
    }

    /**
     * 获取数据库名.
     *
     * @param ca 运算器
     * @return 名字
     */
    public String getDBName(Calculator ca) {
        // A name starting with = is parsed as a formula and evaluated by the calculator, and the
        // result is turned into a string; plain names such as sales_db, and formulas whose
        // evaluation throws, are returned as stored.
        if (dbName != null && dbName.startsWith("=")) {
            try {
                FormulaProvider fp = (FormulaProvider) StableFactory.createXmlObject("Formula");
                fp.setContent(dbName);
                return GeneralUtils.objectToString(ca.evalValue(fp));
            } catch (Exception e) {
                return dbName;
            }
        }
        return dbName;
    }


    /**
     * 设置DB名称.
     *
     * @param dbName DB名称
     */
    public void setDBName(String dbName) {
        this.dbName = dbName;
    }

    /**
     * DMLConfig
     *
     * @return DMLConfig
     */
    public DMLConfig getDmlConfig() {
        return dmlConfig;
    }

    /**
     * 设置DMLConfig
     *
     * @param dmlConfig DMLConfig
     */
    public void setDmlConfig(DMLConfig dmlConfig) {
        this.dmlConfig = dmlConfig;
    }

    public void writeXML(XMLPrintWriter writer) {
        // Only dsName and name are written as attributes, followed by the DML configuration under
        // its own tag.
        writer.startTAG("Attributes").attr("dsName", getDBName()).attr("name", name).end();
        GeneralXMLTools.writeXMLable(writer, dmlConfig, "DMLConfig");
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            if ("DMLConfig".equals(name)) {
                DMLConfig dml = DataXmlUtils.readDMLConfig(reader);
                setDmlConfig(dml);
            } else if ("Attributes".equals(name)) {
                String tmpVal;
                // Absent attributes leave the current values untouched rather than clearing them.
                if ((tmpVal = reader.getAttrAsString("dsName", null)) != null) {
                    setDBName(tmpVal);
                }
                if ((tmpVal = reader.getAttrAsString("name", null)) != null) {
                    setName(tmpVal);
                }

                String schema = reader.getAttrAsString("schemaName", null);
                String tableName = reader.getAttrAsString("tableName", null);
                // A tableName attribute replaces any DML configuration read so far with an
                // intelligent config bound to that schema and table; the schema may be null.
                if (tableName != null) {
                    IntelliDMLConfig intelliDMLConfig = new IntelliDMLConfig();
                    intelliDMLConfig.setTable(new Table(schema, tableName));
                    setDmlConfig(intelliDMLConfig);
                }
            } else if ("Column".equals(name)) {
                String columnName = reader.getAttrAsString("name", null);
                // isKey and skipUnmodified default to false when absent.
                boolean key = reader.getAttrAsBoolean("isKey", false);
                boolean skipUnmodified = reader.getAttrAsBoolean("skipUnmodified", false);
                DMLConfig dmlConfig = getDmlConfig();
                // Columns are kept only when the current configuration is intelligent; with no
                // configuration, or another type, the column element is ignored.
                if (dmlConfig instanceof IntelliDMLConfig) {
                    DMLConfig intelliDMLConfig = dmlConfig;
                    intelliDMLConfig.addColumnConfig(new ColumnConfig(columnName, readColumnValue(reader), key, skipUnmodified));
                }
            }
        }
    }

    public static Object readColumnValue(XMLableReader reader) {
        XMLObject xml_obj = null;
        // The anonymous reader keeps the value of the last recognised child: a child matched by
        // the ColumnRow check, with column and row defaulting to 0, a Parameter, or a general
        // object under Object or O.
        reader.readXMLObject(xml_obj = new XMLObject("") {
            @Override
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String tmpName = reader.getTagName();
                    if ("ColumnRow".endsWith(tmpName)) {
                        int col = reader.getAttrAsInt("column", 0);
                        int row = reader.getAttrAsInt("row", 0);
                        this.obj = ColumnRow.valueOf(col, row);
                    } else if ("Parameter".equals(tmpName)) {
                        this.obj = StableXMLUtils.readParameter(reader);
                    } else if ("Object".equals(tmpName) || "O".equals(tmpName)) {
                        this.obj = GeneralXMLTools.readObject(reader);
                    }
                }
            }
        });
        return xml_obj.getObject();
    }

    @Override
    public String toString() {
        // An operation without a configuration prints as an empty string.
        return dmlConfig == null ? "" : dmlConfig.toString();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DBManipulation cloned = (DBManipulation) super.clone();
        // The configuration is cloned so the copy can be edited without changing the original; the
        // name strings need no copy since strings are immutable.
        if (dmlConfig != null) {
            cloned.dmlConfig = (DMLConfig) dmlConfig.clone();
        }
        return cloned;
    }

}
