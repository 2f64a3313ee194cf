package com.fr.file.filetree;

/**
 * 文件过滤器.
 */
public interface FileNodeFilter {

    /**
     * 是否接受这个文件
     *
     * @param node 文件
     * @return 是否接受
     */
    boolean accept(FileNode node);
}
