/*
 * Serves auth_getsroleauth, returning one JSON object that describes a custom role: its users,
 * report entries, modules, departments and roles, templates, data connections, plus one key per
 * registered plate. The caller needs the privilege-module privilege. Role ids of -1000 or below
 * are resolved by role name through TableDataCustomRoleDAO in the getSync helpers, and other ids
 * go through CustomRoleControl in the getAll helpers. Each helper keeps only the role's grants
 * that the current user also holds. If the user id equals the super custom role id, every grant
 * passes.
 */
package com.fr.fs.web.service;

import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CustomRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.base.entity.CustomRoleTemplatePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.tabledata.TableDataCustomRoleDAO;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetCustomRoleAuthAction extends ActionNoSessionCMD {


	/**
	 * 执行
	 * @param req   请求
	 * @param res   返回
	 * @throws Exception 抛出错误
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userid = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userid)){
			throw new NoPrivilegeException();
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		JSONObject jo = new JSONObject();
		// A non-numeric id makes Long.valueOf throw NumberFormatException before anything is
		// written.
		long id = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"));
        // Ids at or below -1000 take the name-based path: id -1000 reads the name parameter and
        // loads grants from role table data, while id 5 loads them by id. Users are fetched by the
        // numeric id in both branches.
        if (id <= -1000) {
            String name = WebUtils.getHTTPRequestParameter(req, "name");
            jo.put("users", CustomRoleControl.getInstance().getUsersInfo(id));
            // reports, modules and templates are stored as the string form of the List, produced
            // by the + "" concatenation. depandcroles and dataconnections are put as the List
            // objects themselves.
            jo.put("reports", getSyncRoleEntryPrivilegesJO(name, userid) + "");
            jo.put("modules", getSyncRoleModulePrivilegesJO(name, userid) + "");
            jo.put("depandcroles", getSyncDepAndCRolePrivileges(name, userid));
            jo.put("templates", getSyncRoleTemplatePrivilegesJO(name,userid)+"");
            jo.put("dataconnections", getSyncRoleDataConnectionsPrivileges (name,userid));
        } else {
            jo.put("users", CustomRoleControl.getInstance().getUsersInfo(id));
            jo.put("reports", getAllEntryPrivilege(id, userid) + "");
            jo.put("modules", getAllModulePrivilege(id, userid) + "");
            jo.put("depandcroles", getAllDepAndCRolePrivilege(id, userid));
            jo.put("templates", getAllTemplatePrivileges(id, userid)+"");
            jo.put("dataconnections", getAllDataConnectionPrivileges(id, userid));

        }

		// Plate privileges are added after the branch for both kinds of id, always looked up by
		// the numeric id, with each plate name as its own key.
		Iterator plateNameIt = PlateFactory.plateNameIterator();
		while (plateNameIt.hasNext()) {
			String plateName = (String) plateNameIt.next();
			jo.put(plateName, CustomRoleControl.getInstance().getAllPlatePrivileges(id, plateName));
		}
		
		writer.print(jo.toString());
		writer.flush();
		writer.close();
	}

    /**
     * Returns the role's entry grants as JSON objects in CustomRoleControl's order. For ordinary
     * users it keeps only entries the user can view, as decided by hasEntryPrivilege.
     */
    private List getAllEntryPrivilege(long roleId, long userId) throws Exception {
        List<EntryTypeAndID> entryPrivileges = CustomRoleControl.getInstance().getAllEntryPrivileges(roleId);
        List result = new LinkedList();
        Set userEntryPrivileges = UserControl.getInstance().getAllEntryPrivileges(userId);
        for (EntryTypeAndID entryTypeAndID : entryPrivileges) {
            if (userId != CustomRoleControl.getInstance().getSuperCustomRoleID()) {
                if (hasEntryPrivilege(userEntryPrivileges, entryTypeAndID)) {
                    result.add(entryTypeAndID.toJSONObject());
                }
            } else {
                result.add(entryTypeAndID.toJSONObject());
            }
        }
        return result;
    }

    /**
     * Same filtering for modules, but matching uses only the module id. A user holding module 3 in
     * any form lets the role's module 3 grant through.
     */
    private List getAllModulePrivilege(long roleId, long userId) throws Exception {
        List<RoleModulePrivilege> modulePrivileges = CustomRoleControl.getInstance().getAllModulePrivileges(roleId);
        List result = new LinkedList();
        Set<RoleModulePrivilege> userModulePrivileges = UserControl.getInstance().getAllModulePrivileges(userId);
        for (RoleModulePrivilege roleModulePrivilege : modulePrivileges) {
            if (userId != CustomRoleControl.getInstance().getSuperCustomRoleID()) {
                if (hasModulePrivilege(userModulePrivileges, roleModulePrivilege)) {
                    result.add(roleModulePrivilege.toJSONObject());
                }
            } else {
                result.add(roleModulePrivilege.toJSONObject());
            }
        }
        return result;
    }

    /**
     * An entry counts only when some user grant has a non-zero view flag and equal type and id. A
     * user grant with view 0 never matches, whatever its type and id. An empty user set always
     * yields false.
     */
    private boolean hasEntryPrivilege(Set<EntryTypeAndID> roleEntryPrivileges, EntryTypeAndID entryPrivilege) {
        for (EntryTypeAndID roleEntryPrivilege : roleEntryPrivileges) {
            if (roleEntryPrivilege.getView() != 0) {
                if (roleEntryPrivilege.getType() == entryPrivilege.getType() && roleEntryPrivilege.getId() == entryPrivilege.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Variant for rows read from role table data: it compares the row's entryid with the user
     * grant's id, with the same view rule.
     */
    private boolean hasEntryPrivilege(Set<EntryTypeAndID> roleEntryPrivileges, CustomRoleEntryPrivilege crp) {
        for (EntryTypeAndID roleEntryPrivilege : roleEntryPrivileges) {
            if (roleEntryPrivilege.getView() != 0) {
                if (roleEntryPrivilege.getType() == crp.getType() && roleEntryPrivilege.getId() == crp.getEntryid()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Linear scan that ignores every field except the module id, so an empty user set always
     * yields false.
     */
    private boolean hasModulePrivilege(Set<RoleModulePrivilege> modulePrivileges, RoleModulePrivilege modulePrivilege) {
        for (RoleModulePrivilege roleModulePrivilege : modulePrivileges) {
            if (roleModulePrivilege.getModuleid() == modulePrivilege.getModuleid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds comparison keys from the user's departments and roles. Objects with a departmentid
     * field get prefix "1" and the rest get "2", and both are followed by the id field. For
     * example, a role object with id 7 gives "27". The role's keys from CustomRoleControl are then
     * kept only when they match one of these strings exactly.
     */
    private List getAllDepAndCRolePrivilege(long roleId, long userId) throws Exception {
        List<String> depAndCRolePrivileges = CustomRoleControl.getInstance().getAllDepAndCRolePrivileges(roleId, false);
        JSONArray userDepAndCRolePrivilegesJA = UserControl.getInstance().getAllDepAndCRoleInfo(userId);
        List result = new LinkedList();
        List userDepAndCRolePrivileges = new LinkedList();
        int len = userDepAndCRolePrivilegesJA.length();
        for (int i = 0; i < len; i++) {
            JSONObject depAndCroleJO = userDepAndCRolePrivilegesJA.getJSONObject(i);
            if (depAndCroleJO.has("departmentid")) {
                userDepAndCRolePrivileges.add("1" + depAndCroleJO.getLong("id"));
            } else {
                userDepAndCRolePrivileges.add("2" + depAndCroleJO.getLong("id"));
            }
        }
        // contains on a LinkedList is a linear scan, so the cost grows with the product of both
        // list sizes.
        for (String depAndCRolePrivilege : depAndCRolePrivileges) {
            if (userId != CustomRoleControl.getInstance().getSuperCustomRoleID()) {
                if (userDepAndCRolePrivileges.contains(depAndCRolePrivilege)) {
                    result.add(depAndCRolePrivilege);
                }
            } else {
                result.add(depAndCRolePrivilege);
            }
        }
        return result;
    }

    /**
     * For ordinary users a template passes only when FSPrivilegeTools reports page or write access
     * to its path within the user's template privileges.
     */
    private List getAllTemplatePrivileges(long roleId, long userId) throws Exception {
        List<RoleTemplatePrivilege> templatePrivileges = CustomRoleControl.getInstance().getAllTemplatePrivileges(roleId);
        List result = new LinkedList();
        Set userTemplatePrivileges = UserControl.getInstance().getAllTemplatePrivileges(userId);
        for (RoleTemplatePrivilege roleTemplatePrivilege : templatePrivileges) {
            //只有拥有页面或写权限才能查看该模板
            if (userId != CustomRoleControl.getInstance().getSuperCustomRoleID()) {
                if (FSPrivilegeTools.getInstance().hasPageOrWritePrivilege(roleTemplatePrivilege.getPath(), userTemplatePrivileges)) {
                    result.add(roleTemplatePrivilege.toJSONObject());
                }
            } else {
                result.add(roleTemplatePrivilege.toJSONObject());
            }

        }
        return result;
    }

    /**
     * Data connections are compared by name as exact strings, so a name differing only in case
     * does not match.
     */
    private List getAllDataConnectionPrivileges(long roleId, long userId) throws Exception {
        List<String> dataConnectionPrivileges = CustomRoleControl.getInstance().getAllDataConnectionPrivileges(roleId);
        List result = new LinkedList();
        Set userDataConnectionPrivileges = UserControl.getInstance().getAllDataConnectionPrivileges(userId);
        for (String dataConnectionPrivilege : dataConnectionPrivileges) {
            if (userId != CustomRoleControl.getInstance().getSuperCustomRoleID()) {
                if (userDataConnectionPrivileges.contains(dataConnectionPrivilege)) {
                    result.add(dataConnectionPrivilege);
                }
            } else {
                result.add(dataConnectionPrivilege);
            }
        }
        return result;
    }

    /**
     * Name-based counterpart of getAllEntryPrivilege. Each table row becomes an EntryTypeAndID
     * built from its type, entryid, view, authorized and edit values before JSON conversion, so
     * both paths emit JSON from the same type. Output order follows the iteration order of the
     * DAO's set.
     */
    private List getSyncRoleEntryPrivilegesJO(String roleName, long userId) throws Exception {
        Set<CustomRoleEntryPrivilege> entryPrivileges = TableDataCustomRoleDAO.getInstance().getEntryPrivileges(roleName);
        List result = new ArrayList();
        Set userEntryPrivileges = UserControl.getInstance().getAllEntryPrivileges(userId);
        for (CustomRoleEntryPrivilege crp : entryPrivileges) {
            if (userId != CustomRoleControl.getInstance().getSuperCustomRoleID()) {
                if (hasEntryPrivilege(userEntryPrivileges, crp)) {
                    result.add(EntryTypeAndID.getInstance(crp.getType(), crp.getEntryid(), crp.getView(), crp.getAuthorized(), crp.getEdit()).toJSONObject());
                }
            } else {
                result.add(EntryTypeAndID.getInstance(crp.getType(), crp.getEntryid(), crp.getView(), crp.getAuthorized(), crp.getEdit()).toJSONObject());
            }
        }
        return result;
    }

    /**
     * hasModulePrivilege accepts these CustomRoleModulePrivilege rows as RoleModulePrivilege, so
     * matching is again by module id alone.
     */
    private List getSyncRoleModulePrivilegesJO(String roleName, long userId) throws Exception {
        Set<CustomRoleModulePrivilege> modulePrivileges = TableDataCustomRoleDAO.getInstance().getModulePrivileges(roleName);
        List result = new ArrayList();
        Set<RoleModulePrivilege> userModulePrivileges = UserControl.getInstance().getAllModulePrivileges(userId);
        for (CustomRoleModulePrivilege roleModulePrivilege : modulePrivileges) {
            if (userId != CustomRoleControl.getInstance().getSuperCustomRoleID()) {
                if (hasModulePrivilege(userModulePrivileges, roleModulePrivilege)) {
                    result.add(roleModulePrivilege.toJSONObject());
                }
            } else {
                result.add(roleModulePrivilege.toJSONObject());
            }
        }
        return result;
    }

    /**
     * Here department keys use the departmentid field after the "1" prefix, while role keys still
     * use id after "2". Role rows become keys by joining type and deporcroleid; for example, type
     * 1 and id 12 give "112".
     */
    private List getSyncDepAndCRolePrivileges(String roleName, long userId) throws Exception {
        Set<CustomRoleDepAndCRolePrivilege> depAndCRolePrivileges = TableDataCustomRoleDAO.getInstance().getDepAndCrolePrivileges(roleName);
        List result = new ArrayList();
        JSONArray userDepAndCRolePrivilegesJA = UserControl.getInstance().getAllDepAndCRoleInfo(userId);
        List userDepAndCRolePrivileges = new LinkedList();
        int len = userDepAndCRolePrivilegesJA.length();
        for (int i = 0; i < len; i++) {
            JSONObject depAndCroleJO = userDepAndCRolePrivilegesJA.getJSONObject(i);
            if (depAndCroleJO.has("departmentid")) {
                userDepAndCRolePrivileges.add("1" + depAndCroleJO.getLong("departmentid"));
            } else {
                userDepAndCRolePrivileges.add("2" + depAndCroleJO.getLong("id"));
            }
        }
        for (CustomRoleDepAndCRolePrivilege depAndCRolePrivilege : depAndCRolePrivileges) {
            if (userId != CustomRoleControl.getInstance().getSuperCustomRoleID()) {
                // The same joined string is built for the test and for the result, so an accepted
                // entry is returned exactly in the key format compared against.
                if (userDepAndCRolePrivileges.contains(depAndCRolePrivilege.getType() + "" + depAndCRolePrivilege.getDeporcroleid())) {
                    result.add(depAndCRolePrivilege.getType() + "" + depAndCRolePrivilege.getDeporcroleid());
                }
            } else {
                result.add(depAndCRolePrivilege.getType() + "" + depAndCRolePrivilege.getDeporcroleid());
            }

        }
        return result;
    }

    /**
     * Name-based template counterpart, with the same page-or-write rule on each template path.
     */
    private List getSyncRoleTemplatePrivilegesJO(String roleName, long userId) throws Exception {
        Set<CustomRoleTemplatePrivilege> templatePrivileges = TableDataCustomRoleDAO.getInstance().getTemplatePrivileges(roleName);
        List result = new ArrayList();
        Set userTemplatePrivileges = UserControl.getInstance().getAllTemplatePrivileges(userId);
        for (CustomRoleTemplatePrivilege roleTemplatePrivilege : templatePrivileges) {
            //只有拥有页面或写权限才能查看该模板
            if (userId != CustomRoleControl.getInstance().getSuperCustomRoleID()) {
                if (FSPrivilegeTools.getInstance().hasPageOrWritePrivilege(roleTemplatePrivilege.getPath(), userTemplatePrivileges)) {
                    result.add(roleTemplatePrivilege.toJSONObject());
                }
            } else {
                result.add(roleTemplatePrivilege.toJSONObject());
            }
        }
        return result;
    }

    /**
     * Name-based data connection counterpart, keeping names found in the user's set.
     */
    private List getSyncRoleDataConnectionsPrivileges(String roleName, long userId) throws Exception {
        Set<String> dataConnectionPrivileges = TableDataCustomRoleDAO.getInstance().getDataConnectionPrivileges(roleName);
        List result = new ArrayList();
        Set userDataConnectionPrivileges = UserControl.getInstance().getAllDataConnectionPrivileges(userId);
        for (String dataConnectionName : dataConnectionPrivileges) {
            if (userId != CustomRoleControl.getInstance().getSuperCustomRoleID()) {
                if (userDataConnectionPrivileges.contains(dataConnectionName)) {
                    result.add(dataConnectionName);
                }
            } else {
                result.add(dataConnectionName);
            }

        }
        return result;
    }

    public String getCMD() {
		return "auth_getsroleauth";
	}
}
