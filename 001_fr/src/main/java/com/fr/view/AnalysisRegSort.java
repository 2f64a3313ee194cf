/*
 * Sorts CellAndIndex items into a custom order given as a comma-separated list of values. The list
 * is read from the reg key and passed to a CustomRegComparator built on each sort call, which
 * ranks items by the position of their cell value in that list.
 */
package com.fr.view;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.service.CellAndIndex;

import java.util.Collections;
import java.util.List;

/**
 * 
 * 正则排序,顾名思义,按指定的正则面板排序
 *
 */
public class AnalysisRegSort extends AnalysisSort{
	//正则面板
	private String reg;
	protected AnalysisRegSort(JSONObject jo) throws Exception{
		parseJSON(jo);
	}
	@Override
    public JSONObject createJSON() throws JSONException {
        JSONObject jo = super.createJSON();
        jo.put("reg", getReg());
        return jo;
    }
    
    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        setReg(jo.getString("reg"));
    }

	public String getReg() {
		return reg;
	}
	
	public void setReg(String reg) {
		this.reg = reg;
	}

    public void sort(List ilist) {
        // Example: with reg "B,A", the values A, C, B sort as B, A, C, because unlisted values
        // rank after every listed one.
        Collections.sort(ilist, new CellAndIndexCustomComparator(reg));
    }
	
	private class CellAndIndexCustomComparator extends CustomRegComparator{
		public CellAndIndexCustomComparator(String reg) {
			super(reg);
		}

		public int compare(Object o1, Object o2) {
			if(o1 instanceof CellAndIndex && o2 instanceof CellAndIndex){
				return super.compare(getCellValue(o1),
						getCellValue(o2));
			}else{
				return 0;
			}
		}
	}
	
	@Override
	protected int getType() {
		return AnalysisSort.AnalysisSortContents.REG;
	}
}
