/*
 * Singleton no-session service for the "cluster_share" op that returns a service name for sharing
 * a report across a cluster. It reads the book path, server name and valid time from the request
 * and validates them. It then strips these and control keys from the execute parameters and asks
 * the cluster share manager's info for that book. The reply is "SN:<name>" on success, or
 * "Error:..." with HTML-escaped request text.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.stable.StringUtils;
import com.fr.web.core.ClusterShareInfo;
import com.fr.web.core.ReportShare4ClusterManager;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClusterShareService extends NoSessionIDService {

    public final static String CLUSTER_SHARE_BOOKPATH = "CS_BOOKPATH";
    public final static String CLUSTER_SHARE_SERVERNAME = "CS_SN";
    public final static String CLUSTER_SHARE_VALID_TIME = "CS_VT";

    public static final String actionOp = "cluster_share";

    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static ClusterShareService SC = new ClusterShareService();

    private ClusterShareService() {
    }

    public static ClusterShareService getInstance() {
        return SC;
    }

    /**
     * 处理请求
     * @param req            请求
     * @param res           响应报文
     * @param op  请求命令.
     * @throws Exception 发生异常则抛出
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        dealWithShare(req, res);
    }

    public String actionOP() {
        return actionOp;
    }

    private void dealWithShare(HttpServletRequest req, HttpServletResponse res) throws IOException {
        String book_path = req.getParameter(CLUSTER_SHARE_BOOKPATH);
        String sn = req.getParameter(CLUSTER_SHARE_SERVERNAME);
        // A missing CS_VT also lands in the catch below, since Long.parseLong(null) throws
        // NumberFormatException.
        long vt = -1L;
        PrintWriter writer = WebUtils.createPrintWriter(res);
        try {
            vt = Long.parseLong(req.getParameter(CLUSTER_SHARE_VALID_TIME));
        } catch (NumberFormatException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            writer.write("Error:" + escapeHtml(e.getMessage()));
            writer.flush();
            return;
        }

        // A blank path or name, or a negative time, is rejected; a time of 0 passes.
        if (StringUtils.isBlank(book_path) || StringUtils.isBlank(sn) || vt < 0) {
            writer.write("Error:Request Info Error. BookPath :" + escapeHtml(book_path) + ", SN :" + escapeHtml(sn) + ", VT :" + vt);
            writer.flush();
            return;
        }

        Map parameterMap = WebUtils.parameters4SessionIDInfor(req);
        parameterMap = WebUtils.dealWithExecuteParamMap(parameterMap);
        // The gzip flag and the three CS_ keys are removed so that they are not handed to
        // getServiceName with the report parameters.
        parameterMap.remove("gzip");
        parameterMap.remove(CLUSTER_SHARE_BOOKPATH);
        parameterMap.remove(CLUSTER_SHARE_SERVERNAME);
        parameterMap.remove(CLUSTER_SHARE_VALID_TIME);

        writer.write("SN:" + getShareServiceName(book_path, sn, parameterMap, vt));//取得共享信息
        writer.flush();
        writer.close();
    }

    /**
     * Replaces the five HTML-special characters, e.g. "<a>" becomes "&lt;a&gt;"; null stays null
     * and prints as "null" when concatenated.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String getShareServiceName(String book_path, String sn, Map parameterMap, long vt) {
        ClusterShareInfo info = ReportShare4ClusterManager.getInstance().getClusterShareInfo(book_path);

        //处理fr_from
        parameterMap.remove("fr_from");
        return info.getServiceName(sn, parameterMap, vt);
    }

}
