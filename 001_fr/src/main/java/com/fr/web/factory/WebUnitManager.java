/*
 * Keeps one process-wide list of file names for web unit tests: callers register arrays of names
 * through the single eagerly created instance and read them back as a fresh array.
 */
package com.fr.web.factory;

import java.util.ArrayList;

/**
 * 为单元测试的网页提供相关数据
 * 
 */
public class WebUnitManager {

    private static WebUnitManager instance = new WebUnitManager();

    public static WebUnitManager getInstance() {
        return instance;
    }

    private WebUnitManager() {

    }

    private ArrayList files4UnitTest = new ArrayList();

    public String[] getFiles4WebUnitTest() {
        // The array is newly built on each call, so changing it does not alter the registered
        // list.
        return (String[]) files4UnitTest.toArray(new String[files4UnitTest.size()]);
    }

    /**
     * 单元测试
     */
    public void registerFiles4WebUnitTest(String[] files4UnitTest) {

        for (int i = 0; i < files4UnitTest.length; i++) {
            // Names already present by equals are skipped, so each name is stored once, in
            // first-registration order.
            if (!this.files4UnitTest.contains(files4UnitTest[i])) {
                this.files4UnitTest.add(files4UnitTest[i]);
            }
        }
    }
}
