package com.fr.base.process;

import com.fr.base.MultiFieldParameter;
import com.fr.stable.ParameterProvider;

/**
 * 流程模块提供给报表和设计器的查询: 模板所在流程的节点, 参数.
 */
public interface ProcessOperator {

    /**
     * 用到模板的流程的所有节点名
     *
     * @param book 模板路径
     * @return 节点名
     */
    String[] getTransitionNamesByBook(String book);

    /**
     * 用到模板的流程的所有参数名
     *
     * @param book 模板路径
     * @return 参数名
     */
    String[] getParaNames(String book);

    /**
     * 用到模板的流程的所有参数
     *
     * @param book 模板路径
     * @return 参数
     */
    ParameterProvider[] getParas(String book);

    /**
     * 用到模板的流程的所有多栏位参数
     *
     * @param book 模板路径
     * @return 多栏位参数
     */
    MultiFieldParameter[] getAllMultiFieldParas(String book);
}
