/*
 * Declares one parameterless method, shrinkTOFit, for implementing reports to provide.
 */
package com.fr.report.core.cal;

/**
 * 值改了以后可按内容重新调整行高列宽的报表.
 */
public interface ShrinkFitable {
    void shrinkTOFit();
}
