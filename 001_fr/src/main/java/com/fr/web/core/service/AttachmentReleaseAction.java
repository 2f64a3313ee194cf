/*
 * Serves the "ah_release" command by removing the attachment with the given id from
 * AttachmentSource. A missing id is ignored, and no response body is written.
 */
package com.fr.web.core.service;

import com.fr.cache.AttachmentSource;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AttachmentReleaseAction extends ActionNoSessionCMD {

    public AttachmentReleaseAction() {

    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        if (id != null) {
            AttachmentSource.removeAttachment(id);
        }
    }

    public String getCMD() {
        return "ah_release";
    }
}
