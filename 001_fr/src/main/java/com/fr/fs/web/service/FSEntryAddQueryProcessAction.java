/*
 * Handles the "addqueryprocess" command. A user with the report-manager module privilege sends a
 * JSON description in "queryProcessJson". It is parsed into a FastQueryEntry, passed through the
 * shared entry-level privilege check, saved or updated, and its stored JSON config is printed as
 * the reply.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.FastQueryEntry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryAddQueryProcessAction extends ActionNoSessionCMD {

    public FSEntryAddQueryProcessAction() {

    }

    public String getCMD() {
        return "addqueryprocess";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);

        // The parameter name is "queryProcessJson", spelled differently from the "processJason"
        // key used by the process and report-process commands.
        String processString = WebUtils.getHTTPRequestParameter(req, "queryProcessJson");

        writer.print(saveOrUpdateProcessEntry(processString, userid).toString());
        writer.flush();
        writer.close();
    }

    private static JSONObject saveOrUpdateProcessEntry(String processString, long userid) throws Exception {
        JSONObject processJSON = new JSONObject(processString);
        FastQueryEntry fastQueryEntry = new FastQueryEntry();
        fastQueryEntry.parseJSON(processJSON);

        // A NoPrivilegeException raised here is not caught in actionCMD, so a refused save ends
        // the request with the exception rather than with a reply string.
        FSEntryAddFolderAction.checkSaveOrUpdateEntryPrivilege(fastQueryEntry, userid);
        EntryControl.getInstance().saveOrUpdateEntry(fastQueryEntry);

        return fastQueryEntry.createJSONConfig();
    }
}
