/*
 * Keeps the mobile settings: two launch images, a QR code image, and the QR server name and URL,
 * all read from and written to fmobile.xml. The instance is a lazily built singleton. The image
 * fields hold only attachment ids. Reading puts the image bytes stored in the file into
 * AttachmentSource under that id, and writing looks the bytes up by id again and embeds them. An
 * environment-change listener drops the instance, so the next getInstance() reads the file again.
 * The setters only change memory; nothing in this class writes the file.
 */
package com.fr.mobile;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 移动端的配置(fmobile.xml): 手机和平板的启动图片, 二维码图片和二维码里的服务器名与地址.
 * 图片存在附件里, 保存时图片内容也写进文件.
 */
public class FMobileConfig extends XMLFileManager {

    /**
     * Root tag written by writeXML; readXML does not check it.
     */
    private static final String XML_TAG = "FMobileConfig";

    /**
     * Cached instance; null means the next getInstance() builds and reads a fresh one.
     */
    private static FMobileConfig config = null;

    private String phoneLaunchImageID;
    private String padLaunchImageID;
    private String qrcodeImageID4FS;
    private String qrcodeServerName;
    private String qrcodeServerUrl;

    static {
        // Clears the cache when the environment changes, so settings from the old environment are
        // not kept.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                config = null;
            }
        });
    }

    /**
     * Synchronized so that two first callers cannot both create and read separate instances.
     */
    public static synchronized FMobileConfig getInstance() {
        if (config == null) {
            config = new FMobileConfig();
            // Fills the new instance from the config file before it is stored and returned.
            config.readXMLFile();
        }
        return config;
    }

    private FMobileConfig() {
    }

    public String fileName() {
        return "fmobile.xml";
    }

    public String getPhoneLaunchImageID() {
        return phoneLaunchImageID;
    }

    public void setPhoneLaunchImageID(String phoneLaunchImageID) {
        this.phoneLaunchImageID = phoneLaunchImageID;
    }

    public String getPadLaunchImageID() {
        return padLaunchImageID;
    }

    public void setPadLaunchImageID(String padLaunchImageID) {
        this.padLaunchImageID = padLaunchImageID;
    }

    public String getQrcodeImageID4FS() {
        return qrcodeImageID4FS;
    }

    public void setQrcodeImageID4FS(String qrcodeImageID4FS) {
        this.qrcodeImageID4FS = qrcodeImageID4FS;
    }

    public String getQrcodeServerName() {
        return qrcodeServerName;
    }

    public void setQrcodeServerName(String qrcodeServerName) {
        this.qrcodeServerName = qrcodeServerName;
    }

    public String getQrcodeServerUrl() {
        return qrcodeServerUrl;
    }

    public void setQrcodeServerUrl(String qrcodeServerUrl) {
        this.qrcodeServerUrl = qrcodeServerUrl;
    }

    /**
     * Root attributes give the server name and URL; when one is absent the field becomes null.
     * Each known child tag loads one image, and unknown tags are ignored.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            qrcodeServerName = reader.getAttrAsString("qrcodeServerName", null);
            qrcodeServerUrl = reader.getAttrAsString("qrcodeServerUrl", null);
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (ComparatorUtils.equals("PhoneLaunchImage", tagName)) {
                phoneLaunchImageID = readImage(reader);
            } else if (ComparatorUtils.equals("PadLaunchImage", tagName)) {
                padLaunchImageID = readImage(reader);
            } else if (ComparatorUtils.equals("QRCodeImage", tagName)) {
                qrcodeImageID4FS = readImage(reader);
            }
        }
    }

    /**
     * 读出图片放进附件, 返回附件id; 没有图片内容时为null
     */
    private static String readImage(XMLableReader reader) {
        // A blank id or missing bytes returns null, so that image field is cleared rather than
        // keeping an id with no attachment.
        String id = reader.getAttrAsString("id", null);
        byte[] imageBytes = GeneralXMLTools.readByteArray(reader);
        if (StringUtils.isBlank(id) || imageBytes == null) {
            return null;
        }
        // Registers the bytes under the same id that the field stores, so writeImage can find them
        // again.
        AttachmentSource.putAttachment(id, new Attachment(id, "image", id, imageBytes));
        return id;
    }

    /**
     * A blank name or URL is not written and reads back as null, so a blank value round-trips to
     * null.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (StringUtils.isNotBlank(qrcodeServerName)) {
            writer.attr("qrcodeServerName", qrcodeServerName);
        }
        if (StringUtils.isNotBlank(qrcodeServerUrl)) {
            writer.attr("qrcodeServerUrl", qrcodeServerUrl);
        }
        writeImage(writer, "PhoneLaunchImage", phoneLaunchImageID);
        writeImage(writer, "PadLaunchImage", padLaunchImageID);
        writeImage(writer, "QRCodeImage", qrcodeImageID4FS);
        writer.end();
    }

    /**
     * A blank id, or an id whose attachment is no longer in AttachmentSource, writes no tag; after
     * the next read that field stays null.
     */
    private static void writeImage(XMLPrintWriter writer, String tag, String id) {
        if (StringUtils.isBlank(id)) {
            return;
        }
        Attachment attachment = AttachmentSource.getAttachment(id);
        if (attachment == null) {
            return;
        }
        writer.startTAG(tag);
        writer.attr("id", id);
        GeneralXMLTools.writeByteArray(writer, attachment.getBytes());
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
