/*
 * Serves the QR code image recorded by the qrcode action. It reads the attachment ID stored in
 * FMobileConfig, puts it on the request as attribute "id", and lets AttachmentImageAction write
 * the image.
 */
package com.fr.mobile.service;

import com.fr.mobile.FMobileConfig;
import com.fr.web.core.service.AttachmentImageAction;
import com.fr.web.core.service.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileQRCodeService extends NoSessionIDService {

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        String qrImageId = FMobileConfig.getInstance().getQrcodeImageID4FS();
        req.setAttribute("id", qrImageId);
        AttachmentImageAction showImageAction = new AttachmentImageAction();
        showImageAction.actionCMD(req, res);
    }

    public String actionOP() {
        return "qrcode";
    }
}
