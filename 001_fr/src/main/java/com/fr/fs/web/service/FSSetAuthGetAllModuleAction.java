/*
 * Serves the modules the current user may grant, with display names localized to the request
 * locale (command auth_getallmodules). actionCMD requires the privilege-module privilege and
 * fetches the authorized module items from ModuleControl. createI18NModuleName then rewrites each
 * item's text in place and drops the modules hidden for the US locale. The changed array is
 * printed.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.FSConstants;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取所有模块
 *
 */
public class FSSetAuthGetAllModuleAction extends ActionNoSessionCMD {
    /**
     * 操作
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception 异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        //权限检测
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);

        JSONArray modules = ModuleControl.getInstance().getAuthorizedModuleItems(userid);
        createI18NModuleName(modules, req.getLocale());

        writer.print(modules);
        writer.flush();
        writer.close();
    }

    /**
     * 获取方法
     *
     * @return 当前方法声明
     */
    public String getCMD() {
        return "auth_getallmodules";
    }

    private void createI18NModuleName(JSONArray ja, Locale locale) throws JSONException {
        for(int i=0; i<ja.length();i++){
            JSONObject jo = ja.getJSONObject(i);
            int id = jo.optInt("id");
            if(needRemoveWhenUS(locale, id)){
                // Removing an item shifts the later ones left, so i steps back to revisit the same
                // index; without this the item after a removed one would be skipped. Example:
                // removing index 2 of 5 moves the old index 3 into index 2, which is checked next.
                ja.remove(i);
                i--;
            }else {
                String moduleName = Inter.getLocText(FSConstants.MODULEID.I18NMAP.get(id).toString(), locale);
                // The localized name replaces "text" only when Inter returns non-null; otherwise
                // the text from ModuleControl stays.
                if(moduleName != null){
                    jo.put("text", moduleName);
                }
            }
        }
    }

    //美国区域下不显示id为7和13的模块
    private boolean needRemoveWhenUS(Locale locale,int moduleId){
        // True only when ComparatorUtils.equals reports the locale equal to Locale.US and the id
        // is BSDESIGNER or PROCESS; any other locale keeps both modules.
        return ComparatorUtils.equals(Locale.US, locale)
                && (moduleId == FSConstants.MODULEID.BSDESIGNER || moduleId == FSConstants.MODULEID.PROCESS);

    }
}
