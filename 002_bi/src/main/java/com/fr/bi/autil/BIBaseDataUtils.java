/*
 * Looks up a business-package table by package, connection, schema and table name.
 */
package com.fr.bi.autil;

import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIBusiTable;
import com.fr.bi.aconfig.BIInterfaceAdapter;

/**
 * 按名字查找业务包中的表
 */
public class BIBaseDataUtils {

    private BIBaseDataUtils() {
    }

    /**
     * @return 配置中最新的业务包里的表，业务包或表不存在时为null
     */
    public static BIBusiTable getTableByPackageNameAndConnectionNameAndTableName(String packageName, String connectionName, String schema, String tableName) {
        // Only the manager's final version of the named package is searched; if it is missing, the
        // result is null without a table lookup.
        BIBusiPack pack = BIInterfaceAdapter.getBIBusiPackManager().getFinalVersionOfPackByName(packageName);
        return pack == null ? null : pack.getTableByConnectionNameAndTableName(connectionName, schema, tableName);
    }
}
