/*
 * Base for sources keyed by db name and table name alone; it always passes null schema and DB link
 * to the key.
 */
package com.fr.bi.data.tabledatapackage;

/**
 * 没有Schema和DBLink的数据源
 */
public abstract class BINoneSchemaAndLinkDataSource extends BIAbstractDataSource {

    protected BINoneSchemaAndLinkDataSource(String dbName, String tableName) {
        super(dbName, null, tableName, null);
    }
}
