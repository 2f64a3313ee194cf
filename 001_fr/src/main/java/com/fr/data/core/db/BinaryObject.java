/*
 * Wraps bytes read from a database column and offers three views of them: the raw bytes, an image
 * decoded on first request, and either a text string or a registered download attachment.
 */
package com.fr.data.core.db;

import com.fr.data.cache.AttachmentCacheManager;
import com.fr.general.GeneralUtils;
import com.fr.general.FRLogger;
import com.fr.stable.StableUtils;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * 从数据库读出的二进制内容: 可以作为图片显示, 或作为附件下载.
 */
public class BinaryObject implements Serializable {
    private byte[] bytes;
    private transient Image image;
    private transient boolean imageRead;

    public BinaryObject(byte[] bytes) {
        // Null becomes an empty array, so the other methods never see null bytes.
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    /**
     * 内容能读成图片时为该图片, 否则为null.
     */
    public Image getImage() {
        // The flag is set before decoding, so a failed decode or non-image content is not retried.
        // Both the image and the flag are transient, so decoding happens again after
        // deserialisation.
        if (!imageRead) {
            imageRead = true;
            try {
                image = GeneralUtils.readImage(new ByteArrayInputStream(bytes));
            } catch (IOException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return image;
    }

    /**
     * 下载时为附件(文件名为空时按内容判断扩展名), 否则为按文本读出的内容.
     */
    public Object getValue(boolean isShowAsDownload, String fileName) {
        if (!isShowAsDownload) {
            // The bytes are decoded with the platform default charset.
            return new String(bytes);
        }
        // With no name given, the file is called Download followed by whatever suffix StableUtils
        // infers from the bytes.
        String fn = fileName == null ? "Download" + StableUtils.getFileTypeFromBytes(bytes) : fileName;
        return AttachmentCacheManager.addAttachment("other", fn, bytes);
    }
}
