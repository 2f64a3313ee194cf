/*
 * Builds a QR code image whose content is the Base64 server name plus a character-shifted server
 * URL. Only the built-in admin or a user with mobile manager privilege may generate it; anyone
 * else gets NoPrivilegeException. The content goes to QRCode starting at version 5 and moving up
 * until it fits. The module grid is then painted into a white image held in fields, and
 * uploadQRImg saves it as a PNG attachment, records the ID, name and URL in FMobileConfig and
 * persists them. The reply is the attachment ID.
 */
package com.fr.mobile.service;

import com.fr.base.Base64;
import com.fr.base.FRContext;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.mobile.FMobileConfig;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.report.cell.painter.barcode.qrcode.QRCode;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 生成包含服务器名称和地址的二维码
 */
public class FSMobileQRCodeAction extends ActionNoSessionCMD {
    /**
     * Error-correction level, encoding mode and starting version handed to QRCode; VERSION is only
     * where the search begins, since getCodeOut raises it when the content does not fit.
     */
    private final char ERRORCORRENTLEVEL = 'L';
    private final char ENCODEMODE = 'B';
    private final int VERSION = 5;

    /**
     * Each module is painted as a 3x3 pixel square.
     */
    private final int MODULESIZE = 3;
    private final int BASICIMGSIZE = 21; // version = 1时, 二维码的大小为21*21
    private final int INCREASEDNUMOFMODULESBYADDVERSION = 4; // 每增加一个version, 二维码边长增加4个模块

    private BufferedImage bufImg;
    private int imgSize;

    public String getCMD() {
        return "qrcode";
    }

    /**
     * Synchronized because the single shared instance keeps the image and its size in fields
     * between drawing and uploading. Concurrent calls would otherwise paint into and upload each
     * other's image.
     */
    @Override
    public synchronized void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String serverName = WebUtils.getHTTPRequestParameter(req, "serverName");
        String serverUrl = WebUtils.getHTTPRequestParameter(req, "serverUrl");

        if (StringUtils.isNotEmpty(serverUrl) && serverUrl.indexOf("?") > 0) {
            serverUrl = serverUrl.substring(0, serverUrl.indexOf("?"));
        }

        // Content is the Base64 name, a comma, then the shifted URL; Base64 output holds no comma,
        // so the first comma splits the two parts.
        String content = encodeServerName(serverName) + "," + encodeServerUrl(serverUrl);

        Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
        long userId = ServiceUtils.getCurrentUserID(req);
        // 内置管理员或拥有移动端管理权限的用户才能生成
        if ((authentication != null && authentication.isRoot()) || ModuleControl.getInstance().hasMobileManagerPrivilege(userId)) {
            // The content is turned into GBK bytes before it reaches the QR encoder.
            byte[] contentBytes  = content.getBytes("GBK");
            boolean[][] codeOut = getCodeOut(contentBytes, this.VERSION);

            // Side length in pixels is at least the version-5 grid of 37 modules times 3, i.e.
            // 111. If the content forced version 7 (45 modules), the image grows to 135.
            this.imgSize = this.MODULESIZE * Math.max(getModuleNum(), codeOut.length);
            this.bufImg = new BufferedImage(this.imgSize, this.imgSize, BufferedImage.TYPE_INT_RGB);
            Graphics2D gs = createGraphics();

            for (int i = 0; i < codeOut.length; i++) {
                for (int j = 0; j < codeOut.length; j++) {
                    // codeOut[j][i] is painted at column j, row i, so the first index is x.
                    if (codeOut[j][i]) {
                        gs.fillRect(j * this.MODULESIZE,
                                i * this.MODULESIZE, this.MODULESIZE,
                                this.MODULESIZE);
                    }
                }
            }

            // The response body is only the new attachment ID.
            String attachid = uploadQRImg(serverName, serverUrl);
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print(attachid);
            writer.flush();
            writer.close();
        } else {
            throw new NoPrivilegeException();
        }
    }

    // 内容放不下时逐级提高version重试
    private boolean[][] getCodeOut(byte[] contentBytes, int version) throws UnsupportedEncodingException {
        QRCode qrcode = createQRCode(version);
        boolean[][] codeOut;
        // Any exception from calQrcode counts as "does not fit" and triggers a recursive retry one
        // version up (5, 6, 7 and so on). Once version 40 fails, the error becomes an
        // IllegalStateException that carries the cause.
        try{
            codeOut = qrcode.calQrcode(contentBytes);
        } catch (Exception e) {
            // 40为二维码的最大version
            if (version >= 40) {
                throw new IllegalStateException("content too long for QR code", e);
            }
            version ++;
            codeOut = getCodeOut(contentBytes, version);
        }

        return codeOut;
    }

    private int getModuleNum() {
        // 21 + 4 * (5 - 1) = 37 modules. This uses the fixed VERSION, not the version getCodeOut
        // settled on, which is why the caller also takes codeOut.length.
        return this.BASICIMGSIZE + this.INCREASEDNUMOFMODULESBYADDVERSION * (this.VERSION - 1);
    }

    private QRCode createQRCode(int version) {
        QRCode qrcode = new QRCode();
        qrcode.setQrcodeErrorCorrect(this.ERRORCORRENTLEVEL);
        qrcode.setQrcodeEncodeMode(this.ENCODEMODE);
        qrcode.setQrcodeVersion(version);

        return qrcode;
    }

    private Graphics2D createGraphics() {

        Graphics2D gs = this.bufImg.createGraphics();
        // clearRect fills with the background colour, so the whole image starts white and only set
        // modules are painted black.
        gs.setBackground(Color.WHITE);
        gs.clearRect(0, 0, this.imgSize, this.imgSize);

        gs.setColor(Color.BLACK);
        return gs;
    }

    /**
     * Stores the PNG as an image attachment, records its ID together with the server name and URL
     * in FMobileConfig, then persists that config. The ID saved here is the one
     * FSMobileQRCodeService later serves.
     */
    private String uploadQRImg(String serverName, String serverUrl) throws Exception {
        String id = StableFactory.getAttachmentIDCreator().createID();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ImageIO.write(this.bufImg, "png", baos);
        Attachment attachment = new Attachment(id, "image", "crcode", baos.toByteArray());
        AttachmentSource.putAttachment(id, attachment);
        FMobileConfig fmConfig = FMobileConfig.getInstance();
        fmConfig.setQrcodeImageID4FS(id);
        fmConfig.setQrcodeServerName(serverName);
        fmConfig.setQrcodeServerUrl(serverUrl);
        FRContext.getCurrentEnv().writeResource(fmConfig);
        return id;
    }

    private String encodeServerName(String name) {
        try {
            // Base64 of the UTF-8 bytes; an encoding failure yields an empty name part rather than
            // an error.
            return Base64.encode(name.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return StringUtils.EMPTY;
        }
    }

    // 偶数位字符加1, 奇数位字符减1
    private String encodeServerUrl(String url) {
        // Example: "abc" becomes "bad" (a+1, b-1, c+1); applying the opposite shifts restores the
        // URL.
        String result = "";
        for (int i = 0; i < url.length(); i++) {
            Character c = url.charAt(i);
            if (i % 2 == 0) {
                result = result.concat(String.valueOf(c = (char) (c + 1)));
            } else {
                result = result.concat(String.valueOf(c = (char) (c - 1)));
            }
        }
        return result;
    }

}
