package com.fr.process.pdl.user;

import com.fr.script.AbstractFunction;

/**
 * 工作流的公式函数, 用于按公式带出任务参与人. 由FormulaUtils.embFormula按getName注册到函数管理器.
 */
public abstract class ProcessFunction extends AbstractFunction {

    /**
     * @return 公式中使用的函数名
     */
    public abstract String getName();
}
