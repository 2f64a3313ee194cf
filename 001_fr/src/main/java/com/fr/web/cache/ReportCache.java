/*
 * Caches the executed result of one template for one parameter map and holds it only through a
 * soft reference, so the garbage collector can drop it under memory pressure. getResultWorkBook
 * returns the cached book while it is still reachable and logs an access without execution.
 * Otherwise it executes and logs the template, caches the result and stamps createTime.
 */
package com.fr.web.cache;

import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.log.LogUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.stable.ActorFactory;
import com.fr.web.core.MatchMapContainer;

import java.lang.ref.SoftReference;
import java.util.Map;

public class ReportCache extends MatchMapContainer {
    private String id;//按照一定的规则生成id
    private ReportEntry reportEntry;
    private SoftReference reference;
    /**
     * Stays -1 until the first execution and is reset each time the result has to be executed
     * again.
     */
    private long createTime = -1;

    public ReportCache(ReportEntry reportEntry, Map paraMap) {
        super(paraMap);
        this.reportEntry = reportEntry;
        this.id = ReportCacheIdGenerator.getId();
    }

    public long createTime() {
        return createTime;
    }

    /**
     * Synchronized so that concurrent callers on one cache do not execute the template twice.
     */
    public synchronized ResultWorkBook getResultWorkBook(TemplateWorkBook workBookDefine) {
        ResultWorkBook resBook;
        // The referent is read into a local variable, so it cannot be cleared between the check
        // and the return.
        if (reference != null && (resBook = (ResultWorkBook) reference.get()) != null) {
            LogUtils.recordAccessNoExecuteInfo(reportEntry.getBookPath(), DeclareRecordType.EXECUTE_TYPE_PAGE, FRLogger.createParamString(paraMap), FRLogManager.getDeclareSQLContent());
        } else {
            resBook = LogUtils.executeAndLogRecord(workBookDefine, reportEntry.getBookPath(), paraMap, ActorFactory.getActor("page"));
            reference = new SoftReference(resBook);
            createTime = System.currentTimeMillis();
        }
        return resBook;
    }

    public String getId() {
        return id;
    }
}
