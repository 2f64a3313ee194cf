package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 附件的下载方式, 可以在扩展类中替换
 */
public interface AttachmentDownloader {

    /**
     * 网页上下载附件的js
     *
     * @param downloadURL 下载地址
     */
    public String createDownloadScript(String downloadURL);

    /**
     * 把附件写到响应中
     *
     * @param id    附件ID
     * @param idArr 一次下载的多个附件的ID
     */
    public void download(HttpServletRequest req, HttpServletResponse res, String id, String[] idArr) throws Exception;
}
