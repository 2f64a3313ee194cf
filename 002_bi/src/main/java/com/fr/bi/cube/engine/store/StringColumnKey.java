/*
 * Describes a string column with an optional StringGroup and a sort type, and builds the ordered
 * iterator over its values. createValueMapIterator loads the column's collection from the cube
 * query engine, may regroup it, and reorders it ascending, descending or in the custom order of
 * sortReg, caching some results in the transient resultMap. getComparator returns the comparator
 * for the same sort type, and CustomSortComparator reads sortReg from the enclosing key at compare
 * time. equals and hashCode include sortReg and the group, and clone copies both.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.collection.CubeTreeMap;
import com.fr.bi.cube.engine.index.collection.StringReadGroupMap;
import com.fr.bi.data.BIConstant;
import com.fr.bi.report.data.group.StringGroup;
import com.fr.general.ComparatorUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StringColumnKey extends BIFieldColumnKey {
    private static final long serialVersionUID = -1060799170869354224L;
    private String[] sortReg;
    private StringGroup group;
    /**
     * Holds the last grouped or custom-sorted collection. Once it is set, later calls return it
     * even for a different table key. Being transient it is not serialized, so it is null after
     * deserialization until the next call rebuilds it.
     */
    private transient CubeCollectionGetter resultMap;

    public StringColumnKey(ColumnKey preColumn,
                           int column, String[] sortReg, StringGroup group) {
        super(preColumn, column);
        setReg(sortReg);
        this.group = group;
    }

    public void setReg(String[] reg) {
        this.sortReg = reg;
    }

    @Override
    public boolean hasSelfGroup() {
        return group != null && !group.isNullGroup();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + IndexUtils.hashCodeOfObjects(sortReg);
        result = prime * result + ((group != null) ? group.hashCode() : 0);
        return result;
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
        StringColumnKey other = (StringColumnKey) obj;
        // sortReg is compared by content, so keys holding equal but distinct arrays are equal.
        if (!Arrays.equals(sortReg, other.sortReg)) {
            return false;
        }
        if (!ComparatorUtils.equals(group, other.group)) {
            return false;
        }
        return true;
    }

    // sort types: 0 ascending, 1 descending, 2 custom order from sortReg
    @Override
    public Iterator createValueMapIterator(BITableKey key) {
        if (resultMap != null) {
            return resultMap.entrySet().iterator();
        }
        CubeCollectionGetter map = CubeQueryEngine.getInstance().loadGroup2(this, key);
        // Grouped path: the group merges the raw collection, then the entries are copied into a
        // CubeTreeMap under the comparator for the sort type. For any sort type other than 0, 1 or
        // 2 the grouped order is kept. The result is cached whatever the sort type.
        if (group != null && !group.isNullGroup()) {
            CubeCollectionGetter object = group.createGroupedMap(map);
            if (this.getSortType() == 0) {
                CubeTreeMap m = new CubeTreeMap(BIConstant.COMPARATOR.STRING.ASC_STRING_CC);
                Iterator iter = object.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry en = (Map.Entry) iter.next();
                    m.put(en.getKey(), en.getValue());
                }
                object = m;
            } else if (this.getSortType() == 1) {
                CubeTreeMap m = new CubeTreeMap(BIConstant.COMPARATOR.STRING.DESC_STRING_CC);
                Iterator iter = object.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry en = (Map.Entry) iter.next();
                    m.put(en.getKey(), en.getValue());
                }
                object = m;
            } else if (this.getSortType() == 2) {
                CubeTreeMap m = new CubeTreeMap(new CustomSortComparator());
                Iterator iter = object.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry en = (Map.Entry) iter.next();
                    m.put(en.getKey(), en.getValue());
                }
                object = m;
            }

            resultMap = object;
            return object == null ? null : object.entrySet().iterator();
        } else {
            // Ungrouped path: descending walks the loaded collection backward with
            // previousEntrySet, which requires it to be a StringReadGroupMap. Ascending returns
            // the collection's own iteration, and only the custom order builds and caches a new
            // map.
            if (this.getSortType() == 1) {
                StringReadGroupMap groupMap = (StringReadGroupMap) map;
                return groupMap == null ? null : groupMap.previousEntrySet().iterator();
            } else if (this.getSortType() == 2) {
                CubeTreeMap m = new CubeTreeMap(new CustomSortComparator());
                Iterator iter = map.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry en = (Map.Entry) iter.next();
                    m.put(en.getKey(), en.getValue());
                }
                map = m;
                resultMap = map;
            }
            return map == null ? null : map.entrySet().iterator();
        }
    }

    /**
     * With an active group the set comes from the group; otherwise it holds just filterValue.
     */
    public Set createFilterValueSet(String filterValue) {
        Set set = null;
        if (group != null && !group.isNullGroup()) {
            set = group.createFilterValueSet(filterValue, this);
        } else {
            set = new HashSet();
            set.add(filterValue);
        }
        return set;
    }

    @Override
    public Comparator getComparator() {
        if (this.getSortType() == 0) {
            return BIConstant.COMPARATOR.STRING.ASC_STRING_CC;
        } else if (this.getSortType() == 1) {
            return BIConstant.COMPARATOR.STRING.DESC_STRING_CC;
        } else {
            return new CustomSortComparator();
        }
    }

    public Object clone() {
        // The clone gets its own copies of the group and of the sortReg array, so it can be
        // regrouped or re-sorted without changing this key's fields.
        StringColumnKey key = (StringColumnKey) super.clone();
        if (group != null) {
            key.group = (StringGroup) group.clone();
        }
        if (sortReg != null) {
            key.sortReg = sortReg.clone();
        }
        return key;
    }

    // orders values by their position in sortReg; values not listed come after them
    private class CustomSortComparator implements Comparator, Serializable {
        private static final long serialVersionUID = 5509530594602823126L;

        public CustomSortComparator() {}

        @Override
        public int compare(Object o1, Object o2) {
            // Without sortReg the comparator falls back to natural order through ComparatorUtils.
            if (sortReg == null) {
                return ComparatorUtils.compare(o1, o2);
            }
            int i1 = getIndex(o1);
            int i2 = getIndex(o2);
            // Two unlisted values share the index sortReg.length and are ordered by value.
            // Otherwise the indexes decide: with sortReg {"X"}, comparing "X" to "A" compares 0
            // with 1 and puts "X" first.
            if (i1 == i2 && i1 == sortReg.length) {
                return ComparatorUtils.compare(o1, o2);
            }
            return ComparatorUtils.compare(i1, i2);
        }

        protected int getIndex(Object value) {
            // Values are matched by toString. For sortReg {"B","A"}, "B" is 0 and "A" is 1. An
            // unlisted "C" is 2, and unlisted values follow in natural order.
            int len = sortReg.length;
            for (int i = 0; i < len; i++) {
                if (ComparatorUtils.equals(value == null ? value : value.toString(), sortReg[i])) {
                    return i;
                }
            }
            return len;
        }
    }
}
