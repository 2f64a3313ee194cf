/*
 * Serves department operations by reading from DepartmentCache and writing through the department
 * DAO taken from FSConfig, then mirroring each successful write into the cache. Lookups by id, by
 * name and parent, by path and by show name go straight to the cache. The user-and-post queries
 * pull RelationObject rows from the DAO and reshape them into Object arrays, then into JSON.
 * Writes check the cache for a name clash, persist through the DAO and then update the cache,
 * rebuilding it with DepartmentCache.reInit if that update throws. The JSON tree builders branch
 * on the configured control type and can append the "all" department.
 */
package com.fr.fs.control;

import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.DepartmentCache;
import com.fr.fs.cache.DepartmentTreeNode;
import com.fr.fs.cache.UserCache;
import com.fr.fs.web.FSConstants;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DepartmentControl {
	
	/**
	 * Shared instance, created lazily on the first call to getInstance.
	 */
	private static DepartmentControl dc;
	public static DepartmentControl getInstance() {
		if(dc == null) {
			dc = new DepartmentControl();
			
		}
		return dc;
	}
	
	/**
	 * 根据部门ID获得部门
	 * @param id 部门ID
	 * @return
	 */
	public Department getDepartment(long id) {
		return DepartmentCache.getDepartment(id);
	}
	
	/**
	 * 获得改部门拥有该岗位的所有用户
	 * @param id
	 * @return List Object[ObjectKey, User, Post]
	 * @throws Exception
	 */
	public List getUserAndPosts(long id) throws Exception {
		// A negative id yields null rather than an empty list; both JSON callers turn that null
		// into an empty array.
		if(id < 0) {
			return null;
		}
		// The DAO returns one RelationObject per relation row, carrying the relation's own id plus
		// its User and Post values.
		Iterator it = FSConfig.getInstance().getControl().getDepartmentDAO().getUserAndPostIterator(id,true);
		
		List list = new ArrayList();
		while(it.hasNext()) {
			RelationObject ro = (RelationObject)it.next();
			// Element order is fixed at [relation id as Long, User, Post]; getUserAndPostsInfo and
			// getUserInfoByDepartAndPost cast by these positions, so changing it breaks both.
			list.add(new Object[] {
				new Long(ro.getId()), ro.getValue(User.class), ro.getValue(Post.class)
			});
		}
		
		return list;
	}
	
	/**
	 * 获得改部门拥有该岗位的所有用户
	 * @param id
	 * @return JSONArray
	 * @throws Exception
	 */
	public JSONArray getUserAndPostsInfo(long id) throws Exception {
		JSONArray ja = new JSONArray();
		
		List list = getUserAndPosts(id);
		if(list == null) {
			return ja;
		}
		
		int len = list.size();
		for(int i = 0; i < len; i++) {
			Object[] objs = (Object[])list.get(i);
			
			JSONObject jo = new JSONObject();
			// The "id" key holds the relation id, not the user id, which goes under "userid".
			jo.put("id", ((Long)objs[0]).longValue());
			User user = (User)objs[1];
			jo.put("userid", user.getId());
			jo.put("username", user.getUsername());
			Post post = (Post)objs[2];
			jo.put("postid", post.getId());
			jo.put("postname", post.getPostname());
			
			ja.put(jo);
		}
		return ja;
	}
	
	/**
	 * 获得改部门拥有该岗位的所有用户信息
	 * @param did 部门ID
	 * @param pid 岗位ID
	 * @return JSONArray
	 * @throws Exception
	 */
	public JSONArray getUserInfoByDepartAndPost(long did, long pid) throws Exception {
		JSONArray ja = new JSONArray();
		
		List list = getUserAndPosts(did);
		if(list == null) {
			return ja;
		}
		
		int len = list.size();
		for(int i = 0; i < len; i++) {
			Object[] objs = (Object[])list.get(i);
			Post post = (Post)objs[2];
			// Filters in memory: every user-post row of the department is loaded and only rows
			// whose post id equals pid are kept, e.g. post ids 3, 5, 3 with pid 3 give two
			// objects. Unlike getUserAndPostsInfo, the output has realname but no post fields.
			if(post.getId() == pid) {
				JSONObject jo = new JSONObject();
				jo.put("id", ((Long)objs[0]).longValue());
				User user = (User)objs[1];
				jo.put("userid", user.getId());
				jo.put("username", user.getUsername());
				jo.put("realname", user.getRealname());
				
				ja.put(jo);
			}			
		}
		return ja;
	}
	
	/**
	 * 更新部门的名字
	 * @param did 部门ID
	 * @param newName 新的名字
	 * @return
	 * @throws Exception
	 */
	public boolean updateDepartmentName(long did, String newName) throws Exception {
		if(did < 0 || StringUtils.isBlank(newName)){
			return false;
		}
		
		// The department is read from the cache to get its parent id, so the duplicate-name check
		// only looks at siblings under the same parent, and it checks the cache, not the database.
		Department depart = getDepartment(did);
		
		// 已经在该层存在一个重名的部门，不做修改
		if(getDepartmentByNameAndPid(newName, depart.getPid()) != null){
			return false;
	    } 
		
	    // The cache is touched only after the DAO reports success; if patching the cached name
	    // throws, the whole department cache is rebuilt and true is still returned.
	    if (FSConfig.getInstance().getControl().getDepartmentDAO().updateDepartmentName(did, newName)) {
	        try {
	        	DepartmentCache.cacheNewName(did, newName);
	        } catch (Exception e) {
	        	DepartmentCache.reInit();
	        }
	        return true;
	    }
		
		return false;
	}
	
	/**
	 * 根据部门名和父部门ID得到部门
	 * @param name 部门名
	 * @param pid 父部门ID
	 * @return
	 * @throws Exception
	 */
	public Department getDepartmentByNameAndPid(String name, long pid) throws Exception {
		return DepartmentCache.getDepartmentByNameAndPid(name, pid);
	}
	
	/**
	 * 获得在该部门下的所有部门的ID
	 * @param pid 部门ID
	 * @return
	 * @throws Exception
	 */
	public Long[] getDpidsByPid(long pid) throws Exception {
		return DepartmentCache.getDpidsByPid(pid);
	}
	
	/**
	 * 添加部门
	 * @param department 部门
	 * @return
	 * @throws Exception
	 */
	public boolean addDepartment(Department department) throws Exception {
		if(department == null){
			return false;
		}
		
		// Duplicate check by name within the same parent: on a clash the existing department's id
		// is written into the argument before returning false, so callers can still read
		// department.getId().
		Department dp = getDepartmentByNameAndPid(department.getName(), department.getPid());
		if(dp != null){
			department.setId(dp.getId()); // 已经存在了部门的话，则拿到这个部门
			return false;
		}
		
		FSConfig.getInstance().getControl().getDepartmentDAO().save(department);
		// A negative id after save is taken as a failed insert, and the cache and role steps are
		// skipped.
		if(department.getId() < 0) {
			return false;
		}
		try {
			DepartmentCache.cache(department);
		} catch(Exception e) {	
			DepartmentCache.reInit();
		}

		// 新增部门时，都加入到“所有”岗位中 
		long postId = CompanyRoleControl.getInstance().getPostAllID();
		CompanyRole role = new CompanyRole(postId, department.getId(), "");
		CompanyRoleControl.getInstance().addCompanyRole(role);
		
		return true;
	}
	
	/**
	 * 获得该部门全程显示的名字
	 * @param id
	 * @return
	 */
	public String getDepartmentShowName(long id) {
		// Passes a null separator on to DepartmentCache.
		return getDepartmentShowName(id, null);
	}
	
	/**
	 * 获得该部门全程显示的名字
	 * @param id
	 * @param spiltTag
	 * @return
	 */
	public String getDepartmentShowName(long id, String spiltTag) {
		// A negative id returns null without asking the cache.
		if(id < 0) {
			return null;
		}
		
		return DepartmentCache.getShowDepartmentName(id, spiltTag);
	}
	
	/**
	 * 获得部门ID的全路径
	 * @param id
	 * @return 部门ID的全路径
	 */
	public Long[] getDepartmentIDPath(long id) {
		if(id < 0) {
			return null;
		}
		
		return DepartmentCache.getDepartmentPath(id);
	}
	
	
	/**
	 * 删除所有的部门信息
	 * @param id 需要删除部门的ID
	 * @return
	 * @throws Exception
	 */
	public boolean deleteDepartment(long id) throws Exception {
		// Only caches are changed here; no DAO call is made. If removeCache throws, success stays
		// true and the cache is rebuilt instead.
		boolean success = true;
		try {
		
			success = DepartmentCache.removeCache(id);
		} catch(Exception e) {
			DepartmentCache.reInit();		
		}
		
		try{
			// The user cache is refreshed after the department cache; if that refresh throws, the
			// user cache is cleared entirely.
			UserCache.refreshAfterDelDepartment(id);
		} catch(Exception e) {
			UserCache.removeAllCache();
		}
		
		return success;
	}

	/**
	 * 根据用户权限得到所有部门的信息，如果是超级管理员，可以获取到所有部门
	 * @param containNoCheck 是否包含“所有”角色
	 * @param userid 用户的ID
	 * @return 用户创建的部门所包含的所有部门信息
	 * @throws Exception
	 */
	public JSONArray getDepartmentInfoPrivilege(long userid, boolean containNoCheck) throws Exception{
		// A user id equal to the super custom role id gets the unfiltered result of
		// getAllDepartmentInfo.
		if(userid ==  CustomRoleControl.getInstance().getSuperCustomRoleID()) {
			return getAllDepartmentInfo(containNoCheck);
		}
		JSONArray ja = new JSONArray();
		
		// With the HSQL control type, one filtered root object is built by
		// createPrivilegeJSONConfigFromRoot; otherwise each top-level child of the root is added
		// when hasDepartPrivilege matches it, giving one entry per visible top-level department.
		if(FSConfig.getInstance().getControl().getControlType() == FSConstants.CONTROL.HSQLDAO){
			ja.put(createPrivilegeJSONConfigFromRoot(userid));
		} else{
			DepartmentTreeNode root = DepartmentCache.getRootNode();
			DepartmentTreeNode[] nodes = root.getNodes();
			
			JSONArray depAndCRolePrivileges = UserControl.getInstance().getAllDepAndCRoleInfo(userid);
			if(!ArrayUtils.isEmpty(nodes)){
				for(int i = 0; i < nodes.length; i++){
					if(hasDepartPrivilege(depAndCRolePrivileges, nodes[i])){
						ja.put(nodes[i].createJSONConfig());
					}
				}
			}

		}
		
		// The "all" department is appended last, and only if the cache holds it.
		if(containNoCheck){
			Department d = DepartmentCache.getDepartment(CompanyRoleControl.getInstance().getDepartmentAllID());
			if(d!=null){
				ja.put(d.createJSONConfig());
			}
		}

		return ja;
	}
	
	// 判断用户是否能查看指定部门
	private boolean hasDepartPrivilege(JSONArray ja, DepartmentTreeNode node) throws Exception{
		// Matches by department name only, not by id: the node is visible if any privilege entry
		// has a departmentname equal to the node's name; entries without that key are skipped.
		int len = ja.length();
		for(int i = 0; i < len; i++){
			JSONObject depAndCroleJO = ja.getJSONObject(i);
			if(depAndCroleJO.has("departmentname")){
				String departmentname= depAndCroleJO.getString("departmentname");
				if(ComparatorUtils.equals(node.getDepartment().getName(), departmentname)){
					return true;
				}
			}
		}
		
		return false;
	}
	
	// 从根节点开始遍历，获得具有权限的节点，然后加到父节点下面，节点如果不具有权限的话，就丢掉
	private JSONObject createPrivilegeJSONConfigFromRoot(long userid) throws JSONException {
		// The root department is always emitted; its permitted children come from getNodes(userid,
		// null) and go under "ChildNodes", a key that is omitted when no children remain.
		DepartmentTreeNode rootNode = DepartmentCache.getRootNode();
		JSONObject jo = rootNode.getDepartment().createJSONConfig();
		DepartmentTreeNode[] nodes = rootNode.getNodes(userid, null);
		if(!ArrayUtils.isEmpty(nodes)) {
			JSONArray ja = new JSONArray();
			for(int i = 0; i < nodes.length; i++) {
				ja.put(nodes[i].createJSONConfigIncludeParent(null));
			}
			jo.put("ChildNodes", ja);
		}
		
		return jo;
	}
	
	/**
	 * 得到配置中部门的信息
	 * @param containNoCheck 是否包含“所有”角色
	 * @return 所有部门信息
	 * @throws Exception
	 */
	public JSONArray getAllDepartmentInfo(boolean containNoCheck) throws Exception{
		JSONArray ja = new JSONArray();
		
		// The HSQL branch emits one entry for the whole root; the other branch emits one entry per
		// top-level child and leaves the root out.
		if(FSConfig.getInstance().getControl().getControlType() == FSConstants.CONTROL.HSQLDAO){
			ja.put(DepartmentCache.getRootNode().createJSONConfig());
		} else{
			DepartmentTreeNode root = DepartmentCache.getRootNode();
			DepartmentTreeNode[] nodes = root.getNodes();
			if(!ArrayUtils.isEmpty(nodes)) {
				for(int i = 0; i < nodes.length; i++) {
					ja.put(nodes[i].createJSONConfig());
				}
			}
		}
		
		if(containNoCheck){
			Department d = DepartmentCache.getDepartment(CompanyRoleControl.getInstance().getDepartmentAllID());
			if(d!=null){
				ja.put(d.createJSONConfig());
			}
		}

		return ja;
	}
}
