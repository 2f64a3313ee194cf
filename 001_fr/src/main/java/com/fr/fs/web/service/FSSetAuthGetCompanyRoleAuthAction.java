/*
 * Reports which privileges a company role holds, limited to those the requesting user could hold,
 * for the permission-setting screen (command auth_getjroleauth). actionCMD resolves the role
 * either from an explicit id or from a department and post, and creates the role when none exists.
 * It fills one JSON object with report, module, department/role, template and data-connection
 * privileges, plus one entry per registered plate. Each getAll* helper takes the role's list from
 * CompanyRoleControl. It keeps an item only when the user's own privileges from UserControl cover
 * it, or when the user id equals the super custom role id.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 当前岗位的权限
 * 
 */
public class FSSetAuthGetCompanyRoleAuthAction extends ActionNoSessionCMD {

    /**
	 * 操作
	 * @param req 请求
	 * @param res 响应
	 * @throws Exception 异常
	 */
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userid = ServiceUtils.getCurrentUserID(req);
		//权限检测
		if(!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userid)) {
			throw new NoPrivilegeException();
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		
		long id;
		// A non-empty id parameter is used directly. An empty or absent one switches to the
		// departmentId/postId lookup below.
		String roleId = WebUtils.getHTTPRequestParameter(req, "id");
		
		//如果传过来的的是部门岗位，要能够获取继承路径的权限
		if (StringUtils.isEmpty(roleId)) {
			// departmentId is required on this path; a missing value makes Long.valueOf throw
			// NumberFormatException.
			long departmentId = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "departmentId"));
			String postIdStr = WebUtils.getHTTPRequestParameter(req, "postId");
			long postId;
			//设置全部权限的时候，postId为空，这时候取得是岗位集团角色ID，也就是默认设置权限的角色
			if (StringUtils.isEmpty(postIdStr)) {
				 postId = CompanyRoleControl.getInstance().getPostAllID();
			} else {
				 postId = Long.valueOf(postIdStr);
			}
			// getRoleId returns -1 when no matching role is found, and the next step treats that
			// as absent.
			id = getRoleId(departmentId, postId);
			//如果这个岗位部门的集团角色不存在就新建一个
			if (id < 0) {
				// The new role is stored with an empty third argument, and its id is read only
				// after addCompanyRole has run. A read request can therefore create a role as a
				// side effect.
				CompanyRole companyRole = new CompanyRole(postId, departmentId, "");
				CompanyRoleControl.getInstance().addCompanyRole(companyRole);
				id = companyRole.getId();
			}
		} else {
			id = Long.valueOf(roleId);
		}


		JSONObject jo = new JSONObject();
		//添加原有的权限
		jo.put("reports", getAllEntryPrivilege(id, userid) + "");
		jo.put("modules", getAllModulePrivilege(id, userid) + "");
		jo.put("depandcroles", getAllDepAndCRolePrivilege(id, userid));
		jo.put("templates", getAllTemplatePrivileges(id, userid) + "");
		jo.put("dataconnections", getAllDataConnectionPrivileges(id, userid));

		//添加用其他支持平台定义的权限
		for (Iterator plateNameIt = PlateFactory.plateNameIterator(); plateNameIt.hasNext(); ) {
			String plateName = (String) plateNameIt.next();
			jo.put(plateName, CompanyRoleCache.getAllPrivilegesWithPlateName(id, plateName));
		}

		writer.print(jo.toString());
		writer.flush();
		writer.close();
	}

	/**
	 * 获取所有的报表权限
	 * @param roleId 角色的id
	 * @return 报表权限
	 * @throws Exception Exception
	 */
	private List getAllEntryPrivilege(long roleId, long userId) throws Exception {
		List result = new LinkedList();
		List<EntryTypeAndID>  entryPrivileges = CompanyRoleControl.getInstance().getAllEntryPrivileges(roleId);
		Set userEntryPrivileges = UserControl.getInstance().getAllEntryPrivileges(userId);
		for (EntryTypeAndID entryTypeAndID : entryPrivileges) {
			if (userId == CustomRoleControl.getInstance().getSuperCustomRoleID() || hasEntryPrivilege(userEntryPrivileges, entryTypeAndID)) {
				result.add(entryTypeAndID.toJSONObject());
			}
		}
		return result;
	}
	/**
	 * 获取所有模块的权限
	 * @param roleId 角色的ID
	 * @return 模块的权限
	 * @throws Exception  Exception
	 */
	private List getAllModulePrivilege(long roleId, long userId) throws Exception {
		List result = new LinkedList();
		List<RoleModulePrivilege> modulePrivileges = CompanyRoleControl.getInstance().getAllModulePrivileges(roleId);
		Set<RoleModulePrivilege> userModulePrivileges = UserControl.getInstance().getAllModulePrivileges(userId);
		for (RoleModulePrivilege roleModulePrivilege : modulePrivileges) {
			if (userId == CustomRoleControl.getInstance().getSuperCustomRoleID() || hasModulePrivilege(userModulePrivileges, roleModulePrivilege)) {
				result.add(roleModulePrivilege.toJSONObject());
			}
		}
		return result;
	}
	/**
	 * 看是否有报表权限
	 * @param roleEntryPrivileges 该用户的部门的权限
	 * @param entryPrivilege 报表的权限
	 * @return 是否有报表的权限
	 */
	private boolean hasEntryPrivilege(Set<EntryTypeAndID> roleEntryPrivileges, EntryTypeAndID entryPrivilege) {
		for (EntryTypeAndID roleEntryPrivilege : roleEntryPrivileges) {
			if (roleEntryPrivilege.getView() != 0L && roleEntryPrivilege.getType() == entryPrivilege.getType() && roleEntryPrivilege.getId() == entryPrivilege.getId()) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 看是否有模块权限
	 * @param modulePrivileges 该用户的部门的权限
	 * @param modulePrivilege 模块的权限
	 * @return 是否有模块的权限
	 */
	private boolean hasModulePrivilege(Set<RoleModulePrivilege> modulePrivileges, RoleModulePrivilege modulePrivilege) {
		for (RoleModulePrivilege roleModulePrivilege : modulePrivileges) {
			if (roleModulePrivilege.getModuleid() ==  modulePrivilege.getModuleid()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取所有部门或角色的权限
	 * @param roleId 角色的id
	 * @return 部门和角色的权限
	 * @throws Exception Exception
	 */
	private List getAllDepAndCRolePrivilege(long roleId, long userId) throws Exception {
		List result = new LinkedList();
		List<String> depAndCRolePrivileges = CompanyRoleControl.getInstance().getAllDepAndCRolePrivileges(roleId);
		JSONArray userDepAndCRolePrivilegesJA = UserControl.getInstance().getAllDepAndCRoleInfo(userId);

		List userDepAndCRolePrivileges = new LinkedList();
		for (int i = 0, len = userDepAndCRolePrivilegesJA.length(); i < len; i++) {
			JSONObject depAndCroleJO = userDepAndCRolePrivilegesJA.getJSONObject(i);
			//部门
			if (depAndCroleJO.has("departmentid")) {
				userDepAndCRolePrivileges.add("1" + depAndCroleJO.getLong("id"));
			} else {
				userDepAndCRolePrivileges.add("2" + depAndCroleJO.getLong("id"));
			}
		}

		for (String depAndCRolePrivilege : depAndCRolePrivileges) {
			// contains on a LinkedList is a linear search, so the cost grows with the product of
			// both list sizes.
			if (userId == CustomRoleControl.getInstance().getSuperCustomRoleID() || userDepAndCRolePrivileges.contains(depAndCRolePrivilege)) {
				result.add(depAndCRolePrivilege);
			}
		}
		return result;
	}

	/**
	 * 所有的模板的权限
	 * @param roleId 角色权限
	 * @return 模板权限
	 * @throws Exception Exception
	 */
	private List getAllTemplatePrivileges(long roleId, long userId) throws Exception {
		List result = new LinkedList();
		List<RoleTemplatePrivilege> templatePrivileges = CompanyRoleControl.getInstance().getAllTemplatePrivileges(roleId);
		Set userTemplatePrivileges = UserControl.getInstance().getAllTemplatePrivileges(userId);
		for (RoleTemplatePrivilege roleTemplatePrivilege : templatePrivileges) {
			if (userId == CustomRoleControl.getInstance().getSuperCustomRoleID() || FSPrivilegeTools.getInstance().hasPageOrWritePrivilege(roleTemplatePrivilege.getPath(), userTemplatePrivileges)) {
				result.add(roleTemplatePrivilege.toJSONObject());
			}
		}
		return result;
	}
	/**
	 * 所有的数据源权限
	 * @param roleId  角色ID
	 * @return 数据源权限
	 * @throws Exception Exception
	 */
	private List getAllDataConnectionPrivileges(long roleId, long userId) throws Exception {
		List result = new LinkedList();
		List<String> dataConnectionPrivileges = CompanyRoleControl.getInstance().getAllDataConnectionPrivileges(roleId);
		Set userDataConnectionPrivileges = UserControl.getInstance().getAllDataConnectionPrivileges(userId);
		for (String dataConnectionPrivilege : dataConnectionPrivileges) {
			if (userId == CustomRoleControl.getInstance().getSuperCustomRoleID() ||userDataConnectionPrivileges.contains(dataConnectionPrivilege)) {
				result.add(dataConnectionPrivilege);
			}
		}
		return result;
	}

	/**
	 *
	 * 方法
	 * @return 返回 "auth_getjroleauth"
	 */
	@Override
	public String getCMD() {
		return "auth_getjroleauth";
	}

	/**
	 * 获取角色id
	 * @param departmentId 部门
	 * @param postId 岗位
	 * @throws Exception Exception
	 * @return 角色id
	 */
	private long getRoleId(long departmentId, long postId) throws Exception {
		List<CompanyRole> companyRoleList;
		Long[] departmentIds = {departmentId};
		//如果用父部门查找子部门的角色
		if (postId != CompanyRoleControl.getInstance().getPostAllID() && departmentId != CompanyRoleControl.getInstance().getDepartmentAllID()) {
			companyRoleList = CompanyRoleControl.getInstance().getJRole(departmentId, postId);
		} else {
			//设置权限子部门节点显式出权限
			companyRoleList = FSConfig.getInstance().getControl().getCompanyRoleDAO().findByPostAndDepartment(postId, departmentIds);
		}
		if (companyRoleList == null || companyRoleList.isEmpty()) {
			return -1;
		}
		// An exact department and post match is preferred; if none exists, the first role in the
		// list is returned. Example: for [(dept 3, post 7), (dept 5, post 7)] with departmentId 5
		// and postId 7, the second role's id is returned.
		CompanyRole companyRole = companyRoleList.get(0);
		for (CompanyRole cr : companyRoleList) {
			if (cr.getDepartmentId() == departmentId && cr.getPostId() == postId) {
				companyRole = cr;
				break;
			}
		}
		return companyRole.getId();
	}
}
