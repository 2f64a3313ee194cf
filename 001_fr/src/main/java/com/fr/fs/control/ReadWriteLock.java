package com.fr.fs.control;

import java.util.ArrayList;
import java.util.List;

/**
 * 读写锁
 */
public class ReadWriteLock {

    /**
     * Counts writers that hold or are waiting for the lock. While it is positive, readers receive
     * exclusiveLock instead of their own token.
     */
    private int writing = 0;
    private Object exclusiveLock = new Object();
    private List shareLockList = new ArrayList();

    /**
     * 获得读锁
     * @return 读锁对象
     */
    public synchronized Object getReadLock(){
        if(writing > 0){
            return exclusiveLock;
        }
        // Each reader gets its own token, which stays listed until releaseReadLock removes it.
        Object obj = new Object();
        shareLockList.add(obj);
        return obj;
    }

    /**
     * 释放读锁
     * @param lock 读锁对象
     */
    public synchronized void releaseReadLock(Object lock){
        shareLockList.remove(lock);
        notifyAll();
    }

    /**
     * 获得写锁
     * @return 写锁对象
     */
    public Object getWriteLock(){
        Object[] objs;
        synchronized(this){
            writing++;
            // The tokens are copied under this monitor; the loop below gives it up while it waits,
            // which leaves readers free to release.
            objs = shareLockList.toArray(
                    new Object[shareLockList.size()]
            );
        }
        for(int i = 0; i < objs.length; i++){
            // Waits until releaseReadLock has removed that token, whether or not its reader has yet entered a
            // synchronized block on it.
            synchronized(this){
                // 等待持有该读锁的线程释放
                while(shareLockList.contains(objs[i])){
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // Like waiting for a monitor, the wait is not cut short by an interrupt.
                    }
                }
            }
        }
        return exclusiveLock;
    }

    /**
     * 释放写锁
     */
    public synchronized void releaseWriteLock(){
        // Each call must pair with an earlier getWriteLock, or the count no longer matches the
        // number of writers.
        writing--;
    }
}
