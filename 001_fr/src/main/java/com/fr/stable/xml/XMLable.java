package com.fr.stable.xml;

import java.io.Serializable;

/**
 * 能读写xml, 能克隆, 也能序列化(比如放进定时任务的数据中)的对象
 */
public interface XMLable extends XMLReadable, XMLWriter, Cloneable, Serializable {

    /**
     * 克隆对象
     *
     * @return 克隆出的对象
     * @throws CloneNotSupportedException 不能克隆时抛出
     */
    public Object clone() throws CloneNotSupportedException;
}
