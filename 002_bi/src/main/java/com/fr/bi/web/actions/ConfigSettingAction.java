/*
 * Serves the "get_config_setting" command by writing one JSON object straight to the response. The
 * object holds the appearance settings, the home page URL, a fixed mobile version number and a
 * per-node image list. Every value is read from the StyleConfig and FSConfig singletons on each
 * call.
 */
package com.fr.bi.web.actions;

import com.fr.fs.FSConfig;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConfigSettingAction extends ActionNoSessionCMD {
    /**
     * Sent as "mobileVersion" in every response; it is a constant and is not read from
     * configuration.
     */
    private static final int MOBILE_VERSION = 1;

    @Override
    public String getCMD() {
        return "get_config_setting";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        PrintWriter writer = WebUtils.createPrintWriter(res);
        JSONObject json = new JSONObject();
        json.put("dark", StyleConfig.getInstance().isDark());
        json.put("logintitle", StyleConfig.getInstance().getLoginTitle4FS());
        json.put("homepageurl", FSConfig.getInstance().getHomePageURL());
        json.put("backgroundimg", StyleConfig.getInstance().getBgImageID4FS());
        json.put("backgroundcolor", StyleConfig.getInstance().getBackgroundColor());
        json.put("logoimage", StyleConfig.getInstance().getTitleImageID4FS());
        json.put("mobileVersion", MOBILE_VERSION);
        // Each map entry becomes {"id": key, "image": value}, in the map's key iteration order; an
        // empty map gives an empty array.
        JSONArray pubImageArray = new JSONArray();
        Map<Long, String> map = StyleConfig.getInstance().getNodesImageMap();
        for (Long id : map.keySet()) {
            JSONObject jo = new JSONObject();
            jo.put("id", id);
            jo.put("image", map.get(id));
            pubImageArray.put(jo);
        }
        json.put("nodesimage", pubImageArray);
        writer.print(json);
        writer.flush();
        writer.close();
    }

}
