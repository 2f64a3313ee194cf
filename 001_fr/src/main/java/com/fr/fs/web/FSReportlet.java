/*
 * Opens a template held in the report cache under bookPath for web viewing, with a fixed parameter
 * map and a role check. createSessionIDInfor merges the stored parameters into the execution map
 * and copies them onto the request as attributes. It then builds the workbook through createReport
 * and attaches an FSRoleAuthentication made from the role string that getUserRoleString assembles
 * from the HTTP session.
 */
package com.fr.fs.web;

import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.privilege.PrivilegeConstants;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBookTemplateDelegate;
import com.fr.privilege.authentication.FSRoleAuthentication;
import com.fr.stable.Actor;
import com.fr.stable.web.SessionProvider;
import com.fr.web.WebletException;
import com.fr.web.cache.ReportCacheManager;
import com.fr.web.cache.ReportEntry;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.reportlet.FixedPolicyReportlet;
import com.fr.web.request.AbstractReportletRequest;
import com.fr.web.request.ReportletRequest;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 获得fs保存的表
 */

public class FSReportlet extends FixedPolicyReportlet {
    private String bookPath;
    private String name;
    /**
     * Must be non-null when a session is created, since its entries are merged and iterated there.
     */
    private Map parameterMap;

    public FSReportlet(String bookPath, String name, Map parameterMap, Actor policy) {
        super(policy);
        this.name = name;
        this.bookPath = bookPath;
        this.parameterMap = parameterMap;
    }

    /**
     *
     * @param tplPath 模板路径
     */
    public void setTplPath(String tplPath) {
        this.bookPath = tplPath;

    }

    /**
     *
     * @param map 参数map
     */
    public void setParameterMap(Map map) {
        this.parameterMap = map;
    }

    public SessionProvider createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap4Execute) throws WebletException {
        // putAll lets stored values replace request values that have the same key.
        parameterMap4Execute.putAll(parameterMap);
        Iterator keySetIterator = parameterMap.keySet().iterator();
        while(keySetIterator.hasNext()){
            Object key = keySetIterator.next();
            // Null keys are skipped because the attribute name comes from key.toString().
            if(key != null){
                req.setAttribute(key.toString(), parameterMap.get(key));
            }
        }
        return new ReportSessionIDInfor(remoteAddress, parameterMap4Execute,
                createReport(AbstractReportletRequest.getInstance(req)), name, bookPath, getActor(), new FSRoleAuthentication(getUserRoleString(req)));
    }

    /**
     * 获取用户角色
     * @param req 请求
     * @return 用户角色
     *
     */
    private String getUserRoleString(HttpServletRequest req) {
        // Passing false means no session is created here; without one the user gets the undefined
        // role.
        HttpSession session = req.getSession(false);
        if (session != null) {
            // 合并权限组信息和部门职位信息，
            // 两者都为空则返回未定义
            Object authority = session.getAttribute("fr_authority");    // 权限组信息
            Object departmentAndPost = session.getAttribute("fr_userposition"); // 部门职位信息
            if (authority == null && departmentAndPost == null) {
                return PrivilegeConstants.ROLE_UNDEFINED;
            }
            // Role pieces are gathered in order: authority first, then each department and post
            // entry.
            FArray result = new FArray();
            if (authority instanceof FArray) {
                FArray fa = (FArray) authority;
                result.add(fa);
            } else if (authority != null) {
                result.add((String)authority);
            }
            if (departmentAndPost instanceof FArray) {
                FArray up = (FArray) departmentAndPost;
                for (int i = 0; i < up.length(); i++) {
                    JSONObject jo = (JSONObject)up.elementAt(i);
                    try {
                        // Each entry contributes its department followed directly by its job
                        // title; an entry missing either key is logged and skipped.
                        result.add(jo.getString("departments") + jo.getString("jobTitle"));
                    } catch (JSONException e) {
                        FRLogger.getLogger().info(e.getMessage());
                    }
                }
            } else if (departmentAndPost != null) {
                result.add((String)departmentAndPost);
            }

            int len = result.length();
            // Every piece is followed by "&", so authority "admin" plus one entry with departments
            // "Sales" and jobTitle "Manager" gives "admin&SalesManager&". If nothing was gathered,
            // for example because every entry failed, the undefined role is returned.
            if (len > 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < len; i++) {
                    sb.append(result.elementAt(i).toString()).append("&");
                }
                return sb.toString();
            }
        }
        return PrivilegeConstants.ROLE_UNDEFINED;
    }

    /**
     * 创建报表
     * @param req 请求
     * @return 报表
     * @throws WebletException Weblet异常
     */
    public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
        // The workbook comes from the shared cache entry for bookPath rather than from reading the
        // file here.
        ReportEntry reportEntry = ReportCacheManager.getInstance().getReportEntry(
                bookPath
        );
        return new WorkBookTemplateDelegate(reportEntry,false);
    }
}
