/*
 * The plain field definition; all identity, equality and JSON behavior comes from the parent.
 */
package com.fr.bi.data;

/**
 * 表中的一个字段，由前台的json读出
 */
public class BITableField extends BIAbstractFieldDefine {
    private static final long serialVersionUID = -1416420066932416436L;

    public BITableField() {
    }

    public BITableField(String dbName, String schema, String tableName, String dbLink, String fieldName) {
        super(dbName, schema, tableName, dbLink, fieldName);
    }
}
