package com.fr.report.worksheet;

import com.fr.report.core.cal.FormulaRelation;
import com.fr.report.report.ResultECReport;
import com.fr.stable.ColumnRow;
import java.util.List;
import java.util.Map;

/**
 * 可以在结果上重新计算的报表: 改了一个格子的值, 重算引用它的格子.
 */
public interface CalculatableReport extends ResultECReport {
    /**
     * 格子的关联关系(引用了它的格子), 没有时为 null.
     */
    FormulaRelation getFormulaRelation(ColumnRow columnRow);

    /**
     * 把格子的值改成 value, 重算直接或间接引用它的格子, 返回重算过的格子(RelationElem).
     */
    List recalculateCertainCell(ColumnRow columnRow, Object value, Map parameterMap) throws Exception;
}
