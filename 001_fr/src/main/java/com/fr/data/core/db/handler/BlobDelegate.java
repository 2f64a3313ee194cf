/*
 * Pairs a Blob with its bytes, already read into memory, so the content stays reachable through
 * getValue and getInputStream. The Blob itself is transient and is rebuilt from the bytes when it
 * is needed.
 */
package com.fr.data.core.db.handler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.Blob;

/**
 * 一个Blob和它已读入内存的内容. 连接关闭后仍可用getValue取内容.
 */
public class BlobDelegate implements Serializable {
    private transient Blob blob;
    private byte[] value;

    public BlobDelegate(Blob blob, byte[] value) {
        this.blob = blob;
        this.value = value;
    }

    /**
     * 原来的Blob; 连接关闭后或内容不是从Blob来时, 返回一个基于内容的Blob.
     */
    public Blob getBlob() {
        // After deserialisation, or when built from bytes alone, a SerialBlob is made from the
        // bytes and cached. The method returns null if that construction fails.
        if (blob == null && value != null) {
            try {
                blob = new javax.sql.rowset.serial.SerialBlob(value);
            } catch (java.sql.SQLException e) {
                return null;
            }
        }
        return blob;
    }

    public byte[] getValue() {
        return value;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(value == null ? new byte[0] : value);
    }

    public String toString() {
        return value == null ? "" : "[BLOB:" + value.length + "]";
    }
}
