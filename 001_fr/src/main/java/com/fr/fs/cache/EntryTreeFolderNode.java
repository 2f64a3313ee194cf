/*
 * Keeps one folder of an in-memory entry tree: the folder's own entry, its child folder nodes
 * keyed by numeric id, and its leaf entries keyed by type and id. Writers lock the map they
 * change, and readers copy a map under its lock into a sorted array, so callers iterate without
 * holding the lock. The JSON builders walk child folders recursively and filter folders and leaves
 * against a user's privilege set from UserControl and the FSConfig switches. A permission granted
 * on a folder is passed down as the all flag, and each child and leaf below it is then included
 * without its own check.
 */
package com.fr.fs.cache;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.FileEntryDAO;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.ScheduleLinkOutputDAO;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.web.platform.entry.BaseEntry;
import com.fr.web.platform.entry.Entry;
import com.fr.web.platform.entry.FileEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Folder Entry 的树节点
 */
public class EntryTreeFolderNode {

    /**
     * Folder this node stands for, replaced through setFolder; its id is compared with the parent
     * id of schedule-linked files.
     */
    private FolderEntry entry;
    
    /**
     * Child folder nodes keyed by Long folder id; IDComparator casts keys to Long, so any other
     * key type fails on insert.
     */
    private Map folderMap;
    
    /**
     * Leaf entries keyed by EntryTypeAndID built from entry type and id, so a file and a non-file
     * with the same id are kept apart.
     */
    private Map nodeMap;

    protected EntryTreeFolderNode(FolderEntry entry) {
    	folderMap  = new TreeMap(IDComparator.getInstance());
    	nodeMap    = new TreeMap(EntryComparator.getInstance());
        this.entry = entry;
    }

    protected void addFolder(long id, EntryTreeFolderNode node) {
        // Null nodes and negative ids are dropped without notice; adding an id that is already
        // present replaces the earlier node.
        if(node == null || id < 0) {
            return ;
        }
        synchronized(folderMap) {
            folderMap.put(new Long(id), node);
        }
    }
    
    protected void addNode(Entry entry) {
        if(entry == null || entry.getId() < 0) {
            return ;
        }
        synchronized(nodeMap) {
            if(nodeMap == null) {
                nodeMap = new Hashtable();
            }
            // Re-adding an entry with the same type and id replaces the stored entry instead of
            // adding a second one.
            nodeMap.put(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()), entry);
        }
    }
    
    protected void removeNode(Entry entry) {
        if(entry == null || entry.getId() < 0) {
            return ;
        }
        synchronized(nodeMap) {
            // The lookup key is rebuilt from type and id, the same way addNode builds it.
            nodeMap.remove(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()));
        }
    }
    
    protected void removeFolderNode(long fid) {
        if(fid < 0) {
            return ;
        }
        synchronized(folderMap) {
            folderMap.remove(new Long(fid));
        }
    }
    
    /**
     * Despite the name, both maps are left unchanged; the result is a flat list, depth first,
     * where each child folder's entry comes before everything inside it and this node's leaves
     * come last. This folder's own entry is not in the list.
     */
    protected List removeAll() {
        List list = new ArrayList();
        EntryTreeFolderNode[] nodes = getFolderNodes();
        if(nodes != null) {
            for(int i = 0; i < nodes.length; i++) {
                list.add(nodes[i].getFolder());
                list.addAll(nodes[i].removeAll());
            }
        }
        Entry[] entrys = getNodes();
        if(entrys != null) {
            for(int i = 0; i < entrys.length; i++) {
                list.add(entrys[i]);
            }
        }
        return  list;
    }
    
    /**
     * Always returns a new array, empty rather than null when there are no leaves.
     */
    public Entry[] getNodes() {
        synchronized(nodeMap) {
            Set        set  = nodeMap.entrySet();
            Iterator   it   = set.iterator();
            List       list = new ArrayList(nodeMap.size());
            Map.Entry  entry = null;
            while(it.hasNext()) {
                entry = (Map.Entry)it.next();
                list.add(entry.getValue());
            }
            Entry[] array = (Entry[])list.toArray(new Entry[list.size()]);
            // Entries with the same type prefix are ordered by sortindex, then by id; entries with
            // different prefixes compare as equal, and Arrays.sort keeps such pairs in the order
            // the map gave them.
            Arrays.sort(array, SORTINFOComparatorForEntry.getInstance());
            return array;
        }
    }
    
    /**
     * Same as getNodes(), but only keeps entries whose entry type equals type exactly.
     */
    public Entry[] getNodes(int type) {
        synchronized(nodeMap) {
            Set        set   = nodeMap.entrySet();
            Iterator   it    = set.iterator();
            List       list  = new ArrayList(nodeMap.size());
            Map.Entry  entry = null;
            Entry      tempEntry = null;
            while(it.hasNext()) {
                entry = (Map.Entry)it.next();
                tempEntry = (Entry)entry.getValue();
                if(tempEntry.getEntryType() == type) {
                    list.add(tempEntry);
                }
            }
            Entry[] array = (Entry[])list.toArray(new Entry[list.size()]);
            Arrays.sort(array, SORTINFOComparatorForEntry.getInstance());
            return array;
        }
    }
    
    /**
     * 判断这一层包括子层中, 是否有此项
     * @param type	类型
     * @param id	ID
     * @return	如果存在返回true, 否则返回false
     */
    public boolean hasEntry(int type, long id) {
    	// Checks this level's leaves of the given type first, then recurses into each child
    	// folder, and stops at the first match.
    	Entry[] entries = getNodes(type);
    	for(Entry entry : entries) {
    		if(entry.getId() == id) {
    			return true;
    		}
    	}
    	EntryTreeFolderNode[] folderNodes = getFolderNodes();
    	for(EntryTreeFolderNode entryTreeFolderNode : folderNodes) {
    		if(entryTreeFolderNode.hasEntry(type, id)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Snapshot of the direct child folders, ordered by their folder entry's sortindex and then by
     * id; it never returns null.
     */
    private EntryTreeFolderNode[] getFolderNodes() {
        synchronized(folderMap) {
            Set        set  = folderMap.entrySet();
            Iterator   it   = set.iterator();
            List       list = new ArrayList(folderMap.size());
            Map.Entry  entry = null;
            while(it.hasNext()) {
                entry = (Map.Entry)it.next();
                list.add(entry.getValue());
            }
            EntryTreeFolderNode[] array = (EntryTreeFolderNode[])list.toArray(new EntryTreeFolderNode[list.size()]);
            Arrays.sort(array, SORTINFOComparator.getInstance());
            return array;
        }
    }
    
    private static class SORTINFOComparator implements Comparator {
        
        private static SORTINFOComparator SC = new SORTINFOComparator();
        public static SORTINFOComparator getInstance() {
            return SC;
        }
        public int compare(Object o1, Object o2) {
            // Tree nodes are first replaced by their folder entries; o2 is cast on the assumption
            // that it is the same kind as o1.
            if(o1 instanceof EntryTreeFolderNode) {
                o1 = ((EntryTreeFolderNode)o1).getFolder();
                o2 = ((EntryTreeFolderNode)o2).getFolder();
            }
            if(!(o1 instanceof BaseEntry && o2 instanceof BaseEntry)) {
                return 0;
            }
            BaseEntry s1 = (BaseEntry)o1;
            BaseEntry s2 = (BaseEntry)o2;
            // A sortindex of 0 means unset and is treated as Integer.MAX_VALUE, so such items go
            // last; for example, sortindex 3 against 0 compares 3 with 2147483647 and gives -1.
            long m1 = s1.getSortindex() == 0 ? Integer.MAX_VALUE : s1.getSortindex();
            long m2 = s2.getSortindex() == 0 ? Integer.MAX_VALUE : s2.getSortindex();
            // The long difference is reduced to -1, 0 or 1 because compare must return an int.
            long m = m1 - m2;
            if(m > 0) {
                return 1;
            } else if(m == 0) {
                long t = s1.getId() - s2.getId(); 
                if(t > 0) {
                    return 1;
                } else if(t == 0) {
                    return 0;
                } else {
                    return -1;
                }
            } else {
                return -1;
            }
        }
    }
    
    private static class SORTINFOComparatorForEntry implements Comparator {
        
        private static SORTINFOComparatorForEntry SC = new SORTINFOComparatorForEntry();
        public static SORTINFOComparatorForEntry getInstance() {
            return SC;
        }
        public int compare(Object o1, Object o2) {
                // Unlike SORTINFOComparator, both arguments are cast without a type check, so
                // anything that is not a BaseEntry throws ClassCastException.
                BaseEntry s1 = (BaseEntry)o1;
                BaseEntry s2 = (BaseEntry)o2;
                if(!ComparatorUtils.equals(s1.getTypePrefix(), s2.getTypePrefix())){
                	return 0;
                }
                long m1 = s1.getSortindex() == 0 ? Integer.MAX_VALUE : s1.getSortindex();
                long m2 = s2.getSortindex() == 0 ? Integer.MAX_VALUE : s2.getSortindex();
                long m = m1 - m2;
                if(m > 0) {
                    return 1;
                } else if(m == 0) {
                    long t = s1.getId() - s2.getId(); 
                    if(t > 0) {
                        return 1;
                    } else if(t == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else {
                    return -1;
                }
            
        }
    }
   
    private FolderEntry getFolder() {
        return entry;
    }
    
    /**
     * Gives callers the result of clone() instead of the cached entry; a
     * CloneNotSupportedException becomes an unchecked RuntimeException.
     */
    protected FolderEntry getLClonedFolderEntry() {
        try {
            return (FolderEntry)entry.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
    
    protected long getFolderParentID() {
        return entry.getParentId();
    }
    
    protected void setFolder(FolderEntry entry) {
        this.entry = entry;
    }

    /**
     * 创建后台管理树需要的JSON对象
     * @param userid	根据用户的ID权限过滤
     * @return	JSON对象
     */
    public JSONObject createManagerJSONConfig(long userid) throws Exception {
        // The lookup starts with all set to false, so each folder must earn its place from the
        // privilege set or from the configuration.
        Set set = UserControl.getInstance().getAllEntryPrivileges(userid);
        return createManagerJSONConfig(set, false);
    }
    
    private JSONObject createManagerJSONConfig(Set privilegeSet, boolean all) throws JSONException {
        FolderEntry fe = entry;
        // All folders are granted when edit-report authority is switched off; otherwise only a
        // folder whose matching privilege has edit equal to 1 is granted, and the grant then holds
        // for its whole subtree.
        if(!FSConfig.getInstance().isEditReportAuthority() ) {
            all = true;
        } else if(privilegeSet != null 
                && hasEditPrivileges(privilegeSet, EntryTypeAndID.getInstance(fe.getEntryType(), fe.getId(), 1, 1, 1))) {
            all = true;
        }
	    // Only folders appear in the manager tree; leaf entries are never added here.
	    EntryTreeFolderNode[] nodes = getFolderNodes();
        JSONArray ja = null;
        if(!ArrayUtils.isEmpty(nodes)) {
            ja = new JSONArray();
            for(int i = 0; i < nodes.length ; i++) {
		        JSONObject c_jo = nodes[i].createManagerJSONConfig(privilegeSet, all);
	            if(c_jo != null) {
		            ja.put(c_jo);
	            }
            }
        }
        boolean hasEditLeafPrivilege = true;
        if(FSConfig.getInstance().isEditReportAuthority() ) {
            // A folder with any nonzero edit value is kept even when no child is kept, but it gets
            // no "permission" flag unless all is set.
            hasEditLeafPrivilege = hasEditLeafPrivilege(privilegeSet, EntryTypeAndID.getInstance(fe.getEntryType(), fe.getId()));
        }
        // Null tells the parent to leave this folder out.
        if(all == false && (ja == null || ja.length() == 0) && hasEditLeafPrivilege == false) {
            return null;
        }
        JSONObject jo = entry.createJSONConfig(false);
        if(all) {
            jo.put("permission", true);
        }
        // If this folder has child folders but none of them produced JSON, it still gets an empty
        // "ChildNodes" with hasChildren true, as long as all or the edit value kept it.
        if(ja != null) {
            jo.put("ChildNodes", ja);
    	    jo.put("hasChildren", true);
        } else {
            jo.put("leaf", true);
    	    jo.put("hasChildren", false);
        }
        return jo;
    }

    /**
     * 创建权限树需要的json对象
     * @return	构造好的JSON对象
     * @throws JSONException    解析JSON异常
     */
    public JSONArray createAllEntryJSONArrayNoCheck() throws JSONException {
        // With no privilege set and all set to true, every folder below is included together with
        // its leaves; needChild is false, so this node's own leaves are left out.
        JSONArray ja = createAllFSEntryJSONArray(null, null, true, false);
        if(ja == null) {
            return new JSONArray();
        }
        return ja;
    }
    
    /**
     * 创建用户有授权的节点的JSON Array
     * @param userid	用户的ID
     * @return	返回JSON Array
     * @throws Exception    异常
     */
    public JSONArray createAuthorizedEntryJSONArray(long userid) throws Exception {
        Set set = UserControl.getInstance().getAllEntryPrivileges(userid);
        // Entries are gathered first and removed afterwards, because removing from the set while
        // iterating it would throw ConcurrentModificationException.
        Set removeSet = new HashSet();
        for(Iterator iterator = set.iterator(); iterator.hasNext(); ) {
            EntryTypeAndID entryTI = (EntryTypeAndID)iterator.next();
            // When grade authority is on, privileges with authorized equal to 0 are dropped, so
            // only entries the user may design remain.
            if(entryTI.getAuthorized() == 0 && FSConfig.getInstance().isGradeAuthority()) {
                removeSet.add(entryTI);
            }
        }
        set.removeAll(removeSet);
        return createEntryJSONArrayOfPrivilegeSet(set, userid, false);
    }

    /**
     * 按用户权限创建所有节点的JSON Array
     * @param userid	用户的ID
     * @param withFavorite	是否附带收藏信息
     * @return JSON Array对象
     */
    public JSONArray createAllEntryJSONArray(long userid, boolean withFavorite) throws Exception {
        Set set = UserControl.getInstance().getAllEntryPrivileges(userid);
        return createEntryJSONArrayOfPrivilegeSet(set, userid, withFavorite);
    }
    
    /**
     * Covers direct child folders only and ignores privileges.
     */
    public FolderEntry[] getAllShowFolderNoPVCheck() {
        EntryTreeFolderNode[] folders = getFolderNodes();
        List list = new ArrayList();
        if(folders != null) {
            for(int i = 0; i < folders.length; i++) { 
                list.add(folders[i].getLClonedFolderEntry());
            }
            return (FolderEntry[])list.toArray(new FolderEntry[list.size()]);
        }
        return null;
    }
    
    public FolderEntry[] getShowFolderEntrys(long userid) throws Exception {
        Set set = UserControl.getInstance().getAllEntryPrivileges(userid);
        boolean all = false;
        // The key with type 0 and id -1 in the user's set counts as access to all folders.
        if(set != null
                && set.contains(EntryTypeAndID.getInstance(0, -1))) {
            all = true;
        }
        EntryTreeFolderNode[] folders = getFolderNodes();
        List list = new ArrayList();
        if(folders != null) {
            for(int i = 0; i < folders.length; i++) { 
                // Without that key, a direct child folder is listed when it, one of its leaves, or
                // any folder below it appears in the set.
                if(all || folders[i].isVisible(set)) {
                    list.add(folders[i].getLClonedFolderEntry());
                }
            }
            return (FolderEntry[])list.toArray(new FolderEntry[list.size()]);
        }
        return null;
    }

    /**
     * 按privilegeSet得出其所有叶子结点的json配置
     * @param privilegeSet set
     * @param userid 用户id
     * @param withFavorite 是否有最爱属性
     * @return ja
     * @throws Exception e
     */
    private JSONArray createEntryJSONArrayOfPrivilegeSet(Set privilegeSet, long userid, boolean withFavorite) throws Exception {
        boolean all = false;
        if(privilegeSet != null
                && privilegeSet.contains(EntryTypeAndID.getInstance(0, -1, 1, 0, 0))) {
            all = true;
        }
        JSONArray ja = null;
        Map fnMap = null;
        // The favorites map goes from EntryTypeAndID to the favorite record id;
        // createEntryJSONConfig uses it to put a "favoriteid" on matching leaves.
        if(withFavorite) {
            List fnlist = UserControl.getInstance().getFavoriteNodes(userid);
            if(fnlist != null) {
                fnMap = new HashMap();
                FavoriteNode node = null;
                int len = fnlist.size();
                for(int i = 0; i < len; i++) {
                    node = (FavoriteNode)fnlist.get(i);
                    fnMap.put(EntryTypeAndID.getInstance(node.getType(), node.getEntryid())
                    		, new Long(node.getId()));
                }
            }
        }
        // needChild is true here, so this node's own leaves are included, unlike
        // createAllEntryJSONArrayNoCheck.
        ja = createAllFSEntryJSONArray(privilegeSet, fnMap, all, true);
        if(ja == null) {
            return new JSONArray();
        }
        return ja;
    }
    
    /**
     * Returns true as soon as this folder, one of its leaves, or any folder below it appears in
     * the set; a null set hides everything.
     */
    private boolean isVisible(Set privileges) {
        if(privileges == null) {
            return false;
        }
        FolderEntry folder = getFolder();
        if(privileges.contains(EntryTypeAndID.getInstance(folder.getEntryType(), folder.getId()))) {
            return true;
        }
        Entry[] nodes = getNodes();
        if(nodes != null) {
            for(int i = 0; i < nodes.length; i++) {
                if(privileges.contains(EntryTypeAndID.getInstance(nodes[i].getEntryType(), nodes[i].getId()))) {
                    return true;
                }
            }
        }
        EntryTreeFolderNode[] folders = getFolderNodes();
        if(folders != null) {
            for(int i = 0; i < folders.length; i++) {
                if(folders[i].isVisible(privileges)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    private JSONObject createFSJSONConfig(Set privileges, Map fnMap, boolean all) throws JSONException {
        // The child's contents are built first; when all is false and nothing below was visible,
        // the folder is dropped.
        JSONArray ja = createAllFSEntryJSONArray(privileges, fnMap, all, true);
        if(all == false && ja == null) {
            return null;
        }
        JSONObject jo = entry.createJSONConfig(true);
        jo.put("ChildNodes", ja);
	// The folder always gets view and design set to 1; only edit comes from the privilege lookup.
	jo.put("view",1);
	jo.put("design",1);
	EntryTypeAndID entryTypeAndID=FSPrivilegeTools.getInstance().getEntryPrivilege(privileges, EntryTypeAndID.getInstance(entry.getEntryType(),entry.getId()));
	jo.put("edit", entryTypeAndID.getEdit());
        return jo;
    }
    
    private JSONArray createAllFSEntryJSONArray(Set privileges, Map fnMap, boolean all, boolean needChild) throws JSONException {
        JSONArray ja = new JSONArray();
        if(privileges != null) {
            FolderEntry fe = entry;

            EntryTypeAndID entryTypeAndID=FSPrivilegeTools.getInstance().getEntryPrivilege(
                    privileges, EntryTypeAndID.getInstance(fe.getEntryType(), fe.getId()));

            // View privilege 1 on this folder turns on all for every child folder and leaf below
            // it.
            if(entryTypeAndID.getView() == 1) {
                all = true;
            }
        }
        // For example, folder A with view 0 whose child B has view 1 is still returned with B
        // inside it, because B's JSON makes A's array non-empty.
        EntryTreeFolderNode[] nodes = getFolderNodes();
        if(nodes != null) {
            for(int i = 0; i < nodes.length ; i++) {
                JSONObject jo = nodes[i].createFSJSONConfig(privileges, fnMap, all);
                if(jo != null) {
                    ja.put(jo);
                }
            }
        }
        if(needChild) {
            addLeafEntryJSONArray(ja, privileges, fnMap, all, true);
        }
        // An empty result becomes null so that callers can leave out empty folders.
        if(ja.length() == 0) {
            return null;
        }
        return ja;
    }
    
    private boolean hasEditPrivileges(Set privilegeSet, EntryTypeAndID entryTypeAndID) {
        // A linear scan is used instead of contains because the edit flag of the stored element
        // must be read; edit must equal 1 here.
        for (Iterator iterator = privilegeSet.iterator(); iterator.hasNext();) {
            EntryTypeAndID eti = (EntryTypeAndID)iterator.next();
            if (ComparatorUtils.equals(eti, entryTypeAndID) && eti.getEdit() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as hasEditPrivileges, but any nonzero edit value is accepted.
     */
    private boolean hasEditLeafPrivilege(Set privilegeSet, EntryTypeAndID entryTypeAndID) {
        for (Iterator iterator = privilegeSet.iterator(); iterator.hasNext();) {
            EntryTypeAndID eti = (EntryTypeAndID)iterator.next();
            if (ComparatorUtils.equals(eti, entryTypeAndID) && eti.getEdit() != 0) {
                return true;
            }
        }
        return false;
    }
    
    public JSONArray createLeafEntryJSONArray() throws JSONException {
        JSONArray ja = new JSONArray();
        // No privileges and all set to true: every leaf of this folder is listed with its plain
        // JSON config and no favorites.
        addLeafEntryJSONArray(ja, null, null, true, false);
        return ja;
    }
    
    public JSONArray createLeafEntryJSONArray(long userid) throws Exception {
		Set set = UserControl.getInstance().getAllEntryPrivileges(userid);
		JSONArray ja = new JSONArray();
		addEditableLeafEntryJSONArray(ja, set);
		return ja;
	}
	
	private void addEditableLeafEntryJSONArray(JSONArray ja, Set privileges) throws Exception {
		Entry[] entrys = getNodes();
		List scheduleOutputList = new ArrayList();
		if(entrys != null) {
		    for(int i = 0; i < entrys.length; i++) { 
				EntryTypeAndID etai=FSPrivilegeTools.getInstance().getEntryPrivilege(privileges, EntryTypeAndID.getInstance(entrys[i].getEntryType(),entrys[i].getId()));
				// A leaf is included when edit-report authority is off or the leaf's edit value is
				// 1.
				if(FSConfig.getInstance().isEditReportAuthority() == false ||
				        etai.getEdit() == 1) {
                    // A FileEntry is only listed when isCpr is true, and then through its schedule
                    // outputs; every other kind of entry is written directly.
                    if ((entrys[i] instanceof FileEntry)) {
						if(((FileEntry)entrys[i]).isCpr()){
							createScheduleFileEntryJSONObject(scheduleOutputList,ja,false,null,entrys[i],etai);
						}
					} else {
						createEntryJSONConfig(ja, false, null, entrys[i], etai);
					} 
				}
		    }
		}
	}
    
    private void addLeafEntryJSONArray(JSONArray ja, Set privileges, Map fnMap , boolean all, boolean show) throws JSONException {
		Entry[] entrys = getNodes();
		// Shared by all leaves in this pass, so each schedule output is expanded only once per
		// folder.
		List scheduleOutputList = new ArrayList();
		if(entrys != null) {
			for(int i = 0; i < entrys.length; i++) { 
				EntryTypeAndID etai =EntryTypeAndID.getInstance(entrys[i].getEntryType(),entrys[i].getId());
				etai = FSPrivilegeTools.getInstance().getEntryPrivilege(privileges,etai);
				// A leaf is shown when all is set or its own view value is 1; show chooses
				// createShowJSONConfig over createJSONConfig.
				if(all || etai.getView() == 1) {
					if ((entrys[i] instanceof FileEntry)) {
						if(((FileEntry)entrys[i]).isCpr()){
							createScheduleFileEntryJSONObject(scheduleOutputList,ja,show,fnMap,entrys[i],etai);
						}
					} else {
						createEntryJSONConfig(ja, show, fnMap, entrys[i], etai);
					}
				}
			}
		}
	}
	
	private void createScheduleFileEntryJSONObject(List scheduleOutputList,JSONArray ja, boolean show, Map fnMap, Entry entry, EntryTypeAndID etai) {
		try {	
			List scheduleLinkList= ScheduleLinkOutputDAO.getInstance().findListByFileEntryId(entry.getId());
			// A file with no schedule links produces nothing.
			if(scheduleLinkList.isEmpty()) {  
				return;
			}
			// Only the first link's output id decides whether this output was already expanded in
			// this pass.
			ScheduleLinkOutput scheduleLinkOutput = (ScheduleLinkOutput)scheduleLinkList.get(0);
			if(!scheduleOutputList.contains(new Long(scheduleLinkOutput.getOutputId()))){
				scheduleOutputList.add(new Long(scheduleLinkOutput.getOutputId()));
				// Links are sorted by file entry id in descending order. For example, files 5 and
				// 7 in this folder, both linked to output 9: reaching 5 expands output 9 and emits
				// 7 and then 5, and when 7 comes up later it is skipped.
				Collections.sort(scheduleLinkList, new Comparator(){
					public int compare(Object o1, Object o2) {
					
						return ComparatorUtils.compare(((ScheduleLinkOutput)o2).getFileEntryId(), ((ScheduleLinkOutput)o1).getFileEntryId());
					}
				}); 
				Iterator iter = scheduleLinkList.iterator();
				List FileNameList = new ArrayList();		
				while(iter.hasNext()) {
					long scheduleLinkOutputId = ((ScheduleLinkOutput)iter.next()).getFileEntryId();
					FileEntry realEntry=FileEntryDAO.getInstance().findByID(scheduleLinkOutputId);
					String fileDisplayName = realEntry.getDisplayName() ;
					// Linked files with a display name already emitted, or that live in another
					// folder, are skipped.
					if(!FileNameList.contains(fileDisplayName)){
						
						if(realEntry.getParentId() == this.entry.getId()){
							FileNameList.add(fileDisplayName);
							// The linked file is written with the privilege values of the entry
							// that triggered the expansion, not its own.
							createEntryJSONConfig(ja, show, fnMap, realEntry,etai);
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors are logged and swallowed, so one bad link does not stop the remaining leaves.
			FRContext.getLogger().error(e.getMessage(),e); 
		}
	}
	
	private void createEntryJSONConfig(JSONArray ja, boolean show, Map fnMap, Entry entry, EntryTypeAndID etai) throws JSONException {
	    JSONObject jo = show ? entry.createShowJSONConfig() : entry.createJSONConfig();
		if(fnMap != null) {
		    // Without privilege data, the favorites key is built from type and id alone.
		    if(etai == null) {
		        etai = EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId());
		    }
			Long fid;
			if((fid = (Long)fnMap.get(etai)) != null) {
				jo.put("favoriteid", fid.longValue());
			}
		}
		jo.put("showType", entry.getShowType());
		// Missing privilege data gives 0 for view, design and edit; design is taken from the
		// authorized value.
		jo.put("view"   , etai == null ? 0 : etai.getView());
		jo.put("design" , etai == null ? 0 : etai.getAuthorized());
		jo.put("edit" ,etai == null? 0 : etai.getEdit());
		ja.put(jo);
    }

}
