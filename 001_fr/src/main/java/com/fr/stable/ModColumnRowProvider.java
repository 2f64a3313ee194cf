package com.fr.stable;

/**
 * 插入或删除行列时调整单元格引用的操作
 */
public interface ModColumnRowProvider {

    /**
     * 调整后的单元格位置, 单元格被删掉时返回null
     */
    public ColumnRow mod_columnrow(ColumnRow columnRow);

    /**
     * 调整公式文本中的单元格引用
     */
    public String mod_fm_statement(String statement);

    /**
     * 调整对象(公式, 单元格位置等)中的单元格引用, 返回调整后的对象
     */
    public Object mod_object(Object obj);
}
