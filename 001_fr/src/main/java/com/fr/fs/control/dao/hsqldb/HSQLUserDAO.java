/*
 * Stores and queries users through DAOSession: saving, deleting, loading and field updates of User
 * rows, login lookup checked by password, and upkeep of each user's role and job relations. A
 * single instance is created eagerly and shared, and each method opens its own session through
 * createSession from FSDAO. Writes that take several steps (delete by id, job removal and update,
 * adding or removing roles and jobs) run between beginTransaction and commit. On any exception
 * they roll back and rethrow, and they close the session in finally. Reads and single-call updates
 * use the session directly. Most methods that take an id treat a negative one as invalid and
 * return false, null or -1 without touching the store.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOHashSet;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.RelationFCMapper;
import com.fr.data.dao.RelationObject;
import com.fr.data.dao.SortInfo;
import com.fr.data.dao.UniqueViolationException;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.dao.UserDAO;
import com.fr.fs.dao.FSDAO;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用户信息
 */
public class HSQLUserDAO extends FSDAO implements UserDAO {

	private static final String FIELD_USERNAME = "username";
	private static final String FIELD_PASSWORD = "password";
	private static final String FIELD_REALNAME = "realname";
	private static final String FIELD_MALE = "male";
	private static final String FIELD_BIRTHDAY = "birthday";
	private static final String FIELD_MOBILE = "mobile";
	private static final String FIELD_EMAIL = "email";
	
	/**
	 * Created when the class loads, so getInstance needs no lazy check, and the private
	 * constructor keeps this the only instance.
	 */
	private static final HSQLUserDAO instance=new HSQLUserDAO();
    public static HSQLUserDAO getInstance() {
    	return instance;
    }
    private HSQLUserDAO(){}
	/**
	 * 保存对象。
	 */
	public void save(User user) throws Exception{
		try {
			// A duplicate unique key surfaces as UniqueViolationException, which is swallowed, so
			// callers learn of the rejection only by reading the user's id afterwards.
			this.createSession().save(user);
		} catch (UniqueViolationException e) {
			// 用户名已存在: 不保存, id为-1
			user.setId(-1);
		}
	}
	
	/**
	 * 删除对象。
	 */
	public boolean delete(User user) throws Exception{
		if(user==null)
			return false;
		else {
			return this.deleteByID(user.getId());
		}
	}
	
	/**
	 * 根据ID删除。
	 */	
	public boolean deleteByID(long id) throws Exception{
		// Negative ids are rejected before any session is opened.
		if(id<0)
			return false;
		else {
			DAOSession session=null;
			try {
				session=this.createSession();
				session.beginTransaction();
				boolean success=session.deleteByPrimaryKey(User.class, id);
				session.commit();
				return success;
			} catch (Exception e) {
				// Undoes any partial delete before the exception reaches the caller; the finally
				// block then closes the session on both the success path and the rethrow path.
				this.rollbackSession(session);
				throw e;
			} finally {
				this.closeSession(session);
			}			
		}
	}
	
	/**
	 * 查找对象根据ID。
	 */
	public User findByID(long id) throws Exception{
		return (User) createSession().load(User.class, id);
	}
	
	/**
	 * 找到全部对象。
	 */
	public List findAll() throws Exception{
		return createSession().list(User.class);
	}
	
	/**返回按UserName排序的所有用户*/
	public List findAllSortByUserName() throws Exception{
		SortInfo si=new SortInfo();
		si.addSortInfo(FIELD_USERNAME, true);
		return createSession().list(User.class, si);
	}
	
	/**
	 * 更新用户名、密码和真实姓名，密码为空时不更新密码。
	 */
	public boolean update(long id, String username, String password, String realname) throws Exception{
		if(id<0)
			return false;
		else {
			HashMap fvMap=new HashMap();			
			fvMap.put(FIELD_USERNAME, username);
			// A blank password such as "   " is left out of the map, so the stored password keeps
			// its value, while username and realname are always written.
			if(StringUtils.isNotBlank(password))
				fvMap.put(FIELD_PASSWORD, password);
			fvMap.put(FIELD_REALNAME, realname);
			return createSession().update(User.class, id, fvMap);
		}
	}

	public boolean update(long id, boolean male, Date birthday, String mobile, String email) throws Exception{
		HashMap fvMap=new HashMap();			
		// Boxed to Boolean because the field map holds objects.
		fvMap.put(FIELD_MALE, male?Boolean.TRUE:Boolean.FALSE);
		fvMap.put(FIELD_BIRTHDAY, birthday);
		fvMap.put(FIELD_MOBILE, mobile);
		fvMap.put(FIELD_EMAIL, email);
		return createSession().update(User.class, id, fvMap);
	}
	/**
	 * Works like the three-field update but also writes mobile and email, and follows the same
	 * blank-password rule.
	 */
	public boolean update(long id, String username, String password, String realname, String mobile, String email)
			throws Exception {
		if(id<0)
			return false;
		else {
			HashMap fvMap=new HashMap();			
			fvMap.put(FIELD_USERNAME, username);
			if(StringUtils.isNotBlank(password))
				fvMap.put(FIELD_PASSWORD, password);
			fvMap.put(FIELD_REALNAME, realname);
			fvMap.put(FIELD_MOBILE, mobile);
			fvMap.put(FIELD_EMAIL, email);
			return createSession().update(User.class, id, fvMap);
		}
	}

	/**
	 * Writes the given value as it is, with no blank check, unlike the update methods.
	 */
	public boolean updatePassword(long id, String newPassword) throws Exception{
		if(id<0)
			return false;
		else {
			HashMap fvMap=new HashMap();			
			fvMap.put(FIELD_PASSWORD, newPassword);
			return createSession().update(User.class, id, fvMap);
		}						
	}

	/**
	 * 查找用户，根据用户名。
	 */
	public User findByUserName(String username) throws Exception{
		// When several rows share the username only the first is returned, and an empty result
		// gives null.
		List list=this.createSession().listByFieldValue(User.class, FIELD_USERNAME, username);
		if(!list.isEmpty())
			return (User) list.get(0);
		else
			return null;
	}
	
	/**
	 * 查找用户, 根据用户名和密码。
	 */
	public User findByUserNameAndPassWord(String username, String password) throws Exception{
		HashMap fvMap=new HashMap();
		fvMap.put(FIELD_USERNAME, username);
		// The query matches on username alone; the password is checked afterwards by the validator
		// against the stored value, not in the query.
		List list=this.createSession().listByFieldValues(User.class, fvMap);
		if(!list.isEmpty()){			
			User user=(User) list.get(0);
			PasswordValidator pv=HSQLDBDAOControl.getInstance().getPv();
			String clientUsername=username;
			// When the validator ignores usernames, the username argument is blanked before
			// validation, so only the stored and supplied passwords take part.
			if (pv.shouldIgnoreUsername()) {
				clientUsername="";
			}
			if(pv.validatePassword(user.getPassword(),password,clientUsername))
				return user;
			else
				return null;
		}
		else
			return null;		
	}
	
	/**
	 * 根据用户ID得到用户所对应的SRole集合，ID小于0返回null。
	 */
	public Set getSRoleSet(long id) throws Exception{
		return getSet(id, EntityDAOConstants.USER.RELATION_ROLE);	
	}

	/**
	 * 根据用户ID得到用户所对应的Job集合，ID小于0返回null。
	 */
	public Set getJobSet(long id) throws Exception{
		return getSet(id, EntityDAOConstants.USER.RELATION_JOB);	
	}

	/**
	 * 根据departid和postid得到对应的用户集合
	 */
	public Set getUserSet(long departid, long postid) throws Exception{
		if(departid<0 || postid<0)
			return null;
		else {
			Map map = new HashMap();
		    // A department or post id equal to the matching "all" id is left out of the filter, so
		    // that side is unconstrained; for example, departid equal to the all-department id and
		    // postid 5 gives a map holding only Post=5, matching post 5 in every department.
		    if(departid != CompanyRoleControl.getInstance().getDepartmentAllID()){
		    	map.put("Department", new Long(departid));
		    }
		    if(postid != CompanyRoleControl.getInstance().getPostAllID()){
		    	map.put("Post", new Long(postid));
		    }
		    List list=createSession().getRelationByMap(User.class, EntityDAOConstants.USER.RELATION_JOB, map);
		    
		    Set users=new HashSet();
		    Iterator it=list.iterator();
		    while(it.hasNext()){
		    	RelationObject ro=(RelationObject) it.next();
		    	// Each relation adds its user-side value, the same value removeJob reads as a Long
		    	// id, and the HashSet drops repeats when one user matches several job relations.
		    	users.add(ro.getValue(User.class));
		    }
		    return users;
		}
	}

	/**
	 * 根据ID得到集合，ID小于0返回null。
	 */
	private Set getSet(long id, RelationFCMapper mapper) throws Exception{
		if(id<0)
			return null;
		else {
			// The DAOHashSet is bound to a new session, and toSet copies its contents into a plain
			// Set for the caller.
			DAOHashSet set=new DAOHashSet(this.createSession(), mapper, User.class, new Long(id));
			return set.toSet();
		}				
	}
   
	public boolean addJob(long id, RelationObject ro) throws Exception{
		return addOrRemove(id, EntityDAOConstants.USER.RELATION_JOB , ro, true);
	}
	
	public boolean removeJob(long id, RelationObject ro) throws Exception{
		return addOrRemove(id, EntityDAOConstants.USER.RELATION_JOB , ro, false);
	}
	
	public long removeJob(long relationid) throws Exception{
		if(relationid<0)
			return -1;
		else {
			DAOSession session=null;
			try{
				session=this.createSession();
				session.beginTransaction();							
				// The relation is read before removal so that its user id can still be returned
				// afterwards.
				RelationObject ro=session.getRelation(User.class, EntityDAOConstants.USER.RELATION_JOB, relationid);
				boolean success=false;
				if(ro!=null)
					success=session.removeRelation(User.class, EntityDAOConstants.USER.RELATION_JOB, relationid);				
				// Commit runs even when nothing was removed, which ends the transaction either
				// way.
				session.commit();
				// -1 covers both a missing relation and a failed removal.
				if(!success)
					return -1;
				else {
					return ((Long)ro.getValue(User.class)).longValue();
				}										
			} catch(Exception e){
				this.rollbackSession(session);
				throw e;
			} finally {
				this.closeSession(session);
			}
		}
	}
	
	public RelationObject updateJob(long relationid, long userid, long postid) throws Exception{
		if(relationid<0)
			return null;
		else {
			DAOSession session=null;
			try{
				session=this.createSession();
				session.beginTransaction();							
				RelationObject ro=session.getRelation(User.class, EntityDAOConstants.USER.RELATION_JOB, relationid);
				boolean success=false;
				if(ro!=null){
					HashMap fvMap=new HashMap();
					// The keys are the entity classes, not field names, and they choose which side
					// of the relation receives each new id.
					fvMap.put(User.class, new Long(userid));
					fvMap.put(Post.class, new Long(postid));
					success=session.updateRelation(User.class, EntityDAOConstants.USER.RELATION_JOB, relationid, fvMap);
				}				
				session.commit();
				// Returns the relation object as read before the update, or null when the relation
				// was missing or the update failed.
				if(!success)
					return null;
				else 
					return ro;
			} catch(Exception e){
				this.rollbackSession(session);
				throw e;
			} finally {
				this.closeSession(session);
			}
		}
	}
	
	public boolean addSRole(long id, CustomRole role) throws Exception{		
		return addOrRemove(id, EntityDAOConstants.USER.RELATION_ROLE, role, true);
	}
	
	public boolean removeSRole(long id, CustomRole role) throws Exception{
		return addOrRemove(id, EntityDAOConstants.USER.RELATION_ROLE, role, false);
	}
	
	/**
	 * 根据boolean判断参数add返回值是添加还是删除集合中的user，如果user不存在抛运行时异常。
	 */
	private boolean addOrRemove(long id, RelationFCMapper mapper, Object obj, boolean add) throws Exception{
		if(id<0)
			return false;
		else {
			DAOSession session=null;
			try{
				session=this.createSession();
				session.beginTransaction();
				// The user is loaded inside the transaction, and a missing user throws, which the
				// catch below turns into a rollback and rethrow.
				User user=(User) session.load(User.class,id);
				if(user==null)
					throw new RuntimeException("The user don't exist!");
				// The set shares the transactional session, so the add or remove is committed or
				// rolled back along with it.
				DAOHashSet set=new DAOHashSet(session, mapper, User.class, new Long(id));
				boolean success;
				if(add)
					success=set.add(obj);
				else 
					success=set.remove(obj);
				session.commit();
				return success;
			} catch(Exception e){
				this.rollbackSession(session);
				throw e;
			} finally {
				this.closeSession(session);
			}							
		}				
	}




}
