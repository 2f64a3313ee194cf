/*
 * Resolves rows and values of a detail table through a linked parent table, or through the table's
 * own cube index when no link is set. Each method checks the same nullable connection field. When
 * it is present, the method delegates to the connection's parent-table lookups. When it is null,
 * the method reads from the TableIndex that CubeQueryEngine returns for the given key.
 */
package com.fr.bi.cube.engine.report.detail;

import com.fr.bi.cube.engine.index.build.TableIndex;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.base.DirectTableConnection;
import com.fr.bi.cube.engine.store.BITableKey;

/**
 * 这个类负责在明细表表内和外部表之间相互关联时的table关联的获取，或者说是获取表关联中的对应域值的获取。
 *
 */
public class ConnectionRowGetter {
    
    /**
     * Null means there is no linked table, and every getter then treats the table as its own
     * source.
     */
    private DirectTableConnection connection;
    
    
    
    public ConnectionRowGetter(DirectTableConnection connection){
        this.connection = connection;
    }
    
    /**
     * Without a connection the row index passes through unchanged, so row 7 stays 7.
     */
    public int getConnectedRow(int row){
        if(connection == null){
            return row;
        }
        return connection.getParentTableRow(row);
    }
    
    public Object[] getConnectedRows(BITableKey key, GroupValueIndex gvi, int column){
        if(connection == null){
            // The single gvi is wrapped in an array because getValueFromGvi takes several row
            // selections; the values come from the key's own table.
            return DirectTableConnection.getValueFromGvi(CubeQueryEngine.getInstance().getTableIndex(key), new GroupValueIndex[]{gvi}, column);
        }
        return connection.getParentTableValues(gvi, column);
    }

    /**
     * With no connection and equal start and end columns, no index lookup is needed and the value
     * comes back unchanged in a one-element array.
     */
    public Object[] getConnectedValues(BITableKey key, Object value, int startColumn, int endColumn){
        if(connection == null){
            if (startColumn == endColumn) {
                return new Object[]{value};
            } else {
                // getIndices selects the rows whose startColumn holds value, and getValueFromGvi
                // then reads endColumn from those rows.
                TableIndex tableIndex = CubeQueryEngine.getInstance().getTableIndex(key);
                return DirectTableConnection.getValueFromGvi(tableIndex, tableIndex.getIndices(startColumn, new Object[]{value}), endColumn);
            }
        }
        return connection.getParentTableValues(value, startColumn, endColumn);
    }
}
