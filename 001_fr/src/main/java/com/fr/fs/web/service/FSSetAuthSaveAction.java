/*
 * Handles the auth_save command, which applies batched privilege changes to company roles and
 * custom roles. The request carries two JSON arrays, and each element describes one role with an
 * add list and a remove list for five privilege kinds: entries, modules, templates, depandcroles
 * and data connections. The static string2* helpers turn those lists into sets. Company roles are
 * resolved by department and post and updated through CompanyRoleControl. Custom roles are updated
 * through CustomRoleControl by id, or through the table-data DAO by role name followed by a cache
 * refresh.
 */
package com.fr.fs.web.service;

import com.fr.base.BaseUtils;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.dao.tabledata.TableDataCustomRoleDAO;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthSaveAction extends ActionNoSessionCMD {
    public static String modules = "modules";
    public static String reports = "reports";

    public static String add = "add";
    public static String remove = "remove";

    /**
     * Serializes the DAO update inside each addSync method among threads calling the same
     * instance; the cache reload that follows each write runs outside it.
     */
    private final Object lock = new Object();

    public FSSetAuthSaveAction() {
        super();
    }

    /**
     * Requires the privilege-module privilege rather than the custom-module one. Both parameters
     * are decoded and cast before the try block, so malformed JSON or a value that is not an array
     * surfaces as an exception instead of the "error" reply.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        JSONArray jaCompanyRole = (JSONArray) BaseUtils.jsonDecode(WebUtils.getHTTPRequestParameter(req, "companyRole"));
        JSONArray jaCustomRole = (JSONArray) BaseUtils.jsonDecode(WebUtils.getHTTPRequestParameter(req, "customRole"));
        PrintWriter writer = WebUtils.createPrintWriter(res);

        // Company roles are processed before custom roles; an exception at any element stops the
        // batch and prints "error", while roles handled before it keep their changes.
        try {
            addCompanyRolePrivilege(jaCompanyRole);
            addCustomRolePrivilege(jaCustomRole);
        } catch (Exception e) {
            writer.print("error");
            writer.flush();
            writer.close();
            return;
        }
        writer.print("success");
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "auth_save";
    }

    /**
     * For each element, departmentId is required and postId falls back to the all-posts id, so
     * {"departmentId":5} with no postId targets department 5 across all posts. All five add/remove
     * pairs are parsed before the role lookup, so a malformed list fails the element before the
     * role is touched.
     */
    private void addCompanyRolePrivilege(JSONArray companyRoles) throws Exception {
        int len = companyRoles.length();
        for (int i = 0; i < len; i++) {
            JSONObject companyRole = companyRoles.getJSONObject(i);

            long departmentId = companyRole.getLong("departmentId");
            long postId = CompanyRoleControl.getInstance().getPostAllID();
            if (companyRole.has("postId")) {
                postId = companyRole.getLong("postId");
            }

            JSONObject modules = companyRole.getJSONObject("modules");
            Set mSet_add = FSSetAuthSaveAction.string2ModuleSet(modules.getString("add"));
            Set mSet_remove = FSSetAuthSaveAction.string2ModuleSet(modules.getString("remove"));
            JSONObject entries = companyRole.getJSONObject("entries");
            Set rSet_add = FSSetAuthSaveAction.string2EntrySet(entries.getString("add"));
            Set rSet_remove = FSSetAuthSaveAction.string2EntrySet(entries.getString("remove"));
            JSONObject templates = companyRole.getJSONObject("templates");
            Set tSet_add = FSSetAuthSaveAction.string2TemplateSet(templates.getString("add"));
            Set tSet_remove = FSSetAuthSaveAction.string2TemplateSet(templates.getString("remove"));
            JSONObject depandcroles = companyRole.getJSONObject("depandcroles");
            Set dSet_add = FSSetAuthSaveAction.string2Set(depandcroles.getString("add"));
            Set dSet_remove = FSSetAuthSaveAction.string2Set(depandcroles.getString("remove"));
            JSONObject dataconnections = companyRole.getJSONObject("dataconnections");
            Set dcSet_add = FSSetAuthSaveAction.string2Set(dataconnections.getString("add"));
            Set dcSet_remove = FSSetAuthSaveAction.string2Set(dataconnections.getString("remove"));

            // The returned list is filtered again so that only a role whose department id and post
            // id both equal the requested pair is used.
            List<CompanyRole> companyRoleList = CompanyRoleControl.getInstance().getJRole(departmentId, postId);
            CompanyRole role = null;
            for (CompanyRole companyRole_tmp : companyRoleList) {
                if (companyRole_tmp.getDepartmentId() == departmentId && companyRole_tmp.getPostId() == postId) {
                    role = companyRole_tmp;
                    break;
                }
            }
            // A missing role is created only when the department equals getDepartmentAllID or the
            // post equals getPostAllID; a specific department and post with no existing role is
            // skipped. Example: departmentId 5 with no postId finds no match, but postId is the
            // all-posts id, so a new role with an empty name is added.
            if (role == null && (departmentId == CompanyRoleControl.getInstance().getDepartmentAllID() || postId == CompanyRoleControl.getInstance().getPostAllID())) {
                role = new CompanyRole(postId, departmentId, "");
                CompanyRoleControl.getInstance().addCompanyRole(role);
            }
            if (role == null) {
                continue;
            }
            // Each privilege kind is updated by the role id, entries first and data connections
            // last, with the add and remove sets passed together.
            CompanyRoleControl.getInstance().updateEntryPrivileges(role.getId(), rSet_add, rSet_remove);
            CompanyRoleControl.getInstance().updateModulePrivileges(role.getId(), mSet_add, mSet_remove);
            CompanyRoleControl.getInstance().updateTemplatePrivileges(role.getId(), tSet_add, tSet_remove);
            CompanyRoleControl.getInstance().updateDepAndCRolePrivileges(role.getId(), dSet_add, dSet_remove);
            CompanyRoleControl.getInstance().updateDataConnectionPrivileges(role.getId(), dcSet_add, dcSet_remove);
        }
    }

    /**
     * Each element must carry roleId and the same five add/remove objects as a company role; all
     * sets are built before the role is looked up.
     */
    private void addCustomRolePrivilege(JSONArray customRoles) throws Exception {
        int len = customRoles.length();
        for (int i = 0; i < len; i++) {
            JSONObject customRole = customRoles.getJSONObject(i);
            JSONObject modules = customRole.getJSONObject("modules");
            Set mSet_add = FSSetAuthSaveAction.string2ModuleSet(modules.getString("add"));
            Set mSet_remove = FSSetAuthSaveAction.string2ModuleSet(modules.getString("remove"));
            JSONObject entries = customRole.getJSONObject("entries");
            Set rSet_add = FSSetAuthSaveAction.string2EntrySet(entries.getString("add"));
            Set rSet_remove = FSSetAuthSaveAction.string2EntrySet(entries.getString("remove"));
            JSONObject templates = customRole.getJSONObject("templates");
            Set tSet_add = FSSetAuthSaveAction.string2TemplateSet(templates.getString("add"));
            Set tSet_remove = FSSetAuthSaveAction.string2TemplateSet(templates.getString("remove"));
            JSONObject depandcroles = customRole.getJSONObject("depandcroles");
            Set dSet_add = FSSetAuthSaveAction.string2Set(depandcroles.getString("add"));
            Set dSet_remove = FSSetAuthSaveAction.string2Set(depandcroles.getString("remove"));
            JSONObject dataconnections = customRole.getJSONObject("dataconnections");
            Set dcSet_add = FSSetAuthSaveAction.string2Set(dataconnections.getString("add"));
            Set dcSet_remove = FSSetAuthSaveAction.string2Set(dataconnections.getString("remove"));
            long roleId = customRole.getLong("roleId");
            // Worked split: roleId -1000 takes the name-based DAO path with a cache refresh, while
            // -999 or any positive id is updated by id through CustomRoleControl.
            if (roleId <= -1000) {
                CustomRole role = CustomRoleControl.getInstance().getCustomRole(roleId);
                //按角色名写入数据库，再刷新缓存
                addSyncCustomeRoleEntryPrivilege(role, rSet_add, rSet_remove);
                addSyncCustomRoleModulePrivilege(role, mSet_add, mSet_remove);
                addSyncCustomRoleTemplatePrivilege(role, tSet_add, tSet_remove);
                addSyncCustomRoleDepAndCRolePrivilge(role, dSet_add, dSet_remove);
                addSyncCustomRoleDataConnectionPrivilege(role, dcSet_add, dcSet_remove);
            } else {
                CustomRole role = CustomRoleControl.getInstance().getCustomRole(roleId);
                CustomRoleControl.getInstance().updateEntryPrivileges(role.getId(), rSet_add, rSet_remove);
                CustomRoleControl.getInstance().updateModulePrivileges(role.getId(), mSet_add, mSet_remove);
                CustomRoleControl.getInstance().updateTemplatePrivileges(role.getId(), tSet_add, tSet_remove);
                CustomRoleControl.getInstance().updateDepAndCRolePrivileges(role.getId(), dSet_add, dSet_remove);
                CustomRoleControl.getInstance().updateDataConnectionPrivileges(role.getId(), dcSet_add, dcSet_remove);
            }
        }
    }

    /**
     * Does nothing when the role has no name, because the DAO update takes the name. Otherwise the
     * sets are copied into lists, empty when a set is null, under the lock; the DAO applies them;
     * and the role's template privileges are read back from the DAO into CustomRoleCache under the
     * role id. If that reload throws, the whole cache is rebuilt instead.
     */
    private void addSyncCustomRoleTemplatePrivilege(CustomRole role, Set tSet_add, Set tSet_remove) throws Exception {
        String roleName = role.getRolename();
        if (StringUtils.isEmpty(roleName)) {
            return;
        }

        synchronized (lock) {
            List addList = new ArrayList();
            if (tSet_add != null) {
                addList.addAll(tSet_add);
            }
            List removeList = new ArrayList();
            if (tSet_remove != null) {
                removeList.addAll(tSet_remove);
            }

            TableDataCustomRoleDAO.getInstance().updateTemplatePrivileges(roleName, addList, removeList);
        }

        try {
            CustomRoleCache.refreshTemplatePrivileges(role.getId(), TableDataCustomRoleDAO.getInstance().getTemplatePrivileges(roleName));
        } catch (Exception e) {
            CustomRoleCache.reInitCache();
        }
    }

    /**
     * Same steps as the template variant, applied to depandcroles privileges: skip unnamed roles,
     * write by name under the lock, reload this kind, and rebuild the cache on failure.
     */
    private void addSyncCustomRoleDepAndCRolePrivilge(CustomRole role, Set dSet_add, Set dSet_remove) throws Exception {
        String roleName = role.getRolename();
        if (StringUtils.isEmpty(roleName)) {
            return;
        }

        synchronized (lock) {
            List addList = new ArrayList();
            if (dSet_add != null) {
                addList.addAll(dSet_add);
            }
            List removeList = new ArrayList();
            if (dSet_remove != null) {
                removeList.addAll(dSet_remove);
            }

            TableDataCustomRoleDAO.getInstance().updateDepAndCrolePrivilege(roleName, addList, removeList);
        }

        try {
            CustomRoleCache.refreshDepAndCRolePrivileges(role.getId(), TableDataCustomRoleDAO.getInstance().getDepAndCrolePrivileges(roleName));
        } catch (Exception e) {
            CustomRoleCache.reInitCache();
        }
    }

    /**
     * Same steps as the template variant, applied to data connection privileges, with a full cache
     * rebuild if the reload throws.
     */
    private void addSyncCustomRoleDataConnectionPrivilege(CustomRole role, Set addSet, Set removeSet) throws Exception {
        String roleName = role.getRolename();
        if (StringUtils.isEmpty(roleName)) {
            return;
        }

        synchronized (lock) {
            List addList = new ArrayList();
            if (addSet != null) {
                addList.addAll(addSet);
            }
            List removeList = new ArrayList();
            if (removeSet != null) {
                removeList.addAll(removeSet);
            }

            TableDataCustomRoleDAO.getInstance().updateDataConnectionPrivileges(roleName, addList, removeList);
        }

        try {
            CustomRoleCache.refreshDataConnectionPrivileges(role.getId(), TableDataCustomRoleDAO.getInstance().getDataConnectionPrivileges(roleName));
        } catch (Exception e) {
            CustomRoleCache.reInitCache();
        }
    }

    /**
     * Same steps as the template variant, applied to module privileges; the reload reads module
     * privileges back by name.
     */
    private void addSyncCustomRoleModulePrivilege(CustomRole role, Set mSet_add, Set mSet_remove) throws Exception {
        String roleName = role.getRolename();
        if (StringUtils.isEmpty(roleName)) {
            return;
        }

        synchronized (lock) {
            List addList = new ArrayList();
            if (mSet_add != null) {
                addList.addAll(mSet_add);
            }
            List removeList = new ArrayList();
            if (mSet_remove != null) {
                removeList.addAll(mSet_remove);
            }

            TableDataCustomRoleDAO.getInstance().updateModulePrivileges(roleName, addList, removeList);
        }

        try {
            CustomRoleCache.refreshModulePrivileges(role.getId(), TableDataCustomRoleDAO.getInstance().getModulePrivileges(roleName));
        } catch (Exception e) {
            CustomRoleCache.reInitCache();
        }

    }

    /**
     * Same steps as the template variant, applied to entry privileges; this one runs first for
     * each name-based custom role.
     */
    private void addSyncCustomeRoleEntryPrivilege(CustomRole role, Set rSet_add, Set rSet_remove) throws Exception {
        String roleName = role.getRolename();
        if (StringUtils.isEmpty(roleName)) {
            return;
        }

        synchronized (lock) {
            List addList = new ArrayList();
            if (rSet_add != null) {
                addList.addAll(rSet_add);
            }
            List removeList = new ArrayList();
            if (rSet_remove != null) {
                removeList.addAll(rSet_remove);
            }

            TableDataCustomRoleDAO.getInstance().updateEntryPrivileges(roleName, addList, removeList);
        }

        try {
            CustomRoleCache.refreshEntryPrivileges(role.getId(), TableDataCustomRoleDAO.getInstance().getEntryPrivileges(roleName));
        } catch (Exception e) {
            CustomRoleCache.reInitCache();
        }
    }

    //"s"格式化
    private static String[] dealWithStringArray(String s) {
        // A null input yields an empty array instead of failing.
        if (s == null) {
            return new String[0];
        }
        // Quotes are stripped before the length test, so [""] shrinks to [] and counts as empty.
        // Example: ["a","b"] becomes [a,b], the first and last characters are cut off, and a,b
        // splits into a and b.
        s = s.replaceAll("\"", "");
        if (s.trim().length() <= 2) {
            return new String[0];
        }
        //去掉头尾的括号
        return s.substring(1, s.length() - 1).split(",");
    }

    /**
     * Builds the entry set from a JSON array of objects, or from a plain bracketed list if
     * decoding or reading the objects throws.
     */
    private static Set string2EntrySet(String s) throws JSONException {
        Set set = new HashSet();

        try {
            //按json解析
            JSONArray ja = (JSONArray) BaseUtils.jsonDecode(s);
            int len = ja.length();
            for (int i = 0; i < len; i++) {
                JSONObject jo = ja.getJSONObject(i);
                // type and id are required; view defaults to 1 while design and edit default to 0,
                // so {"type":1,"id":9} grants view only. The design value is passed as the
                // authorized argument.
                int type = jo.getInt("type");
                long id = jo.getLong("id");
                long view = 1;
                if (jo.has("view")) {
                    view = jo.getLong("view");
                }
                long authorized = 0;
                if (jo.has("design")) {
                    authorized = jo.getLong("design");
                }
                long edit = 0;
                if (jo.has("edit")) {
                    edit = jo.getLong("edit");
                }
                set.add(EntryTypeAndID.getInstance(type, id, view, authorized, edit));
            }

            return set;
        } catch (Exception e) {
            //解析失败时按逗号分隔的字符串处理，长度为2即空数组
            if (s.length() == 2) {
                return new HashSet();
            }
            // Fallback example: [11,2305] decodes, but its elements are numbers rather than
            // objects, so reading them throws. The text is then split into 11 and 2305, which
            // dealWithEntryInfo turns into type 1 id 1 and type 2 id 305.
            String[] ess = dealWithStringArray(s);
            for (int i = 0, len = ess.length; i < len; i++) {
                String es = ess[i];
                if (Pattern.compile("^\".+\"$").matcher(es).find()) {
                    ess[i] = es.substring(1, es.length() - 1);
                }
            }
            return dealWithEntryInfo(ess);
        }
    }

    /**
     * Unlike string2EntrySet this parser has no text fallback, so a string that does not decode to
     * an array of objects with an id throws to the caller. view and design both default to 0, so
     * {"id":3} builds a module privilege with neither.
     */
    private static Set string2ModuleSet(String s) throws JSONException {

        Set set = new HashSet();

        JSONArray ja = (JSONArray) BaseUtils.jsonDecode(s);
        int len = ja.length();
        for (int i = 0; i < len; i++) {
            JSONObject jo = ja.getJSONObject(i);
            long moduleid = jo.getLong("id");
            long view = jo.has("view") ? jo.getLong("view") : 0;
            long authorized = jo.has("design") ? jo.getLong("design") : 0;
            RoleModulePrivilege rmp = new RoleModulePrivilege(moduleid, view, authorized);
            set.add(rmp);
        }

        return set;
    }

    /**
     * Each object must carry a path; page, write and design default to 0, and any decoding error
     * propagates as in the module parser.
     */
    private static Set string2TemplateSet(String s) throws JSONException {
        Set set = new HashSet();
        JSONArray ja = (JSONArray) BaseUtils.jsonDecode(s);
        int len = ja.length();
        for (int i = 0; i < len; i++) {
            JSONObject jo = ja.getJSONObject(i);
            String path = jo.getString("path");
            long page = jo.has("page") ? jo.getLong("page") : 0;
            long write = jo.has("write") ? jo.getLong("write") : 0;
            long design = jo.has("design") ? jo.getLong("design") : 0;
            RoleTemplatePrivilege rtp = new RoleTemplatePrivilege(path, page, write, design);
            set.add(rtp);
        }
        return set;
    }

    /**
     * A null or two-character input such as [] gives an empty set; otherwise the items from
     * dealWithStringArray are kept as strings, so ["3","7"] becomes {"3","7"} with no numeric
     * parsing.
     */
    private static Set string2Set(String s) {
        if (s == null || s.length() == 2) {
            return new HashSet();
        }
        String[] ss = dealWithStringArray(s);
        Set set = new HashSet();
        for (int i = 0, len = ss.length; i < len; i++) {
            set.add(ss[i]);
        }
        return set;
    }

    /**
     * Each item is read as its first character for the type and the remaining characters for the
     * id, so 2305 becomes type 2 and id 305; an empty or non-numeric item throws.
     */
    private static Set dealWithEntryInfo(String[] idStrings) {
        if (idStrings == null) {
            return null;
        }
        Set set = new HashSet();
        for (int i = 0; i < idStrings.length; i++) {
            int type = Integer.parseInt(idStrings[i].substring(0, 1));
            long id = Long.parseLong(idStrings[i].substring(1, idStrings[i].length()));
            set.add(EntryTypeAndID.getInstance(type, id));
        }
        return set;
    }

}
