/*
 * Data-entry execution mode: it answers "write", logs under the write record type when the log
 * configuration enables it, builds write executers, and declares dynamic JavaScript and widgets.
 * Its web settings come from the write part of ReportWebAttr.
 */
package com.fr.stable;

import com.fr.general.DeclareRecordType;
import com.fr.general.LogConfig;
import com.fr.main.impl.WorkBook;
import com.fr.report.core.cal.sheet.WorkBookExecuter;
import com.fr.report.web.WebContent;
import com.fr.web.attr.ReportWebAttr;
import com.fr.write.cal.sheet.WriteWorkBookExecuter;

import java.util.Map;

/**
 * 填报方式的执行
 */
public class WriteActor extends Actor {

    public String description() {
        return "write";
    }

    public DeclareRecordType getRecordType() {
        return DeclareRecordType.EXECUTE_TYPE_WRITE;
    }

    protected boolean shouldRecord(LogConfig config) {
        return config.isRecordExe4write();
    }

    /**
     * supportPolyExecute is not overridden, so poly sheet handling follows Actor's default.
     */
    public WorkBookExecuter createWorkBookExecuter(WorkBook workBook, Map parameterMap) {
        return new WriteWorkBookExecuter(workBook, parameterMap);
    }

    public boolean isDynamicJavaScript() {
        return true;
    }

    public boolean hasWidget() {
        return true;
    }

    protected WebContent getWebContent(ReportWebAttr webAttr) {
        return webAttr.getWebWrite();
    }
}
