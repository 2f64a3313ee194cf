/*
 * Wraps a set of group keys so a paged cache can find an entry by the whole set. Hashing and
 * equality both delegate to the set, and a null set equals only another null set. The set is
 * stored as given, so changing it after use as a key changes the hash.
 */
package com.fr.bi.cube.engine.store;

import java.util.Set;

/**
 * 分页缓存的键：一组分组的键
 */
public class PageGroupKey {

    private Set<GroupKey> groupKeys;

    public PageGroupKey(Set<GroupKey> groupKeys) {
        this.groupKeys = groupKeys;
    }

    @Override
    public int hashCode() {
        return groupKeys == null ? 0 : groupKeys.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PageGroupKey)) {
            return false;
        }
        PageGroupKey other = (PageGroupKey) obj;
        return groupKeys == null ? other.groupKeys == null : groupKeys.equals(other.groupKeys);
    }
}
