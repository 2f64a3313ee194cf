/*
 * A table identity extended with a field name.
 */
package com.fr.bi.data;

/**
 * 字段的定义：一张表加上字段名
 */
public interface BIFieldDefine extends BITableDefine {

    String getFieldName();
}
