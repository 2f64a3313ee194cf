package com.fr.fs.control.dao.tabledata;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.CompanyRoleDAO;

import java.util.List;
import java.util.Set;

/**
 * 公司角色数据处理层
 */
public class TableDataCompanyRoleDAO implements CompanyRoleDAO {
    /**
     * The instance is created lazily on the first call.
     */
    private static TableDataCompanyRoleDAO instance;

    public static TableDataCompanyRoleDAO getInstance() {
        if (instance == null) {
            instance = new TableDataCompanyRoleDAO();
        }

        return instance;
    }

    /**
     * 保存公司角色
     *
     * @param role 公司角色：部门和岗位的组合
     * @throws Exception
     */
    public void save(CompanyRole role) throws Exception {
        // Every change goes through TableDataSyncDB, and FSConfig is then written back through the
        // current environment.
        TableDataSyncDB.getInstance().saveJRole(role);
        
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
    }

    /**
     * 根据一个公司角色信息删除公司角色，role为null时返回false
     *
     * @param role 公司角色：部门和岗位的组合
     * @return true/false
     * @throws Exception
     */
    public boolean delete(CompanyRole role) throws Exception {
        if (role == null) return false;

        // Because deleteByID always returns true, any non-null role reports success here.
        return this.deleteByID(role.getId());
    }

    /**
     * 此实现不做删除，直接返回true
     *
     * @param id 公司角色的主键ID
     * @return true
     * @throws Exception
     */
    public boolean deleteByID(long id) throws Exception {
        return true;
    }

    /**
     * 此实现不做修改，直接返回true
     * 
     * @param roleid     角色的ID
     * @param department 角色新的部门
     * @param post       角色新的岗位
     * @return true
     * @throws Exception
     */
    public boolean update(long roleid, Department department, Post post) throws Exception {
        return true;
    }

    /**
     * 根据ID查找公司角色
     *
     * @param id 公司角色ID
     * @return CompanyRole 公司角色
     * @throws Exception
     */
    public CompanyRole findByID(long id) throws Exception {
        // Reads only query the sync layer and never write the configuration.
        return TableDataSyncDB.getInstance().findJRoleByCompanyRoleID(id);
    }

    /**
     * 找到全部公司角色
     *
     * @return List 公司角色的列表
     * @throws Exception
     */
    public List findAll() throws Exception {
        return TableDataSyncDB.getInstance().findAllJRole();
    }

    /**
     * 根据岗位得到公司角色List
     *
     * @param post 岗位
     * @return List 公司角色的列表
     * @throws Exception
     */
    public List findByPost(Post post) throws Exception {
        return TableDataSyncDB.getInstance().findJRoleByPost(post);
    }

    /**
     * 根据部门得到对应的公司角色的列表
     *
     * @param departid 部门ID
     * @return List 公司角色的列表
     * @throws Exception
     */
    public List findByDepartMent(Long departid) throws Exception {
        return TableDataSyncDB.getInstance().findJRoleByDepartment(departid);
    }

    /**
     * 根据岗位和部门得到对应的公司角色的列表，参数为null时返回null
     *
     * @param postid  岗位的ID
     * @param mentids 部门的ID
     * @return List 公司角色的列表
     * @throws Exception
     */
    public List<CompanyRole> findByPostAndDepartment(Long postid, Long[] mentids) throws Exception {
        if (postid == null || mentids == null) {
            return null;
        } else {
            return TableDataSyncDB.getInstance().findJRoleByPostAndDepartment(postid, mentids);
        }
    }

    /**
     * 根据公司角色ID得到其入口权限
     * 
     * @param roleid 公司角色ID
     * @return 入口权限集合
     * @throws Exception
     */
    public Set getEntryPrivileges(long roleid) throws Exception {
        return TableDataSyncDB.getInstance().findEntryPrivilegesByJRoleId(roleid);
    }

    /**
     * 得到角色的ES权限
     *
     * @param roleid 角色的ID
     * @return 角色的ES权限 (Set)
     * @throws Exception
     */
    public Set getESPrivileges(long roleid) throws Exception {
        return TableDataSyncDB.getInstance().findESPrivilegesByJRoleId(roleid);
    }

    /**
     * 获得公司角色的模块权限
     *
     * @param roleid 角色的ID
     * @return 角色对应的模块权限
     * @throws Exception
     */
    public Set getModulePrivileges(long roleid) throws Exception {
        return TableDataSyncDB.getInstance().findModulePrivilegesByJRoleId(roleid);
    }

    /**
     * 查找公司角色在指定插件下的权限
     *
     * @param roleid 角色的ID
     * @param plateName 插件名称
     * @return 角色在该插件下的权限
     * @throws Exception
     */
    public Set getPrivilegesWithPlateName(long roleid, String plateName) throws Exception {
        // plateName selects which plugin's privileges are returned for the role.
        return TableDataSyncDB.getInstance().findPrivilegesByCompanyRoleIDWithPlateName(roleid, plateName);
    }

    /**
     * 更新角色对应的入口权限，有改动时保存配置
     *
     * @param roleid     角色的ID
     * @param addList    将要插入的入口权限的List
     * @param removeList 将要删除的入口权限的List
     * @throws Exception
     */
    public void updateEntryPrivileges(long roleid, List addList, List removeList) throws Exception {
        // The configuration is written only when the sync call returns true. A false result leaves
        // FSConfig untouched.
        if(TableDataSyncDB.getInstance().updateJRoleEntryPrivileges(roleid, addList, removeList)){
        	FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
    }

    /**
     * 更新角色对应的ES权限，有改动时保存配置
     *
     * @param roleid   角色的ID
     * @param addlist  将要插入的ESPrivilege的List
     * @param removelist 将要删除的ESPrivilege的List
     * @throws Exception 
     */
    public void updateESPrivileges(long roleid, List addlist, List removelist) throws Exception {
        if(TableDataSyncDB.getInstance().updateJRoleESPrivileges(roleid, addlist, removelist)){
        	FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
    }

    /**
     * 更新角色对应的模块权限，有改动时保存配置
     *
     * @param roleid   角色的ID
     * @param addList  将要插入的ModulePrivilege的List
     * @param removeList  将要删除的ModulePrivilege的List
     * @throws Exception 
     */
    public void updateModulePrivileges(long roleid, List addList, List removeList) throws Exception {
        if(TableDataSyncDB.getInstance().updateJRoleModulePrivileges(roleid, addList, removeList)){
        	FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
    }

    /**
     * 更新角色对应的模板权限，有改动时保存配置
     *
     * @param roleid   角色的ID
     * @param addList  将要插入的Template的List
     * @param removeList  将要删除的Template的List
     * @throws Exception 
     */
    public void updateTemplatePrivileges(long roleid, List addList, List removeList) throws Exception {
        if(TableDataSyncDB.getInstance().updateJRoleTemplatePrivileges(roleid, addList, removeList)){
        	FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
	}
    
    public void updateDataConnectionPrivileges(long roleid,
		    List addList,
		    List removeList) throws Exception {
        // Data connection privileges follow the same rule: FSConfig is written only when the sync
        // call reports true.
        if(TableDataSyncDB.getInstance().updateJRoleDataConnectionPrivileges(roleid, addList, removeList)){
        	FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
	}
    
    
    public void updatePlatePrivileges(long companyRoleID, List addList, List removeList, String plateName) throws Exception {
        // Plate privileges are scoped by plateName. FSConfig is written only on a true result.
        if(TableDataSyncDB.getInstance().updateCompanyRolePlatePrivileges(companyRoleID, addList, removeList, plateName)){
        	FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
    }
    
    public void sortByEntryID(int type, long[] ids, DAOSession session) throws Exception {
    }

	@Override
	public Set getDepAndCrolePrivileges(long companyRoleID) throws Exception {
		// This read returns what the sync layer holds and writes nothing.
		return TableDataSyncDB.getInstance().findDepAndCRolePrivilegeByCompanyRoleId(companyRoleID);
	}

	@Override
	public Set getTemplatePrivileges(long companyRoleID) throws Exception {
		return TableDataSyncDB.getInstance().findTemplatePrivilegeByCompanyRoleId(companyRoleID);
	}

	@Override
	public Set getDataConnectionPrivileges(long companyRoleID)
			throws Exception {
		return TableDataSyncDB.getInstance().findDataConnectionPrivilegesByCompanyRoleId(companyRoleID);
	}

	@Override
	public void updateDepAndCrolePrivilege(long companyRoleID, List addList,
			List removeList) throws Exception {
        // This update follows the same write-on-true rule as the other privilege updates.
        if(TableDataSyncDB.getInstance().updateCompanyRoleDepAndCRolePrivileges(companyRoleID, addList, removeList)){
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
	}
}
