/*
 * Handles the se_setfilename command: parses a file entry from the JSON in the setScheduleFileName
 * request parameter, applies it to each stored file entry found through the schedule link outputs
 * for that entry's id, and writes a JSON reply. If no link is found, the reply is an error object
 * and nothing is saved.
 */
package com.fr.schedule.web;

import com.fr.fs.cache.EntryCache;
import com.fr.fs.control.EntryControl;
import com.fr.fs.dao.FileEntryDAO;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.ScheduleLinkOutputDAO;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScheduleSetFileNameAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        String adString = WebUtils.getHTTPRequestParameter(req, "setScheduleFileName");
        JSONObject jo = setScheduledFileEntry(adString);
        printWriter.print(jo.toString());
        printWriter.flush();
        printWriter.close();
    }

    @Override
    public String getCMD() {
        return "se_setfilename";
    }

    private JSONObject setScheduledFileEntry(String adString) throws Exception {
        JSONObject adJSON = new JSONObject(adString);
        FileEntry adEntry = new FileEntry();
        adEntry.parseJSON(adJSON);
        // The clone is a separate object taken before the loop rewrites id and path on adEntry,
        // and it is what the reply is built from.
        FileEntry settingEntry = (FileEntry) adEntry.clone();

        List scheduleLinkList = ScheduleLinkOutputDAO.getInstance().findListByFileEntryId(adEntry.getId());
        //一般找不到都是因为在另一个用户那里已经删除了，流程上找不到
        if (scheduleLinkList.size() == 0) {
            return new JSONObject("{'error':'can not find the output file, maybe has deleted by other user, please refresh the page'}");
        }

        for (int i = 0; i < scheduleLinkList.size(); i++) {
            FileEntry oldTempEntry = FileEntryDAO.getInstance().findByID(((ScheduleLinkOutput)scheduleLinkList.get(i)).getFileEntryId());
            if (oldTempEntry != null) {
                // Id and path come from the stored entry, so the save targets that record's id and
                // path while the other fields come from the request.
                adEntry.setId(oldTempEntry.getId());
                adEntry.setPath(oldTempEntry.getPath());

                EntryControl.getInstance().saveOrUpdateEntry(adEntry);
                EntryCache.cache(adEntry);
            }
        }
        return settingEntry.createJSONConfig();
    }
}
