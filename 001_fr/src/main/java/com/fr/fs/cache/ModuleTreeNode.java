/*
 * Wraps one Module as a node of the module tree, with child nodes keyed by module id. Tree JSON is
 * produced by recursion: createJSONConfig renders every descendant, while the createShow methods
 * keep only branches the user's RoleModulePrivilege set reaches. Children are returned in
 * ascending sortindex order, taken from FSConstants.MODULEID.ModuleSort when the node is built.
 */
package com.fr.fs.cache;

import com.fr.fs.base.entity.Module;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.FSConstants;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ModuleTreeNode implements Comparable {
    private Module module;
    /**
     * A TreeMap keyed by Long id, so getNodeIDs returns children in ascending id order; access is
     * guarded by locking on the map.
     */
    private Map nodeMap = new TreeMap();
    private int sortindex;

    protected ModuleTreeNode(Module module){
        this.module = module;
        // The id is narrowed to int for the lookup; a module with no sort entry gets sortindex 0.
        Integer si = (Integer)FSConstants.MODULEID.ModuleSort.get((int)module.getId());
        sortindex = si == null ? 0 : si.intValue();
    }
    
    protected void addNode(long did, ModuleTreeNode node){
        synchronized(nodeMap){
            nodeMap.put(new Long(did), node);
        }
    }

    private ModuleTreeNode[] getNodes() {
        return (ModuleTreeNode[])getNodes(true);
    }
    
    public int getSortindex(){
    	return sortindex;
    }
    
    public void setSortindex(int sortindex){
    	this.sortindex = sortindex;
    }

    protected Long[] getNodeIDs() {
        return (Long[])getNodes(false);
    }

    private Object[] getNodes(boolean toObj) {
        synchronized(nodeMap){
            Set set = nodeMap.entrySet();
            Iterator it = set.iterator();
            List list = new ArrayList(nodeMap.size());
            while(it.hasNext()){
                Map.Entry entry = (Map.Entry)it.next();
                if(toObj) {
                    list.add(entry.getValue());
                } else {
                    list.add(entry.getKey());
                }
            }
            if(toObj){
            	// Collections.sort is stable, so children with equal sortindex keep their
            	// ascending id order from the TreeMap.
            	Collections.sort(list);
            	return (ModuleTreeNode[])list.toArray(new ModuleTreeNode[list.size()]);
            }
            return list.toArray(new Long[list.size()]);
        }
    }
    
    protected Module getModule() {
        return module;
    }

    public JSONArray createShowModuleConfig(long userid) throws Exception {
        JSONArray ja = new JSONArray();
        // A negative user id yields an empty array unless it equals the super manager's id.
        if(userid < 0 && userid != UserControl.getInstance().getSuperManagerID()){
            return ja;
        }
        Set privileges = UserControl.getInstance().getAllModulePrivileges(userid);
        if(privileges == null){
            return ja;
        }
        ModuleTreeNode[] modules = getNodes();
        for(int i = 0; i < modules.length; i++){
            if(modules[i].isVisible(privileges)){
                // Writes the child's bare Module JSON, without its ChildNodes, so the result lists
                // only one level.
                ja.put(modules[i].module.createJSONConfig());
            }
        }
        return ja;
    }

    /**
     * True when a privilege names this module or any descendant, checked depth-first, so a parent
     * stays visible for a grant deep below it.
     */
    private boolean isVisible(Set privileges){
        if(privileges == null){
            return false;
        }
        Iterator it = privileges.iterator();
        while(it.hasNext()){
            RoleModulePrivilege rmp = (RoleModulePrivilege)it.next();
            if(rmp.getModuleid() == module.getId()){
                return true;
            }
        }
        ModuleTreeNode[] nodes = getNodes();
        if(!ArrayUtils.isEmpty(nodes)){
            for(int i = 0; i < nodes.length; i++){
                if(nodes[i].isVisible(privileges)){
                    return true;
                }
            }
        }
        return false;
    }
    
	/**
	 * Renders the full subtree regardless of privileges: a node with children gets a ChildNodes
	 * array, and a node without children gets leaf set to true.
	 */
	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = module.createJSONConfig();
		ModuleTreeNode[] nodes = getNodes();
		if(!ArrayUtils.isEmpty(nodes)){
			JSONArray ja = new JSONArray();
			for(int i = 0; i < nodes.length; i++){
				ja.put(nodes[i].createJSONConfig());
			}
			jo.put("ChildNodes", ja);
		} else {
			jo.put("leaf", true);
		}
		
		return jo;
    }
	
	public JSONArray createAllChildrenJSONConfig() throws JSONException {
		ModuleTreeNode[] nodes = getNodes();
		JSONArray ja = new JSONArray();
		if(!ArrayUtils.isEmpty(nodes)){
			for(int i = 0; i < nodes.length; i++){
				ja.put(nodes[i].createJSONConfig());
			}
		}
		return ja;
   }
    
    /**
     * A user with no visible part of this subtree gets an empty JSONObject instead of null.
     */
    public JSONObject createShowJSONConfig(long userid) throws Exception {
        Set privileges = UserControl.getInstance().getAllModulePrivileges(userid);
        JSONObject jo = createShowJSONConfig(privileges, false);
        if(jo == null){
            jo = new JSONObject();
        }
        return jo;
    }

    /**
     * all means an ancestor was granted, and it switches on for the whole subtree below a granted
     * node. Example: if only child 7 of module 5 is granted, 5 is returned with ChildNodes [7]; if
     * 5 is granted, 7 is included as well.
     */
    private JSONObject createShowJSONConfig(Set privileges, boolean all) throws JSONException {
        if(all == false && privileges == null){
            return null;
        }
        Iterator it = privileges.iterator();
        while(it.hasNext()){
            RoleModulePrivilege rmp = (RoleModulePrivilege)it.next();
            if(rmp.getModuleid() == module.getId()){
                all = true;
                break;
            }
        }
        JSONObject jo = null;
        ModuleTreeNode[] nodes = getNodes();
        if(!ArrayUtils.isEmpty(nodes)){
	    JSONArray ja = new JSONArray();
	    for(int i = 0; i < nodes.length; i++){
	        JSONObject cjo = nodes[i].createShowJSONConfig(privileges, all);
	        if(cjo != null){
	            ja.put(cjo);
	        }
	    }
            // A node without its own grant is still included when a descendant was, so the path
            // down to a granted module remains in the tree.
            if(all || ja.length() > 0){
                jo = module.createJSONConfig();
                jo.put("ChildNodes", ja);
            }
        } else if(all){
            jo = module.createJSONConfig();
            jo.put("leaf", true);
        }

        return jo;
    }

	/**
	 * Orders by ascending sortindex through subtraction; equal indexes compare as 0.
	 */
	public int compareTo(Object o) {
		return this.sortindex - ((ModuleTreeNode)o).getSortindex();
	}
}
