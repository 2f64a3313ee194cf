package com.fr.stable.script;

import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.UtilEvalError;
import com.fr.third.antlr.ANTLRException;

/**
 * 公式计算器: 保存变量, 属性和一组命名空间, 解析并计算公式.
 */
public interface CalculatorProvider {

    /**
     * 解析公式, 开头的"="可有可无
     *
     * @param statement 公式
     * @return 语法树
     * @throws ANTLRException 语法错误
     */
    Expression parse(String statement) throws ANTLRException;

    /**
     * 计算公式, 引用经resolveReference转成值
     *
     * @param statement 公式
     * @return 结果
     * @throws UtilEvalError 语法或计算错误
     */
    Object eval(String statement) throws UtilEvalError;

    /**
     * 计算公式对象的内容
     *
     * @param formula 公式
     * @return 结果
     * @throws UtilEvalError 语法或计算错误
     */
    Object eval(FormulaProvider formula) throws UtilEvalError;

    /**
     * 计算公式, 结果经ValueConverter转成值(比如单元格转成单元格的值)
     *
     * @param statement 公式
     * @return 值
     * @throws UtilEvalError 语法或计算错误
     */
    Object evalValue(String statement) throws UtilEvalError;

    /**
     * 计算公式对象的内容, 结果转成值
     *
     * @param formula 公式
     * @return 值
     * @throws UtilEvalError 语法或计算错误
     */
    Object evalValue(FormulaProvider formula) throws UtilEvalError;

    /**
     * 导出公式: 在currentCr位置, 用属性ExTool.TAG里的ExTool改写公式里的单元格引用
     *
     * @param currentCr 当前格子, 可以为null
     * @param statement 公式
     * @return 改写后的公式, 不能解析时原样返回
     */
    String exStatement(ColumnRow currentCr, String statement);

    /**
     * 依次在自己的变量和命名空间(后压入的先问)里解析变量
     *
     * @param var 变量
     * @return 结果, 都不认识时为null
     */
    Object resolveVariable(Object var);

    /**
     * 计算引用类语法节点(单元格, 参数等): 解析后转成值, 解析不到时为Primitive.NULL
     *
     * @param atom 引用
     * @return 值
     * @throws UtilEvalError 计算出错
     */
    Object resolveReference(Atom atom) throws UtilEvalError;

    /**
     * 在命名空间里找函数
     *
     * @param name 函数名
     * @return 函数, 找不到为null
     */
    Function resolveMethod(Object name);

    /**
     * 与格子相关的单元格
     *
     * @param columnRow 格子
     * @return 相关的单元格, 都不认识时为null
     */
    Object resolveRelateCellElements(ColumnRow columnRow);

    Object getAttribute(Object key);

    void setAttribute(Object key, Object value);

    void removeAttribute(Object key);

    /**
     * 压入命名空间, 后压入的先被询问
     *
     * @param ns 命名空间
     */
    void pushNameSpace(NameSpace ns);

    /**
     * 移除命名空间
     *
     * @param ns 命名空间
     */
    void removeNameSpace(NameSpace ns);

    /**
     * 设置计算器自己的变量, 名字不区分大小写
     *
     * @param name  名字
     * @param value 值
     */
    void set(String name, Object value);

    Object get(String name);

    void remove(String name);

    /**
     * 设置当前格子(属性ColumnRow.class)
     *
     * @param columnRow 格子
     */
    void setCurrentColumnRow(ColumnRow columnRow);

    ColumnRow getCurrentColumnRow();
}
