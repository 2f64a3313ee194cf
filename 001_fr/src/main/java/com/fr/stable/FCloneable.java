package com.fr.stable;

/**
 * 可以克隆的对象, 克隆方法是公开的
 */
public interface FCloneable extends Cloneable {

    /**
     * 克隆对象
     *
     * @return 克隆出的对象
     * @throws CloneNotSupportedException 不能克隆时抛出
     */
    public Object clone() throws CloneNotSupportedException;
}
