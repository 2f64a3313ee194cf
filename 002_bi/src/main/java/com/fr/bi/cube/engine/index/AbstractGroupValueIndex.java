/*
 * Serializes a group value index into the byte form written to cube files: Java object
 * serialization wrapped in gzip.
 */
package com.fr.bi.cube.engine.index;

import com.fr.base.FRContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gvi的公共部分：写入cube文件的字节格式.
 */
public abstract class AbstractGroupValueIndex implements GroupValueIndex {
    private static final long serialVersionUID = 4405185003317216335L;

    /**
     * java序列化后再gzip压缩，GroupValueIndexReader按同样的格式读回
     *
     * @return 字节数组
     */
    @Override
    public byte[] getBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(baos);
            ObjectOutputStream oos = new ObjectOutputStream(gzip);
            // Writes the whole concrete subclass, so its non-transient fields decide the stored
            // content.
            oos.writeObject(this);
            // Closing the object stream also closes the gzip stream, which writes the gzip
            // trailer. Without it, toByteArray would return an incomplete archive.
            oos.close();
        } catch (IOException e) {
            // On failure the error is only logged, and whatever bytes were written so far are
            // returned.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return baos.toByteArray();
    }
}
