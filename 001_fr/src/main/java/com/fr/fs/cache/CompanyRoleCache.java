/*
 * Keeps a process-wide in-memory map from a company role id, stored as a Long, to a RoleCacheInfo.
 * The RoleCacheInfo holds that role's entry, ES, module, department-and-group, template, data
 * connection and plate privileges. The map is filled lazily: most readers first call initCache,
 * which loads every CompanyRole from the DAO while the map is empty. cacheNew and removeCache
 * change single entries under a per-id lock, and the refresh methods hand the shared map to
 * RoleCacheUtils to update one kind of privilege for a role. Every reader returns a newly built
 * list rather than a cached set.
 */
package com.fr.fs.cache;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompanyRoleCache {
	
	/**
	 * Hashtable synchronizes each call on its own; compound steps such as check-then-load below
	 * also lock on this map object.
	 */
	private static Map			roleMap	=	new Hashtable(128);	//线程同步的HashMap
	
	/**
	 * Supplies a lock object per role id; each getIDLock call below is paired with releaseIDLock
	 * in a finally block.
	 */
	private static final IDLockCreator JROLE_ID_LOCK_CREATOR = new IDLockCreator();//为每一个jrole的id（long）在插入map的时候使用同步

	
	/**
     *  判断是否在部门或者组里（主要是在内存中）。
     * @param  jRoleId     组角色Id
     * @return  true 该组角色在，反之则不然
     */
    public static boolean containCache(long jRoleId) {
        // A load failure is ignored here, so the answer reflects whatever the map holds, which is
        // empty after a failed load because initCache clears it.
        try {
            initCache();
        } catch (Exception e) {
            // nothing;
        }
        return roleMap.containsKey(jRoleId);
    }
    
    /**
     * 初始化缓存
     * @throws Exception
     */
    public static void initCache() throws Exception {
    	synchronized(roleMap){
	        // Emptiness is the only sign that nothing is loaded: once any role is cached, later
	        // calls skip the DAO, while a database with no roles is queried again on every call.
	        if(roleMap.isEmpty()){
	            try{
	                //从数据库得到所有部门或组的List，然后缓存
	                List list = FSConfig.getInstance().getControl().getCompanyRoleDAO().findAll();
	                if(list != null){
	                	int len = list.size();
	                	for(int i = 0; i < len; i++){
	                		cache((CompanyRole) list.get(i));	                	
	                	}
	                }
	            } catch (Exception e) {
	            	// Clearing drops the roles cached before the failure, so the next call retries
	            	// the whole load instead of keeping a partial map.
	            	roleMap.clear();
	            	throw e;
	            }
	        }
    	}
    }
    
    /**
	 * 清空并重新装载
	 * 
	 * @throws Exception
	 */
	public static void reinitCache() throws Exception {
		synchronized (roleMap) {
			// initCache locks the same monitor again, which Java allows for the thread that
			// already owns it, so no other thread can see the map between the clear and the
			// reload.
			roleMap.clear();
			initCache();

		}
	}
    
    /**
     * Empties the map without reloading; the next reader that calls initCache triggers a full load
     * from the DAO.
     */
    public static void clearCache() throws Exception {
    	synchronized (roleMap) {
			roleMap.clear();
		}
    }
    /**
     * 用来缓存部门或组
     * @param companyRole
     */
    private static void cache(CompanyRole companyRole) throws Exception{
        // Null roles and negative ids are skipped, so such roles never get a map entry.
        if (companyRole == null || companyRole.getId() < 0) {
            return;
        }
        RoleCacheInfo cache = createCompanyRoleCacheInfo(companyRole);
        roleMap.put(new Long(companyRole.getId()), cache);
    }
    
    public static void cacheNew(CompanyRole jrole)  throws Exception{
        if (jrole == null || jrole.getId() < 0) {
            return;
        }
        // The per-id lock is taken first and the map lock second; removeCache takes only the
        // per-id lock for the same id.
        Object lock = JROLE_ID_LOCK_CREATOR.getIDLock(jrole.getId());
        try{
	        synchronized(lock){
	        	synchronized(roleMap){
	        	// Loading first means a role already fetched by the full load keeps its full
	        	// privileges, because the containsKey check then returns before it can be
	        	// overwritten.
	        	initCache();
	        	if(roleMap.containsKey(new Long(jrole.getId()))){//和初始化缓存时的线程相互竞争,则不需要加入map了
	            	return;
	            }
	            // The new role gets a fresh RoleCacheInfo without any DAO lookup, so its
	            // privileges appear only once a refresh method or a reload fills them.
	            RoleCacheInfo cache = new RoleCacheInfo();
	            roleMap.put(new Long(jrole.getId()), cache);
	        	}
	        }
        }finally{
			JROLE_ID_LOCK_CREATOR.releaseIDLock();
        }
    }
    
    /**
     * 创建部门或组角色缓存信息
     * @param jrole
     * @return
     */
    private static RoleCacheInfo createCompanyRoleCacheInfo(CompanyRole jrole) throws Exception{
        // Makes one DAO call per privilege kind for the role; a null set from any call is skipped,
        // leaving that kind unfilled in the cache.
        RoleCacheInfo cache = new RoleCacheInfo();        
        
        //节点权限
        Set epset = FSConfig.getInstance().getControl().getCompanyRoleDAO().getEntryPrivileges(jrole.getId());
        
        if(epset != null){
        	Iterator epIt = epset.iterator();
	        while(epIt.hasNext()){
	        	RoleEntryPrivilege rep = (RoleEntryPrivilege)epIt.next();
	        	// Entry privileges are stored as EntryTypeAndID values carrying the type, node id,
	        	// view, authorized and edit values, whereas the ES privileges below keep only type
	        	// and id.
	        	cache.entryPrivilegeSet.add(EntryTypeAndID.getInstance(rep.getType(), rep.getEntryid(), rep.getView(), rep.getAuthorized(), rep.getEdit()));
	        }
        }
        
        //ES节点权限
        Set esSet = FSConfig.getInstance().getControl().getCompanyRoleDAO().getESPrivileges(jrole.getId());
        if (esSet != null) {
        	Iterator esIt = esSet.iterator();
        	while (esIt.hasNext()) {
        		RoleESPrivilege rep = (RoleESPrivilege) esIt.next();
        		cache.ESPrivilegeSet.add(EntryTypeAndID.getInstance(rep.getType(), rep.getEntryid()));
        	}
        }
        
        
        //模块权限
        Set set = FSConfig.getInstance().getControl().getCompanyRoleDAO().getModulePrivileges(jrole.getId());  
        if(set != null){
        	Iterator it = set.iterator();
            while(it.hasNext()){
            	cache.moduleSet.add((RoleModulePrivilege)it.next());
            }
        }

        //部门和组的关系
        Set depandcroleset = FSConfig.getInstance().getControl().getCompanyRoleDAO().getDepAndCrolePrivileges(jrole.getId());
        if(depandcroleset != null){
        	Iterator it = depandcroleset.iterator();
            while(it.hasNext()){
            	cache.depandcrolePrivilegeSet.add((RoleDepAndCRolePrivilege)it.next());
            }
        }
        
        //模板权限
        Set templateSet = FSConfig.getInstance().getControl().getCompanyRoleDAO().getTemplatePrivileges(jrole.getId());  
        if(templateSet != null){
        	Iterator it = templateSet.iterator();
            while(it.hasNext()){
            	cache.templateSet.add((RoleTemplatePrivilege)it.next());
            }
        }
        
        //数据连接权限
        Set dataConnectionSet = FSConfig.getInstance().getControl().getCompanyRoleDAO().getDataConnectionPrivileges(jrole.getId());  
        if(dataConnectionSet != null){
        	Iterator it = dataConnectionSet.iterator();
            while(it.hasNext()){
            	cache.dataConnectionSet.add((RoleDataConnectionPrivilege)it.next());
            }
        }
        
        // Plate privileges are added last, through RoleCacheInfo itself, after the six DAO-loaded
        // kinds.
        cache.addPrivileges4Plates(jrole.getId(), true);

        return cache;
    }
    /**
     * 删除部门或组缓存信息
     * @param jroleid
     */
    public static void removeCache(long jroleid)  {
        // Negative ids are ignored, matching cache and cacheNew, which never store them.
        if(jroleid >= 0){
        	Object lock = JROLE_ID_LOCK_CREATOR.getIDLock(jroleid);
        	try{
	        	synchronized(lock){
	        		roleMap.remove(new Long(jroleid));
	        	}
        	}finally{
        		JROLE_ID_LOCK_CREATOR.releaseIDLock();
        	}
        }
        
    }
	
	/**
	 * 获得指定部门或角色的所有权限id——目录权限
	 * @param id
	 * @return
	 */
	public static List getAllEntryPrivileges(long id, boolean toObj){
		
		try {
			initCache();
        } catch (Exception e) {
            // nothing;
        }
        // A role with no cache entry gives null here, and the method then returns the empty list,
        // not null.
        RoleCacheInfo cache = (RoleCacheInfo)roleMap.get(new Long(id));
        
        List list = new ArrayList();
        
        if (cache != null) {
        	synchronized(cache){
	        	Set set = cache.entryPrivilegeSet;
	        	
				Iterator it = set.iterator();
				
				while (it.hasNext()) {
					EntryTypeAndID p = (EntryTypeAndID) it.next();
					if (toObj) {
						// With toObj, each element is rebuilt through EntryTypeAndID.getInstance
						// from the cached values; otherwise type and id are joined as text, so
						// type 1 with node 25 gives "125".
						list.add(EntryTypeAndID.getInstance(p.getType(), p.getId(), p
									.getView(), p.getAuthorized(), p.getEdit()));
					} else {
						list.add(p.getType() + "" + p.getId()); 
					}
				}
        	}
        	return list;
        }
        
        return list;
		
	}
	
	/**
	 * 获得指定部门或角色的所有权限id——ES节点权限
	 * @param id
	 * @return
	 */
	public static List getAllESPrivileges(long id, boolean toObj){
		
		try {
			initCache();
        } catch (Exception e) {
            // nothing;
        }
        RoleCacheInfo cache = (RoleCacheInfo)roleMap.get(new Long(id));
        if (cache != null) {
        	synchronized(cache){
        		List list = new ArrayList();
	        	Set set = cache.ESPrivilegeSet;
	        	
				Iterator it = set.iterator();
				
				while (it.hasNext()) {
					EntryTypeAndID p = (EntryTypeAndID) it.next();
					if (toObj) {
						list.add(EntryTypeAndID.getInstance(p.getType(), p.getId()));
					} else {
						list.add(p.getType() + "" + p.getId()); 
					}
				}
				
				return list;
        	}
        } else {
        	// Unlike the entry reader, an unknown role yields null here, so callers must check for
        	// it.
        	return null;
        }
	}
	
	
	/**
	 * 获得指定部门或角色的所有权限id——模块权限
	 * @param id
	 * @return
	 */
	public static List getAllModulePrivileges(long id){
		
		try {
			initCache();
        } catch (Exception e) {
            // nothing;
        }
        RoleCacheInfo cache = (RoleCacheInfo)roleMap.get(new Long(id));
        
        List list = new ArrayList();
        
        if (cache != null) {
        	synchronized(cache){
	        	Set set = cache.moduleSet;
				
				Iterator it = set.iterator();
				
				while (it.hasNext()) {
					RoleModulePrivilege rmp = (RoleModulePrivilege)it.next();
					// The list holds the cached RoleModulePrivilege objects themselves, so
					// changing one through its setters also changes the cache.
					list.add(rmp);
				}
        	}
        	return list;
        	
        }
        
        return list;
	}
	
	/**
	 * 获得指定部门或角色的所有权限path——模板权限
	 * @param id
	 * @return
	 */
	public static List getAllTemplatePrivileges(long id){
		
		try {
			initCache();
        } catch (Exception e) {
            // nothing;
        }
        // The primitive id is autoboxed to a Long, so it finds the same keys stored with new
        // Long(...).
        RoleCacheInfo cache = (RoleCacheInfo)roleMap.get(id);
        
        List list = new ArrayList();
        
        if (cache != null) {
            Set set = cache.templateSet;
			
			Iterator it = set.iterator();
			
			while (it.hasNext()) {
				RoleTemplatePrivilege rtp = (RoleTemplatePrivilege)it.next();
				list.add(rtp);
			}
            
        }
        
        return list;
	}
	
	/**
	 * 获得指定部门或角色的所有权限——数据连接权限
	 * @param id
	 * @return
	 */
	public static List getAllDataConnectionPrivileges(long id){
		
		try {
			initCache();
        } catch (Exception e) {
            // nothing;
        }
        RoleCacheInfo cache = (RoleCacheInfo)roleMap.get(id);
        
        List list = new ArrayList();
        
        if (cache != null) {
            Set set = cache.dataConnectionSet;
			
			Iterator it = set.iterator();
			
			while (it.hasNext()) {
				RoleDataConnectionPrivilege rdp = (RoleDataConnectionPrivilege)it.next();
				// Only the connection names are returned, not the privilege objects.
				list.add(rdp.getName());
			}
            
        }
        
        return list;
	}
	
	
	/**
	 * 获得指定部门或角色的所有权限id——部门和组的关系表
	 * @param id
	 * @return
	 */
	public static List getAllDepAndCRolePrivileges(long id, boolean toObj){
		
		try {
			initCache();
        } catch (Exception e) {
            // nothing;
        }
        RoleCacheInfo cache = (RoleCacheInfo)roleMap.get(new Long(id));
        
        List list = new ArrayList();
        
        if (cache != null) {
        	synchronized(cache){
	        	Set set = cache.depandcrolePrivilegeSet;
				
				Iterator it = set.iterator();
				
				while (it.hasNext()) {
					RoleDepAndCRolePrivilege rdp = (RoleDepAndCRolePrivilege)it.next();
					
					// With toObj, the cached objects themselves are added; otherwise each becomes
					// a string, for example "27" for type 2 and id 7.
					if(toObj){
						list.add(rdp);
					}else{
						//这里书写规则是：type+depandcroleid，
						//type表示是部门或组
						//depandcroleid表示部门或者组的id
						list.add(rdp.getType() + "" + rdp.getDeporcroleid()); 
					}
					
				}
        	}
        	
        	
        }
        
        return list;
		
	}
	
	public static List getAllPrivilegesWithPlateName(long id, String plateName){
		
		try {
			initCache();
        } catch (Exception e) {
            // nothing;
        }
		
        RoleCacheInfo cache = (RoleCacheInfo)roleMap.get(new Long(id));
        
        if (cache != null) {
        	synchronized (cache) {
				List ls = new ArrayList();
				
				Set set = cache.getPlatePrivilege(plateName);
				
				// Null means the role is cached but has no set for this plate name; a role that is
				// not cached also yields null, from the return below.
				if(set == null){
					return null;
				}
				
				Iterator it = set.iterator();
				while(it.hasNext()){
					ls.add(it.next());
				}
				return ls;
			}
        }
        
        return null;
	}
	
	/**
	 * 判断指定部门或角色对应的moduleid是否存在。
	 * @param roleid
	 * @param moduleid
	 * @return
	 */
	public static boolean containModulePrivilege(long roleid, long moduleid){
		// This check does not call initCache, so it answers false until some other call has loaded
		// the map.
		if (roleMap.isEmpty()) {
			return false;
		}
		
		return RoleCacheUtils.containModulePrivilege(roleMap, roleid, moduleid);
	}
	
	/**
	 * 判断角色或部门-类型-结点，是否存在
	 * @param roleid
	 * @param type
	 * @param entryid
	 * @return 存在则返回true，反之则返回false
	 */
	public static boolean containEntryPrivilege(long roleid, int type, long entryid) {
		// No initCache call here either, so the result depends on the map having been loaded
		// already.
		return RoleCacheUtils.containEntryPrivilege(roleMap, roleid, type, entryid);	
	}
	
	public static boolean containPlatePrivilege(long roleid, long id, String plateName) {
		return RoleCacheUtils.containPlatePrivilege(roleMap, roleid, id, plateName);
	}
	
    /**
     * 刷新部门或组的模块权限变化
     * @param id
     * @param mSet
     */
    public static void refreshModulePrivileges(long id, Set mSet) {
        // Each refresh method passes the shared map and the role id straight to RoleCacheUtils;
        // nothing here loads the cache or takes a lock first.
        RoleCacheUtils.refreshModulePrivileges(roleMap, id, mSet);
    }
    
    /**刷新部门和组的模板权限的变化
     * 
     * @param id
     * @param mSet
     */
    public static void refreshTemplatePrivileges(long id, Set mSet) {
        RoleCacheUtils.refreshTemplatePrivileges(roleMap, id, mSet);
    }
    
    /**
     * 刷新部门或组的节点权限的变化，具体实现是用新的替换掉老的
     * @param id
     * @param eSet
     */
    public static void refreshEntryPrivileges(long id, Set eSet) {
        RoleCacheUtils.refreshEntryPrivileges(roleMap, id, eSet);
    }
    
    /**
     * 用户部门对角色的权限
     * @param id    部门或组角色id
     * @param dSet  
     */
    public static void refreshDepAndCrolePrivileges(long id, Set dSet) {
        RoleCacheUtils.refreshDepAndCRolePrivileges(roleMap, id, dSet);
    }
    /**
     * 刷新部门或组的数据连接权限的变化
     * @param id
     * @param set
     */
    public static void refreshDataConnectionPrivileges(long id, Set set) {
        RoleCacheUtils.refreshDataConnectionPrivileges(roleMap, id, set);
    }

    /**
     * 刷新部门或组的ES节点权限的变化，具体实现是用新的替换掉老的
     * @param id
     * @param eSet
     */
    public static void refreshESPrivileges(long id, Set eSet) {
        RoleCacheUtils.refreshESPrivileges(roleMap, id, eSet);
    }

    /**
     * 刷新相应plate的权限值
     * @param id
     * @param pSet
     * @param plateName
     */
    public static void refreshPrivilegesWithPlateName(long id, Set pSet, String plateName) {
    	RoleCacheUtils.refreshPlatePrivileges(roleMap, id, pSet, plateName);
    }
    
    /**
	 * 目录移动或者改名
	 * @param id 部门或组ID
	 * @param entryType 目录类型
	 * @param oldEntryID
	 * @param newEntryID
	 */
	public static void refreshEntryPrivileges(long id, int entryType, long oldEntryID, long newEntryID){
		// This overload handles a moved or renamed node by passing the old and new node ids for
		// one entry type, instead of a whole replacement set.
		RoleCacheUtils.refreshEntryPrivileges(roleMap, id, entryType, oldEntryID, newEntryID);
	}

}
