/*
 * Creates a data source for a table define, in either cluster or local mode.
 */
package com.fr.bi.data.tabledatapackage;

import com.fr.bi.data.BIAbstractTableDefine;

public interface BIDataSourceCreater {
    public BIDataSource createDataSource(BIAbstractTableDefine table, boolean isCluster);
}
