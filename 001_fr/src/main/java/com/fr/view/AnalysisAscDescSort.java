/*
 * Sorts a list of CellAndIndex items by cell value, ascending when sortType is 0 and descending
 * otherwise. The constructor fills all fields from JSON through parseJSON, which reads the
 * inherited keys before sortType; createJSON writes them back the same way.
 */
package com.fr.view;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.service.CellAndIndex;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * 升降序排序对象
 *
 */
public class AnalysisAscDescSort extends AnalysisSort{
	//排序方式,0为升序,其他为降序
	private int sortType;
	protected AnalysisAscDescSort(JSONObject jo) throws Exception{
		parseJSON(jo);
	}
	@Override
    public JSONObject createJSON() throws JSONException {
        JSONObject jo = super.createJSON();
        jo.put("sortType", sortType);
        return jo;
    }

    public void parseJSON(JSONObject jo) throws JSONException {
    	super.parseJSON(jo);
    	sortType = jo.getInt("sortType");
    }
    

    public void sort(List ilist) {
		Collections.sort(ilist, new CellAndIndexASComparator(sortType == 0));
	}
	
	private class CellAndIndexASComparator implements Comparator{
        public CellAndIndexASComparator(boolean ascend){
            this.ascend = ascend;
        }

        public int compare(Object o1, Object o2) {
        	if(o1 instanceof CellAndIndex && o2 instanceof CellAndIndex){
        		int result = ComparatorUtils.compare(getCellValue(o1), getCellValue(o2));
        		// Descending order negates the comparison, so values that compare equal keep their
        		// order under the stable Collections.sort.
        		return ascend ? result : (0 - result);
        	}else {
        		// Pairs that are not both CellAndIndex count as equal.
        		return 0;
        	}
        }

        private boolean ascend;
    }
	@Override
	protected int getType() {
		return AnalysisSort.AnalysisSortContents.ASCDESC;
	}
}
