/*
 * Contract for objects that hold files or memory and must be released when no longer used.
 */
package com.fr.bi.cube.engine.base;

/**
 * 占有文件或内存，不用时需要释放的对象
 */
public interface NeedRelease {

    void release();
}
