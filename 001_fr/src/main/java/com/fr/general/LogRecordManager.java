package com.fr.general;

/**
 * 把执行, 导出, 打印和出错的信息写成记录的管理器, 由记录模块通过FRLogger.setRecordManager设置
 */
public interface LogRecordManager {

    public void recordExecuteInfo(String templateName, DeclareRecordType type, String parameterMapString, long executeTime, String sqlInfo);

    public void recordAccessNoExecuteInfo(String templateName, DeclareRecordType type, String parameterMapString, String sqlInfo);

    public void recordExportInfo(String templateName, String parameterMapString, DeclareRecordType exportType, long exportTime, String sqlInfo);

    public void recordPrintInfo(String templateName, String parameterMapString, DeclareRecordType printType, String sqlInfo);

    /**
     * 记录一个错误
     *
     * @param templateName       模板或流程名
     * @param type               错误的类型码
     * @param parameterMapString 参数
     * @param message            错误信息
     * @param trace              出错的堆栈
     * @param sqlInfo            sql语句
     */
    public void recordErrorInfo(String templateName, short type, String parameterMapString, String message, String trace, String sqlInfo);

    /**
     * 记录定时调度或SAP同步任务的一次执行
     *
     * @param taskName      任务名
     * @param type          记录的类型码(FRLogger.SCHEDULE_INFO等)
     * @param message       信息
     * @param detailMessage 详细信息(处理的结果, 出错的环节或原因)
     * @param trace         出错的堆栈
     */
    public void recordScheduleInfo(String taskName, short type, String message, String detailMessage, String trace);
}
