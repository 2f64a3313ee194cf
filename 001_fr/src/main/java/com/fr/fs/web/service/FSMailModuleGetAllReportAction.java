/*
 * Answers module_getallreports with every folder the current user may see, together with its
 * entries, for the mail module. getAllReports keys the result by each folder's position in the
 * root's shown-folder list, so the first folder sits under "0". Each entry that has a text name
 * also gains an upper-case short pinyin field.
 */
package com.fr.fs.web.service;

import com.fr.fs.cache.EntryCache;
import com.fr.fs.cache.EntryTreeFolderNode;
import com.fr.fs.control.EntryControl;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.pinyin.PinyinHelper;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMailModuleGetAllReportAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "module_getallreports";
    }


    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);

        long user = ServiceUtils.getCurrentUserID(req);

        writer.print(getAllReports(user).toString());

        writer.flush();
        writer.close();
    }

    /**
     * 发邮件模块获取到全部目录的内容。
     * @param userid 用户UserID
     * @return JSONObject
     * @exception Exception 这里不处理异常。
     */
    public static JSONObject getAllReports(long userid) throws Exception {
        JSONObject jo = new JSONObject();

        FolderEntry[] folders = EntryCache.getRootNode().getShowFolderEntrys(userid);
        for(int i = 0; i < folders.length; i++) {
            EntryTreeFolderNode node = EntryControl.getInstance().getFolderNode(folders[i].getId());
            // A folder whose tree node is not found still gets its key, with an empty array, so
            // the keys run without gaps from 0 to folders.length - 1.
            if(node == null) {// 找不到目录节点时放一个空数组
                jo.put(String.valueOf(i), new JSONArray());
            } else {
                JSONArray ja = node.createAllEntryJSONArray(userid, true);

                for(int j = 0; j < ja.length(); j++) {
                    JSONObject entryJo = (JSONObject)ja.get(j);
                    String name = (String)entryJo.get("text");
                    if(name != null) {
                        // Entries are changed in place inside ja, so the array stored below
                        // already carries the pinyin field.
                        entryJo.put("pinyin", PinyinHelper.getShortPinyin(name).toUpperCase());
                    }
                }

                jo.put(String.valueOf(i),ja );
            }
        }

        return jo;
    }

}
