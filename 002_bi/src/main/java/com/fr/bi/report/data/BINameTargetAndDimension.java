/*
 * Contract for named targets and dimensions parsed from JSON: a name, plus optional hyperlinks
 * built per cell value.
 */
package com.fr.bi.report.data;

import com.fr.bi.cube.engine.base.ParseJSONWithUID;
import com.fr.js.NameJavaScriptGroup;

/**
 * 有名字的指标或维度
 */
public interface BINameTargetAndDimension extends ParseJSONWithUID {

    String getName();

    /**
     * @param value 单元格的值
     * @return 超级链接，不用超级链接时为null
     */
    NameJavaScriptGroup createHyberLinkNameJavaScriptGroup(Object value);

    boolean useHyberLink();
}
