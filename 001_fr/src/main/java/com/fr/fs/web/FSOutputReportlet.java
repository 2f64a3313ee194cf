/*
 * Serves a template file saved by the platform for browsing. createReport opens the file at path
 * either as a paged FSOutputWorkBook or as an FSAnalyWorkBook, and getActor picks the actor that
 * matches. The choice depends on isPage, which callers set through setPage or which
 * generatorParameters4CRPFile derives from the showtype parameter in an info.xml file stored
 * beside the template. That method must therefore run before createSessionIDInfor for the stored
 * mode to take effect; otherwise isPage keeps its default of false.
 */
package com.fr.fs.web;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.fs.schedule.ViewScheduleSavedInfo;
import com.fr.main.TemplateWorkBook;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.web.SessionProvider;
import com.fr.web.WebletException;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.Reportlet;
import com.fr.web.request.AbstractReportletRequest;
import com.fr.web.request.ReportletRequest;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 浏览fs保存的报表
 */

public class FSOutputReportlet extends Reportlet {
    /**
     * Path to the saved template file; its parent directory is where info.xml is looked up.
     */
    private String path;
    private String name;
    /**
     * Last showtype value read from info.xml, where 1 means paged and 2 means non-paged; it stays
     * 0 until generatorParameters4CRPFile reads a file.
     */
    private int type;
    private boolean isPage;

    public boolean isPage() {
        return isPage;
    }

    public void setPage(boolean isPage) {
        this.isPage = isPage;
    }


    public FSOutputReportlet(String path, String name) {
        this.path = path;
        this.name = name;
    }

    /**
     *
     * @param tplPath 模板路径
     */
    public void setTplPath(String tplPath) {
        this.path = tplPath;

    }

    /**
     *
     * @param map 参数map
     */
    public void setParameterMap(Map map) {
    }

    public SessionProvider createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap4Execute) throws WebletException {
        return new ReportSessionIDInfor(remoteAddress, parameterMap4Execute,
                createReport(AbstractReportletRequest.getInstance(req)), name, getActor(req));
    }

    /**
     * 创建报表
     * @param req 请求
     * @return 报表
     * @throws WebletException Weblet异常
     */
    public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
        // Paged mode reads the saved file as a page workbook; otherwise the analysis workbook is
        // used.
        if(isPage){
            return new FSOutputWorkBook(path);
        }
        return new FSAnalyWorkBook(path);
    }

    /**
     * 根据cpr文件创建报表调度的info信息
     * @return 页面展现所用到的调度信息
     */
    public List generatorViewScheduleSavedInfoFromCPRFile() {
        //传进来的文件路径
        File taskFile = new File(this.path);
        //需要返回的info集合
        List infoList = new ArrayList();
        //获取info文件路径
        File infoFile = new File(taskFile.getParentFile(), "info.xml");
        // With no info.xml beside the template the list is empty, so the caller gets no parameters
        // and the current mode is kept.
        if (!infoFile.exists()) {
            return infoList;
        }
        FileInputStream in = null;
        try {
            //读取用于页面展现所用到的调度报表详细信息
            in = new FileInputStream(infoFile);
            infoList.add(BaseXMLUtils.readXMLFile(in, new ViewScheduleSavedInfo()));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }

        return infoList;
    }

    /**
     * 根据cpr文件获取所需的参数
     * @return 参数们
     */
    public Map generatorParameters4CRPFile() {
        List viewInfos = generatorViewScheduleSavedInfoFromCPRFile();
        Map paraMap = new HashMap();
        for (int i = 0, len = viewInfos.size(); i < len; i++) {
            ViewScheduleSavedInfo viewScheduleSavedInfo = (ViewScheduleSavedInfo) viewInfos.get(i);
            String[] paraNames = viewScheduleSavedInfo.getParameterNames();
            for (int j = 0; j < paraNames.length; j++) {
                // Only the first value of each parameter is kept.
                paraMap.put(paraNames[j], viewScheduleSavedInfo.getParameterValues(paraNames[j])[0]);
            }

            try{
                // A missing showtype makes get return null and toString throw, as does a
                // non-numeric value; both fall back to 1, which is paged.
                type = Integer.parseInt(paraMap.get("showtype").toString());
            }catch (Exception e){
                type = 1;
            }
        }
        // 1为分页浏览，2为不分页浏览
        if(type == 1){
            isPage = true;
        } else if(type == 2){
            isPage = false;
        }
        // Any type other than 1 or 2 leaves isPage unchanged, as does an empty info list, since
        // the loop never runs and type keeps its earlier value.
        return paraMap;
    }

    private Actor getActor(HttpServletRequest req) {
        if(!isPage){
            return ActorFactory.getActor("view");
        }
        // In paged mode a request parameter __bypagesize__ equal to "false", in any letter case,
        // selects the nopage actor; non-paged mode always uses view.
        if ("false".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req,
                "__bypagesize__"))) {
            return ActorFactory.getActor("nopage");
        }
        return ActorFactory.getActor("page");
    }

}
