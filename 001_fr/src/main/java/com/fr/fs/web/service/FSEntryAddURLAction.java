/*
 * Handles the "addurl" command, which stores a link entry. After the report-manager module check,
 * the "urlJason" parameter is parsed into a URLEntry, checked for entry rights through
 * FSEntryAddFolderAction, and saved or updated. The reply is the saved entry's JSON config, or the
 * NOPRISTR marker if the entry check refuses.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.privilege.base.FSPrivilegeConstants;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.URLEntry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryAddURLAction extends ActionNoSessionCMD {

    public FSEntryAddURLAction() {

    }

    public String getCMD() {
        return "addurl";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);

        String urlString = WebUtils.getHTTPRequestParameter(req, "urlJason");
        String newUrlString;
        try {
            // The toString call relies on saveOrUpdateURLEntry returning the config object; a
            // refusal never reaches it because the exception is caught below.
            newUrlString = saveOrUpdateURLEntry(urlString, userid).toString();
        } catch (NoPrivilegeException e) {
            // An entry-level refusal yields the NOPRISTR marker, so the client receives a plain
            // string instead of an error response.
            newUrlString = FSPrivilegeConstants.NOPRISTR;            
        }
        writer.print(newUrlString);
        writer.flush();
        writer.close();
    }

    private static JSONObject saveOrUpdateURLEntry(String urlString, long userid) throws Exception {
        JSONObject urlJSON = new JSONObject(urlString);
        URLEntry urlEntry = new URLEntry();
        urlEntry.parseJSON(urlJSON);

        // The check runs on the parsed entry and before the save, so a refused entry is never
        // written.
        FSEntryAddFolderAction.checkSaveOrUpdateEntryPrivilege(urlEntry, userid);
        EntryControl.getInstance().saveOrUpdateEntry(urlEntry);
        return urlEntry.createJSONConfig();
    }
}
