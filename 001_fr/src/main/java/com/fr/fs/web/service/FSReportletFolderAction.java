/*
 * Answers the `get_folder` command with a JSON array. Without a `folderID` it lists the root
 * folders visible to the current user; with a `folderID` it lists everything under that folder
 * node.
 */
package com.fr.fs.web.service;

import com.fr.fs.cache.EntryCache;
import com.fr.fs.cache.EntryTreeFolderNode;
import com.fr.fs.control.EntryControl;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSReportletFolderAction extends ActionNoSessionCMD {

    public FSReportletFolderAction() {

    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(request);

        String id = WebUtils.getHTTPRequestParameter(request, "folderID");

        JSONArray resultJSONArray = new JSONArray();
        // A missing or empty `folderID` means the root level.
        if (StringUtils.isEmpty(id)) {
            // Only folders shown to this user are listed, each turned into its own JSON config.
            FolderEntry[] folders = EntryCache.getRootNode().getShowFolderEntrys(userid);
            for (FolderEntry folder : folders) {
                resultJSONArray.put(folder.createJSONConfig());
            }
        } else {
            // `Long.parseLong` throws `NumberFormatException` for a non-numeric `folderID`, which
            // propagates out of `actionCMD`.
            EntryTreeFolderNode node = EntryControl.getInstance().getFolderNode(Long.parseLong(id));
            resultJSONArray = node.createAllEntryJSONArray(userid, true);
        }

        // Writes the array's text form and closes the writer, so nothing can be written after it.
        PrintWriter writer = WebUtils.createPrintWriter(response);
        writer.print(resultJSONArray);
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "get_folder";
    }
}
