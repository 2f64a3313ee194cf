/*
 * Imports users from a table data into the platform's user store, with departments, posts, company
 * roles and custom roles. It needs the custom-module privilege. The first request carries the
 * import settings as JSON in "res". needQuery may stop the import and return a "query" message,
 * unless clearall is true, in which case the existing users, departments, posts and custom roles
 * are wiped first. getImportUsers then reads each row and writes it through importUser2HSQL. Any
 * users it sets aside are cached in UserCache, and a request with "override" re-imports them after
 * deleting them. For a tree-shaped (recursion) table data, department ids come from
 * genIdFromString, which keeps its mapping in deparIdMap.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.impl.RecursionDataModel;
import com.fr.data.impl.RecursionTableData;
import com.fr.file.DatasourceManager;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.DepartmentCache;
import com.fr.fs.cache.UserCache;
import com.fr.fs.cache.tabledata.TableDataUser;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerModuleImportUserAction extends ActionNoSessionCMD {
    /**
     * The first number genIdFromString hands out when the map is empty.
     */
    private long IdFix = 10;//id起步值
    /**
     * The parent mark meaning "no parent". genIdFromString maps it straight to -1, the top level.
     */
    private String ROOT = "-1";//根节点标记
    /**
     * Maps a department mark from the table data to the numeric id given to it. Repeated marks get
     * the same id, so children link to their parent.
     */
    private Map deparIdMap = new HashMap();//根据父节点及当前节点值获取id 当前值为key id为value部门里面的id信息
    
    public String getCMD(){
    	return "importUser";
    }
    
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userid = ServiceUtils.getCurrentUserID(req);
    	if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
    	    throw new NoPrivilegeException();
    	}
		String setting = WebUtils.getHTTPRequestParameter(req, "res"); //从数据集的导入设置中 部分设置最终是需要入库的
		String override = WebUtils.getHTTPRequestParameter(req, "override");
		PrintWriter writer = WebUtils.createPrintWriter(res);
        JSONObject jo = new JSONObject();
		// If "override" is present, whatever its value, the duplicate list cached by an earlier
		// request is re-imported, and the "res" settings are ignored.
		if (override != null) { //answer yes
			List<TableDataUser> users = UserCache.getDuplicatedUsers();
			boolean isSuccess = updateHSQLUsers(users);
			jo.put("success", isSuccess);
		} else { //answer no , or no duplicated users
			// Needs "res" to be valid JSON, because the JSONObject constructor parses it here.
			JSONObject setjo = new JSONObject(setting);
			String warnings = null;
			boolean isDuplicated = false;
	        //从数据集中得到用户信息　与 yes no 获取的某些数据库内的无用信息
			String tablename = setjo.optString("dsName", "");
			TableData td = DatasourceManager.getInstance().getTableData(tablename);
			if(td != null){
	            // When needQuery returns true, jo already holds the confirmation text and nothing
	            // is imported on this request.
	            if (!needQuery(req, td, setjo, jo)) {
	            	List<TableDataUser> duplicatedUsers = getImportUsers(setjo, td);
	            	// Reinitialised after the rows have been added, so the department cache
	            	// reflects the departments just written.
	            	DepartmentCache.reInit();
	            	if (!duplicatedUsers.isEmpty()) { //重复用户 写入缓存  记录弹出的提示信息 
	            		isDuplicated = true;
	                    UserCache.setDuplicatedUsers(duplicatedUsers);   
	                    warnings = getDuplicatedInfo(duplicatedUsers);
	                }
	                jo.put("hasDuplicated", isDuplicated).put("warnings", warnings);
	            }
			} else{
				jo.put("error", Inter.getLocText("Can_not_find_Data_Connection", req.getLocale()));
			}
		}
    	writer.write(jo.toString());
    	writer.flush();
    	writer.close();
    }

    /**
     * Asks for confirmation when the encryption settings change or the source is a recursion table
     * data. Both cases remove the existing users. With clearall=true the tables are cleared
     * instead and the import goes on. A new encryption setting is also applied and written to the
     * FS config. Any other source imports directly and returns false.
     */
    private boolean needQuery(HttpServletRequest req, TableData td, JSONObject setjo, JSONObject jo) throws Exception {
		String clearall = WebUtils.getHTTPRequestParameter(req, "clearall");
		boolean clear = false;
		if (clearall != null) {
			// Boolean.valueOf is true only for "true", ignoring case, so any other value keeps
			// clear false.
			clear = Boolean.valueOf(clearall);
		}
		if (isEncryptChanged(setjo)) {
		    if (clear) {
		        clearTables();
		        HSQLDBDAOControl.getInstance().parseJSON(setjo);
		        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		        return false;
		    } else {
                jo.put("query", Inter.getLocText("ModifySecretWillRemoveUser", req.getLocale()));
		        return true;
		    }
		} else if (td instanceof RecursionTableData) {
		    if (clear) {
		        clearTables();
		        return false;
		    } else {
        		jo.put("query", Inter.getLocText("UseTreeWillRemoveUser", req.getLocale()));
        		return true;
		    }
		} else {
		    return false;
		}
	}

    /**
     * Compares the requested encrypt mode and custom setting with the stored ones. A missing
     * "encrypt" reads as -1, which differs from any stored mode that is not -1, and so counts as a
     * change.
     */
    private boolean isEncryptChanged(JSONObject setjo) throws Exception {
        int encrypt = setjo.optInt("encrypt", -1);
        String myencrypt = setjo.optString("myencrypt", "");
        JSONObject curset = HSQLDBDAOControl.getInstance().getPv().toJSONObject();
        if (encrypt == curset.getInt("encrypt")) {
            // 1: custom encryption, compare the custom setting as well
            if (encrypt == 1) {
                return !ComparatorUtils.equals(myencrypt, curset.getString("myencrypt"));
            }
            return false;
        }
        return true;
    }

	/**
	 * The settings hold column indexes, and -1 marks a field that is not mapped. A row with an
	 * empty username is skipped. Department and post are set only when both columns are mapped and
	 * both values are non-empty. A role is attached only when its value is non-empty. Users for
	 * which importUser2HSQL returns false are collected and returned.
	 */
	private List getImportUsers(JSONObject settting, TableData td) throws Exception {
		List duplicatedUsers = new ArrayList();
		if(!settting.has("dsName")){
			return duplicatedUsers;
		}
		DataModel dm = td.createDataModel(Calculator.createCalculator());
		int unIndex = settting.optInt("userName",-1);
		int passIndex = settting.optInt("password",-1);
		int realnameIndex = settting.optInt("name", -1);
		int emailIndex = settting.optInt("email", -1);
		int mobileIndex = settting.optInt("mobile", -1);
		int dpIndex = settting.optInt("department", -1);
		int postIndex = settting.optInt("post", -1);
		int roleIndex = settting.optInt("role", -1);
		int len = dm.getRowCount();	
		for(int i = 0; i < len; i++){
			TableDataUser user = initUserFormDS(dm, i, unIndex, passIndex, realnameIndex, emailIndex, mobileIndex);
			if(user != null){
				Department department = null;
				Post post = null;
        		if(dpIndex > -1 && postIndex > -1){ //部门和职务 
        			Object dpo = dm.getValueAt(i, dpIndex);
        			Object posto = dm.getValueAt(i, postIndex);
        			String dpname = dpo != null ? dpo.toString() : "";
        			String postname = posto != null ? posto.toString() : "";
            		if(StringUtils.isNotEmpty(dpname) && StringUtils.isNotEmpty(postname)){
            			// The id passed here is -1. For a recursion source,
            			// generateRecursionDepartment replaces the id and the parent id before the
            			// department is added.
            			department = new Department(dpname, "", -1); 
            			if(td instanceof RecursionTableData){ //递归式表数据集
            				generateRecursionDepartment(department,(RecursionTableData)td,(RecursionDataModel)dm,i);
            			}
            			DepartmentControl.getInstance().addDepartment(department);
    					post = new Post(postname, ""); 
            			// If addPost returns false, the post that already exists under that name
            			// is used instead, so the company role gets its id.
            			if (!PostControl.getInstance().addPost(post)) {
            				post = PostControl.getInstance().getPostByName(postname);
            			}  
            			// These names are kept on the user so importDuplicatedUser2HSQL can
            			// rebuild the department and post later.
            			user.setPostValue(postname);
            			user.setDepartmentValue(dpname);
            		}
        		}
        		if(roleIndex > -1){ //定制角色 可选
        			Object ro = dm.getValueAt(i, roleIndex);
        			String rolename = ro != null ? ro.toString() : "";
            		if(StringUtils.isNotEmpty(rolename)){ 
            			user.setRoleValue(rolename);
            		}
        		}
				if(!importUser2HSQL(user, department, post)){
					duplicatedUsers.add(user);
				}
			}
		}
		return duplicatedUsers;
	}

	/**
	 * The username and password columns are read without checking for -1, so both must be mapped.
	 * A null password becomes an empty string. The optional name, email and mobile columns are
	 * read only when their index is above -1.
	 */
	private TableDataUser initUserFormDS(DataModel dm, int i, int unIndex, int passIndex, int realnameIndex, int emailIndex, int mobileIndex) throws TableDataException {
		Object usero = dm.getValueAt(i, unIndex);
		String username = usero != null ? usero.toString() : "";
		if(StringUtils.isEmpty(username)){
			return null;
		}
		Object password = dm.getValueAt(i, passIndex);
		TableDataUser user = new TableDataUser(i, username, password != null ? password.toString() : "");
		if(realnameIndex > -1){ //真实姓名
			Object name = dm.getValueAt(i, realnameIndex);
			user.setName(name != null ? name.toString() : "");
		}
		if(emailIndex > -1){ //邮箱
			Object email = dm.getValueAt(i, emailIndex);
			user.setEmail(email != null ? email.toString() : "");
		}		
		if(mobileIndex > -1){ //移动电话
			Object mobile = dm.getValueAt(i, mobileIndex);
			user.setMobile(mobile != null ? mobile.toString() : "");
		}
		return user;
	}
	
	/**
	 * If addUser fails because the username exists, the existing user's id is taken. The
	 * department, post and role links below then attach to that account. A company role ties the
	 * post to the department before the user is linked to both.
	 */
	private boolean importUser2HSQL(TableDataUser tdu,Department department, Post post) throws Exception {
		User user = tdu.getUser();
		if(!UserControl.getInstance().addUser(user)){ //数据库该用户名重复了  返回false  不做重复用户的插入修改操作 
			long userid = UserControl.getInstance().getUser(tdu.getUserName());
			user.setId(userid);
		}
		if(department != null && post != null){
			CompanyRole cr = new CompanyRole(post.getId(), department.getId(), null);
			CompanyRoleControl.getInstance().addCompanyRole(cr);
			UserControl.getInstance().addDepartmentAndPost2User(user.getId(), department.getId(), post.getId());
		}
		String rolename = tdu.getRoleValue();
		if(StringUtils.isNotEmpty(rolename)){ //角色入库
			CustomRole srole = new CustomRole(rolename, "");
			// As with posts, an existing role of the same name is reused when the add returns
			// false.
			if(!CustomRoleControl.getInstance().addCustomRole(srole)){
				srole = CustomRoleControl.getInstance().findByCustomRoleName(rolename);
			}
			UserControl.getInstance().addSRole(user.getId(), srole.getId());
		}
		return true;
	}
	
	/**
	 * The row's mark column gives the department key. Its parent comes from the parent-mark
	 * column, or from the data model when no such column is set. A null or empty parent becomes
	 * ROOT, so the department sits at the top level.
	 */
	private void generateRecursionDepartment(Department department, RecursionTableData td, RecursionDataModel dm,int i)  throws Exception {
		int markFieldIndex = td.getMarkFieldIndex();
		int parentFieldIndex = td.getParentmarkFieldIndex();
		String id = dm.getValueAt(i, markFieldIndex).toString();
		String parentid;
	    if(parentFieldIndex < 0){ //自左连接
	    	parentid = dm.getParentValue(i);
	    }else{
			Object parentido = dm.getValueAt(i, parentFieldIndex);
		    parentid = parentido == null ? ROOT : parentido.toString();
	    }
	    if(StringUtils.isEmpty(parentid)){
	    	parentid = ROOT;
	    }
	    department.setId(genIdFromString(id));
	    department.setPid(genIdFromString(parentid));
	}

	/**
	 * A new mark gets map size plus IdFix, stepped up past any id already used. With an empty map,
	 * "A" gets 10 and "B" gets 11, and "A" again returns 10. ROOT always gives -1 and is never
	 * stored.
	 */
	private long genIdFromString(String strid) {
		if(ComparatorUtils.equals(strid, ROOT)){//-1
			return -1;
		}
		Long id = (Long) deparIdMap.get(strid);
		long i;
        if(id == null){
        	i = deparIdMap.size() + IdFix; //从已有数量加IdFix开始
        	while(deparIdMap.containsValue(new Long(i))){
        		i++;
        	}
            deparIdMap.put(strid, new Long(i));
        }else{
        	i = id;
        }
        return i;
	}
	
	/**
	 * At most three names are listed, joined by the localized comma, then the total. With five
	 * duplicates: three names, "...(", the total label, 5, the unit text and ")". An empty list
	 * gives "".
	 */
	private String getDuplicatedInfo(List<TableDataUser> duplicatedUsers){
		StringBuilder info = new StringBuilder();
		if(duplicatedUsers.isEmpty()){
			return info.toString();
		}
		info.append(Inter.getLocText("User_Duplicated_Username"));
		int len = duplicatedUsers.size() > 3 ? 3 : duplicatedUsers.size();
		for(int i = 0; i < len; i++){
			TableDataUser user = duplicatedUsers.get(i);
			info.append(user.getUserName());
			if(i != len - 1){
				info.append(Inter.getLocText("Comma"));
			}
		}
		info.append("...(");
		info.append(Inter.getLocText("Page_Total"));
		info.append(duplicatedUsers.size());
		info.append(Inter.getLocText("Ge"));
		info.append(")");
		return info.toString();
	}
	
	/**
	 * Each cached user is deleted by its id, which also removes its link rows, then imported again
	 * from its stored values. The result is true whatever the individual imports return.
	 */
	private boolean updateHSQLUsers(List<TableDataUser> duplicatedUsers) throws Exception{
		boolean isSuccess = true;
		for(TableDataUser tdu : duplicatedUsers){
			UserControl.getInstance().deleteUser(tdu.getId());//删除用户时 会将中间表数据删除
			importDuplicatedUser2HSQL(tdu);
		}
		return isSuccess;
	}

	private boolean importDuplicatedUser2HSQL(TableDataUser tdu) throws Exception{
		String dpname = tdu.getDepartmentValue();
		Department department = null;
		Post post = null;
		// Department and post are rebuilt only when a department name was stored. getImportUsers
		// stores it together with the post name.
		if(StringUtils.isNotEmpty(dpname)){
			post = new Post(tdu.getPostValue(), "");
			department = new Department(dpname, "", -1);
			DepartmentControl.getInstance().addDepartment(department);
			if(!PostControl.getInstance().addPost(post)){
				post = PostControl.getInstance().getPostByName(post.getPostname());
			}  
		}
		return importUser2HSQL(tdu, department, post);		
	}
	
	/**
	 * Deletes all users, the top-level departments (parent -1), all posts and all custom roles. It
	 * then empties deparIdMap, so department ids made afterwards start again from IdFix.
	 */
	private void clearTables() throws Exception {
	    List userlist = UserControl.getInstance().findAllUserWithoutSort();
	    if (userlist != null) {
	        for (User user : (List<User>)userlist) {
	            UserControl.getInstance().deleteUser(user.getId());
	        }
	    }
        Long[] dplist = DepartmentControl.getInstance().getDpidsByPid(-1);
	    if (dplist != null) {
	        for (Long id : dplist) {
	            DepartmentControl.getInstance().deleteDepartment(id);
	        }
	    }
        List postlist = PostControl.getInstance().getAllPost(false);
	    if (postlist != null) {
	        for (Post post : (List<Post>)postlist) {
	            PostControl.getInstance().deletePost(post.getId());
	        }
	    }
        List crlist = CustomRoleControl.getInstance().getAllCustomRole();
	    if (crlist != null) {
	        for (CustomRole cr : (List<CustomRole>)crlist) {
	            CustomRoleControl.getInstance().deleteCustomRole(cr.getId());
	        }
	    }
	    deparIdMap.clear();
	}

}
