/*
 * Identifies a grouping as a target table plus an ordered array of column keys, and serves as a
 * map key, as in the cursor map that MergePageProvider looks up. equals compares the arrays
 * element by element with Arrays.equals, so order and length matter. checkKey reports whether
 * every part is present. containsFirstColumn tests whether two groupings share the table and their
 * leading two columns.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.build.IndexUtils;

import java.util.Arrays;

public class GroupKey {
    private ColumnKey[] key;
    private BITableKey targetTableKey;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + IndexUtils.hashCodeOfObjects(key);
        result = prime * result + ((targetTableKey == null) ? 0 : targetTableKey.hashCode());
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
        GroupKey other = (GroupKey) obj;
        if (!Arrays.equals(key, other.key))
            return false;
        if (targetTableKey == null) {
            if (other.targetTableKey != null)
                return false;
        } else if (!targetTableKey.equals(other.targetTableKey))
            return false;
        return true;
    }

    public GroupKey(BITableKey targetTableKey, ColumnKey[] key) {
        this.targetTableKey = targetTableKey;
        this.key = key;
    }

    /**
     * Returns false if the table, the array or any element is null; an empty array passes.
     */
    public boolean checkKey() {
        if (targetTableKey == null) {
            return false;
        }
        if (key == null) {
            return false;
        }
        for (ColumnKey k : key) {
            if (k == null) {
                return false;
            }
        }
        return true;
    }

    public boolean containsFirstColumn(GroupKey otherGroupKey) {
        // The other key's table must be non-null or this call throws, which keys passing checkKey
        // satisfy. If either side has fewer than two columns the result is false, and only
        // positions 0 and 1 are compared.
        if (!otherGroupKey.targetTableKey.equals(targetTableKey)) {
            return false;
        }
        if (otherGroupKey.key == null || otherGroupKey.key.length < 2 || this.key == null || this.key.length < 2) {
            return false;
        }
        if (!otherGroupKey.key[0].equals(this.key[0])) {
            return false;
        }
        if (!otherGroupKey.key[1].equals(this.key[1])) {
            return false;
        }
        return true;
    }


}
