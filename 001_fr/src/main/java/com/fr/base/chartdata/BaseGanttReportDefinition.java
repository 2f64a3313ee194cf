/*
 * All seven accessors are read-only and return a plain Object; the interface declares no setters.
 */
package com.fr.base.chartdata;

/**
 * 甘特图的单元格数据定义: 项目, 步骤, 计划和实际的起止时间, 进度
 */
public interface BaseGanttReportDefinition extends TopDefinition {

    public Object getItem();

    public Object getStep();

    public Object getPlanStart();

    public Object getPlanEnd();

    public Object getRealStart();

    public Object getRealEnd();

    public Object getProgress();
}
