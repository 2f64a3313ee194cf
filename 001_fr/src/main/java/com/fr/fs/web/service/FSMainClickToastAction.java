/*
 * Handles click_toast. The msgs parameter is a JSON array of toasts, each with a type and an id,
 * and each one that belongs to the current user is deleted when clicked is true or marked as
 * toasted otherwise. Any exception is caught and its message returned in an error field, and
 * entries handled before the failure keep their changes.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.ToastManager;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @description 当用户对toast进行点击操作的时候，会触发该action
 */
public class FSMainClickToastAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        PrintWriter pw = WebUtils.createPrintWriter(res);
        JSONObject result = new JSONObject();
        String msgs = WebUtils.getHTTPRequestParameter(req, "msgs");
        String clicked = WebUtils.getHTTPRequestParameter(req, "clicked");
        // Boolean.valueOf gives true only for "true" in any letter case, so a missing parameter or
        // any other text marks the messages as toasted instead of deleting them.
        boolean isClicked = Boolean.valueOf(clicked);
        try {
            JSONArray ja = new JSONArray(msgs);
            JSONObject own = ToastManager.getResult(userid);
            for(int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                // Entries lacking either key are skipped rather than failing the whole request.
                if(!jo.has("id") || !jo.has("type")) {
                    continue;
                }
                String type = jo.getString("type");
                long id = jo.getLong("id");
                // Only the current user's own toasts are deleted or marked.
                if(!isOwn(own.getJSONArray(ToastManager.FRESH), type, id) && !isOwn(own.getJSONArray(ToastManager.TOASTED), type, id)) {
                    continue;
                }
                if(isClicked) {
                    ToastManager.deleteToast(type, id);
                } else {
                    ToastManager.makeToasted(type, id);
                }
            }
        } catch (Exception e) {
            result.put("error", e.getMessage());
        }
        result.write(pw);
        pw.flush();
        pw.close();
    }

    /**
     * Linear search for a toast with an equal type and the same id. getString or getLong throws if
     * an entry lacks those keys, and the caller reports that in its error field.
     */
    private static boolean isOwn(JSONArray toasts, String type, long id) throws Exception {
        for(int i = 0; i < toasts.length(); i++) {
            JSONObject toast = toasts.getJSONObject(i);
            if(ComparatorUtils.equals(toast.getString("type"), type) && toast.getLong("id") == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * 命令
     * @return 返回点击toast的命令
     */
    public String getCMD() {
        return "click_toast";
    }

}
