/*
 * Value key bundling a date range as start and end DateKeys, a date-part group and a sort type,
 * for hash-based lookups. equals and hashCode cover all four fields, and a null start or end
 * equals only null, so two keys match exactly when every field matches.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.index.base.DateKey;

public class DateGetGroupKey {

    /**
     * start and end are handed back as the min and max keys, and nothing here checks that start
     * comes before end.
     */
    private DateKey start;
    private DateKey end;
    private int group;
    private int sortType;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((end == null) ? 0 : end.hashCode());
        result = prime * result + group;
        result = prime * result + sortType;
        result = prime * result + ((start == null) ? 0 : start.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DateGetGroupKey other = (DateGetGroupKey) obj;
        if (end == null) {
            if (other.end != null)
                return false;
        } else if (!end.equals(other.end))
            return false;
        if (group != other.group)
            return false;
        if (sortType != other.sortType)
            return false;
        if (start == null) {
            if (other.start != null)
                return false;
        } else if (!start.equals(other.start))
            return false;
        return true;
    }

    public DateGetGroupKey(DateKey start, DateKey end, int group, int sortType) {
        this.start = start;
        this.end = end;
        this.group = group;
        this.sortType = sortType;
    }

    public DateKey getMinDateKey() {
        return start;
    }

    public DateKey getMaxDateKey() {
        return end;
    }

    public int getSortType() {
        return sortType;
    }

    public int getGroupDate() {
        return group;
    }
}
