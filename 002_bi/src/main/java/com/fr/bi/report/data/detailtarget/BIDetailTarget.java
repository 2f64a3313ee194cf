/*
 * Contract for one column of a detail result. It covers how to read or compute the column's value
 * for a row and how to group and sort it. It also states which table and relations the column
 * uses, and whether it is a computed column that must wait for other columns' values.
 */
package com.fr.bi.report.data.detailtarget;

import com.fr.bi.cube.engine.index.collection.CubeIndexGetter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.BINameTargetAndDimension;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

public interface BIDetailTarget extends BINameTargetAndDimension {


	public boolean useGroup();
	
	public CubeIndexGetter createGroupValueMapGetter(BITableKey key);

	public ColumnKey createSumaryKey();

	/**
	 * row may be null or negative. In the shown implementations the map supplies already computed
	 * values for formula columns.
	 */
	public Object createDetailValue(ColumnKey columnKey, Integer row, Map<String, Object> calculatedValueMap, Calculator calculator);

	public void calculateUsedRelations(Set<ColumnFieldKey> ukSet);

	public int getSortType();

	public Comparator createCompactor();

	public BITableKey getTable();

	public boolean isCalculateTarget();

	public void createViewDimentions(ArrayList<String> usedViews, BIDetailTarget[] allDetailTargets);

	/**
	 * In the shown implementations formula targets return false until every referenced target has
	 * a value in the map, and the others always return true.
	 */
	public boolean isReady4Calculate(Map<String, Object> calculatedValueMap);

	public Object createShowValue(Map<String, Object> resultObjectMap);

	public void clearGroup();

}
