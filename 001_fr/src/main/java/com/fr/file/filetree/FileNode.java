/*
 * Describes one file or directory in the environment by its path and directory flag, plus the user
 * holding a lock, the current user and three permission values. equals uses the path and the
 * directory flag, and hashCode uses the path alone. Only path, directory flag, lock and user go
 * through XML; the permission values do not. getName and isFileType derive the file name and
 * suffix from the path.
 */
package com.fr.file.filetree;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 环境里的一个文件或目录: 相对于环境的路径, 是否目录, 以及远程设计时锁住它的用户.
 */
public class FileNode implements XMLable {

    private String envPath;
    private boolean isDir;
    /**
     * 锁住文件的用户, 没有锁时为null
     */
    private String lock;
    /**
     * 当前用户
     */
    private String userID;
    /**
     * 平台按角色给模板的权限: 查看, 填报, 设计
     */
    private long page;
    private long write;
    private long design;

    public FileNode() {
    }

    public FileNode(String envPath, boolean isDir) {
        this.envPath = envPath;
        this.isDir = isDir;
    }

    /**
     * 相对于环境的路径, 分隔符为/
     *
     * @return 路径
     */
    public String getEnvPath() {
        return envPath;
    }

    public void setEnvPath(String envPath) {
        this.envPath = envPath;
    }

    /**
     * 文件名(路径的最后一段)
     *
     * @return 文件名
     */
    public String getName() {
        if (envPath == null) {
            return null;
        }
        // Backslashes count as separators and trailing slashes are dropped, so "reportlets\\sub\\"
        // and "reportlets/sub/" both give "sub", and "reportlets/a.cpt" gives "a.cpt".
        String path = envPath.replace('\\', '/');
        // The length check keeps a lone "/" intact, which then yields the empty name.
        while (path.endsWith("/") && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public boolean isDirectory() {
        return isDir;
    }

    /**
     * 是否某种后缀(不区分大小写)的文件
     *
     * @param type 后缀, 不带点
     * @return 是否
     */
    public boolean isFileType(String type) {
        String name = getName();
        // The dot is added here, so type is given without it: "CPT" matches "a.cpt", and
        // directories never match.
        return !isDir && name != null && name.toLowerCase().endsWith("." + type.toLowerCase());
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public long getPage() {
        return page;
    }

    public void setPage(long page) {
        this.page = page;
    }

    public long getWrite() {
        return write;
    }

    public void setWrite(long write) {
        this.write = write;
    }

    public long getDesign() {
        return design;
    }

    public void setDesign(long design) {
        this.design = design;
    }

    public void readXML(XMLableReader reader) {
        // Only the attribute pass sets fields; an absent attribute resets its field to null or
        // false.
        if (reader.isAttr()) {
            this.envPath = reader.getAttrAsString("envPath", null);
            this.isDir = reader.getAttrAsBoolean("isDir", false);
            this.lock = reader.getAttrAsString("lock", null);
            this.userID = reader.getAttrAsString("userID", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // lock and userID are written only when set, which matches the null defaults readXML uses
        // for missing attributes.
        writer.attr("envPath", envPath).attr("isDir", isDir);
        if (lock != null) {
            writer.attr("lock", lock);
        }
        if (userID != null) {
            writer.attr("userID", userID);
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof FileNode && ComparatorUtils.equals(envPath, ((FileNode) obj).envPath)
                && isDir == ((FileNode) obj).isDir;
    }

    /**
     * Uses only the path; nodes that are equal have equal paths, so the hash stays consistent with
     * equals.
     */
    public int hashCode() {
        return envPath == null ? 0 : envPath.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return envPath;
    }
}
