/*
 * Holds a static, in-memory store of each user's roles and jobs, plus a per-user list of recently
 * opened modules, and answers privilege questions from that store. Most readers first call
 * cache(userId). It locks on the user's id, builds a UserCacheInfo from the user DAO and puts it
 * in userMap. The entry holds custom role ids, the all-departments/all-posts company role, and the
 * company roles for each department/post job. Queries then lock that one entry, walk its
 * customRoleSet and companyRoleSet, and merge privileges from CustomRoleControl,
 * TableDataCustomRoleDAO and CompanyRoleCache into a new set; several of them also prune ids those
 * caches no longer hold. The refreshAfter* methods change every cached entry after roles,
 * departments or posts change, working on a snapshot of the map's values. All of this state is
 * static and shared by every caller.
 */
package com.fr.fs.cache;

import com.fr.base.FRContext;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.tabledata.TableDataCustomRoleDAO;
import com.fr.fs.web.FSConstants;
import com.fr.general.ComparatorUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserCache {
    /**
     * Hands out one lock object per user id, so cache and removeCache handle the same id one at a
     * time. Each getIDLock is paired with a releaseIDLock in a finally block.
     */
    private static final IDLockCreator USERIDLOCKCREATOR = new IDLockCreator();

    /**
     * 最近的操作模块对象记录
     */
    private static Map historyMap = new Hashtable();

    /**
     * 用户缓存
     */
    private static UserCacheMap userMap = new UserCacheMap(0x80);

    /**
     * 人员名字重复的人
     */
    private static List duplicatedUsers;

    /**
     * 最近打开
     * @param userid 用户ID
     * @param idText 最近的操作模块对象记录
     */
    public static void addToHistory(long userid, IDText idText){
        Long usd = new Long(userid);
        // The user's list is created and filled inside the historyMap lock, so two first-time adds
        // for the same user cannot each create a list and lose one. IDText equality looks only at
        // id, so a second record with the same id but a different text is not added, and the first
        // record's text and showType stay.
        synchronized(historyMap){
        List histSet = (ArrayList)historyMap.get(usd);
        if(histSet == null){
            histSet = new ArrayList();
            historyMap.put(usd, histSet);
        }
        //还没有
        if(!histSet.contains(idText)){
        	histSet.add(idText);
        }
        }
    }

    /**
     * 最近打开模块个数
     * @param userid 用户ID
     * @return 个数
     */
    public static int getHistoryCount(long userid){
        // A user with no list counts as zero records.
        List set = (List)historyMap.get(new Long(userid));
        return set == null ? 0 : set.size();
    }

    /**
     * 返回第index个模块
     * @param userid 用户ID
     * @param index 索引
     * @return 最近的操作模块对象记录   三元组（id,text,showType）
     */
    public static IDText getHistory(long userid, int index){
        List set = (List)historyMap.get(new Long(userid));
        // Valid indexes run from 0 to count-1. With three records, index 3 gives null. For a user
        // with no list the count is 0, so every index fails here before set would be read.
        if(index < 0 || index > getHistoryCount(userid) - 1){
        	return null;
        }else{
	        return (IDText)set.get(index);
        }
    }

    /**
     * 删除最近的模块
     * @param userid 用户ID
     * @param idText 最近的操作模块对象记录
     */
    public static void removeHistory(long userid, IDText idText){
        List set = (List)historyMap.get(new Long(userid));
        if(set != null){
        	// Relies on IDText.equals, so any record with the same id is removed, whatever its
        	// text or showType.
        	set.remove(idText);
        }
    }

    /**
     * 最近打开的模块中是否包含该记录
     *
     * @param userid 用户ID
     * @param idText 最近的操作模块对象记录
     * @return 包含为true
     */
    public static boolean checkHistory(long userid, IDText idText){
        List set = (List)historyMap.get(new Long(userid));
        // No list means nothing was ever recorded for this user.
        if(set == null){
        	return false;
        }else{
        	return set.contains(idText);
        }
    }

    /**
     * 增加一个用户缓存到缓存中
     *
     * @param userId 用户ID
     * @exception 如果存储出错
     */
    public static void cache(long userId) throws Exception {
        // Negative ids are ignored, except the super manager's id, which is let through even when
        // negative.
        if (userId < 0 && userId != UserControl.getInstance().getSuperManagerID()) {//admin才可以
            return;
        }

        // The id lock is taken before the check-then-load step, so two threads caching the same id
        // do not both run the load. releaseIDLock runs in finally even if createUserCacheInfo
        // throws.
        Object lock = USERIDLOCKCREATOR.getIDLock(userId);
        try{
            synchronized (lock) {
                //控制类型为0时，如果之前的信息还存在则不重新加载数据库
                if(FSConfig.getInstance().getControl().getControlType() == FSConstants.CONTROL.HSQLDAO &&
                        userMap.containsKey(userId)){
                    return;
                }
                // For any control type other than HSQLDAO, the entry is rebuilt from the DAO on
                // every call and replaces the previous one. Every query method below calls cache
                // first, so under those types each query reloads the user's roles and jobs.
                UserCacheInfo cache = createUserCacheInfo(userId);
                // A null result (no such user) adds nothing and leaves any earlier entry in place.
                if(cache != null){
                    userMap.put(userId, cache);
                }
            }
        } finally{
            USERIDLOCKCREATOR.releaseIDLock();
        }
    }


    /**
     * 对当前用户赋部门岗位
     * @param userid 用户ID
     * @param did 部门ID
     * @param pid 岗位ID
     * @exception 如果存储出错
     */
    public static void cacheJob(long userid, long did, long pid) throws Exception {
        // userid, did and pid must each be zero or more; otherwise the call does nothing.
        if(!isValidate(userid, did, pid)){
        	return;
        }
        // Only users already in userMap are updated; for a user who is not cached, this call does
        // nothing.
        UserCacheInfo cache = (UserCacheInfo)userMap.get(new Long(userid));
        if(cache != null){
            synchronized(cache){
                // Company roles for the pair are added only when jobSet did not already hold an
                // equal Job, so repeating the same call does not repeat the getJRole lookup.
                if(cache.jobSet.add(new Job(did, pid))){
                    List list = CompanyRoleControl.getInstance().getJRole(did, pid);
                    if(list != null){
                        int len = list.size();
                        for(int i = 0; i < len; i++){
                            CompanyRole jrole = (CompanyRole)list.get(i);
                            cache.companyRoleSet.add(jrole);
                        }
                    }
                }
            }
        }
    }

    /**
     * 刷新兼职缓存列表，以保证与数据库同步
     *
     * @param userid 用户ID
     * @exception 如果存储出错
     */
    public static void refreshCacheJob(long userid) throws Exception {
    	// Negative ids are skipped here with no exception for the super manager, unlike cache.
    	if(userid < 0){
    		return;
    	}
        UserCacheInfo cache = (UserCacheInfo)userMap.get(new Long(userid));
        if(cache != null){
            synchronized(cache){
                // Both sets are cleared and rebuilt from the stored jobs. Afterwards
                // companyRoleSet holds the all-departments/all-posts role plus the roles returned
                // by getJRole for those jobs.
                cache.jobSet.clear();
                cache.companyRoleSet.clear();
                // get(0) takes the first role returned for the all-departments/all-posts pair, so
                // getJRole must return at least one role for that pair.
                cache.companyRoleSet.add(CompanyRoleControl.getInstance().getJRole(CompanyRoleControl.getInstance().getDepartmentAllID(), CompanyRoleControl.getInstance().getPostAllID()).get(0));//加全部部门，全部岗位
                Set set = FSConfig.getInstance().getControl().getUserDAO().getJobSet(userid);
                Iterator it = set.iterator();
                while(it.hasNext()){
                    RelationObject ro = (RelationObject)it.next();
                    // Each relation object carries a Long under the Post class and another under
                    // the Department class; unboxing needs both to be present.
                    long pid = ((Long)ro.getValue(Post.class)).longValue();
                    long did = ((Long)ro.getValue(Department.class)).longValue();
                    cache.jobSet.add(new Job(did, pid));
                    List list = CompanyRoleControl.getInstance().getJRole(did, pid);
                    if(list != null){
                        int len = list.size();
                        for(int i = 0; i < len; i++){
                            CompanyRole jrole = (CompanyRole)list.get(i);
                            cache.companyRoleSet.add(jrole);
                        }
                    }
                }
            }
        }
    }

    /**
     * 给用户添加角色缓存
     * @param userid 用户ID
     * @param srole 角色
     */
    public static void cacheSRole(long userid, CustomRole srole) {
        // A null role is ignored. The role's id is stored boxed as a Long, matching how
        // customRoleSet is read elsewhere.
        if(srole == null){
        	return;
        }
        UserCacheInfo cache = (UserCacheInfo)userMap.get(new Long(userid));
        if(cache != null){
            synchronized(cache){
                cache.customRoleSet.add(new Long(srole.getId()));
            }
        }
    }

    /**
     * 为多个用户添加一个角色缓存
     * @param userids 用户ID数组
     * @param sroleId 自定义角色ID
     */
    public static void refreshAfterAddSRole(long[] userids, long sroleId) {
        // Each long id is boxed to Long for the lookup. Ids with no cache entry are skipped, so
        // nothing is loaded from the DAO here.
        int len = userids.length;
        for(int i = 0; i < len; i++){
            UserCacheInfo cache = (UserCacheInfo)userMap.get(userids[i]);
            if(cache != null){
                synchronized(cache){
                    cache.customRoleSet.add(sroleId);
                }
            }
        }
    }

    /**
     * 从多个用户中删除一个角色
     * @param userids 用户ID
     * @param sroleId 自定义角色ID
     */
    public static void refreshAfterDelSRoleUser(long[] userids, long sroleId) {
        // Same walk as refreshAfterAddSRole, removing the id instead; uncached users are skipped.
        int len = userids.length;
        for(int i = 0; i < len; i++){
            UserCacheInfo cache = (UserCacheInfo)userMap.get(userids[i]);
            if(cache != null){
                synchronized(cache){
                    cache.customRoleSet.remove(sroleId);
                }
            }
        }
    }

    /**
     * 从缓存中拿走用户和角色的关联
     * @param userid 用户ID
     * @param srole 角色
     */
    public static void removeCacheSRole(long userid, CustomRole srole) {
        // A null role and the super custom role id are both left alone, so this method never takes
        // the super custom role from a user.
        if(srole == null || srole.getId() == FSConstants.CUSTOMROLE.SUPER_ROLE_ID){
        	return;
        }
        UserCacheInfo cache = (UserCacheInfo)userMap.get(new Long(userid));
        if(cache != null){
            synchronized(cache){
                cache.customRoleSet.remove(new Long(srole.getId()));
            }
        }
    }

    /**
     * 创建用户缓存到缓存中
     *
     * @param userId 用户ID
     * @exception 如果存储出错
     */
    private static UserCacheInfo createUserCacheInfo(long userId) throws Exception {
        //admin是全权限，不需要读库
        if(userId == UserControl.getInstance().getSuperManagerID()){
            // The super manager's entry is built without reading the user DAO. It has no user
            // object, no jobs and no company roles, only the super custom role id.
            UserCacheInfo cache = new UserCacheInfo();
            //超级管理员拥有超级自定义角色
            cache.customRoleSet.add(new Long(CustomRoleControl.getInstance().getSuperCustomRoleID()));
            return cache;
        }else{
            // A missing user gives null, which cache treats as nothing to store.
            User user = FSConfig.getInstance().getControl().getUserDAO().findByID(userId);
            if(user != null){
                UserCacheInfo cache = new UserCacheInfo();
                cache.setUser(user);
                //添加用户自定义角色
                Set set = FSConfig.getInstance().getControl().getUserDAO().getSRoleSet(user.getId());
                Iterator it = set.iterator();
                while(it.hasNext()){
                    RelationObject ro = (RelationObject)it.next();
                    // The value is stored as the relation object returns it; later readers cast
                    // each element to Long.
                    cache.customRoleSet.add(ro.getValue(CustomRole.class));
                }
                //添加公司角色
                cache.companyRoleSet.add(CompanyRoleControl.getInstance().getJRole(CompanyRoleControl.getInstance().getDepartmentAllID(), CompanyRoleControl.getInstance().getPostAllID()).get(0));//加全部部门，全部岗位
                //添加用户的部门岗位
                set = FSConfig.getInstance().getControl().getUserDAO().getJobSet(user.getId());
                it = set.iterator();
                while(it.hasNext()){
                    RelationObject ro = (RelationObject)it.next();
                    // Same job and company-role loading as refreshCacheJob, run here on a new
                    // entry.
                    long pid = ((Long)ro.getValue(Post.class)).longValue();
                    long did = ((Long)ro.getValue(Department.class)).longValue();
                    cache.jobSet.add(new Job(did, pid));
                    List list = CompanyRoleControl.getInstance().getJRole(did, pid);
                    if(list != null){
                        int len = list.size();
                        for(int i = 0; i < len; i++){
                            CompanyRole jrole = (CompanyRole)list.get(i);
                            cache.companyRoleSet.add(jrole);
                        }
                    }
                }
                return cache;
            }
            return null;
        }
    }

    public static void removeAllCache(){
        // Clears every role entry under the map lock; the recent-module history in historyMap is
        // not touched.
        synchronized (userMap){
            userMap.clear();
        }
    }

    public static void removeCache(long userId){
        // Same id rule and the same per-id lock as cache, so a removal cannot interleave with a
        // load of that id.
        if(userId < 0 && userId != UserControl.getInstance().getSuperManagerID()){//admin才可以
            return;
        }
        Object lock = USERIDLOCKCREATOR.getIDLock(userId);
        try{
            synchronized(lock){
                // Drops both the recent-module history and the role entry for the user.
                historyMap.remove(new Long(userId));
                userMap.remove(new Long(userId));
            }
        } finally{
            USERIDLOCKCREATOR.releaseIDLock();
        }
    }

    /**
     * 用户信息存过后, 从数据库重新读缓存中的这个用户
     *
     * @param userid 用户ID
     * @exception 如读取出错
     */
    public static void refreshUser(long userid) throws Exception {
        // Only users already cached are refreshed. The DAO read happens outside the entry lock,
        // and its result replaces the cached user, even when it is null.
        UserCacheInfo cache = (UserCacheInfo)userMap.get(new Long(userid));
        if(cache != null){
            User user = FSConfig.getInstance().getControl().getUserDAO().findByID(userid);
            synchronized(cache){
                cache.setUser(user);
            }
        }
    }

    //**********************************************************************
    // Finds
    //**********************************************************************

    /**
     * 根据ID查找用户
     *
     * @param userid 用户ID, 如果找不到,则回返null
     * @exception 如读取出错
     * @return 返回用户信息
     */
    public static User getUserById(long userid) throws Exception{
        // A failed load is logged and swallowed, so the method falls back to whatever entry is
        // already in userMap, or to null.
        try{
            cache(userid);
        } catch(Exception e){
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        UserCacheInfo cache = (UserCacheInfo)userMap.get(userid);
        if(cache != null){
            synchronized(cache){
                return cache.getUser();
            }
        }
        return null;
    }

    //**********************************************************************
    // Role
    //**********************************************************************

    /**
     * 根据ID查找角色
     *
     * @param id 用户ID
     * @exception 如读取出错
     * @return 返回角色集
     */
    public static Set getSRoles(long id) throws Exception{
        // Invalid ids give null here, while the company-role and custom-role id getters give an
        // empty set.
        if(id < 0 && id != UserControl.getInstance().getSuperManagerID()){//admin才可以
            return null;
        }
        try{
            cache(id);
        } catch(Exception e){
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        UserCacheInfo cache = (UserCacheInfo)userMap.get(new Long(id));
        if(cache != null){
            synchronized(cache){
                // The result is a new set of CustomRole objects, so callers never hold the cached
                // id set itself.
                Set set = new HashSet();
                Iterator it = cache.customRoleSet.iterator();
                while(it.hasNext()){
                    Long roleId = (Long)it.next();
                    if(roleId != CustomRoleControl.getInstance().getSuperCustomRoleID() && !CustomRoleCache.containCache(roleId)){//如果角色缓存中没有则删除,类似于HashMap的containKey,不用再从数据库中查找
                        it.remove();
                    }
                    // Each id is resolved through CustomRoleControl; ids that resolve to null are
                    // left out of the result.
                    CustomRole role = CustomRoleControl.getInstance().getCustomRole(roleId);
                    if(role != null){
                        set.add(role);
                    }
                }
                return set;
            }
        }
        return null;
    }

    /**
     * 用户所有的公司角色ID集合
     *
     * @param userid 用户ID
     * @exception 如读取出错
     * @return 返回ID集合
     */
    public static Set getAllCompanyRoleIDs(long userid){
        // Invalid ids and missing entries both give an empty set, never null.
        if(userid < 0 && userid != UserControl.getInstance().getSuperManagerID()){//admin才可以
            return new HashSet();
        }
        try{
            cache(userid);
        } catch(Exception e){
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        UserCacheInfo cache = (UserCacheInfo)userMap.get(new Long(userid));
        if(cache != null){
            synchronized(cache){
                Set set = new HashSet();
                Iterator it = cache.companyRoleSet.iterator();
                while(it.hasNext()){
                    CompanyRole role = (CompanyRole)it.next();
                    // Company roles that CompanyRoleCache no longer holds are dropped from the
                    // cached set and left out of the result.
                    if(!CompanyRoleCache.containCache(role.getId())){
                        it.remove();
                        continue;
                    }
                    set.add(new Long(role.getId()));
                }
                return set;
            }
        }
        return new HashSet();
    }

    /**
     * 用户所有的公司角色名字集合
     *
     * @param userId 用户ID
     * @exception 如读取出错
     * @return 返回名字集合
     */
    public static Set getAllCompanyRoleNames(long userId){
        // Same id rule and load step as getAllCompanyRoleIDs, returning names instead of ids.
        if(userId < 0 && userId != UserControl.getInstance().getSuperManagerID()){//admin才可以
            return new HashSet();
        }
        try{
            cache(userId);
        } catch(Exception e){
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        UserCacheInfo cache = (UserCacheInfo)userMap.get(new Long(userId));
        if(cache != null){
            synchronized(cache){
                Set set = new HashSet();
                Iterator it = cache.companyRoleSet.iterator();
                while(it.hasNext()){
                    CompanyRole role = (CompanyRole)it.next();
                    if(!CompanyRoleCache.containCache(role.getId())){
                        it.remove();
                    }
                    // The names come from CompanyRole.toString(); the HashSet keeps only one copy
                    // of equal strings.
                    set.add(role.toString());
                }
                return set;
            }
        }
        return new HashSet();
    }

    /**
     * 用户所有的自定义角色ID集合
     *
     * @param userid 用户ID
     * @exception 如读取出错
     * @return 返回ID集合
     */
    public static Set getAllCustomRoleIDs(long userid){
        if(userid < 0 && userid != UserControl.getInstance().getSuperManagerID()){//admin才可以
            return new HashSet();
        }
        try{
            cache(userid);
        } catch(Exception e){
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        UserCacheInfo cache = (UserCacheInfo)userMap.get(new Long(userid));
        if(cache != null){
            synchronized(cache){
                Set set = new HashSet();
                Iterator it = cache.customRoleSet.iterator();
                while(it.hasNext()){
                	Long role = (Long)it.next();
                	//自定义角色
                	if(role != CustomRoleControl.getInstance().getSuperCustomRoleID() && !CustomRoleCache.containCache(role)){
                        it.remove();
                        continue;
                	}
                	set.add(new Long(role));
                }
                return set;
            }
        }
        return new HashSet();
    }

    /**
     * 获取用户对一个板块上所有的权限
     *
     * @param id id
     * @param plateName plateName
     * @return Set
     */
    public static Set getAllPlatePrivileges(long id, String plateName) {
        // Returns null for an invalid id or a missing entry. Otherwise it returns one merged set
        // of privileges from both kinds of role for the named plate.
        if(id < 0 && id != UserControl.getInstance().getSuperManagerID()){//admin才可以
            return null;
        }
        try{
            cache(id);
        } catch(Exception e){
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        UserCacheInfo cache = (UserCacheInfo)userMap.get(new Long(id));
        if(cache != null){
            synchronized(cache){
                Set set = new HashSet();
                Iterator it = cache.customRoleSet.iterator();
                while(it.hasNext()){
                    Long roleId = (Long)it.next();
                    if(roleId != CustomRoleControl.getInstance().getSuperCustomRoleID() && !CustomRoleCache.containCache(roleId)){//如果角色缓存中没有则删除,类似于HashMap的containKey,不用再从数据库中查找
                        it.remove();
                    }
                    // Custom role privileges come from CustomRoleControl and company role
                    // privileges from CompanyRoleCache, both filtered by plateName; duplicates
                    // collapse in the HashSet.
                    List pList = CustomRoleControl.getInstance().getAllPlatePrivileges(roleId, plateName);
                    if(pList != null){
                        int len = pList.size();
                        for(int i = 0; i < len; i++){
                            set.add(pList.get(i));
                        }
                    }
                }
                it = cache.companyRoleSet.iterator();
                while(it.hasNext()){
                    CompanyRole jrole = (CompanyRole)it.next();
                    if(!CompanyRoleCache.containCache(jrole.getId())){//如果角色缓存中没有则删除,类似于HashMap的containKey,不用再从数据库中查找
                        it.remove();
                    }
                    List pList = CompanyRoleCache.getAllPrivilegesWithPlateName(jrole.getId(), plateName);
                    if(pList != null){
                        int len = pList.size();
                        for(int i = 0; i < len; i++){
                            set.add(pList.get(i));
                        }
                    }
                }
                return set;
            }
        }
        return null;
    }
    
    /**
     * Shared guard for the getAll*Privileges methods below. It returns false for negative
     * non-super ids and also when loading throws, unlike the other callers of cache, so those
     * methods return null instead of reading an older entry.
     */
    private static boolean examineId(long id) {
    	if(id < 0 && id != UserControl.getInstance().getSuperManagerID()){//admin才可以
            return false;
        }
        try{
            cache(id);
        } catch(Exception e){
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * 获取用户所有的条目权限
     *
     * @param id 用户ID
     * @return 如果用户ID不合法或缓存失败，则返回null
     * @throws Exception 如果数据有问题
     */
    public static Set getAllEntryPrivileges(long id) throws Exception {
    	if(!examineId(id)){
    		return null;
    	}
        UserCacheInfo cache = (UserCacheInfo)userMap.get(new Long(id));
        if(cache != null){
            synchronized(cache){
                Set set = new HashSet();
                Iterator it = cache.customRoleSet.iterator();
                // pList is shared by both loops; each branch below assigns or fills it before its
                // elements are copied into the result.
                List pList = new ArrayList();
                while (it.hasNext()) {
                    Long roleId = (Long) it.next();
                    if (roleId.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID() && !CustomRoleCache.containCache(roleId)) {
                        //如果角色缓存中没有则删除,类似于HashMap的containKey,不用再从数据库中查找
                        it.remove();
                        continue;
                    }
                    // Roles with ids of -1000 or below are looked up by role name in
                    // TableDataCustomRoleDAO, and their privileges go into a new pList. Other
                    // roles replace pList with the list from CustomRoleControl. Every element of
                    // pList then goes into the result set, so duplicates collapse there.
                    if (roleId.longValue() <= -1000L) {
                        String roleName = CustomRoleControl.getInstance().getCustomRole(roleId.longValue()).getRolename();
                        pList = new ArrayList();
                    	Set<CustomRoleEntryPrivilege> roleNameEntryPrivileges = TableDataCustomRoleDAO.getInstance().getEntryPrivileges(roleName);
                        for(Iterator iter = roleNameEntryPrivileges.iterator(); iter.hasNext();){
                        	CustomRoleEntryPrivilege roleNameEntryPrivilege = (CustomRoleEntryPrivilege)iter.next();
                        	pList.add(EntryTypeAndID.getInstance(roleNameEntryPrivilege.getType(),
                        			roleNameEntryPrivilege.getEntryid(),roleNameEntryPrivilege.getView(),
                        			roleNameEntryPrivilege.getAuthorized(),roleNameEntryPrivilege.getEdit()));
                        }
                    }else{
	                    pList = CustomRoleControl.getInstance().getAllEntryPrivileges4Obj(roleId.longValue());
                    }
                    if (pList != null) {
                        int len = pList.size();
                        for (int i = 0; i < len; i++) {
                            set.add(pList.get(i));
                        }
                    }
                }

                // Company role entry privileges come from CompanyRoleCache and are merged into the
                // same result set.
                it = cache.companyRoleSet.iterator();
                while (it.hasNext()) {
                    CompanyRole jrole = (CompanyRole) it.next();
                    if(!CompanyRoleCache.containCache(jrole.getId())){//如果角色缓存中没有则删除,类似于HashMap的containKey,不用再从数据库中查找
                        it.remove();
                    }
                    pList = CompanyRoleCache.getAllEntryPrivileges(jrole.getId(), true);
                    if (pList != null) {
                        int len = pList.size();
                        for (int i = 0; i < len; i++) {
                            set.add(pList.get(i));
                        }
                    }
                }
                return set;
            }
        }
        return null;
    }
    
    /**
     * 获取用户所有的模板权限
     *
     * @param id id
     * @return Set
     * @throws Exception exception
     */
    public static Set getAllTemplatePrivileges(long id) throws Exception {
    	// Same structure as getAllEntryPrivileges, for template privileges; the long id is boxed
    	// automatically for the lookup.
    	if(!examineId(id)){
    		return null;
    	}
        UserCacheInfo cache = (UserCacheInfo)userMap.get(id);
        if(cache != null){
            synchronized(cache){
                Set set = new HashSet();
                Iterator it = cache.customRoleSet.iterator();
                List pList = new ArrayList();
                while (it.hasNext()) {
                    Long roleId = (Long) it.next();
                    if (roleId.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID() && !CustomRoleCache.containCache(roleId)) {
                        //如果角色缓存中没有则删除,类似于HashMap的containKey,不用再从数据库中查找
                        it.remove();
                        continue;
                    }
                    // For roles at or below -1000, the template privileges are read by role name
                    // from TableDataCustomRoleDAO and appended to pList. For other roles, pList
                    // becomes the list returned by CustomRoleControl.
                    if (roleId.longValue() <= -1000L) {
                        String roleName = CustomRoleControl.getInstance().getCustomRole(roleId.longValue()).getRolename();
                        pList.addAll(TableDataCustomRoleDAO.getInstance().getTemplatePrivileges(roleName));
                    }else{
	                    pList = CustomRoleControl.getInstance().getAllTemplatePrivileges(roleId.longValue());
                    }
                    if (pList != null) {
                        int len = pList.size();
                        for (int i = 0; i < len; i++) {
                            set.add(pList.get(i));
                        }
                    }
                }

                it = cache.companyRoleSet.iterator();
                while (it.hasNext()) {
                    CompanyRole jrole = (CompanyRole) it.next();
                    if(!CompanyRoleCache.containCache(jrole.getId())){//如果角色缓存中没有则删除,类似于HashMap的containKey,不用再从数据库中查找
                        it.remove();
                    }
                    // Company role template privileges come from CompanyRoleCache.
                    pList = CompanyRoleCache.getAllTemplatePrivileges(jrole.getId());
                    if (pList != null) {
                        int len = pList.size();
                        for (int i = 0; i < len; i++) {
                            set.add(pList.get(i));
                        }
                    }
                }
                return set;
            }
        }
        return null;
    }

    /**
     * 获取用户所有的部门及公司角色权限
     * @param id id
     * @return Set
     * @throws Exception exception
     */
    public static Set getAllDepAndCRolePrivileges(long id) throws Exception {
    	// Unlike the entry, template, data-connection and module getters, this method has no -1000
    	// branch; every custom role id goes to CustomRoleControl.
    	if(!examineId(id)){
    		return null;
    	}
        UserCacheInfo cache = (UserCacheInfo)userMap.get(new Long(id));
        if(cache != null){
            synchronized(cache){
                Set set = new HashSet();
                Iterator it = cache.customRoleSet.iterator();
                while (it.hasNext()) {
                    Long roleId = (Long) it.next();
                    if(roleId.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID() && !CustomRoleCache.containCache(roleId)){//如果角色缓存中没有则删除,类似于HashMap的containKey,不用再从数据库中查找
                        it.remove();
                    }
                    List pList = CustomRoleControl.getInstance().getAllDepAndCRolePrivileges(roleId.longValue(), true);
                    if (pList != null) {
                        int len = pList.size();
                        for (int i = 0; i < len; i++) {
                            set.add(pList.get(i));
                        }
                    }
                }

                it = cache.companyRoleSet.iterator();
                while (it.hasNext()) {
                    CompanyRole jrole = (CompanyRole) it.next();
                    if(!CompanyRoleCache.containCache(jrole.getId())){//如果角色缓存中没有则删除,类似于HashMap的containKey,不用再从数据库中查找
                        it.remove();
                    }
                    // Company role privileges for departments and company roles are read from
                    // CompanyRoleCache and merged into the same set.
                    List pList = CompanyRoleCache.getAllDepAndCRolePrivileges(jrole.getId(), true);
                    if (pList != null) {
                        int len = pList.size();
                        for (int i = 0; i < len; i++) {
                            set.add(pList.get(i));
                        }
                    }
                }
                return set;
            }
        }
        return null;
    }

    /**
     * 获取用户数据连接权限
     *
     * @param id id
     * @return Set
     * @throws Exception exception
     */
    public static Set getAllDataConnectionPrivileges(long id) throws Exception {
    	if(!examineId(id)){
    		return null;
    	}
        UserCacheInfo cache = (UserCacheInfo)userMap.get(new Long(id));
        if(cache != null){
            synchronized(cache){
                Set set = new HashSet();
                Iterator it = cache.customRoleSet.iterator();
                List pList = new ArrayList();
                while (it.hasNext()) {
                    Long roleId = (Long) it.next();
                    if (roleId.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID() && !CustomRoleCache.containCache(roleId)) {
                        //如果角色缓存中没有则删除,类似于HashMap的containKey,不用再从数据库中查找
                        it.remove();
                        continue;
                    }
                    // For roles at or below -1000, pList becomes a new list copied from the DAO's
                    // data-connection set for that role name, so later use of pList does not touch
                    // the DAO's set.
                    if (roleId.longValue() <= -1000L) {
                    	String roleName = CustomRoleControl.getInstance().getCustomRole(roleId.longValue()).getRolename();
                    	pList = new ArrayList(TableDataCustomRoleDAO.getInstance().getDataConnectionPrivileges(roleName));
                    }else{
                    	pList = CustomRoleControl.getInstance().getAllDataConnectionPrivileges(roleId.longValue());
                    }
                    if (pList != null) {
                        int len = pList.size();
                        for (int i = 0; i < len; i++) {
                            set.add(pList.get(i));
                        }
                    }
                }

                it = cache.companyRoleSet.iterator();
                while (it.hasNext()) {
                    CompanyRole jrole = (CompanyRole) it.next();
                    if(!CompanyRoleCache.containCache(jrole.getId())){//如果角色缓存中没有则删除,类似于HashMap的containKey,不用再从数据库中查找
                        it.remove();
                    }
                    // Company role data-connection privileges come from CompanyRoleCache.
                    pList = CompanyRoleCache.getAllDataConnectionPrivileges(jrole.getId());
                    if (pList != null) {
                        int len = pList.size();
                        for (int i = 0; i < len; i++) {
                            set.add(pList.get(i));
                        }
                    }
                }
                return set;
            }
        }
        return null;
    }

    /**
     * 获取用户所有的功能权限
     *
     * @param id the id
     * @return Set
     * @throws Exception exception
     */
    public static Set getAllModulePrivileges(long id) throws Exception {
    	if(!examineId(id)){
    		return null;
    	}
        UserCacheInfo cache = (UserCacheInfo)userMap.get(new Long(id));
        if(cache != null){
            synchronized(cache){
                Set set = new HashSet();
                Iterator it = cache.customRoleSet.iterator();
                List pList = new ArrayList();
                while (it.hasNext()) {
                    Long roleId = (Long) it.next();
                    if (roleId.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID() && !CustomRoleCache.containCache(roleId)) {
                        //如果角色缓存中没有则删除,类似于HashMap的containKey,不用再从数据库中查找
                        it.remove();
                        continue;
                    }
                    // For roles at or below -1000, the module privileges are read by role name and
                    // appended to pList, as in getAllTemplatePrivileges.
                    if (roleId.longValue() <= -1000L) {
                    	String roleName = CustomRoleControl.getInstance().getCustomRole(roleId.longValue()).getRolename();
                    	pList.addAll(TableDataCustomRoleDAO.getInstance().getModulePrivileges(roleName));
                    } else {
                    	pList = CustomRoleControl.getInstance().getAllModulePrivileges(roleId.longValue());
                    }
                    if (pList != null) {
                        int len = pList.size();
                        for (int i = 0; i < len; i++) {
                            set.add(pList.get(i));
                        }
                    }
                }

                it = cache.companyRoleSet.iterator();
                while (it.hasNext()) {
                    CompanyRole jrole = (CompanyRole) it.next();
                    if(!CompanyRoleCache.containCache(jrole.getId())){//如果角色缓存中没有则删除,类似于HashMap的containKey,不用再从数据库中查找
                        it.remove();
                    }
                    // Company role module privileges come from CompanyRoleCache.
                    pList = CompanyRoleCache.getAllModulePrivileges(jrole.getId());
                    if (pList != null) {
                        int len = pList.size();
                        for (int i = 0; i < len; i++) {
                            set.add(pList.get(i));
                        }
                    }
                }
                return set;
            }
        }
        return null;
    }

    /**
     * 是否功能项权限
     *
     * @param userid 用户ID
     * @param moduleid 模块ID
     * @return 有为true
     */
    public static boolean containModulePrivilege(long userid, long moduleid) {
        // The super manager check comes before the negative-id check, so the super manager gets
        // true even with a negative id, and without loading any cache.
        if (userid == UserControl.getInstance().getSuperManagerID()) { //如果有超级管理员权限，则返回true
            return true;
        }
        // Other negative user ids and negative module ids are refused outright.
        if (userid < 0 || moduleid < 0) {
            return false;
        }
        try {
            cache(userid);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        UserCacheInfo cache = (UserCacheInfo) userMap.get(new Long(userid));
        if (cache != null) {
            synchronized (cache) {
                Iterator it = cache.customRoleSet.iterator();
                while (it.hasNext()) {
                    Long roleId = (Long) it.next();
                    // Roles at or below -1000 are decided only from TableDataCustomRoleDAO by role
                    // name and never reach CustomRoleControl; any exception in that lookup just
                    // skips the role. Example: for role -1001 with stored module ids 4 and 9,
                    // moduleid 9 returns true, and moduleid 5 moves on to the next role.
                    if (roleId.longValue() <= -1000L) {
                        try {
                        	String roleName = CustomRoleControl.getInstance().getCustomRole(roleId.longValue()).getRolename();
                        	Set<CustomRoleModulePrivilege> roleNameModulePrivileges = TableDataCustomRoleDAO.getInstance().getModulePrivileges(roleName);
                        	for (Iterator roleModuleIt = roleNameModulePrivileges.iterator(); roleModuleIt.hasNext();) {
                        		CustomRoleModulePrivilege roleNameModulePrivilege = (CustomRoleModulePrivilege) roleModuleIt.next();
                        		if (roleNameModulePrivilege.getModuleid() == moduleid) return true;
                        	}
                        	continue;
                        } catch (Exception ex) {
                        	continue;
                        }
                    }
                    // The first matching custom role returns true; company roles are checked only
                    // when no custom role matched. These checks do not prune stale ids.
                    if (CustomRoleControl.getInstance().containModulePrivilege(roleId.longValue(), moduleid)) {
                            return true;
                    }
                }

                it = cache.companyRoleSet.iterator();
                while (it.hasNext()) {
                    CompanyRole jrole = (CompanyRole) it.next();
                    if (CompanyRoleCache.containModulePrivilege(jrole.getId(), moduleid)) {
                            return true;
                    }
                }
                return false;
            }

        }
        // Reached when no entry exists after the load attempt, for example when the user was not
        // found, or when loading failed and there was no earlier entry. This throws instead of
        // returning false.
        throw new RuntimeException("No user exist!");
    }

    /**
     * 是否有该板块的权限
     *
     * @param userid 用户ID
     * @param plateOBId 板块对象ID
     * @param plateName 板块名字
     * @return 有为true
     */
    public static boolean containPlatePrivilege(long userid, long plateOBId, String plateName) {
        // Same guard order as containModulePrivilege: the super manager comes first, then negative
        // ids are refused.
        if(userid == UserControl.getInstance().getSuperManagerID()){//admin才可以
            return true;
        }
        if(userid < 0 || plateOBId < 0){
            return false;
        }
        try{
            cache(userid);
        } catch(Exception e){
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        UserCacheInfo cache = (UserCacheInfo)userMap.get(new Long(userid));
        if(cache != null){
            synchronized(cache){
                Iterator it = cache.customRoleSet.iterator();
                while(it.hasNext()){
                    Long roleId = (Long)it.next();
                    // The first match among custom roles returns true, then company roles are
                    // checked; stale ids are not pruned here.
                    if(CustomRoleControl.getInstance().containPlatePrivilege(roleId, plateOBId, plateName)){
                        return true;
                    }
                }

                it = cache.companyRoleSet.iterator();
                while(it.hasNext()){
                    CompanyRole jrole = (CompanyRole)it.next();
                    if(CompanyRoleCache.containPlatePrivilege(jrole.getId(), plateOBId, plateName)){
                        return true;
                    }
                }
                return false;
            }
        }
        throw new RuntimeException("No user exist!");
    }

    /**
     * 是否有该条目或文件项的权限
     *
     * @param userid 用户ID
     * @param type 项类型
     * @param entryid 条目ID
     * @return 有为true
     */
    public static boolean containEntryPrivilege(long userid, int type, long entryid){
        if(userid == UserControl.getInstance().getSuperManagerID()){//admin才可以
            return true;
        }
        // An entryid of -1 passes this check and -2 is refused.
        if(userid < 0 || entryid < -1){//考虑一级目录为-1
            return false;
        }
        try{
            cache(userid);
        } catch(Exception e){
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        // A missing entry throws, as in the other contain* methods. The check itself runs under
        // the entry lock inside containPrivilegeInCache.
        UserCacheInfo cache = (UserCacheInfo)userMap.get(new Long(userid));
        if(cache != null){
        	synchronized(cache){
        		return containPrivilegeInCache(cache, type, entryid);
        	}
        }
        throw new RuntimeException("No user exist!");
    }

    /**
     * The caller must hold the entry's lock, as containEntryPrivilege does, because this iterates
     * both role sets. Custom roles are checked before company roles, and the first match returns
     * true.
     */
    private static boolean containPrivilegeInCache(UserCacheInfo cache, int type, long entryid){
    	Iterator it = cache.customRoleSet.iterator();
        while(it.hasNext()){
        	Long roleId = (Long)it.next();
            if(CustomRoleControl.getInstance().containEntryPrivilege(roleId, type, entryid)){
                return true;
            }
        }
        it = cache.companyRoleSet.iterator();
        while(it.hasNext()){
            CompanyRole jrole = (CompanyRole)it.next();
            if(CompanyRoleCache.containEntryPrivilege(jrole.getId(), type, entryid)){
            	return true;
            }
        }
        return false;
    }

    /**
     * 删除某个部门后，与之相关的用户将在用户缓存中部门与岗位信息删除
     *
     * @param did 部门ID
     */
    public static void refreshAfterDelDepartment(long did){
        // Works on a snapshot of the entries, so the map lock is not held while each entry is
        // locked in turn.
        List list = getAllCacheList();
        int len = list.size();
        for(int i = 0; i < len; i++){
            UserCacheInfo cache = (UserCacheInfo)list.get(i);
            if(cache != null){
                synchronized(cache){
                    Set jobSet = cache.jobSet;
                    Iterator jobIt = jobSet.iterator();
                    while(jobIt.hasNext()){
                        Job job = (Job)jobIt.next();
                        // Every job in the deleted department is dropped, whatever its post, along
                        // with every company role whose department id equals did.
                        if(job.getDepartmentid() == did){
                            jobIt.remove();
                        }
                    }
                    Set jroleSet = cache.companyRoleSet;
                    Iterator jroleIt = jroleSet.iterator();
                    while(jroleIt.hasNext()){
                        CompanyRole jrole = (CompanyRole)jroleIt.next();
                        if(jrole.getDepartmentId() == did){
                            jroleIt.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * 删除某个岗位，与之相关的用户将在用户缓存中部门与岗位信息删除
     * @param postid 岗位ID
     */
    public static void refreshAfterDelPost(long postid){
        // Same as refreshAfterDelDepartment, keyed on post id for both jobs and company roles.
        List list = getAllCacheList();
        int len = list.size();
        for(int i = 0; i < len; i++){
            UserCacheInfo cache = (UserCacheInfo)list.get(i);
            if(cache != null){
                synchronized(cache){
                    Set jobSet = cache.jobSet;
                    Iterator jobIt = jobSet.iterator();
                    while(jobIt.hasNext()){
                        Job job = (Job)jobIt.next();
                        if(job.getPostid() == postid){
                            jobIt.remove();
                        }
                    }
                    Set jroleSet = cache.companyRoleSet;
                    Iterator jroleIt = jroleSet.iterator();
                    while(jroleIt.hasNext()){
                        CompanyRole jrole = (CompanyRole)jroleIt.next();
                        if(jrole.getPostId() == postid){
                            jroleIt.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * 从缓存映射中取得所有的缓存内容
     *
     * @return 用户缓存的复制列表
     */
    private static List getAllCacheList(){
        // Copies the values while holding the map lock. The list holds references to the same
        // UserCacheInfo objects, so callers still lock each one before changing it.
        synchronized(userMap){
            List list = new ArrayList(userMap.size());
            Set set = userMap.entrySet();
            Iterator it = set.iterator();
            while(it.hasNext()){
                Map.Entry entry = (Map.Entry)it.next();
                list.add(entry.getValue());
            }
            return list;
        }
    }

    /**
     * 删除公司角色后更新用户缓存集中的公司角色
     *
     * @param jroleid 角色ID
     */
    public static void refreshAfterDeleteCompanyRole(long jroleid) {
        // Negative ids are ignored.
        if(jroleid < 0){
        	return;
        }
        // A CompanyRole built from the id alone serves as the removal key, so the cached role is
        // found only if CompanyRole equality compares ids.
        CompanyRole jrole = new CompanyRole(jroleid);
        List list = getAllCacheList();
        int len = list.size();
        for(int i = 0; i < len; i++){
            UserCacheInfo cache = (UserCacheInfo)list.get(i);
            if(cache != null){
                synchronized(cache){
                    Set jroleSet = cache.companyRoleSet;
                    jroleSet.remove(jrole);
                }
            }
        }
    }

    /**
     * 更新用户缓存集中的公司角色，即有关公司角色部门或岗位的改变，以使用户配套变更其公司角色
     *
     * @param jrole 公司角色对象
     */
    public static void refreshAfterUpdateJRole(CompanyRole jrole){
        // A null role is ignored.
        if(jrole == null){
			return;
		}
        List list = getAllCacheList();
        int len = list.size();
        for(int i = 0; i < len; i++){
            UserCacheInfo cache = (UserCacheInfo)list.get(i);
            if(cache != null){
                synchronized(cache){
                    // The updated role is re-added when any of the user's jobs matches it and
                    // removed otherwise. Example: a role with department 0 and post 5 matches a
                    // user who holds job (department 3, post 5), so it is added. A user whose jobs
                    // are all in post 7 loses it.
                    boolean match = false;
                    Set jobSet = cache.jobSet;
                    Iterator jobIt = jobSet.iterator();
                    while(jobIt.hasNext()){
                        Job job = (Job)jobIt.next();
                        if(isJRoleMatch(jrole, job)){
                            match = true;
                            break;
                        }
                    }
                    if(match) cache.companyRoleSet.add(jrole);
                    else cache.companyRoleSet.remove(jrole);
                }
            }
        }
    }

    /**
     * 删除后更新用户缓存列表
     * @param sroleid 自定义角色ID
     */
    public static void refreshAfterDelSRole(long sroleid) {
        List list = getAllCacheList();
        int len = list.size();
        for(int i = 0; i < len; i++){
            UserCacheInfo cache = (UserCacheInfo)list.get(i);
            if(cache != null){
                synchronized(cache){
                    // Removes the id from every cached user, with no exemption for the super role.
                    cache.customRoleSet.remove(new Long(sroleid));
                }
            }
        }
    }

    /**
     * Gets the duplicated users.
     *
     * @return duplicated users
     */
    public static List getDuplicatedUsers() {
        // Returns the list last passed to setDuplicatedUsers, or null if it was never set.
        return duplicatedUsers;
    }

    /**
     * Sets the duplicated users.
     *
     * @param duplicatedUsers The duplicated users to set.
     */
    public static void setDuplicatedUsers(List duplicatedUsers) {
        // Stores the given reference as is, replacing any earlier list.
        UserCache.duplicatedUsers = duplicatedUsers;
    }

    /**
     * 最近的操作模块对象记录对象
     */
    public static class IDText {

        private String id;

        private String text;

        private long showType;

        /**
         * A record made from only an id gets empty text and showType -1. Equality uses only the
         * id, so this form can still find or remove a full record.
         */
        public IDText(String id) {
            this(id, "", -1);
        }

        public IDText(String id, String text, long showType) {
            this.id = id;

            this.text = text;

            this.showType = showType;
        }

        public String getId() {
            return this.id;
        }

        public String getText() {
            return this.text;
        }

        public long getShowType() {
            return this.showType;
        }

        /**
         * Equals object.
         *
         * @return true if equals, otherwise false.
         */
        public boolean equals(Object obj) {
            // Equality and hashing both use the id alone, which keeps them consistent for the
            // history lists' contains and remove.
            return obj instanceof IDText && ComparatorUtils.equals(((IDText) obj).id, this.id);
        }

        /**
         * Calculates hash code.
         *
         * @return hash code.
         */
        public int hashCode() {
            // The id must be non-null here, or hashCode throws NullPointerException.
            return this.id.hashCode();
        }

    }

    /**
     * 判断是否合法的参数
     *
     * @param userid 用户ID
     * @param did 部门ID
     * @param pid 岗位ID
     * @return true为合法
     */
    private static boolean isValidate(long userid, long did, long pid){
        // Zero passes for all three values; any negative value fails.
        return userid >= 0 && did >= 0 && pid >= 0;
    }

    /**
     * 判断该角色与该职位是否对应
     *
     * @param jrole 公司角色
     * @param job 工作即部门岗位
     * @return true是匹配
     */
    private static boolean isJRoleMatch(CompanyRole jrole, Job job){
        // A 0 in the role stands for "all". The role matches in four cases: department 0 and the
        // same post; post 0 and the same department; the same department and post; or both 0,
        // which matches any job. Example: role (0, 5) matches job (3, 5) by the first case, and
        // role (3, 0) matches job (3, 7) by the second.
        return (jrole.getDepartmentId() == 0 && job.getPostid() == jrole.getPostId()) //没有部门则为所有部门的此岗位
            || (jrole.getPostId() == 0 && job.getDepartmentid() == jrole.getDepartmentId()) //没有岗位则为此部门的所有岗位
            || (job.getDepartmentid() == jrole.getDepartmentId() && job.getPostid() == jrole.getPostId()) //此部门的此岗位
            || (jrole.getPostId() == 0 && jrole.getDepartmentId() == 0);//没有岗位也没有部门则为所有部门的所有岗位
    }
}
