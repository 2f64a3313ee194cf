/*
 * Extends filter values with a step that resolves values bound to other controls, plus a getter
 * for the bound parameter.
 */
package com.fr.bi.report.data.filter.value.date;

import com.fr.bi.report.data.filter.value.FilterValue;
import com.fr.bi.report.data.target.filter.TargetFilter;

import java.util.List;
import java.util.Map;

public interface DateFilterValue extends FilterValue {
    public void transPara(Map<String, List<TargetFilter>> controller);

    public String getPara();
}
