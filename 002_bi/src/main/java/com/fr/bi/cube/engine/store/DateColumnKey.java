/*
 * Describes a date column that is grouped by one date part, with the part chosen by the integer
 * group. Its value collection comes from the cube query engine through loadGroup2.
 * getDateValueFromString turns a displayed group label back into a DateKey holding only that part.
 * equals and hashCode include the group, so the same column grouped two different ways gives two
 * distinct keys, while equalsWithOutGroup ignores the group.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.data.BIConstant;

import java.util.Iterator;

public class DateColumnKey extends BIFieldColumnKey {

    private static final long serialVersionUID = -4451239468202026261L;
    /**
     * Selects which part getDateValueFromString parses: 0 full date, 1 year, 2 quarter, 3 month, 4
     * weekday. Any other value yields an empty DateKey.
     */
    private int group;

    public DateColumnKey(int group, int column) {
        super(null, column);
        this.group = group;
    }

    public DateColumnKey(ColumnKey key, int group, int column) {
        super(key, column);
        this.group = group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    @Override
    public Iterator createValueMapIterator(BITableKey key) {
        CubeCollectionGetter object = CubeQueryEngine.getInstance().loadGroup2(this, key);
        // When the engine has no collection for this key and table, callers get null rather than
        // an empty iterator.
        if (object == null) {
            return null;
        }
        return object.entrySet().iterator();
    }

    @Override
    public CubeCollectionGetter createValueMap(BITableKey key) {
        return CubeQueryEngine.getInstance().loadGroup2(this, key);
    }

    public int getGroupDate() {
        return group;
    }

    @Override
    public boolean hasSelfGroup() {
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + group;
        return result;
    }

    /**
     * Makes the same checks as equals but leaves out the group comparison, so two date keys on the
     * same column with different grouping still match.
     */
    public boolean equalsWithOutGroup(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DateColumnKey other = (DateColumnKey) obj;
        if (group != other.group) {
            return false;
        }
        return true;
    }

    @Override
    public Object createEmptyValue() {
        return BIConstant.CUBEINDEX.NULLDATEKEY;
    }

    // DateKey fields: 0 year, 1 quarter, 2 month (zero-based), 3 weekday, 4 day of month
    public DateKey getDateValueFromString(String date) {
        DateKey key = new DateKey();
        switch (group) {
            case 0:
                // Each marker must be present, or indexOf returns -1 and substring throws. For
                // example "2014年3月5日" sets year 2014, month 2 after the zero-based shift, and day
                // 5.
                int yearIndex = date.indexOf("年");
                key.set(0, Integer.parseInt(date.substring(0, yearIndex)));
                String newDate = date.substring(yearIndex + 1);
                int monthIndex = newDate.indexOf("月");
                key.set(2, Integer.parseInt(newDate.substring(0, monthIndex)) - 1);
                newDate = newDate.substring(monthIndex + 1);
                int dayIndex = newDate.indexOf("日");
                key.set(4, Integer.parseInt(newDate.substring(0, dayIndex)));
                break;
            case 1:
                yearIndex = date.indexOf("年");
                key.set(0, Integer.parseInt(date.substring(0, yearIndex)));
                break;
            case 2:
                int seaIndex = date.indexOf("季度");
                int startIndex = date.indexOf("第");
                // The quarter number sits between 第 and 季度, so "第3季度" sets field 1 to 3.
                key.set(1, Integer.parseInt(date.substring(startIndex + 1, seaIndex)));
                break;
            case 3:
                monthIndex = date.indexOf("月份");
                // A label like "11月份" sets month 10.
                key.set(2, Integer.parseInt(date.substring(0, monthIndex)) - 1);
                break;
            case 4:
                int index = date.indexOf("星期");
                // The text after the two characters of 星期 goes to parseChineseWeekday, and a
                // result of -1 leaves the weekday unset.
                int weekDay = IndexUtils.parseChineseWeekday(date.substring(index + 2, date.length()));
                if (weekDay != -1) {
                    key.set(3, weekDay);
                }
                break;

        }

        return key;
    }

    @Override
    public boolean isSupperLargeGroup() {
        return false;
    }
}
