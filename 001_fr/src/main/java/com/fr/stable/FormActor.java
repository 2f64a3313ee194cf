/*
 * Actor for form runs: it records under the form execute type, logs only when the form flag in the
 * log config is on, runs workbooks with FormWorkBookExecuter, and reports dynamic JavaScript and
 * widgets.
 */
package com.fr.stable;

import com.fr.general.DeclareRecordType;
import com.fr.general.LogConfig;
import com.fr.main.impl.WorkBook;
import com.fr.report.core.cal.sheet.WorkBookExecuter;
import com.fr.report.core.cal.sheet.FormWorkBookExecuter;

import java.util.Map;

/**
 * 表单方式的执行
 */
public class FormActor extends Actor {

    public String description() {
        return "form";
    }

    public DeclareRecordType getRecordType() {
        return DeclareRecordType.EXECUTE_TYPE_FORM;
    }

    protected boolean shouldRecord(LogConfig config) {
        return config.isRecordExe4form();
    }

    public WorkBookExecuter createWorkBookExecuter(WorkBook workBook, Map parameterMap) {
        return new FormWorkBookExecuter(workBook, parameterMap);
    }

    public boolean isDynamicJavaScript() {
        return true;
    }

    public boolean hasWidget() {
        return true;
    }
}
