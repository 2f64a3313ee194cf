/*
 * Contract for a formula value: its text with and without the leading "=", a stored result, two
 * flags for whether the formula is kept in results or in write and analysis views, its XML tag,
 * and reference adjustment through a ModColumnRowProvider when rows or columns change.
 */
package com.fr.stable;

import com.fr.stable.xml.XMLable;

/**
 * 公式: 以"="开头的内容和计算出的结果
 */
public interface FormulaProvider extends XMLable {

    /**
     * 公式的内容, 带"="
     */
    public String getContent();

    /**
     * 公式的内容, 不带"="
     */
    public String getPureContent();

    public void setContent(String content);

    /**
     * 计算出的结果, 没有计算时为null
     */
    public Object getResult();

    public void setResult(Object result);

    /**
     * 结果报表中是否保留公式
     */
    public boolean isReserveInResult();

    public void setReserveInResult(boolean reserveInResult);

    /**
     * 填报和分析时是否保留公式
     */
    public boolean isReserveOnWriteOrAnaly();

    public void setReserveOnWriteOrAnaly(boolean reserveOnWriteOrAnaly);

    /**
     * 写成值时的类型标签, 比如"Formula"
     */
    public String getXmlTag();

    /**
     * 按行列的增删调整公式中的单元格引用
     */
    public void modColumnRow(ModColumnRowProvider mod);
}
