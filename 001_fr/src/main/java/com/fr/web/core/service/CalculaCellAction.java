/*
 * Abstract base with no-op hooks for recalculating cells. Subclasses override preparing a
 * Calculator from a report session, and presenting a recalculated cell value into a JSONObject.
 */
package com.fr.web.core.service;

import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.report.cell.CellElement;
import com.fr.report.core.cal.RelationElem;
import com.fr.script.Calculator;
import com.fr.web.core.ReportSessionIDInfor;

public abstract class CalculaCellAction {
    /**
     * The default hook returns null, so callers must handle a missing Calculator.
     */
    protected  Calculator prepareCalPresent4Recal(ReportSessionIDInfor sessionIDInfor ) {return null;};     
    protected void doPresetn4Recal(JSONObject jo, Calculator cal, FineBook storedWorkBook, RelationElem re, CellElement cell, Object value) throws Exception {};
}
