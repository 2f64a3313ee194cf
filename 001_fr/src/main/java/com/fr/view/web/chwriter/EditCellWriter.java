/*
 * Edit-mode cell writer that adds nothing to EditableCellWriter and passes its arguments straight
 * through.
 */
package com.fr.view.web.chwriter;

import com.fr.report.worksheet.CalculatableReport;
import com.fr.stable.web.Repository;
import com.fr.web.core.chwriter.EditableCellWriter;

public class EditCellWriter extends EditableCellWriter{
    public EditCellWriter(Repository repo, int reportIndex, CalculatableReport rpt) {
        super(repo, reportIndex, rpt);
    }
}
