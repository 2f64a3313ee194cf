/*
 * Serves the template tree under the reportlets root as JavaScript object-literal text. actionCMD
 * prints what writeReporletsJSON returns. writeReporletsJSON lists one directory through the
 * current environment and calls itself for each subdirectory, so the whole tree is built depth
 * first into one buffer.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.stable.CodeUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 显示可利用的reportlets.
 */
public class GeneralServcerShowAvailableReportletsAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The body is a bare comma-separated list of entries with no enclosing brackets, and an
        // empty or unreadable root gives an empty body.
        writer.print(writeReporletsJSON("reportlets"));
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "utils_reportlets";
    }

    private static StringBuffer writeReporletsJSON(String directory) {
        StringBuffer tot = new StringBuffer();
        FileNode[] fns = null;
        try {
            fns = FRContext.getCurrentEnv().listFile(directory);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        // A listing failure is only logged and ends here, giving an empty result that a parent
        // call places inside items:[] as an empty child list.
        if (fns == null || fns.length == 0) {
            return tot;
        }
        StringBuffer dirBuf = new StringBuffer();
        StringBuffer fileBuf = new StringBuffer();
        for (int i = 0; i < fns.length; i++) {
            FileNode fn = fns[i];
            // Expects each env path to begin with "reportlets" plus one more character, which are
            // cut off, so "reportlets/sub/a.cpt" becomes "sub/a.cpt".
            String reportletPath = fn.getEnvPath().substring("reportlets".length() + 1);
            if (ComparatorUtils.equals(fn.getName(), ".svn")) {
                continue;
            }
            // Directories and files are kept in separate buffers, so every directory comes before
            // any file whatever order the listing returns.
            StringBuffer sb = fn.isDirectory() ? dirBuf : fileBuf;
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append('{');
            sb.append("text:'").append(CodeUtils.javascriptEncode(fn.getName())).append('\'');
            if (!fn.isDirectory()) {// 只要不是文件夹就是文件，不区分cpt
                sb.append(',');
                sb.append("dir:'").append(CodeUtils.cjkEncode(CodeUtils.javascriptEncode(reportletPath))).append('\'');
            } else if (fn.isDirectory()) {
                sb.append(',');
                sb.append("items:").append('[').append(writeReporletsJSON(fn.getEnvPath())).append(']');
            }

            sb.append('}');
        }
        tot.append(dirBuf);
        // The comma between the two groups is added only when both are non-empty.
        if (dirBuf.length() > 0 && fileBuf.length() > 0) {
            tot.append(',');
        }
        tot.append(fileBuf);
        return tot;
    }
}
