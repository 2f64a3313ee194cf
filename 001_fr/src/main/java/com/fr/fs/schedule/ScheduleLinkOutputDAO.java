/*
 * Singleton data access object for link records that lists them by outputId or fileEntryId and
 * deletes them by either field. Each call opens a fresh session from a JDBC DAO manager built from
 * the schedule DAO properties. findListByFileEntryId chains the two lookups to return every link
 * that shares an output with a given file entry.
 */
package com.fr.fs.schedule;

import com.fr.data.dao.DAOManager;
import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.DAOSession;
import com.fr.fs.dao.properties.ScheduleDAOProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScheduleLinkOutputDAO {
	private static final ScheduleLinkOutputDAO SC = new ScheduleLinkOutputDAO();

	public static ScheduleLinkOutputDAO getInstance() {
		return SC;
	}

	private ScheduleLinkOutputDAO() {

	}

	/**
	 * 根据outputId找符合的链接列表
	 * 
	 * @param outputId
	 *            输出端ID
	 * @return 返回链接列表。
	 * @throws Exception
	 */
	public List findByOutputId(long outputId) throws Exception {
		return createSession().listByFieldValue(ScheduleLinkOutput.class,"outputId", new Long(outputId));
	}
	
	/**
	 * 根据检查调度的链接
	 * @param fileEntryId  文件条目ID
	 *  		
	 * @return 返回检查调度链接类，否则返回null。
	 * @throws Exception
	 */
	public ScheduleLinkOutput findByFileEntryId(long fileEntryId) throws Exception {
		// When several rows share the file entry id, only the first list element is returned; a
		// null or empty list gives null.
		List ilist =  createSession().listByFieldValue(ScheduleLinkOutput.class,"fileEntryId", new Long(fileEntryId));
		if(ilist != null && ilist.size() > 0){
			return (ScheduleLinkOutput) ilist.get(0);
		}
		return null;
	}
	
	/**
	 * 根据检查调度的链接
	 * @param fileEntryId  文件条目ID
	 *  		
	 * @return 返回同一输出端的链接列表，否则返回空列表。
	 * @throws Exception
	 */
	public List findListByFileEntryId(long fileEntryId) throws Exception {
		// Example: if file entry 7 is linked to output 3, this returns all rows with outputId 3,
		// including the row for entry 7.
		ScheduleLinkOutput scheduleLinkOutput = findByFileEntryId(fileEntryId);
		if(scheduleLinkOutput != null)
			return findByOutputId(scheduleLinkOutput.getOutputId());
		return new ArrayList();
	}


	public boolean deleteByFileEntryId(long fileEntryId) {
		HashMap map = new HashMap(1);
		map.put("fileEntryId",new Long(fileEntryId));
		return createSession().deleteByFields(ScheduleLinkOutput.class,map);
	}

	public boolean deleteByOutputIdId(long outputId) {
		HashMap map = new HashMap(1);
		map.put("outputId",new Long(outputId));
		return createSession().deleteByFields(ScheduleLinkOutput.class,map);
	}

	private DAOSession createSession() {
		return getJDBCDAOManager().startSession();
	}

	/**
	 * Synchronized, so manager creation is serialized across threads; it runs once for every
	 * session request.
	 */
	private synchronized DAOManager getJDBCDAOManager() {
		return DAOManagerFactory.createJDBCDAOManager(ScheduleDAOProperties.getInstance());
	}

}
