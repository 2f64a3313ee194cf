/*
 * Hashtable of users that loads on a miss: get by id calls UserCache.cache and reads again,
 * returning null if loading throws or still finds nothing.
 */
package com.fr.fs.cache;

import java.util.Hashtable;

class UserCacheMap extends Hashtable {
    public UserCacheMap(int i) {
        super(i);
    }

    public Object get(long userId) {
        Object result = super.get(userId);
        if (result == null) {
            try {
                UserCache.cache(userId);
            } catch (Exception e) {
                return null;
            }
            result = super.get(userId);
        }
        return result;
    }
}
