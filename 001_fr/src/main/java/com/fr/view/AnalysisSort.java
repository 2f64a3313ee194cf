package com.fr.view;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.List;

/**
 * 客户端排序的元设置,分升降序和正则排序
 *
 */
public abstract class AnalysisSort extends Analysis{
	//正逆式,正式脏变量
	private int dir;

	/**
	 * 客户端排序接口
	 * @param ilist List
	 */
	public abstract void sort(List ilist);
	/**
     * 根据JSON返回对应的排序对象
     * @param jo 
     * @return 排序对象
     * @throws Exception
     */
	public static AnalysisSort parse(JSONObject jo) throws Exception{
		// Only type 0 gives ascending/descending sorting. Every other type, including unknown
		// ones, becomes a list-order sort.
		if(jo.getInt("type") == AnalysisSortContents.ASCDESC){
			return new AnalysisAscDescSort(jo);
		}else{
			return new AnalysisRegSort(jo);
		}
	}
	
	/**
	 * 返回一个JSON对象,供web展现用
	 * @return JSONObject
	 * @throws JSONException
	 */
	@Override
    public JSONObject createJSON() throws JSONException {
        JSONObject jo = super.createJSON();
        jo.put("dir", dir);
        return jo;
    }
	

	/**
	 * 将JSON数据转回成一个排序对象
	 * @param jo JSONObject
	 * @throws JSONException
	 */
	@Override
    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        // "dir" is required. It is stored and written back, but no sort order shown here reads it.
        dir = jo.getInt("dir");
    }
	/**
	 * 排序种类
	 *
	 */
	public static class AnalysisSortContents {
        /**
         * 升降序
         */
        public static final int ASCDESC = 0;
        /**
         * 正则
         */
        public static final int REG = 1;
    }
}
