/*
 * Groups a module's table objects and creates or drops them together over one connection.
 * Subclasses fill tableObjectList in initTableObjectList, which the constructor calls, so it runs
 * before the subclass's own field initialisers. A failure on one table is logged and the loop
 * moves on to the next.
 */
package com.fr.data.core.db.tableObject;

import com.fr.general.FRLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个模块的所有表. 子类在initTableObjectList中按建表顺序(被引用的表在前)放入各表.
 */
public abstract class AbstractModuleTables {
    protected List tableObjectList = new ArrayList();
    /**
     * 删除的顺序; 为空时按建表的相反顺序删除.
     */
    protected List droptableList = new ArrayList();

    protected AbstractModuleTables() {
        initTableObjectList();
    }

    protected abstract void initTableObjectList();

    /**
     * 建出还没有的表, 并补上已有表缺少的列. 一张表出错只记日志, 不影响其他表.
     */
    public void generatorModuleTables(Connection cn) {
        for (int i = 0; i < tableObjectList.size(); i++) {
            AbstractTableObject table = (AbstractTableObject) tableObjectList.get(i);
            try {
                table.createTable(cn);
            } catch (SQLException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 删除模块的表.
     */
    public void removeModuleTables(Connection cn) {
        // The list is copied so the reverse fill below never changes droptableList. With tables A,
        // B, C created in that order and no drop list, they are dropped as C, B, A, so referencing
        // tables go first.
        List list = new ArrayList(droptableList);
        if (list.isEmpty()) {
            for (int i = tableObjectList.size() - 1; i >= 0; i--) {
                list.add(tableObjectList.get(i));
            }
        }
        for (int i = 0; i < list.size(); i++) {
            try {
                ((AbstractTableObject) list.get(i)).dropTable(cn);
            } catch (SQLException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }
}
