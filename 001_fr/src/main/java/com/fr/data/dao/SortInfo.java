/*
 * Records sort fields and directions in two parallel lists that addSortInfo keeps at equal length,
 * so index i in getFieldName and isAsc refers to the same entry; the first field added sorts
 * first.
 */
package com.fr.data.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询结果的排序: 按加入的顺序依次按各字段排序.
 */
public class SortInfo {
    private List fields = new ArrayList();
    private List ascs = new ArrayList();

    public SortInfo() {
    }

    public void addSortInfo(String fieldName, boolean asc) {
        fields.add(fieldName);
        ascs.add(Boolean.valueOf(asc));
    }

    public int size() {
        return fields.size();
    }

    public String getFieldName(int i) {
        return (String) fields.get(i);
    }

    public boolean isAsc(int i) {
        return ((Boolean) ascs.get(i)).booleanValue();
    }
}
