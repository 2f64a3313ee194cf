/*
 * Serves the "ah_download" command by splitting the requested attachment id on dots and passing
 * both forms to an attachment downloader. A downloader registered through ExtraClassManager takes
 * precedence over the default singleton.
 */
package com.fr.web.core.service;

import com.fr.file.ExtraClassManager;
import com.fr.stable.fun.AttachmentDownloader;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.fun.DefaultAttachmentDownloader;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AttachmentDownLoadAction extends ActionNoSessionCMD {

    public AttachmentDownLoadAction() {

    }

    public void actionCMD(
            HttpServletRequest req, HttpServletResponse res
    ) throws Exception {
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        // The id parameter must be present, since split is called on it directly; for example
        // "abc.xls" becomes ["abc", "xls"].
        String[] id_array = id.split("\\.");

        AttachmentDownloader downloader = ExtraClassManager.getInstance().getAttachmentDownLoader();
        if(downloader == null){
            downloader = DefaultAttachmentDownloader.getInstance();
        }
        downloader.download(req, res, id, id_array);
    }

    public String getCMD() {
        return "ah_download";
    }
}
