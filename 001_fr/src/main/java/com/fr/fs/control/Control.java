/*
 * Declares a pluggable storage backend for platform users, roles, departments, posts, favorites,
 * tasks and report nodes. A caller picks one implementation, calls init after switching to it, and
 * then reaches each entity kind through its own DAO getter. The backend keeps its own settings
 * both as XML, through XMLable, and as JSON, through parseJSON and createJSON. It also carries a
 * PasswordValidator that callers can replace.
 */
package com.fr.fs.control;

import com.fr.bi.fs.control.dao.BIReportDAO;
import com.fr.bi.fs.control.dao.BISharedReportDAO;
import com.fr.fs.control.dao.ADHOCReportDAO;
import com.fr.fs.control.dao.CompanyRoleDAO;
import com.fr.fs.control.dao.CustomRoleDAO;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.fs.control.dao.FavoriteNodeDAO;
import com.fr.fs.control.dao.PostDAO;
import com.fr.fs.control.dao.TaskInfoUserDAO;
import com.fr.fs.control.dao.UserDAO;
import com.fr.json.JSONObject;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.xml.XMLable;

/**
 * 用户、角色等数据的存取控制器: 0为平台自带数据库(HSQLDB), 1为同步数据集.
 */
public interface Control extends XMLable {

    /**
     * 控制器的类型
     * @return 0--hsqldb, 1--tabledata
     */
    public int getControlType();

    /**
     * 初始化, 切换控制器之后调用
     * @return 是否成功
     */
    public boolean init();

    public void parseJSON(JSONObject jo) throws Exception;

    public JSONObject createJSON() throws Exception;

    public PasswordValidator getPv();

    public void setPv(PasswordValidator pv);

    public CompanyRoleDAO getCompanyRoleDAO();

    public CustomRoleDAO getCustomRoleDAO();

    public UserDAO getUserDAO();

    public FavoriteNodeDAO getFavoriteNodeDAO();

    public ADHOCReportDAO getADHOCReportDAO();

    public DepartmentDAO getDepartmentDAO();

    public PostDAO getPostDAO();

    public TaskInfoUserDAO getTaskInfoUserDAO();

    public BIReportDAO getBIReportDAO();

    public BISharedReportDAO getBISharedReportDAO();

    /**
     * Redeclared as public so a configured backend can be copied through the interface type.
     */
    public Object clone() throws CloneNotSupportedException;
}
