package com.fr.stable.script;

/**
 * 把命名空间解析出来的结果(比如单元格)转换成公式里用的值.
 */
public interface ValueConverter {

    /**
     * 转换结果
     *
     * @param res 命名空间返回的结果
     * @return 值
     */
    Object result2Value(Object res);
}
