package com.fr.stable.xml;

/**
 * 能读写xml并且能克隆的对象
 */
public interface XMLable extends XMLReadable, XMLWriter, Cloneable {

    /**
     * 克隆对象
     *
     * @return 克隆出的对象
     * @throws CloneNotSupportedException 不能克隆时抛出
     */
    public Object clone() throws CloneNotSupportedException;
}
