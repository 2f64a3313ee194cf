/*
 * Answers "get_mining_table" with a JSON array of the createJSON output of each mining table the
 * data-source manager holds, in the manager's iteration order. Only the map values are used; the
 * keys are ignored.
 */
package com.fr.bi.web.command;

import com.fr.bi.aconfig.BIDataSourceManager;
import com.fr.bi.data.db.MiningTable;
import com.fr.json.JSONArray;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MiningTableListAction extends AbstractCmdAction {

	@Override
	protected void actionCMDPrivilegePassed(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		Iterator<Map.Entry<String, MiningTable>> miningIterator=BIDataSourceManager.getInstance().getMiningTableIterator();
		JSONArray array = new JSONArray();
		while(miningIterator.hasNext()){
			Map.Entry<String, MiningTable> entry = miningIterator.next();
			MiningTable miningTabe = entry.getValue();
			array.put(miningTabe.createJSON());
		}
		// With no mining tables the reply is an empty array.
		WebUtils.printAsJSON(res, array);
	}

	@Override
	public String getCMD() {
		return "get_mining_table";
	}

}
