/*
 * Caches the module hierarchy for the whole process as a tree of ModuleTreeNode objects. listMap
 * indexes every cached node by module id, and root (id -1) is the top of the tree. initCacheTree
 * fills the map from ModuleDAO only while the map is empty, then links each node under its parent;
 * the query methods read from root or from the map. An environment change and reInit both replace
 * root and empty the map, so the next build starts fresh. initCacheTree and reInit lock both the
 * class and listMap, while the readers lock only listMap or nothing.
 */
package com.fr.fs.cache;

import com.fr.fs.base.entity.Module;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.dao.ModuleDAO;
import com.fr.fs.web.service.PlatformEntryService;
import com.fr.general.GeneralContext;
import com.fr.general.VT4FR;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StableUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModuleCache {
    private static ModuleDAO mDao = ModuleDAO.getInstance();
    private static ModuleTreeNode root;
    /**
     * Keyed by Long module id; holds root under -1 plus each module kept by ignoreModule; an empty
     * map is the signal that initCacheTree must rebuild.
     */
    private static Map listMap;
    static {
        // Hashtable with an initial capacity of 128; its own methods are synchronized, and
        // multi-step work additionally locks on the map itself.
        listMap = new Hashtable(128);
        clearModuleCache();
        
		// After an environment change the old tree and index no longer apply, so both are dropped
		// and the next initCacheTree reloads from the DAO.
		GeneralContext.addEnvChangedListener(new EnvChangedListener(){
			public void envChanged(){
				clearModuleCache();
				listMap.clear();
			}
		});
    }
    
    /**
     * Only swaps in a fresh empty root with id -1 and parent -2; listMap is left alone, so callers
     * that want a rebuild clear it too, as reInit and the listener do.
     */
    public static void clearModuleCache(){
        Module md = new Module(-1L);
        md.setName("root");
        md.setParentId(-2L);
        root = new ModuleTreeNode(md);
    }

    /**
     * Builds in two passes: first every module gets a node in listMap, then each node is attached
     * to the node of its parent id, so modules load in any order from findAll.
     */
    public synchronized static void initCacheTree() throws Exception {
        synchronized(listMap){
            if(listMap.isEmpty()){
                try{
                    // Root goes in first under -1 so that top-level modules, whose parent id is
                    // -1, find it in the linking pass.
                    listMap.put(new Long(-1L), root);
                    List list = mDao.findAll();
                    int len = list.size();
                    for(int i = 0; i < len; i++){
                        Module md = (Module)list.get(i);
                        // Ignored modules get no node, so their children find no parent later and
                        // stay out of the tree.
                        if(!ignoreModule(md)){
                            listMap.put(new Long(md.getId()), new ModuleTreeNode(md));
                        }
                    }
                    Set entrySet = listMap.entrySet();
                    Iterator it = entrySet.iterator();
                    List checkList = new ArrayList();
                    // Root's parent id -2 is never a key, so root and any module whose parent is
                    // absent stay unlinked and go to checkList instead.
                    while(it.hasNext()){
                        Map.Entry entry = (Map.Entry)it.next();
                        ModuleTreeNode node = (ModuleTreeNode)entry.getValue();
                        ModuleTreeNode pnode = (ModuleTreeNode)listMap.get(new Long(node.getModule().getParentId()));
                        if(pnode != null){
                            pnode.addNode(node.getModule().getId(), node);
                        } else {
                            checkList.add(node.getModule());
                        }
                    }
                } catch(Exception e){
                    listMap.clear();
                    throw e;
                }
            }
        }
    }
    
    /**
     * When the license check and FS_BI support both pass, every module is kept; otherwise a module
     * is kept only if its id, as a string, is in PlatformEntryService.supportModules().
     */
    private static boolean ignoreModule(Module module){
    	boolean supportFS = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.FS_BI.support();
    	if(supportFS){
    		//FS认证了的, 那么肯定是要独立管理模块的
    		return false;
    	}
    	//否则按照预设的列表来初始化模块
        List platFormModules = PlatformEntryService.supportModules();
        return !platFormModules.contains(String.valueOf(module.getId()));
    }
    
    /**
     * Holding listMap across the clear and the rebuild keeps other listMap users from seeing the
     * empty map in between.
     */
    public synchronized static void reInit() throws Exception {
        synchronized(listMap){
            clearModuleCache();
            listMap.clear();
            initCacheTree();
        }
    }

    /**
     * Answers from root's direct children filtered by the user's privileges; if no build has run
     * since the last reset, root has no children and the result is empty.
     */
    public static JSONArray getModuleRootShowInfo(long userid) throws Exception {
        return root.createShowModuleConfig(userid);
    }

    public static JSONArray getRootNodeInfo() throws JSONException {
        return root.createAllChildrenJSONConfig();
    }
    
    /**
     * Returns null when the id is not cached, including before initCacheTree has run.
     */
    public static JSONObject getNodeInfo(long moduleid, long userid) throws Exception {
        ModuleTreeNode node = (ModuleTreeNode)listMap.get(new Long(moduleid));
        if(node != null){
            return node.createShowJSONConfig(userid);
        }
        return null;
    }
    
    /**
     * Emits one entry per matching privilege, so a module granted twice in the set appears twice;
     * view and design are always written as 0.
     */
    public static JSONArray getAuthorizedModuleItemsFromPrivilegeSet(Set privilegeSet) throws JSONException {
        JSONArray ja;
        synchronized(listMap){
            Object[] set = listMap.values().toArray();
            // Sorting uses ModuleTreeNode.compareTo, so entries come out in ascending sortindex
            // order, and root takes part like any node.
            Arrays.sort(set);
            ja = new JSONArray();
            boolean hasPrivilege = false;
            ModuleTreeNode privilegeNode = null;
            int len = set.length;
            for(int i = 0; i < len; i++){
                ModuleTreeNode node = (ModuleTreeNode)set[i];
                
                Iterator priIterator = privilegeSet.iterator();
                while(priIterator.hasNext()){
                    RoleModulePrivilege rmp = (RoleModulePrivilege)priIterator.next();
                    if(rmp.getModuleid() == node.getModule().getId()){
                        // Module 18 is held back instead of written in sort order, and is appended
                        // once after the loop no matter how many privileges name it.
                        if(node.getModule().getId() == 18L){
                            hasPrivilege = true;
                            privilegeNode = node;
                            continue;
                        }
                        JSONObject jo = node.createJSONConfig();
                        jo.put("view", 0);
                        jo.put("design", 0);
                        ja.put(jo);
                    }
                }
            }
            if(hasPrivilege && privilegeNode != null){
                JSONObject jo = privilegeNode.createJSONConfig();
                jo.put("view", 0);
                jo.put("design", 0);
                ja.put(jo);
            }
        }
        return ja;
    }
    
    /**
     * Includes root's own Module (id -1), since root sits in the map. With clone true, a module
     * whose clone throws is skipped silently, so the list can be shorter than the map.
     */
    public static List getAllModules(boolean clone){
        synchronized(listMap){
            Set set = listMap.entrySet();
            Iterator it = set.iterator();
            List list = new ArrayList(listMap.size());
            while(it.hasNext()){
                Map.Entry entry = (Map.Entry)it.next();
                ModuleTreeNode node = (ModuleTreeNode)entry.getValue();
                if(clone){
                    try{
                        list.add(node.getModule().clone());
                    }catch(CloneNotSupportedException e){
                    }
                } else {
                    list.add(node.getModule());
                }
            }
            return list;
        }
    }
    
    /**
     * Hands back a clone rather than the cached instance; returns null when the id is absent or
     * cloning fails.
     */
    public static Module getModule(long id){
        ModuleTreeNode node = (ModuleTreeNode)listMap.get(new Long(id));
        if(node != null){
            try{
                return (Module)node.getModule().clone();
            }catch(CloneNotSupportedException e){
            }
        }
        return null;
    }

    /**
     * Adds a module only if it is not cached yet and its parent is already cached. A child offered
     * before its parent is dropped, so parents must be cached first.
     */
    public synchronized static void cache(Module module) {
        if(module == null){
            return;
        }
        if(listMap.containsKey(new Long(module.getId()))){
            return;
        }
        ModuleTreeNode pnode = (ModuleTreeNode)listMap.get(new Long(module.getParentId()));
        if(pnode != null){
                ModuleTreeNode node = new ModuleTreeNode(module);
                listMap.put(new Long(module.getId()), node);
                pnode.addNode(module.getId(), node);
        }
    }

    /**
     * Negative ids, such as the root's -1, return at once. Otherwise the method recurses through
     * the child ids depth-first.
     */
    public synchronized static void removeCache(long moduleid) {
        if(moduleid < 0){
            return;
        }
        ModuleTreeNode node = (ModuleTreeNode)listMap.get(new Long(moduleid));
        if(node != null){
            Long[] nodeids = node.getNodeIDs();
            if(nodeids != null){
                for(int i = 0; i < nodeids.length; i++){
                    removeCache(nodeids[i].longValue());
                }
            }
            //这里不从树里移除
        }
    }
}
