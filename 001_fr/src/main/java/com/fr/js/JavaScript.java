/*
 * Contract for a JavaScript action that reads and writes itself as XML. It carries parameters, a
 * recalculation flag and an item name, links formula parameters to cells, and produces the
 * front-end script through createJS.
 */
package com.fr.js;

import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLable;
import java.io.Serializable;
import java.util.Map;

/**
 * 超链或事件中执行的一段 JavaScript 动作.
 */
public interface JavaScript extends XMLable, Serializable {
    /**
     * 生成前台执行的 JS.
     */
    String createJS(Repository repo);

    ParameterProvider[] getParameters();

    void setParameters(ParameterProvider[] parameters);

    boolean shouldRecalculate();

    void setShouldRecalculate(boolean recalculate);

    String getItemName();

    void setItemName(String itemName);

    void addParameterMap(Map paraMap);

    /**
     * 计算公式参数与单元格的关联.
     */
    void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr);

    /**
     * A public clone lets NameJavaScript deep-copy its action through this interface.
     */
    Object clone() throws CloneNotSupportedException;
}
