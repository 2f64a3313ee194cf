/*
 * Answers the preparegeneralquery command by turning each decoded condition into an object that
 * carries its display name under showname and an empty string under a key named after its
 * parameter.
 */
package com.fr.process.web.services;

import com.fr.base.BaseUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessGeneralTaskPrepareAction extends ActionNoSessionCMD {
    /**
     * 返回命令.
     * @return 动作名称
     */
    public String getCMD() {
        return "preparegeneralquery";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        JSONArray ja = (JSONArray)BaseUtils.jsonDecode(WebUtils.getHTTPRequestParameter(req, "conditions"));
        JSONArray result = new JSONArray();
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            String paraName = jo.getString("parameter");
            String showName = jo.getString("name");
            // For the condition {parameter: status, name: State} the output element is {showname:
            // State, status: ""}, and elements keep the order of the input array.
            JSONObject paraJO = new JSONObject();
            paraJO.put("showname", showName);
            paraJO.put(paraName, "");
            result.put(paraJO);
        }
        ProcessServiceUtils.writeBack(res, result.toString());
    }
}
