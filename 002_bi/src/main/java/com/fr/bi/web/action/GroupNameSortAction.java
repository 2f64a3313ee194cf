/*
 * Sorts the group names posted as a JSON array and returns them as a new JSON array in the
 * requested order.
 */
package com.fr.bi.web.action;

import com.fr.bi.data.BIConstant;
import com.fr.json.JSONArray;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 按排序方式返回分组名
 */
public class GroupNameSortAction extends AbstractBIAction {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionIDInfor) throws Exception {
		
		String groupNamesString = WebUtils.getHTTPRequestParameter(req, "group_names");
		JSONArray groupNames = new JSONArray(groupNamesString);
		// sort_type 0 picks the ascending string comparator, and any other value picks the
		// descending one.
		Comparator comparator = WebUtils.getHTTPRequestIntParameter(req, "sort_type") == 0 ? BIConstant.COMPARATOR.STRING.ASC_STRING_CC : BIConstant.COMPARATOR.STRING.DESC_STRING_CC;
		int len = groupNames.length();
		// The names are copied into a list because Collections.sort needs a List; the output keeps
		// the same count, duplicates included.
		List<Object> list = new ArrayList<Object>(len);
		for(int i = 0; i < len; i ++){
			list.add(groupNames.get(i));
		}
		Collections.sort(list, comparator);
		JSONArray ja = new JSONArray();
		for(int i = 0; i < len; i ++){
			ja.put(list.get(i));
		}
		WebUtils.printAsJSON(res, ja);
	}

	@Override
	public String getCMD() {
		return "get_group_name_by_sort";
	}
}
