/*
 * Singleton service for the "fr_attach" operation. It routes every request through
 * WebActionsDispatcher together with a fixed list of five attachment actions: upload, download,
 * image, release and license. It also stores java.awt images as PNG attachments in
 * AttachmentCacheManager.
 */
package com.fr.web.core.service;

import com.fr.cache.Attachment;
import com.fr.data.cache.AttachmentCacheManager;
import com.fr.general.GeneralUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import java.awt.Image;
import java.io.ByteArrayOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AttachmentService extends NoSessionIDService {

    private static AttachmentService ATTACHMENT_SERVICE = new AttachmentService();
    /**
     * The list is shared by all requests, so each action object must not keep per-request state.
     */
    private static ActionNoSessionCMD[] actions = {
            new AttachmentUploadAction(),
            new AttachmentDownLoadAction(),
            new AttachmentImageAction(),
            new AttachmentReleaseAction(),
            new AttachmentLicUploadAction()
    };

    private AttachmentService() {

    }

    public static AttachmentService getInstance() {
        return ATTACHMENT_SERVICE;
    }

    public String actionOP() {
        return "fr_attach";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // The op argument is not consulted; selecting an action is left to the dispatcher.
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }

    public Attachment addAttachment(java.awt.Image image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is encoded to PNG in memory and stored under type "image" with the filename
        // "attach.png", whatever its source format.
        GeneralUtils.writeImage(image, "png", out);
        return AttachmentCacheManager.addAttachment("image", "attach.png", out.toByteArray());
    }

    public Attachment addAttachment(java.awt.Image image, int cellwidth, int cellheight) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GeneralUtils.writeImage(image, "png", out);
        // Same as the one-argument form, but the cell width and height are passed along and stored
        // with the attachment.
        return AttachmentCacheManager.addAttachment("image", "attach.png", out.toByteArray(), cellwidth, cellheight);
    }
}
