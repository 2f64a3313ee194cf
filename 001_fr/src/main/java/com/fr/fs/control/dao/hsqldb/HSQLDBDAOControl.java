/*
 * Serves as the HSQL control. It hands out the DAO singleton for each entity type and holds the
 * password validator that decides how passwords are checked. The validator is chosen from a JSON
 * settings object. readXML takes that JSON from the hsqlSetting attribute, and writeXML writes it
 * back there through createJSON. If no validator has been set, getPv falls back to the empty
 * validator, so createJSON then serializes that fallback.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.base.FRContext;
import com.fr.bi.fs.control.dao.BIReportDAO;
import com.fr.bi.fs.control.dao.BISharedReportDAO;
import com.fr.bi.fs.control.dao.hsqldb.HSQLBIReportDAO;
import com.fr.bi.fs.control.dao.hsqldb.HSQLBISharedReportDAO;
import com.fr.fs.FSConfig;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.Control;
import com.fr.fs.control.dao.ADHOCReportDAO;
import com.fr.fs.control.dao.CompanyRoleDAO;
import com.fr.fs.control.dao.CustomRoleDAO;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.fs.control.dao.FavoriteNodeDAO;
import com.fr.fs.control.dao.PostDAO;
import com.fr.fs.control.dao.TaskInfoUserDAO;
import com.fr.fs.control.dao.UserDAO;
import com.fr.fs.web.FSConstants;
import com.fr.json.JSONObject;
import com.fr.privilege.providers.dao.ClassPasswordValidator;
import com.fr.privilege.providers.dao.MessageDigestPasswordValidator;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class HSQLDBDAOControl implements Control{
    private static final long serialVersionUID = 3789717489139819038L;
    private static HSQLDBDAOControl hc; 
    
    private PasswordValidator pv;
    
    /**
     * Builds the shared control lazily on the first call and returns that same object on every
     * later call.
     */
    public static HSQLDBDAOControl getInstance() {
        if(hc == null) {
            hc = new HSQLDBDAOControl();
        }
        return hc;
    }
    public PasswordValidator getPv() {
        // A null validator, including one cleared through setPv(null), is lazily replaced with the
        // empty validator.
        if(pv == null) {
            pv = PasswordValidator.EMPTY_PASSWORD_VALIDATOR;
        }
        return pv;
    }
    /**
     * 设置passwordValidator
     * @param pv passwordValidator
     * */
    public void setPv(PasswordValidator pv) {
        this.pv = pv;
    }
    
    /**
     * 控制器的类型
     * @return 0--hsqldb
     * */
    public int getControlType() {
        return FSConstants.CONTROL.HSQLDAO;
    }
    
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    /**
     * The encrypt value selects the validator. 0 selects the empty validator. 1 builds a
     * ClassPasswordValidator named by the myencrypt key. Any other value, for example 2, selects
     * the MD5 validator. A missing encrypt key also falls back to the empty validator.
     */
    public void parseJSON(JSONObject jo) throws Exception {
        if(jo.has("encrypt")) {
            int encrypt = jo.getInt("encrypt");
           
            if(encrypt == 0) {  //不需要加密
                this.setPv(PasswordValidator.EMPTY_PASSWORD_VALIDATOR);
                
            }else if(encrypt == 1) { //使用自定义加密方式
                ClassPasswordValidator cpv = new ClassPasswordValidator();
                cpv.setClassName(jo.getString("myencrypt"));
                this.setPv(cpv);
                
                
            }else{  //使用MD5加密
                this.setPv(MessageDigestPasswordValidator.MD5_PASSWORD_VALIDATOR);
            }
            
        }else{
            this.setPv(PasswordValidator.EMPTY_PASSWORD_VALIDATOR);
        }
    }
    
    /**
     * 生成JSON
     * @return 生成的JSON
     */
    public JSONObject createJSON() throws Exception {
        // Only the validator's own JSON is returned; no other setting of this control is
        // serialized.
        PasswordValidator pv = getPv();
        
        return pv.toJSONObject();
    }

    
    
    public void readXML(XMLableReader reader) {
        // Only attribute reads are handled. A missing hsqlSetting attribute leaves the current
        // validator untouched, and any parse failure is logged rather than thrown.
        if (reader.isAttr()) {
            //解析数据源配置
            String dsSetting = reader.getAttrAsString("hsqlSetting", null);
            if (dsSetting != null) {
                try {
                    parseJSON(new JSONObject(dsSetting));    //解析数据设置
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    
    public void writeXML(XMLPrintWriter writer) {
        // If createJSON fails, the error is logged and no hsqlSetting attribute is written.
        try {
            writer.attr("hsqlSetting", createJSON().toString());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
    
    
    /**
     * Each DAO getter returns that DAO's own singleton, so repeated calls share one instance per
     * type.
     */
    public CompanyRoleDAO getCompanyRoleDAO() {
        return HSQLCompanyRoleDAO.getInstance();
    }

    public CustomRoleDAO getCustomRoleDAO() {
        return HSQLCustomRoleDAO.getInstance();
    }

    public UserDAO getUserDAO() {
        return HSQLUserDAO.getInstance();
    }
    
    
    /**
     * Releases TableDataSyncDB and clears the FSConfig cache, then reports success without
     * checking either step.
     */
    public boolean init() {
        TableDataSyncDB.release();
        FSConfig.getInstance().clearCache();
        return true;
    }
    
    public FavoriteNodeDAO getFavoriteNodeDAO() {
        return HSQLFavoriteNodeDAO.getInstance();
    }
    
    public ADHOCReportDAO getADHOCReportDAO() {
        return HSQLADHOCReportDAO.getInstance();
    }
    //部门和岗位
   
    public DepartmentDAO getDepartmentDAO(){
        return HSQLDepartmentDAO.getInstance();
    }   

    public PostDAO getPostDAO(){
        return HSQLPostDAO.getInstance();
    }
    
    public TaskInfoUserDAO getTaskInfoUserDAO() {
        return HSQLTaskUserInfoDAO.getInstance();
    }

    
    public BIReportDAO getBIReportDAO(){
        return HSQLBIReportDAO.getInstance();
    }
    
    public BISharedReportDAO getBISharedReportDAO(){
    	return HSQLBISharedReportDAO.getInstance();
    }

}
