/*
 * Accepts files, never directories, whose name ends with one of the given suffixes, ignoring case.
 */
package com.fr.file.filetree;

/**
 * 按后缀过滤文件(不区分大小写), 目录不接受.
 */
public class IOFileNodeFilter implements FileNodeFilter {

    private String[] suffixes;

    /**
     * @param suffixes 接受的后缀, 带点, 如".cpt"
     */
    public IOFileNodeFilter(String[] suffixes) {
        // A null array becomes empty, so the filter then accepts nothing.
        this.suffixes = suffixes == null ? new String[0] : suffixes;
    }

    public boolean accept(FileNode node) {
        if (node == null || node.isDirectory() || node.getName() == null) {
            return false;
        }
        String name = node.getName().toLowerCase();
        for (int i = 0; i < suffixes.length; i++) {
            if (name.endsWith(suffixes[i].toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
