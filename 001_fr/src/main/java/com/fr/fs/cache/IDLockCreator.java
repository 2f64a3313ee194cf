/*
 * Hands out one shared object per id and counts how many callers currently hold it; the entry is
 * removed when the count drops to zero. Each thread remembers only the last id it asked for, so
 * getIDLock and releaseIDLock must be paired on the same thread.
 */
package com.fr.fs.cache;

import java.util.HashMap;
import java.util.Map;

public class IDLockCreator {
    
    private Map lockMap = new HashMap();
    
    private ThreadLocal ider = new ThreadLocal();

    private static class MARK {
        private int i;
        private MARK(int i) {
            this.i = i;
        }
    }
    
    public IDLockCreator() {
        
    }

    public synchronized Object getIDLock(long id) {
        Long idkey = new Long(id);
        // A second getIDLock on this thread overwrites the remembered id, so the earlier id's
        // count is never released.
        ider.set(idkey);
        MARK mark = (MARK)lockMap.get(idkey);
        if(mark != null) {
            mark.i++;
        } else {
            mark = new MARK(1);
            lockMap.put(idkey, mark);
        }
        return mark;
    }


    public synchronized void releaseIDLock() {
        Long idkey = (Long)ider.get();
        if(idkey != null) {
            MARK mark = (MARK)lockMap.get(idkey);
            if(mark != null) {
                mark.i--;
                if(mark.i == 0) {
                    lockMap.remove(idkey);
                }
            }
        }
        // After release the thread has no remembered id, so a second release does nothing.
        ider.set(null);
    }

    public synchronized int getCurrentIDSize() {
        return lockMap.size();
    }
}
