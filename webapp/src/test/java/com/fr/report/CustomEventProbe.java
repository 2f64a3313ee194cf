package com.fr.report;

import com.fr.report.report.ECReport;
import com.fr.script.Calculator;
import com.fr.write.DMLReport;

/**
 * A user class for op=customevent (a ClassSubmitJob names it): it keeps the value that the write report
 * holds at the cell named by the job's parameter "cell" (column,row) when the event runs.
 */
public class CustomEventProbe {

    static volatile Object seen;

    public void doJob(Calculator calculator) throws Exception {
        String[] cr = String.valueOf(calculator.eval("=$cell")).split(",");
        ECReport report = (ECReport) calculator.getAttribute(DMLReport.class);
        seen = report.getCellValue(Integer.parseInt(cr[0]), Integer.parseInt(cr[1]));
    }
}
