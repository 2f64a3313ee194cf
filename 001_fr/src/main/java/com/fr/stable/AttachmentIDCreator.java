package com.fr.stable;

/**
 * 生成附件ID
 */
public interface AttachmentIDCreator {

    /**
     * 新的附件ID
     */
    public String createID();
}
