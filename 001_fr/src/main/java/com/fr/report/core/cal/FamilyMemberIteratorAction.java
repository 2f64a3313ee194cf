/*
 * A callback for the layer executor's walk. It receives a family member, the members expanding
 * with it and a bottom value, and returns true to stop.
 */
package com.fr.report.core.cal;

import com.fr.report.core.cal.layer.LayerSheetExecuter;
import java.util.List;

/**
 * 行式引擎逐层遍历父子格时, 对每一组同时扩展的格子做的事. 返回 true 时停止遍历.
 */
public interface FamilyMemberIteratorAction {
    boolean run(LayerSheetExecuter.LayerFamilyMember fmw, List concurrentFamilyMemberList, int bottom);
}
