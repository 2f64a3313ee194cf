/*
 * Actor for online editing: it logs runs only when the log config's edit flag is set, runs
 * workbooks through EditWorkBookExecuter, reports dynamic JavaScript and widgets, and takes its
 * web content from the report's write settings.
 */
package com.fr.stable;

import com.fr.general.DeclareRecordType;
import com.fr.general.LogConfig;
import com.fr.main.impl.WorkBook;
import com.fr.report.core.cal.sheet.WorkBookExecuter;
import com.fr.report.web.WebContent;
import com.fr.view.cal.sheet.EditWorkBookExecuter;
import com.fr.web.attr.ReportWebAttr;

import java.util.Map;

/**
 * 在线编辑方式的执行
 */
public class EditActor extends Actor {

    public String description() {
        return "edit";
    }

    public DeclareRecordType getRecordType() {
        return DeclareRecordType.EXECUTE_TYPE_EDIT;
    }

    protected boolean shouldRecord(LogConfig config) {
        return config.isRecordExe4edit();
    }

    public WorkBookExecuter createWorkBookExecuter(WorkBook workBook, Map parameterMap) {
        return new EditWorkBookExecuter(workBook, parameterMap);
    }

    public boolean isDynamicJavaScript() {
        return true;
    }

    public boolean hasWidget() {
        return true;
    }

    /**
     * Edit mode reuses the write web settings instead of having a set of its own.
     */
    protected WebContent getWebContent(ReportWebAttr webAttr) {
        return webAttr.getWebWrite();
    }
}
