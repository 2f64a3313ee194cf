/*
 * Static entry point that hands out the BI business package manager, fetched anew on each call,
 * and one data source creator fixed when the class loads.
 */
package com.fr.bi.aconfig;

import com.fr.bi.data.tabledatapackage.BIDataSourceBasicCreater;
import com.fr.bi.data.tabledatapackage.BIDataSourceCreater;

/**
 * BI用到的配置和数据源创建器的入口
 */
public class BIInterfaceAdapter {

    private static BIDataSourceCreater creater = BIDataSourceBasicCreater.getInstance();

    private BIInterfaceAdapter() {
    }

    public static BIBusiPackManager getBIBusiPackManager() {
        return BIBusiPackManager.getInstance();
    }

    public static BIDataSourceCreater getCreater() {
        return creater;
    }
}
