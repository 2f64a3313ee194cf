/*
 * Groups the server utility commands under the op fr_utils. process admits only requests that
 * PrivilegeManager.checkIsRoot accepts, then hands the request and the fixed action list to
 * WebActionsDispatcher. getReportletsOfCurrentEnv is a separate static helper that builds a tree
 * of template nodes for the current environment by calling itself on each subdirectory.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务器端基本任务。
 */
public class GeneralService extends NoSessionIDService {
    //报表端请求服务器 代号
    public String actionOP() {
        return "fr_utils";
    }

    //注意这里面的顺序 跟op无关
    private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
          
            new GeneralServerTableDataNameAction(),//获取数据集名称
            new GeneralServerTableDataColumnAction(),
            new GeneralServerShowAvailableFontsAction(),//獲取當前系統可獲得字體
            new GeneralServcerShowAvailableReportletsAction(),
            new GeneralServerGCAction(), //GC按钮功能
            new GeneralServerGetPaperSizeByNameAction(),//页面设置界面
            new GeneralServerCreateSLAction()//激活时用
    };

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception{
        // When the check fails, the method returns without dispatching any action.
        if (!PrivilegeManager.checkIsRoot(req, res)) {
            return ;
        }
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }

    /**
     * 获取当前环境下有效的报表模板列表
     * @param directory 要列出的目录
     * @param idGenerator 节点id生成器
     * @return 模板树节点
     */
    public static JSONArray getReportletsOfCurrentEnv(String directory, IdGenerator idGenerator) {
        JSONArray reportletsJSONA = new JSONArray();
        FileNode[] fns = null;
        try {
            fns = FRContext.getCurrentEnv().listFile(directory);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        // A listing error is only logged, so it also ends here and gives an empty array.
        if (fns == null || fns.length == 0) {
            return reportletsJSONA;
        }

        for (int i = 0; i < fns.length; i++) {
            FileNode fn = fns[i];
            if (ComparatorUtils.equals(fn.getName(), ".svn")) {
                continue;
            }
            if (!fn.isDirectory()){
                int idx = fn.getName().lastIndexOf(".");
                // Only files are tested here, and a file is kept when it has no dot or ends in
                // .cpt. For example, "a.cpt" gives idx 1 and suffix ".cpt" and is kept, "b.xls" is
                // skipped, and "README" gives idx -1 and is kept.
                if(idx >= 0 && ComparatorUtils.equals(fn.getName().substring(idx), ".cpt") == false){
                    //有后缀但不是cpt的跳过
                    continue;
                }
            }

            String reportletPath = fn.getEnvPath().substring("reportlets".length() + 1);
            JSONObject reportletsJSON = new JSONObject();
            // The node is added before its fields are set, so a JSONException part way through
            // leaves a partly filled node in the array.
            reportletsJSONA.put(reportletsJSON);
            try {
                // Ids come from the one shared generator in depth-first order, so a directory
                // takes its id before any of its children do.
                reportletsJSON.put("id", idGenerator.generateId());
                reportletsJSON.put("text", fn.getName());
                reportletsJSON.put("reportletPath", reportletPath);
                reportletsJSON.put("complete", true);
                reportletsJSON.put("showcheck", true);
                reportletsJSON.put("isexpand", false);
                if (fn.isDirectory()) {
                    reportletsJSON.put("hasChildren", true);
                    reportletsJSON.put("ChildNodes", getReportletsOfCurrentEnv(fn.getEnvPath(), idGenerator));
                }
            } catch (JSONException jsone) {
                FRContext.getLogger().error(jsone.getMessage(), jsone);
            }
        }
        return reportletsJSONA;
    }

}
