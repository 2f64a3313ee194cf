/*
 * Manages report-tree entries by routing each one to a DAO chosen by its integer entry type, then
 * mirroring the change into EntryCache. Saves and deletes persist first and touch the cache only
 * on success, rebuilding the whole cache if the cache update throws. Reads of entries and folder
 * nodes go straight to the cache. The two sort methods move one entry among its siblings under the
 * parent folder node, renumber them from 1 and persist each one while holding a shared lock.
 */
package com.fr.fs.control;

import com.fr.fs.FSContext;
import com.fr.fs.cache.EntryCache;
import com.fr.fs.cache.EntryTreeFolderNode;
import com.fr.fs.dao.AnalysisEntryDAO;
import com.fr.fs.dao.BIReportEntryDAO;
import com.fr.fs.dao.EntryDAO;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.dao.FastQueryEntryDAO;
import com.fr.fs.dao.FileEntryDAO;
import com.fr.fs.dao.FolderEntryDAO;
import com.fr.fs.dao.ProcessEntryDAO;
import com.fr.fs.dao.ReportProcessEntryDAO;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.dao.URLEntryDAO;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.ScheduleLinkOutputDAO;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.json.JSONArray;
import com.fr.web.platform.entry.AnalysisEntry;
import com.fr.web.platform.entry.BIReportEntry;
import com.fr.web.platform.entry.Entry;
import com.fr.web.platform.entry.FastQueryEntry;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.platform.entry.ProcessEntry;
import com.fr.web.platform.entry.ReportProcessEntry;
import com.fr.web.platform.entry.URLEntry;

/**
 * 报表节点的控制类
 */
public class EntryControl {
	
	/**
	 * Shared instance; getInstance is synchronized, so concurrent first calls create just one.
	 */
	private static EntryControl ec;
	
	public static synchronized EntryControl getInstance() {
		if(ec == null) {
			ec = new EntryControl();
		}
		
		return ec;
	}

	/**
	 * Lock shared by sortEntry and sortFolderEntry, so two reorderings cannot interleave their
	 * moves and renumbering.
	 */
	private Object SORT_LOCK = new Object();
	
	/**
	 * 获得报表ID对应的报表
	 * @param type 报表节点的类型
	 * @param entryId 报表ID
	 * @return
	 */
	public Entry getEntry(int type, long entryId) {
		return EntryCache.getCacheEntry(type, entryId);
	}

	/**
	 * 拿到树结构对应的根节点
	 * @return
	 */
	public EntryTreeFolderNode getRootNode() {
	 	return EntryCache.getRootNode();
	 }
	
	/**
	 * 通过文件夹ID拿到文件夹所对应的树结构节点
	 * @param folderId
	 * @return
	 */
	public EntryTreeFolderNode getFolderNode(long folderId) {
		return EntryCache.getFolderTreeNode(folderId);
	}
	
	/**
	 * 存储Entry到数据库中
	 * @param entry 需要存储的报表节点
	 * @return 是否存储成功
	 * @throws Exception
	 */
	public boolean saveOrUpdateEntry(Entry entry) throws Exception {
		if(entry == null) {
			return false;
		}
		
		// Called for every non-null entry before dispatch to a DAO.
		FSContext.setUseingFS();
		boolean success = false;
		// Type codes: 0 folder, 1 file, 2 reportlet, 3 URL, 4 analysis, 5 process, 6 fast query, 7
		// BI report, 8 report process; they must match getEntryDAO. An unknown type leaves success
		// false, so nothing is saved or cached.
		if(entry.getEntryType() == 0) {
			success = FolderEntryDAO.getInstance().saveOrUpdate((FolderEntry) entry);
		} else if(entry.getEntryType() == 2) {
			success = ReportletEntryDAO.getInstance().saveOrUpdate((ReportletEntry) entry);
		} else if(entry.getEntryType() == 1) {
			success = FileEntryDAO.getInstance().saveOrUpdate((FileEntry) entry);
		} else if(entry.getEntryType() == 3) {
		    success = URLEntryDAO.getInstance().saveOrUpdate((URLEntry)entry);
		} else if(entry.getEntryType() == 4) {
		    success = AnalysisEntryDAO.getInstance().saveOrUpdate((AnalysisEntry)entry);
		} else if(entry.getEntryType() == 5) {
			success = ProcessEntryDAO.getInstance().saveOrUpdate((ProcessEntry)entry);
		} else if(entry.getEntryType() == 6) {
			success = FastQueryEntryDAO.getInstance().saveOrUpdate((FastQueryEntry)entry);
		} else if(entry.getEntryType() == 7) {
			success = BIReportEntryDAO.getInstance().saveOrUpdate((BIReportEntry) entry);
		} else if(entry.getEntryType() == 8){
			success = ReportProcessEntryDAO.getInstance().saveOrUpdate((ReportProcessEntry) entry);
		}
		
		if(success) {
			try {
				// If caching the saved entry throws, the whole entry cache is rebuilt and true is
				// still returned.
				EntryCache.cache(entry);
			} catch (Exception e) {
				EntryCache.reInit();
			}
			
			return true;
		}
		return false;
		
	}

    /**
     * 删除Entry
     * @param entry 需要删除的报表节点
     * @return 是否删除成功
     */
    public boolean deleteEntry(Entry entry) throws Exception {
        if (entry == null)
            return false;
        
        // Deletes by the entry's own type and id; a null entry returns false.
        return deleteEntry(entry.getEntryType(), entry.getId());
    }

	/**
	 * 从数据库中删除该ID的报表信息
	 * @param id 需要删除报表的ID
	 * @return 是否删除成功
	 * @throws Exception
	 */
	public boolean deleteEntry(int type, long id) throws Exception{
		// Negative ids return false; an unknown type makes getEntryDAO throw
		// IllegalArgumentException before anything is deleted.
		if(id < 0) {
			return false;
		}

		if(getEntryDAO(type).deleteByID(id)) {
			try {
			    //如果从定时调度中拖拽出来的报表，也要删除对应调度中的报表
			    if (type == 1) {
			        // For file entries a linked schedule output is looked up by the deleted id;
			        // when one is found, the cache entry keyed by its file-entry id is removed and
			        // the link record is deleted, otherwise only the cache entry is dropped.
			        ScheduleLinkOutput slop = ScheduleLinkOutputDAO.getInstance().findByFileEntryId(id);
		            if(slop != null){
		                EntryCache.removeCache(type, slop.getFileEntryId());
		                ScheduleLinkOutputDAO.getInstance().deleteByFileEntryId(slop.getFileEntryId());
		            } else{
		                EntryCache.removeCache(type, id);
		            }
                } else {
                    EntryCache.removeCache(type, id);
                }
			} catch (Exception e) {
				// Any failure in cache or link cleanup triggers a full cache rebuild; the database
				// delete has already succeeded, so true is still returned.
				EntryCache.reInit();
			}
			
			return true;
		} 
		
		return false;
	}
	
	/**
	 * 排序操作
	 * @param id 需要排序的报表的ID
	 * @param sortindex 需要排序到的位置
	 * @param entryType 需要排序的Entry的类型
     * @throws Exception
	 */
	public void sortEntry(final long id, int sortindex, final int entryType) throws Exception {
		// Ids of zero or below and negative positions are ignored; sortindex is zero-based and is
		// clamped to the last slot.
		if(id <= 0 || sortindex < 0) {
			return;
		}
		
		Entry sortentry = getInstance().getEntry(entryType, id);
		if(sortentry == null) {
			return;
		}
		
		synchronized(SORT_LOCK) {
			EntryTreeFolderNode pnode = getInstance().getFolderNode(sortentry.getParentId()); 
			// Only siblings of the same entry type are reordered, and the array returned by
			// getNodes is rearranged directly.
			Entry[] entrys = pnode.getNodes(entryType);
			// Example: [A,B,C,D] with A moved to index 2: the first loop gives [B,C,D,D], the
			// second loop stops at index 3, then slot 2 gets A, giving [B,C,A,D].
			sortindex = Math.min(sortindex, entrys.length - 1);

			for(int i = 0; i < entrys.length; i++) {
				if(entrys[i].getId() != sortentry.getId()) {
					continue;
				}

				for(int j = i; j < entrys.length - 1; j++) { //依次向前一位
					entrys[j] = entrys[j + 1];
				}
				for(int j = entrys.length - 1; j > sortindex; j--) { //从后面，逐次向后推
					entrys[j] = entrys[j - 1];
				}
				
				entrys[sortindex] = sortentry;
				// Every sibling is renumbered 1..n, not just the moved one, and each is cached
				// only when its session save returns true.
				for(int j = 0; j < entrys.length; j++) {
					entrys[j].setSortindex(j + 1);
                    if (FSDAOManager.createSession().saveOrUpdate(entrys[j])) {
                        EntryCache.cache(entrys[j]);
                    }
				}
				
			}
		}
	}

    /**
     * Same move and renumber as sortEntry, but over the folder siblings from
     * getAllShowFolderNoPVCheck, saving through FolderEntryDAO instead of a new session.
     */
    public void sortFolderEntry(final long id, int sortindex) throws Exception {
        if (id <= 0 || sortindex < 0) {
            return;
        }
        
        // Type 0 is the folder type, so the cached entry is cast to FolderEntry.
        FolderEntry sortentry = (FolderEntry) getInstance().getEntry(0, id);
        if(sortentry == null) {
            return;
        }
        
        synchronized(SORT_LOCK) {
            EntryTreeFolderNode pnode = getInstance().getFolderNode(sortentry.getParentId()); 
            FolderEntry[] folders = pnode.getAllShowFolderNoPVCheck();
            sortindex = Math.min(sortindex, folders.length - 1);
            
            for(int i = 0; i < folders.length; i++) {
                if(folders[i].getId() != sortentry.getId()) {
                    continue;
                }

                for(int j = i; j < folders.length - 1; j++) { //依次向前一位
                    folders[j] = folders[j + 1];
                }
                for(int j = folders.length - 1; j > sortindex; j--) { //从后面，逐次向后推
                    folders[j] = folders[j - 1];
                }
                
                folders[sortindex] = sortentry;
                for(int j = 0; j < folders.length; j++) {
                    folders[j].setSortindex(j + 1);
                    if (FolderEntryDAO.getInstance().saveOrUpdate(folders[j])) {
                        EntryCache.cache(folders[j]);
                    }
                }                
            }
        }
    }
	
	/**
	 * 拿到根节点下该用户可见的文件夹
	 * @return
	 */
	public JSONArray getRootShowFolder(long userid) throws Exception{
		// Negative ids are rejected unless the id equals the super manager id.
		if(userid < 0 && userid != UserControl.getInstance().getSuperManagerID()) {
			return null;
		}

		// A null folder array gives an empty JSON array, while a rejected user id gives null.
		FolderEntry[] folders = EntryCache.getRootNode().getShowFolderEntrys(userid);
		JSONArray ja = new JSONArray();
		if(folders != null) {
			for(int i = 0; i < folders.length; i++) {
				ja.put(folders[i].createJSONConfig());
			}
		}
		return ja;
	}
	
	// 得到Entry对应的DAO
	private EntryDAO getEntryDAO(int type) {
		// Must stay aligned with the type codes in saveOrUpdateEntry; unlike that method, an
		// unknown type throws here.
		if(type == 0) {
			return FolderEntryDAO.getInstance();
		} else if(type == 2) {
			return ReportletEntryDAO.getInstance();
		} else if(type == 1) {
			return FileEntryDAO.getInstance();
		} else if(type == 3) {
			return URLEntryDAO.getInstance();
		} else if(type == 4) {
			return AnalysisEntryDAO.getInstance();
		} else if(type == 5) {
			return ProcessEntryDAO.getInstance();
		}  else if(type == 6){
			return FastQueryEntryDAO.getInstance();
		}  else if(type == 7){
			return BIReportEntryDAO.getInstance();
		} else if(type == 8){
			return ReportProcessEntryDAO.getInstance();
		}
		
		throw new IllegalArgumentException("Illegal Type!");
	}
}
