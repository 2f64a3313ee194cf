/*
 * Answers privilege and organisation queries for the FServicePrivilegeProvider interface by
 * delegating to the user, department, post, role and entry control singletons. It turns their sets
 * and JSON arrays into id arrays or into JSON lists with value and text keys. Most methods catch
 * every exception and return an empty array or JSON object instead, so callers cannot tell a
 * failure from a lack of data. The id queries log the message first, while the JSON queries fail
 * silently.
 */
package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.base.fservice.FServicePrivilegeProvider;
import com.fr.base.fservice.ToastChecker;
import com.fr.data.dao.RelationObject;
import com.fr.fs.base.ToastManager;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.EntryTreeFolderNode;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class FSBridge  implements FServicePrivilegeProvider {
	/**
	 * Created eagerly; getInstance always returns this one shared instance.
	 */
	private static FSBridge SC = new FSBridge();
	public static FSBridge getInstance(){
		return SC;
	}
	@Override
	public String[] getAllCompanyRole4Desinger() throws Exception {
		return CompanyRoleControl.getInstance().getAllCompanyRole4Desinger();
	}

	public long  getCurrentUserID(HttpServletRequest req){
		return ServiceUtils.getCurrentUserID(req);
	}

	@Override
	public long[] getCompanyRolesByUserId(long userId) {
		try {
			// Each job is a RelationObject that pairs a department id with a post id, and each
			// pair is mapped to the first company role found for it.
			Set set = UserControl.getInstance().getJobs(userId);
			if (set == null) {
				return new long[0];
			}
			int len = set.size();
			// There is one slot per job; a job with no matching role leaves 0 in its slot, so 3
			// jobs whose second has no role give [r1, 0, r3].
			long[] res = new long[len];
			RelationObject[] ros = (RelationObject[]) set.toArray(new RelationObject[len]);
			for(int i = 0;i < len; i++){
				RelationObject ro = ros[i];
				Long d = (Long)ro.getValue(Department.class);
				Long p = (Long)ro.getValue(Post.class);
				// A missing department or post value makes longValue throw, and the catch then
				// returns an empty array for the whole user.
				java.util.List list = CompanyRoleControl.getInstance().getJRole(d.longValue(), p.longValue());
				if(list != null && !list.isEmpty()){
					CompanyRole role = (CompanyRole)list.get(0);
					res[i] = role.getId();
				}
			}
			return res;
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
			return new long[0];
		}
	}

	@Override
	public long[] getCustomRolesByUserId(long userId) {
		try {
			// Unlike getJobs, this result is not checked for null; a null set throws inside the
			// try and yields an empty array.
			Set set = UserControl.getInstance().getSRoles(userId);
			int len = set.size();
			long[] res = new long[len];
			CustomRole[] ros = (CustomRole[]) set.toArray(new CustomRole[len]);
			for(int i = 0;i < len; i++){
				CustomRole ro = ros[i];
				res[i] = ro.getId();
			}
			return res;
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
			return new long[0];
		}
	}

	@Override
	public long[] getUsersByCompanyRoleId(long roleId) {
		return getUsersByRoleId(roleId, true);
	}

	@Override
	public long[] getUsersByCustomRoleId(long roleId) {
		return getUsersByRoleId(roleId,false);
	}

	/**
	 * A company role is resolved to its department and post pair, and users are looked up by that
	 * pair; a custom role is queried directly.
	 */
	private long[] getUsersByRoleId(long roleId, boolean isCompanyRole) {
		JSONArray ja;
		try {
			if(isCompanyRole){
				CompanyRole c = CompanyRoleControl.getInstance().getJRole(roleId);
				ja = DepartmentControl.getInstance().getUserInfoByDepartAndPost(c.getDepartmentId(), c.getPostId());
			}else{
				ja = CustomRoleControl.getInstance().getUsersInfo(roleId);
			}
			long[] ids = new long[ja.length()];
			for(int i=0; i < ja.length();i++){
				// optLong gives 0 for an entry that has no userid.
				ids[i] = ja.getJSONObject(i).optLong("userid");
			}
			return ids;
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
			return new long[0];
		}
	}

	@Override
	public JSONObject getUserInfoById(long userId) {
		try {
			// An unknown user or any other failure gives an empty JSONObject, not null.
			return UserControl.getInstance().getUser(userId).createEditInfoJSONConfig();
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	@Override
	public JSONObject getCompanyRoleInfoById(long roleId) {
		try {
			CompanyRole jRole = CompanyRoleControl.getInstance().getJRole(roleId);
			JSONObject jo = jRole.createJSONConfig();
			// Adds the department display name, with levels joined by commas, and the post name to
			// the role's own JSON.
			jo.put("departmentname", DepartmentControl.getInstance().getDepartmentShowName(jRole.getDepartmentId(),","));
			jo.put("postname", PostControl.getInstance().getPostName(jRole.getPostId()));
			return jo;
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	@Override
	public JSONObject getCustomRoleInfoById(long roleId) {
		try {
			return CustomRoleControl.getInstance().getCustomRole(roleId).createJSONConfig();
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	@Override
	public void addToastChecker(ToastChecker tc) {
		ToastManager.addToastChecker(tc);
	}

	@Override
	public void startToastCheck(long userId) {
		ToastManager.startToastCheck(userId);
	}

	@Override
	public JSONArray getAllRoles() {
		try {
			JSONArray ja = UserControl.getInstance().getAllDepAndCRoleInfo(-999l);
			int len = ja.length();
			for(int i = 0; i < len; i++){
				JSONObject jo = ja.getJSONObject(i);
				// Entries with no departmentid are custom roles and get value "2_<id>". Company
				// roles get "1_<id>", so role 5 becomes "1_5", and a text made of the department
				// name followed directly by the post name.
				if(jo.opt("departmentid") == null){//自定义角色
					jo.put("value", "2_" + jo.get("id"));
				}else{//公司角色
					jo.put("value", "1_" + jo.get("id"));
					jo.put("text", jo.optString("departmentname") + jo.getString("postname"));
				}
			}
			return ja;
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	@Override
	public JSONArray getAllUsers(boolean withEmail) {
		try {
			List list = UserControl.getInstance().findAllUser();
			JSONArray ja = new JSONArray();
			int len = list.size();
			for(int i = 0; i < len; i++){
				User user = (User)list.get(i);
				//如果有email的过滤条件，没有email的用户就会被过滤
				if(!withEmail || !StringUtils.isBlank(user.getEmail())){
					JSONObject jo = user.createUnEditInfoJSONConfig();
					jo.put("value", jo.get("id"));
					// The display text has the form realname(username).
					jo.put("text", jo.optString("realname")+"("+jo.optString("username")+")");
					ja.put(jo);
				}
			}
			return ja;
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	@Override
	public JSONArray getAllDepart() {
		try {
			JSONArray ja = DepartmentControl.getInstance().getAllDepartmentInfo(false);
			int len = ja.length();
			for(int i = 0; i < len; i++){
				JSONObject jo = ja.getJSONObject(i);
				jo.put("value", jo.get("id"));
			}
			return ja;
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	@Override
	public JSONArray getAllMailUsers() {
		try {
			return UserControl.getInstance().getAllMailUser();
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	@Override
	public boolean hasProcessTask(long userId) {
		// The folder node is fetched outside the try. If it is null, the call below throws inside
		// the try and the method returns false.
		EntryTreeFolderNode node = EntryControl.getInstance().getFolderNode(-1l);
		try {
			JSONArray ja = node.createAllEntryJSONArray(userId, true);
			return hasProcessTask(ja);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Searches the entry tree depth first, descending into ChildNodes of every node marked
	 * hasChildren. It returns true at the first leaf whose type is "8" and whose processType
	 * matches 1, and false when no leaf matches.
	 */
	private boolean hasProcessTask(JSONArray ja) throws Exception{
		int len = ja.length();
		for(int i = 0; i < len; i++){
			JSONObject jo = ja.getJSONObject(i);
			if(jo.optBoolean("hasChildren")){
				if(hasProcessTask(jo.getJSONArray("ChildNodes"))){
					return true;
				}
			}else if(ComparatorUtils.equals(jo.optString("type"),"8") && ComparatorUtils.equals(jo.optString("processType"),Integer.valueOf(1))){
				return true;
			}
		}
		return false;
	}
}
