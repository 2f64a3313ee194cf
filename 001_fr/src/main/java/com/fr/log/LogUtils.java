/*
 * Wraps report execution and export in FRLogManager declare start/end calls, times each operation,
 * and passes the elapsed milliseconds, parameter string and collected SQL content to the logger's
 * record manager. Execution records are gated by the actor's shouldRecord, export records by the
 * log config's isRecordExp, access-without-execute records by isRecordExe4page, and print records
 * by isRecordPrt. The record-writing methods catch any Throwable from the record manager and log
 * two warnings instead of rethrowing, so a failed record does not abort the report operation.
 * Execution and export call declare...Start before their work and declare...End in a finally
 * block, so the declared state is closed on every path.
 */
package com.fr.log;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.LogDuaration;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.CPTExporter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.HTMLExporter;
import com.fr.io.exporter.PDFExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.stable.Actor;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionIDInfor;
import com.fr.write.WriteHTMLExporterProvider;

import java.io.OutputStream;
import java.util.Map;
import java.util.logging.Level;

/**
 * 向FRLogManager中添加含记录管理器的LOG的工具类
 */
public class LogUtils {

    /**
     * 生成结果报表执行并记录
     * @param tpl               模板
     * @param reportPath        路径
     * @param paramMap          参数map
     * @param actor             报表或填报或自助数据集插件
     * @return 结果报表
     */
    @SuppressWarnings("rawtypes")
    public static ResultWorkBook executeAndLogRecord(TemplateWorkBook tpl, String reportPath, Map paramMap, Actor actor) {
        // A null template returns null before any declare call, so nothing is started, ended or
        // recorded.
        if (tpl == null) {
            return null;
        }
        // The parameter string is built once, so the declared start and the later record carry the
        // same text.
        String parameterMapString = FRLogger.createParamString(paramMap);
        // Declared before the try so the finally block always pairs it with declareExecuteEnd. The
        // actor is dereferenced here, so it must not be null.
        FRLogManager.declareExecuteStart(reportPath, parameterMapString, actor.getRecordType());
        try {
            // The measured span covers only tpl.execute. For example, a start of 1000 and an end
            // of 1350 record 350 ms.
            long start_time = System.currentTimeMillis();
            ResultWorkBook wb = tpl.execute(paramMap, actor);
            long end_time = System.currentTimeMillis();
            // SQL content is read before the finally block ends the declaration.
            recordExecuteInfoWithCondition(reportPath, parameterMapString, end_time - start_time, actor, FRLogManager.getDeclareSQLContent());

            return wb;
        } catch (Exception e) {
            // Any Exception from execution or the recording step is wrapped by
            // createLogPackedException and rethrown, and declareExecuteEnd still runs.
            throw FRLogManager.createLogPackedException(e);
        } finally {
            FRLogManager.declareExecuteEnd();
        }
    }

    /**
     * 记录Execute执行信息，仅在actor需要记录时才记录。
     * @param tplPath           路径
     * @param paraMapString     参数map字符串
     * @param executeTime       执行时间
     * @param actor             报表、填报或数据集插件
     * @param sqlInfo           SQL语句
     */
    static public void recordExecuteInfoWithCondition(String tplPath, String paraMapString, long executeTime, Actor actor, String sqlInfo) {
        // When the actor does not ask for recording, execution still happens but nothing reaches
        // the record manager.
        if (!actor.shouldRecord()) {
            return;
        }
        recordExecuteInfo(tplPath, actor.getRecordType(), paraMapString, executeTime, sqlInfo);
    }

    /**
     * 根据导出器，记录到记录文件中
     * @param exporter      导出器
     * @param out           输出流
     * @param repo          报表资源
     * @param exportType    记录导出类型
     * @throws Exception    异常
     */
    public static void exportAndLogRecord(AppExporter exporter, OutputStream out,
                                          ReportRepositoryDeal repo, DeclareRecordType exportType) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repo);
        // A null exporter, session or stream returns silently, with nothing exported, declared or
        // recorded.
        if (exporter == null || sessionIDInfor == null || out == null) {
            return;
        }
        // The book path, the workbook to show and the print-preview page set all come from the
        // same session object.
        exportAndLogRecord(exporter, out, repo, exportType, sessionIDInfor,
                sessionIDInfor.getBookPath(),
                sessionIDInfor.getWorkBook2Show(),
                sessionIDInfor.getPrintPreviewPageSet4Traversing());
    }

    /**
     * 根据导出器，记录到记录文件中
     * @param exporter              导出器
     * @param out                   输出流
     * @param repo                  报表资源
     * @param exportType            记录导出类型
     * @param sessionIDInfor        session信息
     * @param bookPath              路径
     * @param book                  结果报表
     * @param pageSet               分页预览pageSet
     * @throws Exception            异常
     */
    public static void exportAndLogRecord(AppExporter exporter, OutputStream out,
                                          ReportRepositoryDeal repo, DeclareRecordType exportType,
                                          LogDuaration sessionIDInfor,
                                          String bookPath, ResultWorkBook book, PageSetProvider pageSet) throws Exception {
        // The session is set before the export is declared. The parameter is typed LogDuaration,
        // but the next line casts it to SessionIDInfor, so callers must pass a SessionIDInfor.
        FRLogManager.setSession(sessionIDInfor);
        String parameterMapString = FRLogger.createParamString(((SessionIDInfor)sessionIDInfor).getParameterMap4Execute4Consisent());
        FRLogManager.declareExportStart(bookPath, parameterMapString, exportType);
        try {
            long start_time = System.currentTimeMillis(); // 记日志 起始时间
            // Branches are tested in order, so an exporter matching several types takes the first
            // branch. Excel gets an extra true flag, the HTML and write-HTML exporters receive the
            // repository rather than a book, CPT and Word export the book, and every other
            // exporter gets the page set.
            if (exporter instanceof ExcelExporter) {
                ((ExcelExporter) exporter).export(out, book, true);
            } else if(exporter instanceof  HTMLExporter){
                ((HTMLExporter) exporter).export(out, repo);
            } else if (exporter instanceof WriteHTMLExporterProvider) {
                ((WriteHTMLExporterProvider) exporter).export(out,repo);
            } else if (exporter instanceof CPTExporter) {
                exporter.export(out, book);
            } else if (exporter instanceof PDFExporter) {
                // A PDF exporter in print mode exports the paginated page set; otherwise it
                // exports the whole result book.
                if (((PDFExporter)exporter).isPrint()) {
                    exporter.export(out, pageSet);
                } else {
                    exporter.export(out, book);
                }
            } else if (exporter instanceof WordExporter) {
                exporter.export(out, book);
            } else {
                exporter.export(out, pageSet);
            }
            long end_time = System.currentTimeMillis(); // 记日志 结束时间
            long export_time = end_time - start_time;
            // Passes the localized keys with a tab and ':' plus the elapsed milliseconds. With 350
            // ms, the second array is {"\t", ":350"}.
            FRContext.getLogger().info(Inter.getLocText(new String[]{
                    "Finish_Export", "INFO-Time_Taken", "Milliseconds"}, new String[]{"\t", ":"
                    + (end_time - start_time)}));
            // The timing line is logged for every successful export, but the record is written
            // only when export recording is enabled in the log config.
            if (ConfigManager.getInstance().getLogConfig().isRecordExp()) {
                recordExportInfo(bookPath, parameterMapString, exportType, export_time, FRLogManager.getDeclareSQLContent());
            }
        } catch (Exception e) {
            // Exporter failures are wrapped and rethrown after declareExportEnd runs in the
            // finally block.
            throw FRLogManager.createLogPackedException(e);
        } finally {
            FRLogManager.declareExportEnd();
        }
    }

    /**
     * 记录执行的时间
     * @param templateName     模板名
     * @param type             记录执行时的类型
     * @param parameterMapString    参数map字符串
     * @param executeTime        执行时的时间
     * @param sqlInfo            sql语句
     */
    static private void recordExecuteInfo(String templateName, DeclareRecordType type, String parameterMapString, long executeTime, String sqlInfo) {
        try {
            // Catches Throwable so record-manager errors, including Errors, become two warnings
            // instead of propagating into execution.
            FRContext.getLogger().getRecordManager().recordExecuteInfo(templateName, type, parameterMapString, executeTime, sqlInfo);
        } catch (Throwable e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);

            FRContext.getLogger().log(Level.WARNING,
                    "RecordManager error. Record is close.");
        }
    }

    /**
     * doget方式访问，并且没有执行。
     * 记录直接试图访问没有执行的模板的参数的此时使用的类型。
     * 仅在配置开启时记录。
     * @param templateName      模板名
     * @param type              记录类型
     * @param parameterMapString    参数转换的字符串
     * @param sqlInfo               sql语句
     */
    static public void recordAccessNoExecuteInfo(String templateName, DeclareRecordType type,
                                           String parameterMapString, String sqlInfo) {
        // With page-access recording disabled, this returns before touching the record manager.
        if (!ConfigManager.getInstance().getLogConfig().isRecordExe4page()) {
            return;
        }
        try {
            // Same catch-and-warn handling as recordExecuteInfo, so a failed record never reaches
            // the caller.
            FRContext.getLogger().getRecordManager().recordAccessNoExecuteInfo(templateName, type, parameterMapString, sqlInfo);
        } catch (Throwable e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            FRContext.getLogger().log(Level.WARNING, "RecordManager error. Record is close.");
        }
    }



    /**
     * 记录导出信息到记录文件中
     * @param templateName      模板名
     * @param parameterMapString    参数map字符串
     * @param exportType            记录导出类型
     * @param exportTime            导出时间
     * @param sqlInfo               SQL语句
     */
    static public void recordExportInfo(String templateName, String parameterMapString, DeclareRecordType exportType, long exportTime, String sqlInfo) {
        try {
            // Called from exportAndLogRecord only after the isRecordExp check. This method itself
            // does not check the config flag.
            FRContext.getLogger().getRecordManager().recordExportInfo(templateName, parameterMapString,
                    exportType, exportTime, sqlInfo);
        } catch (Throwable e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            FRContext.getLogger().log(Level.WARNING, "RecordManager error. Record is close.");
        }
    }

    /**
     * 记录打印信息
     * @param templateName      模板名
     * @param parameterMap      参数map
     * @param printType         记录打印类型
     * @param session           session信息
     * @param sqlInfo           sql语句
     */
    @SuppressWarnings("rawtypes")
    static public void recordPrintInfo(String templateName, Map parameterMap, 
    		DeclareRecordType printType, ReportSessionIDInfor session, 
    		String sqlInfo) {
        // The config check comes before setSession, so a disabled print record leaves the session
        // unchanged.
        if (!ConfigManager.getInstance().getLogConfig().isRecordPrt()) {
            return;
        }
        try {
            // setSession is inside the try, so a failure there is also only logged. Unlike the
            // other record methods, this one builds the parameter string itself from the raw map.
            FRLogManager.setSession(session);
            FRContext.getLogger().getRecordManager().recordPrintInfo(templateName, FRLogger.createParamString(parameterMap), printType, sqlInfo);
        } catch (Throwable e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);

            FRContext.getLogger().log(Level.WARNING,
                    "RecordManager error. Record is close.");
        }
    }
}
