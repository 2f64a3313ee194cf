package com.fr.process.pdl.processdefine;

/**
 * 节点图标在流程图上占的矩形. 任务的getTaskRectangle都还返回null, 所以这里不记坐标.
 */
public class TaskRect {
}
