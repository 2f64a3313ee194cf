package com.fr.stable.write;

/**
 * 填报的格子: 值, 原来的值, 是不是新插入的, 是不是删掉了
 */
public interface WriteCellAble {

    public Object getValue();

    /**
     * 填报前原来的值
     */
    public Object getOriValue();

    /**
     * 是不是新插入的行中的格子
     */
    public boolean isNewInsert();

    /**
     * 是不是删掉了
     */
    public boolean isDel();
}
