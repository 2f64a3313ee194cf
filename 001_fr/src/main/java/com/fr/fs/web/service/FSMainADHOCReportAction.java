/*
 * Opens an ad hoc report by ID for the adhoc_report command. The node is looked up in the system
 * manager's store when the caller is the super manager, and in the ADHOC report DAO otherwise. It
 * is then handled by path suffix: a .cpr report is rendered as a reportlet from the user's ad hoc
 * directory, and a .ads design file is read as an ADHOCDesignSetting whose report setting opens
 * the analysis panel. Any other suffix produces no output.
 */
package com.fr.fs.web.service;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.fs.FSConfig;
import com.fr.fs.adhoc.ADHOCDesignSetting;
import com.fr.fs.adhoc.ADHOCReportNode;
import com.fr.fs.adhoc.output.ADHOCFileRepository;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.fs.web.FSOutputReportlet;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.Reportlet;
import com.fr.web.core.service.WebletDealWith;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取即席报表请求
 */
public class FSMainADHOCReportAction extends ActionNoSessionCMD {

    /**
     * 获取即席报表请求
     * @param req HttpServletRequest请求
     * @param res HttpServletResponse相应
     * @throws Exception IO异常
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        String id = WebUtils.getHTTPRequestParameter(req,"id");
        long userId = ServiceUtils.getCurrentUserID(req);
        ADHOCReportNode node = null;
        if (userId == UserControl.getInstance().getSuperManagerID()) {
            // Long.parseLong throws NumberFormatException when id is missing or not a number,
            // before any lookup is made.
            node = SystemManagerFavoriteAndADHOC.getInstance().findSysADHOCReportNodeById(Long.parseLong(id));
        } else {
            node = FSConfig.getInstance().getControl().getADHOCReportDAO().findByID(Long.parseLong(id));
        }
        dealWithEntryResourceRequest(req, res, userId, node);
    }
    private void dealWithEntryResourceRequest(HttpServletRequest req,HttpServletResponse res,long userid,ADHOCReportNode node)throws Exception{
        // A negative user ID other than the super manager's returns without writing anything.
        if(userid < 0 && userid != UserControl.getInstance().getSuperManagerID()) {
            return;
        }

        if (node == null){
            throw  new Exception("can't find the report! might be delete or move!");
        }

        if (node.getPath().endsWith(".cpr")){
            // The node path is appended to the absolute path of the user's ad hoc directory as
            // plain text; for example, directory /x/5 with path /a.cpr gives /x/5/a.cpr.
            File parentFile = ADHOCFileRepository.getInstance().getADHOCDirFile(userid + "");
            String path = parentFile.getAbsolutePath() + node.getPath();
            Reportlet adhocReportLet = new FSOutputReportlet(path ,node.getReportName());
            WebletDealWith.dealWithWeblet(req,res, adhocReportLet, false);
        }else if (node.getPath().endsWith(".ads")) {
            File file = new File(CodeUtils.decodeText(node.getPath()));

            // When the decoded path does not exist, or lies outside this user's ad hoc directory,
            // only the bare file name is kept and looked up in that directory instead. For
            // example, a node path ending in report.ads resolves to report.ads inside the user's
            // directory.
            if (!file.exists() || !isInADHOCDir(file, userid)){
                String fileName = file.getName().substring(0, file.getName().lastIndexOf("."));
                file = getFileWithRelativePath(String.valueOf(userid), ".ads", fileName);

                if (!file.exists()){
                    throw new Exception("can't find file:" + node.getPath() + "! might be delete or move!");
                }
            }

            ADHOCDesignSetting ads = (ADHOCDesignSetting)BaseXMLUtils.readXMLFile(BaseUtils.readResource(file.getAbsolutePath()), new ADHOCDesignSetting());
            Map parameterMap = new HashMap();
            JSONObject reportSetting = ads.getReportSetting();
            parameterMap.put("popConfig", reportSetting);
            String viewname = reportSetting.getString("viewname");
            ADHOCInitAnalysisPanelAction.initAnalysisPanel(viewname, "", false, parameterMap, res);
        }
    }

    /**
     * Creates the user's ad hoc directory if it is absent, then names the file inside it; the file
     * itself is not created here.
     */
    private static File getFileWithRelativePath(String parentDir, String suffix, String fileShowName) {
        File parent = ADHOCFileRepository.getInstance().getADHOCDirFile(parentDir);
        if (!parent.exists()){
            StableUtils.mkdirs(parent);
        }

        return new File(parent, fileShowName + suffix);
    }

    /**
     * Canonical paths resolve .. segments and links before the comparison. The trailing separator
     * stops a sibling such as /x/50 from matching the directory /x/5.
     */
    private static boolean isInADHOCDir(File file, long userid) throws IOException {
        File parent = ADHOCFileRepository.getInstance().getADHOCDirFile(String.valueOf(userid));
        String dir = parent.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dir);
    }
    
    /**
     * 命令
     */
    public String getCMD() {
        return "adhoc_report";
    }

}
