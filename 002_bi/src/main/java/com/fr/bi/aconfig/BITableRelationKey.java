/*
 * Makes a relation path usable as a key: equality and hash follow the array elements and their
 * order.
 */
package com.fr.bi.aconfig;

import java.util.Arrays;

/**
 * 一条关联路径，可用作Set、Map的键
 */
public class BITableRelationKey {

    private BITableRelation[] relations;

    public BITableRelationKey(BITableRelation[] relations) {
        // The array is kept as given, so changing it later alters the key's hash.
        this.relations = relations;
    }

    public BITableRelation[] toArray() {
        return relations;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(relations);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof BITableRelationKey && Arrays.equals(relations, ((BITableRelationKey) obj).relations);
    }
}
