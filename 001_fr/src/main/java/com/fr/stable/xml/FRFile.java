/*
 * Holds an uploaded file's type, name and content. The byte array is stored and returned as the
 * same reference, so changes made through either side are shared, and toString shows only the file
 * name.
 */
package com.fr.stable.xml;

import java.io.Serializable;

/**
 * 上传的文件: 类型(比如"image"), 文件名和内容
 */
public class FRFile implements Serializable {

    private String type;
    private String fileName;
    private byte[] bytes;

    public FRFile(String type, String fileName, byte[] bytes) {
        this.type = type;
        this.fileName = fileName;
        this.bytes = bytes;
    }

    public String getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String toString() {
        return fileName;
    }
}
