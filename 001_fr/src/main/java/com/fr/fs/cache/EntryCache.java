/*
 * Keeps an in-memory copy of the entry directory tree. It is loaded from the folder, reportlet,
 * file, URL and report-process DAOs, plus the DAOs each registered plate exposes. One shared table
 * maps a type-and-id key either to an EntryTreeFolderNode for folders (type 0) or to the Entry
 * itself for other types, while the folder nodes hold the parent-child links. initCacheTree fills
 * the table only while it is empty, cache and removeCache keep table and tree in step afterwards,
 * and an environment change or reInit discards everything so the next init reloads.
 */
package com.fr.fs.cache;

import com.fr.fs.FSPlate;
import com.fr.fs.PlateFactory;
import com.fr.fs.dao.EntryDAO;
import com.fr.fs.dao.FileEntryDAO;
import com.fr.fs.dao.FolderEntryDAO;
import com.fr.fs.dao.ReportProcessEntryDAO;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.dao.URLEntryDAO;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.stable.EnvChangedListener;
import com.fr.web.platform.entry.BaseEntry;
import com.fr.web.platform.entry.Entry;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Entry 缓存
 * 
 *
 */
public class EntryCache {
	
	/**
	 * -1: 根目录的ID
	 */
	public static final long ROOT_FOLDER_ID = -1;
	
	private static FolderEntryDAO folderDao;
	
	private static ReportletEntryDAO reportletDao;
	
	private static FileEntryDAO fileDao;
	
	private static URLEntryDAO urlDao;
	
	private static ReportProcessEntryDAO ReportProcessEntryDao;
	
	/**
	 * 根目录
	 */
	private static EntryTreeFolderNode root;
	
	// ------------------------------------------------------------------------
	//	Static
	//	
	// ------------------------------------------------------------------------
	
	/** 缓存 Map，目录的类型为 0 */
	private static final Map<EntryTypeAndID, Object> LISTMAP = new Hashtable<EntryTypeAndID, Object>(128);
	
	static {
		folderDao = FolderEntryDAO.getInstance();
		
		reportletDao = ReportletEntryDAO.getInstance();
		
		fileDao = FileEntryDAO.getInstance();
		
		urlDao = URLEntryDAO.getInstance();
		
		ReportProcessEntryDao = ReportProcessEntryDAO.getInstance();
		
		// Any environment change empties the table and replaces root, so the next initCacheTree
		// call rebuilds from the DAOs.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			
			public void envChanged() {
				clearEntryCache();
			}
		});
		
		// The root is built in memory rather than loaded; initCacheTree stores it under type 0 and
		// id -1, so folders and entries whose parent id is -1 attach to it.
		FolderEntry rootEntry = new FolderEntry(Inter.getLocText("Directory_Management"), "This is the root.");
		rootEntry.setId(ROOT_FOLDER_ID);
		// 不可能存在的 父目录ID
		rootEntry.setParentId(-2);
		
		root = new EntryTreeFolderNode(rootEntry);
	}

	
	/**
	 * 该ID不为任何根目录的父目录ID，不会在表中存在
	 */
	private static final long ROOT_PARENTFOLDER_ID = -100L;
	
	/**
	 * 初始话 缓存树
	 * 
	 */
	public static synchronized void initCacheTree() throws Exception{
		
		// Synchronized
		synchronized (LISTMAP) {
			// Loading happens only while the table is empty, so repeated calls do nothing once the
			// tree is built.
			if(LISTMAP.isEmpty()){
				try {
					//如果容器空，先把根节点加进去。
					LISTMAP.put(EntryTypeAndID.getInstance(0, ROOT_FOLDER_ID), root);
					//找到容器的所有子节点。
					List<?> folderList = folderDao.findAll();
					List<?> reportletList = reportletDao.findAll();
					List<?> fileList = fileDao.findAll();
					List<?> urlList = urlDao.findAll();
					List<?> ReportProcessList = ReportProcessEntryDao.findAll();
					
					List<Entry> checkList = new ArrayList<Entry>();
					
					// Entries of every kind are attached only inside this block, so a null folder
					// list leaves only the root cached even when the other lists have rows.
					if (folderList != null) {
						/**
						 * 第一步，构建所有的子目录，并存放到缓存中。
						 */
						int len = folderList.size();
						for (int i = 0; i < len; i++) {
							FolderEntry folder = (FolderEntry)folderList.get(i);
							// All folder nodes are created before any linking, so the pass below
							// finds each parent however the rows are ordered.
							LISTMAP.put(EntryTypeAndID.getInstance(0, folder.getId()), new EntryTreeFolderNode(folder));
						}
						int len1 = folderList.size();
						
						/**
						 * 第二步，将子目录放到相应的父目录下。
						 */
						for (int i = 0; i < len1; i++) {
							FolderEntry folder = (FolderEntry)folderList.get(i);
							
							// A folder whose parent is not a cached folder stays in the table,
							// reachable by id, but is not linked into the tree; it only goes to
							// checkList.
							EntryTreeFolderNode node = (EntryTreeFolderNode) LISTMAP.get(EntryTypeAndID.getInstance(0, folder.getParentId()));
							if(node != null){
								//将当前的子目录add到相应的父目录
								node.addFolder(folder.getId(), (EntryTreeFolderNode) LISTMAP.get(EntryTypeAndID.getInstance(0, folder.getId())));
							} else {
								checkList.add(folder);
							}
						}
						/**
						 * 第三步，把所有的子节点add到相应的文件夹，作为文件夹的叶子节点。
						 */
						addEntry(reportletList,checkList);
						
						addEntry(fileList,checkList);
						
						addEntry(urlList,checkList);
						
						addEntryByPlate(checkList);
						
						addEntry(ReportProcessList,checkList);
					}
					
				} catch (Exception e) {
					//出现任何的异常直接清空容器。
					LISTMAP.clear();
					// Clearing before rethrowing means either the whole tree is loaded or the
					// table is empty, and the next call tries again.
					throw e;
				}
			}
		}
	}
	
	public static synchronized void reInit () throws Exception{
		synchronized (LISTMAP) {
			// Clearing first empties the table, so the emptiness check in initCacheTree lets it
			// reload from the DAOs.
			clearEntryCache();
			initCacheTree();
		}
	}
	
	private static void clearEntryCache() {
		synchronized (LISTMAP) {
			// This root's name comes from the text keys Management and Directory rather than
			// Directory_Management; anyone still holding the old root from getRootNode keeps the
			// discarded tree.
			FolderEntry rootEntry = new FolderEntry(Inter.getLocText(new String[] { "Management", "Directory" }), "This is the root.");
			rootEntry.setId(ROOT_FOLDER_ID);
			rootEntry.setParentId(-2);
			root = new EntryTreeFolderNode(rootEntry);
			LISTMAP.clear();
		}
	}

	private static void addEntryByPlate(List<Entry> checkList) throws Exception {
		Iterator<String> plateNameIterator = PlateFactory.plateNameIterator();
		while(plateNameIterator.hasNext()) {
			// A plate whose getEntryDaoAccess returns null contributes nothing.
			FSPlate plate = PlateFactory.getPlateWithPlateName(plateNameIterator.next());
			
			List<EntryDAO> daoAccessList = plate.getEntryDaoAccess();
			
			if (daoAccessList != null) {
				int size = daoAccessList.size();
				for (int i = 0; i < size; i++) {
					EntryDAO daoAccess = daoAccessList.get(i);
					addEntry(daoAccess.findAll(),checkList);
				}
			}
		}
	}
	
	private static void addEntry(List<?> entryList,List<Entry> checkList) {
		if (entryList != null) {
			int len = entryList.size();
			
			for (int i = 0; i < len; i++) {
				Entry entry = (Entry)entryList.get(i);
				
				// Parents are looked up only under folder keys (type 0), so an entry can sit only
				// directly inside a folder; an entry without a cached parent goes to checkList and
				// is not put in the table.
				EntryTreeFolderNode node = (EntryTreeFolderNode) LISTMAP.get(EntryTypeAndID.getInstance(0, entry.getParentId()));
				if(node != null){
					node.addNode(entry);
					LISTMAP.put(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()), entry);
				} else {
					checkList.add(entry);
				}
			}
		}
	}
	
	// ------------------------------------------------------------------------
	// 	get Method
	//	
	// ------------------------------------------------------------------------
	
	public static EntryTreeFolderNode getRootNode(){
		return root;
	}
	
	/**
	 * 获取指定的文件夹
	 * @param folderId
	 * @return EntryTreeFolderNode
	 */
	public static EntryTreeFolderNode getFolderTreeNode(long folderId){
		// Ids below -1 are rejected without a lookup; -1 returns the root once initCacheTree has
		// run.
		if(folderId < ROOT_FOLDER_ID) return null;
		
		return (EntryTreeFolderNode) LISTMAP.get(EntryTypeAndID.getInstance(0, folderId));
	}
	
	/**
	 * 获取父目录ID，entryid 非法或不存在时返回 ROOT_PARENTFOLDER_ID
	 * 
	 * @param type
	 * @param entryid
	 * 
	 * @return 父目录ID
	 */
	public static long getParentFolderID(int type, long entryid) {
		
		//过滤掉非法输入。
		if (entryid < 0) {
			// Negative ids, including the root's -1, and ids not found in the table both yield
			// ROOT_PARENTFOLDER_ID, -100.
			return ROOT_PARENTFOLDER_ID;
		}
		
		Object entry = LISTMAP.get(EntryTypeAndID.getInstance(type, entryid));
		
		if(entry == null){
			return ROOT_PARENTFOLDER_ID;
		}
		
		// The type decides how the cached value is read: a folder node reports its folder's parent
		// id, and any other entry reports its own parentId.
		if (type == 0) {
			return ((EntryTreeFolderNode)entry).getFolderParentID();
		} else {
			return ((Entry)entry).getParentId();
		}
	}
	
	/**
	 * 获取缓存的 Entry 副本
	 * @param type
	 * @param entryid
	 * @return Entry
	 */
	public static Entry getCacheEntry(int type, long entryid){
		
		// Here -1 passes the check, so the root folder can be fetched, unlike in getParentFolderID
		// and cache.
		if(entryid < ROOT_FOLDER_ID) return null;
		
		if (type == 0) {
			EntryTreeFolderNode node = (EntryTreeFolderNode) LISTMAP.get(EntryTypeAndID.getInstance(type, entryid));
			if(node != null){
				return node.getLClonedFolderEntry();
			} else {
				return null;
			}
		} else {
		    try {
				// Non-folder values are cast to BaseEntry to reach clone; a
				// CloneNotSupportedException is rethrown unchecked as RuntimeException.
				BaseEntry entry = (BaseEntry) LISTMAP.get(EntryTypeAndID.getInstance(type, entryid));
				if(entry == null){
					return null;
				}
			    //返回副本，避免多处访问共享同一个缓存对象
			    return (Entry)entry.clone();
		    } catch (CloneNotSupportedException e) {
			    throw new RuntimeException(e);
		    }
		}		
	}
	
	// ------------------------------------------------------------------------
	// 	set Method
	//	
	// ------------------------------------------------------------------------
	
	/**
	 * 缓存 Entry
	 * @param entry
	 * @return boolean
	 */
	public synchronized static boolean cache(Entry entry){
		
		// Negative ids are refused, so the root (-1) can never be replaced or re-added through
		// this method.
		if(entry == null || entry.getId() < 0) {
			return false;
		}
		
		if (entry instanceof FolderEntry) {
			EntryTreeFolderNode node = (EntryTreeFolderNode) LISTMAP.get(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()));
			
			// A new folder is added only when its parent folder is already cached; otherwise
			// nothing changes and false is returned.
			if (node == null) {
				//新增一个folder
				EntryTreeFolderNode pnode = (EntryTreeFolderNode) LISTMAP.get(EntryTypeAndID.getInstance(0, entry.getParentId()));
				if(pnode != null){
					node = new EntryTreeFolderNode((FolderEntry)entry);
					pnode.addFolder(entry.getId(), node);
					LISTMAP.put(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()), node);
					return true;
				}
				
				return false;
			}
			
			// An existing folder may change its own data but not move: a different parent id
			// throws instead of relinking.
			if(node.getFolderParentID() != entry.getParentId())
				throw new RuntimeException("Can not update parent-folder!");
			
			node.setFolder((FolderEntry) entry);
			return true;
			
		} else {			
			Entry node = (Entry) LISTMAP.get(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()));
			
			//新建entry的情况
			if(node == null){
				EntryTreeFolderNode pnode = (EntryTreeFolderNode) LISTMAP.get(EntryTypeAndID.getInstance(0, entry.getParentId()));
				if(pnode != null){
					pnode.addNode(entry);
					LISTMAP.put(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()), entry);
					return true;
				}
				
				return false;
			}
			
			//更新entry的情况
			if(node.getParentId() != entry.getParentId()) {
				throw new RuntimeException("Can not update parent-folder!");
			}

			EntryTreeFolderNode pnode = (EntryTreeFolderNode) LISTMAP.get(EntryTypeAndID.getInstance(0, entry.getParentId()));
			
			if(pnode != null){
				
				// The old object is removed from its folder before the new one is added, and the
				// table key is then pointed at the new object, so the folder and the table hold
				// the same updated entry.
				pnode.removeNode(node);
				
				pnode.addNode(entry);
				LISTMAP.put(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()), entry);
				
				return true;
			}

			//父目录不在缓存中，直接从缓存中删除该entry。
			LISTMAP.remove(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()));
			
			return false;
		}
	}
	
	/**
	 * 删除指定ID的内容
	 * @param type
	 * @param id
	 */
	public synchronized static void removeCache(int type, long id){
		// Negative ids are ignored, so the root can never be removed.
		if(id < 0) return;
		
		if (type == 0) {
			EntryTreeFolderNode node = (EntryTreeFolderNode) LISTMAP.remove(EntryTypeAndID.getInstance(type, id));
			
			if(node != null) {
				// Each entry in the list returned by removeAll is also removed from the table
				// under its own type and id.
				List<?> list = node.removeAll();
				//删除目录的时候，其下的子目录/文件一块删除。
				int len = list.size();
				for (int i = 0; i < len; i++) {
					Entry delEntry = (Entry)list.get(i);
					LISTMAP.remove(EntryTypeAndID.getInstance(delEntry.getEntryType(), delEntry.getId()));
				}
				
				// The parent is found through the removed node's folder parent id and then
				// detaches the folder by id.
				EntryTreeFolderNode pnode = (EntryTreeFolderNode) LISTMAP.get(EntryTypeAndID.getInstance(0, node.getFolderParentID()));
				if (pnode != null) {
					pnode.removeFolderNode(id);
				}
			}
		} else {
			Entry node = (Entry) LISTMAP.remove(EntryTypeAndID.getInstance(type, id));
			
			if(node != null) {
				
				EntryTreeFolderNode pnode = (EntryTreeFolderNode) LISTMAP.get(EntryTypeAndID.getInstance(0, node.getParentId()));
				if (pnode != null) {
					pnode.removeNode(node);
				}
			}
		}
	}
}
