/*
 * Holds one attachment's bytes with its id, type, file name and display size. Only the file name
 * can change after construction. toConfig describes it to the front end without the bytes, and
 * toString gives the file name or an empty string.
 */
package com.fr.cache;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.Serializable;

/**
 * 附件: 一段二进制内容(图片或文件), 有id, 类型("image", "other"等), 文件名和显示的宽高.
 * 放入AttachmentSource后, 前台按id取用.
 */
public class Attachment implements Serializable {
    private String id;
    private String type;
    private String filename;
    /**
     * The same array is stored and returned, so changes made through getBytes show up in this
     * attachment.
     */
    private byte[] bytes;
    private int width;
    private int height;

    public Attachment(String id, String type, String filename, byte[] bytes) {
        // Width and height default to 0.
        this(id, type, filename, bytes, 0, 0);
    }

    public Attachment(String id, String type, String filename, byte[] bytes, int width, int height) {
        this.id = id;
        this.type = type;
        this.filename = filename;
        this.bytes = bytes;
        this.width = width;
        this.height = height;
    }

    public String getID() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * 交给前台的描述: id, 类型, 文件名, 宽和高.
     */
    public JSONObject toConfig() {
        JSONObject jo = new JSONObject();
        try {
            // Only metadata is put in the object; the bytes are not included.
            jo.put("attach_id", id);
            jo.put("attach_type", type);
            jo.put("filename", filename);
            jo.put("width", width);
            jo.put("height", height);
        } catch (JSONException e) {
            // 键都不为空, 不会出错
            throw new IllegalStateException(e);
        }
        return jo;
    }

    public String toString() {
        // A null filename prints as an empty string.
        return filename == null ? "" : filename;
    }
}
