package com.fr.stable.script;

import java.io.Serializable;

/**
 * 公式里可以调用的函数.
 * 计算器每次调用都会先把自己交给函数, 再用算好的参数调用run.
 */
public interface Function extends Serializable {

    /**
     * 函数类别: 数学和三角
     */
    Type MATH = new Type("MATH");
    /**
     * 函数类别: 文本
     */
    Type TEXT = new Type("TEXT");
    /**
     * 函数类别: 日期和时间
     */
    Type DATETIME = new Type("DATETIME");
    /**
     * 函数类别: 逻辑
     */
    Type LOGIC = new Type("LOGIC");
    /**
     * 函数类别: 数组
     */
    Type ARRAY = new Type("ARRAY");
    /**
     * 函数类别: 报表
     */
    Type REPORT = new Type("REPORT");
    /**
     * 函数类别: 其它
     */
    Type OTHER = new Type("OTHER");
    /**
     * 函数类别: 不在函数列表里显示
     */
    Type DELETE = new Type("DELETE");

    /**
     * 设置当前计算器
     *
     * @param calculator 计算器
     */
    void setCalculator(CalculatorProvider calculator);

    /**
     * 执行函数
     *
     * @param args 已算好的参数
     * @return 结果
     */
    Object run(Object[] args);

    /**
     * 函数类别
     *
     * @return 类别
     */
    Type getType();

    /**
     * 中文说明
     *
     * @return 说明
     */
    String getCN();

    /**
     * 英文说明
     *
     * @return 说明
     */
    String getEN();

    /**
     * 函数类别
     */
    final class Type implements Serializable {
        private final String name;

        private Type(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String toString() {
            return name;
        }
    }
}
