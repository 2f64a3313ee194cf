/*
 * Holds one template or folder path with a folder flag. contains decides whether a rule on this
 * path covers another path, and equality and hashing use the path alone, ignoring the flag.
 */
package com.fr.privilege.allocation;

import com.fr.general.ComparatorUtils;

import java.io.Serializable;

/**
 * 权限分配里的一个模板或文件夹, 路径以"/"开头, 文件夹以"/"结尾, 如"/a/b.cpt", "/a/".
 */
public class FileFrag implements Serializable, Cloneable {

    private String path;
    private boolean folder;

    public FileFrag(String path, boolean folder) {
        this.path = path;
        this.folder = folder;
    }

    public String getPath() {
        return path;
    }

    public boolean isFolder() {
        return folder;
    }

    /**
     * 本身是这个路径, 或者是以"/"结尾的路径所在的文件夹
     */
    public boolean contains(String otherPath) {
        if (path == null || otherPath == null) {
            return false;
        }
        // Only a path ending in "/" matches by prefix: "/a/" covers "/a/" and "/a/b.cpt" but not
        // "/ab/c.cpt", while "/a/b.cpt" covers only itself; the folder flag plays no part.
        return ComparatorUtils.equals(path, otherPath) || (path.endsWith("/") && otherPath.startsWith(path));
    }

    public boolean equals(Object obj) {
        return obj instanceof FileFrag && ComparatorUtils.equals(((FileFrag) obj).path, path);
    }

    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
