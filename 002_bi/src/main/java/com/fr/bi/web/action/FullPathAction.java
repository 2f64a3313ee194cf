/*
 * Returns every relation path between a target's table and a dimension as a nested JSON array, one
 * inner array of relation JSON per path, using the paths built by RelationListBuilder.
 */
package com.fr.bi.web.action;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取指标与维度间的全路径关系
 */
public class FullPathAction extends AbstractBIAction {

	@Override
	public String getCMD() {
		return "get_full_path_by_a_target_and_a_dimension";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionIDInfor) throws Exception {
		String target = WebUtils.getHTTPRequestParameter(req, "target");
		String dimension = WebUtils.getHTTPRequestParameter(req, "dimension");
		
		// Only the table_infor object of the target is used, while the whole dimension JSON is
		// passed; malformed JSON in either parameter throws.
		BITableRelation[][] relationList = RelationListBuilder.createNewRelationListByJson(new JSONObject(target).getJSONObject("table_infor"), new JSONObject(dimension));
		
		JSONArray result = new JSONArray();
		// A null path list yields an empty outer array rather than an error.
		if (relationList != null) {
			for(int i = 0; i < relationList.length; i ++){
				JSONArray relationResultList = new JSONArray();
				BITableRelation[] relations = relationList[i];
				for(int j = 0; j < relations.length; j ++){
					relationResultList.put(relations[j].createJSON());
				}
				result.put(relationResultList);				
			}
		}
		WebUtils.printAsJSON(res, result);
	}
}
