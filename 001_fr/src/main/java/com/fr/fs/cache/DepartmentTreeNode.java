/*
 * Holds one department in an in-memory tree: each node keeps its Department, a link to its parent,
 * and a child map keyed by department id that IDComparator sorts and that is guarded by
 * synchronizing on the map itself. addNode links child and parent both ways. getShowName, getPath
 * and createJSONConfigIncludeParent climb those parent links and emit results from the top
 * ancestor down. Children come out as array snapshots: either all direct children, or the
 * descendants a user's department privileges allow. The JSON builders nest a node's subtree under
 * the key ChildNodes.
 */
package com.fr.fs.cache;

import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * DepartmentTreeNode
 * 节点
 * 
 *
 */
public class DepartmentTreeNode {
	
	// ------------------------------------------------------------------------
	// 	field
	//	
	// ------------------------------------------------------------------------

	// 该节点 Department
	private Department department;
	
	// parent 节点
	private DepartmentTreeNode parent = null;
	
	// 子节点 Map
	private Map nodeMap = new TreeMap(IDComparator.getInstance());
	
	// ------------------------------------------------------------------------
	// 	con
	//	
	// ------------------------------------------------------------------------
	
	protected DepartmentTreeNode(Department department){
		setDepartment(department);
	}
	
	// ------------------------------------------------------------------------
	// 	method
	//	
	// ------------------------------------------------------------------------
	
	public void addNode(long did, DepartmentTreeNode node){
		// Synchronized
		synchronized (nodeMap) {
			// The key is the did argument, not read from the node, so removeSelf later finds the
			// entry only if did equals the child's department id.
			nodeMap.put(new Long(did), node);
		}
		
		// The parent link is set after insertion, and getShowName, getPath and removeSelf depend
		// on it; a node added under two parents keeps only the last one as its parent.
		node.setParent(this);
	}
	
	private void setParent(DepartmentTreeNode parent){
		this.parent = parent;
	}
	
	protected void removeSelf(){
		// Needs a parent: on a node never passed to addNode, parent is null and this throws
		// NullPointerException.
		this.parent.removeNode(this.getDepartment().getId());
	}
	
	/**
	 * 根据 prefix 获取显示名称
	 * @param prefix String 分隔字符串
	 * @return 显示名称
	 */
	public String getShowName(String prefix){
		StringBuffer sb = new StringBuffer();
		apName(sb, prefix);
		return sb.toString();
	}
	
	// private 递归向上添加
	private void apName(StringBuffer sb, String prefix){
		// Recursing before appending puts ancestors first; for ancestors named A then B and prefix
		// "/", calling this on B gives A/B.
		if(this.parent != null){
			this.parent.apName(sb, prefix);
		}
		
		// Departments with a negative id contribute nothing here, and apPath skips them the same
		// way.
		if(getDepartment().getId() >= 0){
			// The separator goes only between names and never in front; a null prefix joins the
			// names directly.
			if(prefix != null && sb.length() > 0){
				sb.append(prefix);
			}
			sb.append(getDepartment().getName());
		}
	}
	
	/**
	 * Uses the same root-first recursion as getShowName, so node 12 under 7 under 3 gives [3, 7,
	 * 12], with negative ids omitted.
	 */
	public Long[] getPath(){
		List list = new ArrayList();
		apPath(list);
		return (Long[]) list.toArray(new Long[list.size()]);
	}
	
	private void apPath(List pathList){
		if(this.parent != null){
			this.parent.apPath(pathList);
		}
		
		if(getDepartment().getId() >= 0){
			pathList.add(new Long(getDepartment().getId()));
		}		
	}
	
	// ------------------------------------------------------------------------
	// 	private method
	//	
	// ------------------------------------------------------------------------
	
	private void removeNode(long id){
		// Synchronized
		synchronized (nodeMap) {
			nodeMap.remove(new Long(id));
		}
	}
	
	// ------------------------------------------------------------------------
	// 	get array method
	//	
	// ------------------------------------------------------------------------
	
	/**
	 * 
	 * 将 子节点 转换为 数组
	 */
	public DepartmentTreeNode[] getNodes(){
		return (DepartmentTreeNode[]) getNodes(false);
	}
	
	/**
	 * 
	 * 将 用户有权限的子节点 转换为 数组
	 */
	
	public DepartmentTreeNode[] getNodes(long userid,List list){
		// If loading privileges fails, the error is only logged and the empty set remains, so no
		// child matches and the result is an empty array.
		Set privilegeNodes=new HashSet();
		try{
			privilegeNodes=UserCache.getAllDepAndCRolePrivileges(userid);
		}catch (Exception e){
			FRLogger.getLogger().error(e.getMessage());
		}
		// Synchronized
		synchronized (nodeMap) {
			Set set = nodeMap.entrySet();
			Iterator it = set.iterator();
			
			
			// A null list starts the collection; the recursive calls below share this list, so
			// matches from every depth end up in one flat array.
			if(list==null)list = new ArrayList();;
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				DepartmentTreeNode dtreenode=(DepartmentTreeNode) entry.getValue();
				long departmentId=dtreenode.getDepartment().getId();
				Iterator itr=privilegeNodes.iterator();
				while(itr.hasNext()){
					RoleDepAndCRolePrivilege rdp=(RoleDepAndCRolePrivilege) itr.next();
					// As soon as a type-0 privilege with id -1 is met, this call returns this
					// node's direct children unfiltered and drops what it had collected.
					if(rdp.getType()==0 && rdp.getDeporcroleid()==-1)return getNodes();
					// Each type-1 privilege whose id equals the child's department id adds the
					// child, so several such privileges add it several times.
					if(rdp.getType()==1 && rdp.getDeporcroleid()==departmentId)
						list.add(dtreenode);
				}
				// Descends into every child that has children, matched or not, so a permitted
				// grandchild is collected even under a child that is not permitted; the recursive
				// call fills the shared list.
				if(!dtreenode.nodeMap.isEmpty())dtreenode.getNodes(userid,list);
			}
			return (DepartmentTreeNode[]) list.toArray(new DepartmentTreeNode[list.size()]);
			}
	}
	
	/**
	 * 
	 * 将 子节点ID 转换为 数组
	 */
	protected Long[] getNodeIDs(){
		// Returns the ids in map order, which is the same order getNodes() gives the nodes.
		return (Long[]) getNodes(true);
	}	
	
	/**
	 * 
	 * 获取 Array
	 * @param toID boolean 是否为 id 数组
	 */
	private Object[] getNodes(boolean toID){
		// Synchronized
		synchronized (nodeMap) {
			Set set = nodeMap.entrySet();
			Iterator it = set.iterator();
			
			// Copying under the lock gives callers an array that later addNode or removeNode calls
			// leave unchanged.
			List list = new ArrayList(nodeMap.size());
			
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				if(toID){
					list.add(entry.getKey());
				} else {
					list.add(entry.getValue());
				}
			}
			
			if(toID){
				return (Long[]) list.toArray(new Long[list.size()]);
			} else {
				return (DepartmentTreeNode[]) list.toArray(new DepartmentTreeNode[list.size()]);
			}
		}
	}
	
	// ------------------------------------------------------------------------
	// 	get method set method
	//	
	// ------------------------------------------------------------------------
	
	/** 
	 * getDepartment
	 * @return Returns the department.
	 */
	public Department getDepartment() {
		return department;
	}

	/**
	 *  
	 * 生成 JSON配置 包括 父级 节点
	 * @param childNodes JSONArray
	 * @return JSONObject
	 * @throws JSONException 
	 */
	public JSONObject createJSONConfigIncludeParent(JSONArray childNodes) throws JSONException{
		// The node's JSON receives the given children. Unless the parent is missing or is
		// DepartmentCache's root, it is then wrapped as the only child of its parent's JSON, and
		// the call repeats upward. For C under B under A under the root, calling this on C returns
		// A with ChildNodes [B with ChildNodes [C]].
		JSONObject departJSON = getDepartment().createJSONConfig();
		
		// A null or empty array adds no ChildNodes key.
		if(childNodes != null && childNodes.length() > 0){
			departJSON.put("ChildNodes", childNodes);
		}
		
		if(this.parent != null && !ComparatorUtils.equals(this.parent, DepartmentCache.getRootNode())){
			JSONArray ja = new JSONArray();
			ja.put(departJSON);
			return this.parent.createJSONConfigIncludeParent(ja);
		} else {
			return departJSON;
		}
	}
	
	/**
	 * 生成 JSON配置 包括 用户有权限的子节点
	 * @return JSONObject
	 * @throws JSONException 
	 */
	public JSONObject createPrivilegeJSONConfig(long userid) throws JSONException{
		JSONObject jo = getDepartment().createJSONConfig();
		// Each node in the flat privilege list is rendered with createJSONConfig, which emits its
		// full subtree without checking privileges again.
		DepartmentTreeNode[] nodes = getNodes(userid,null);
		if(!ArrayUtils.isEmpty(nodes)){
			JSONArray ja = new JSONArray();
			for (int i = 0; i < nodes.length; i++) {
				ja.put(nodes[i].createJSONConfig());
			}
			
			jo.put("ChildNodes", ja);
		}
		
		return jo;
	}
	
	/**
	 * 生成 JSON配置
	 * @return JSONObject
	 * @throws JSONException 
	 */
	public JSONObject createJSONConfig() throws JSONException{
		JSONObject jo = getDepartment().createJSONConfig();
		// Each child renders itself the same way, so the whole subtree appears, with children in
		// map order.
		DepartmentTreeNode[] nodes = getNodes();
		if(!ArrayUtils.isEmpty(nodes)){
			JSONArray ja = new JSONArray();
			for (int i = 0; i < nodes.length; i++) {
				ja.put(nodes[i].createJSONConfig());
			}
			
			jo.put("ChildNodes", ja);
		}
		
		return jo;
	}
	
	/**
	 * hashCode
	 * @return int
	 */
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		
		// Combines the department's hash, the parent department's hash (0 when there is no parent)
		// and the child map's hash; the map hash includes each child's hashCode, so the hash
		// covers the whole subtree.
		int did = department.hashCode();
		int pid = parent == null ? 0 : parent.getDepartment().hashCode();
		
		result = did * result + (did ^ (did >>> 32));
		result = 31 * result + pid;
		result = 31 * result + nodeMap.hashCode();
		
		return result;
		
	}
	
	/**
	 * equals
	 * @param obj Object
	 * @return boolean
	 */
	public boolean equals(Object obj){
		
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		
		final DepartmentTreeNode other = (DepartmentTreeNode) obj;
		
		if (!getDepartment().equals4Properties(other.getDepartment()))
			return false;
		
		if (!ComparatorUtils.equals(this.parent, other.parent))
			return false;
		
		if(nodeMap != other.nodeMap){
			return false;
		}
		
		return true;
	}

	/** 
	 * setDepartment
	 * @param department The department to set.
	 */
	public void setDepartment(Department department) {
		this.department = department;
	}
	
}
