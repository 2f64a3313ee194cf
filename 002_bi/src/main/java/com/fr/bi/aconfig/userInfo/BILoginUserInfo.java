/*
 * Links a cube table to platform users through a user-name column. getUserRows looks up the rows
 * for one name in the table index. getFieldValue takes the first of those rows and reads another
 * column there. createUserNameColumnKey builds the key of the user-name column. The table key and
 * column name are stored as XML attributes.
 */
package com.fr.bi.aconfig.userInfo;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.index.BrokenTraversalAction;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.build.TableIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 登录用户信息表：表中一列为平台的用户名，其它列为该用户的属性，用于按用户过滤数据
 */
public class BILoginUserInfo implements XMLable {
    private static final long serialVersionUID = -2650779101700575094L;

    public static final String XML_TAG = "BILoginUserInfo";

    private BITableKey tableKey;

    private String userNameField;

    public BILoginUserInfo() {
    }

    public BILoginUserInfo(BITableKey tableKey, String userNameField) {
        this.tableKey = tableKey;
        this.userNameField = userNameField;
    }

    public BITableKey getTableKey() {
        return tableKey;
    }

    /**
     * @return 用户名所在列的key
     */
    public ColumnKey createUserNameColumnKey() {
        return CubeQueryEngine.getInstance().createColumnKey2(new BITableRelation.BITableField(tableKey.getDbName(), tableKey.getSchema(),
                tableKey.getTableName(), tableKey.getDBLink(), userNameField));
    }

    /**
     * @param userName 用户名
     * @return 用户所在的行
     */
    public GroupValueIndex getUserRows(String userName) {
        TableIndex table = CubeQueryEngine.getInstance().getTableIndex(tableKey);
        // Only one value is looked up, so only the first element of the result is used, as that
        // name's rows.
        return table.getIndices(table.getColumnIndex(userNameField), new Object[]{userName})[0];
    }

    /**
     * @param userName 用户名
     * @param column   信息表的列
     * @return 用户第一行中该列的值，没有这个用户时为null
     */
    public Object getFieldValue(String userName, ColumnKey column) {
        GroupValueIndex rows = getUserRows(userName);
        if (rows == null) {
            return null;
        }
        // A one-element array lets the anonymous callback store a row; -1 marks that no row was
        // visited.
        final int[] first = new int[]{-1};
        rows.BrokenableTraversal(new BrokenTraversalAction() {
            @Override
            public boolean actionPerformed(int row) {
                // Records the row it is called with.
                first[0] = row;
                return true;
            }
        });
        // No visited row gives null; otherwise the table index is fetched again and the column's
        // index must belong to this table.
        return first[0] < 0 ? null : CubeQueryEngine.getInstance().getTableIndex(tableKey).getRow(column.getColumnIndex(), first[0]);
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // tableKey must be set, since its getters are called directly.
        writer.startTAG(XML_TAG)
                .attr("connection_name", tableKey.getDbName())
                .attr("schema_name", tableKey.getSchema())
                .attr("table_name", tableKey.getTableName())
                .attr("dbLink", tableKey.getDBLink())
                .attr("user_name_field", userNameField)
                .end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            tableKey = new BITableKey(reader.getAttrAsString("connection_name", ""), reader.getAttrAsString("schema_name", null),
                    reader.getAttrAsString("table_name", ""), reader.getAttrAsString("dbLink", null));
            // A missing attribute leaves the user-name field as an empty string.
            userNameField = reader.getAttrAsString("user_name_field", "");
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy, so the clone shares the same BITableKey.
        return super.clone();
    }
}
