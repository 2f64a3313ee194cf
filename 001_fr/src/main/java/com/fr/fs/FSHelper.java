/*
 * Holds three lazily built, shared arrays: the table mappers whose tables need creating, and the
 * field-to-column mappings for company roles and for custom roles. Each getter builds its default
 * array on first use and keeps it. Each add or register method appends caller-supplied mappers by
 * swapping in a new, longer array. Because the adders call the getters first, default entries
 * always come before added ones, and callers already holding an older array keep seeing its old
 * contents.
 */
package com.fr.fs;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.OToOForeignFCMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.Post;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.stable.ArrayUtils;
import com.fr.web.platform.entry.AnalysisEntry;
import com.fr.web.platform.entry.BIReportEntry;
import com.fr.web.platform.entry.FastQueryEntry;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.platform.entry.ProcessEntry;
import com.fr.web.platform.entry.ReportProcessEntry;
import com.fr.web.platform.entry.URLEntry;

import java.sql.Types;

public class FSHelper {
	/**
	 * Null until getNecessaryMapper first runs; registerNecessaryMappers replaces it rather than
	 * growing it in place.
	 */
	private static ObjectTableMapper[] necessaryMapper = null; 
	private static FieldColumnMapper[] companyFieldColumnMapper = null;
	private static FieldColumnMapper[] customFieldColumnMapper = null;
    
    /**
     * 获取需要初始化的表结构
     * @return 表的数组
     */
    public static ObjectTableMapper[] getNecessaryMapper() {
    	// The default list has 29 mappers: six base entity tables, nine entry kinds, twelve
    	// company/custom privilege link tables in pairs, then the favorite node and ad hoc report
    	// root tables.
    	if(necessaryMapper == null) {
    		necessaryMapper = new ObjectTableMapper[] {
    				EntityDAOConstants.USER.TABLE_MAPPER,
                    EntityDAOConstants.CUSTOMROLE.TABLE_MAPPER,
                    EntityDAOConstants.POST.TABLE_MAPPER,
                    EntityDAOConstants.MODULE.TABLE_MAPPER,
                    EntityDAOConstants.DEPARTMENT.TABLE_MAPPER,
                    EntityDAOConstants.COMPANYROLE.TABLE_MAPPER,
    	
                    //文件夹
                    FolderEntry.TABLE_MAPPER,
                    //表单
                    ReportletEntry.TABLE_MAPPER,
                    //文件
                    FileEntry.TABLE_MAPPER,
                    //URL
                    URLEntry.TABLE_MAPPER,
                    //进程
                    ProcessEntry.TABLE_MAPPER,
                    //快速查询
                    FastQueryEntry.TABLE_MAPPER,
                    //数据分析
                    AnalysisEntry.TABLE_MAPPER,
                    //BI报表
                    BIReportEntry.TABLE_MAPPER,
                    //报表流程
                    ReportProcessEntry.TABLE_MAPPER,

                    //角色搭配菜单
                    EntityDAOConstants.COMPANYROLEENTRYPRIVILEGE.TABLE_MAPPER,
                    EntityDAOConstants.CUSTOMROLEENTRYPRIVILEGE.TABLE_MAPPER,
                    //角色搭配模块
                    EntityDAOConstants.COMPANYROLEMODULEPRIVILEGE.TABLE_MAPPER,
                    EntityDAOConstants.CUSTOMROLEMODULEPRIVILEGE.TABLE_MAPPER,
                    //角色搭配部门及角色
                    EntityDAOConstants.COMPANYROLEDEPANDCROLEPRIVILEGE.TABLE_MAPPER,
                    EntityDAOConstants.CUSTOMROLEDEPANDCROLEPRIVILEGE.TABLE_MAPPER,
                    //角色搭配条目
                    EntityDAOConstants.COMPANYROLEESPRIVILEGE.TABLE_MAPPER,
                    EntityDAOConstants.CUSTOMROLEESPRIVILEGE.TABLE_MAPPER,

                    //角色搭配模版组件
                    EntityDAOConstants.COMPANYROLETEMPLATEPRIVILEGE.TABLE_MAPPER,
                    EntityDAOConstants.CUSTOMROLETEMPLATEPRIVILEGE.TABLE_MAPPER,

                    //角色搭配数据连接
                    EntityDAOConstants.COMPANYROLEDATACONNECTIONPRIVILEGE.TABLE_MAPPER,
                    EntityDAOConstants.CUSTOMROLEDATACONNECTIONPRIVILEGE.TABLE_MAPPER,
                    EntityDAOConstants.FAVORITENODE.TABLE_MAPPER,
                    // 自助分析报表根节点
                    EntityDAOConstants.ADHOCREPORTNODE.TABLE_MAPPER
            };
    	}
    	return necessaryMapper;
    }

    /**
     * 取持久化岗位对应的列的信息
     * @return 列信息
     */
    public static FieldColumnMapper[] getCompanyFieldColumnMapper() {
    	// Default company role columns: an id primary key, the postid and departmentid key columns
    	// tied to Post and Department, a 255-character description, then the module and entry
    	// relation mappers, six entries in all.
    	if (companyFieldColumnMapper == null) {
    		companyFieldColumnMapper = new FieldColumnMapper[] {
    			new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
    			new OToOForeignFCMapper("postId", Types.BIGINT, "postid", new ColumnSize(10), false, Post.class, true),
    			new OToOForeignFCMapper("departmentId", Types.BIGINT, "departmentid", new ColumnSize(10), false, Department.class, true),
    			new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255)),
    			
    			EntityDAOConstants.COMPANYROLECONSTANTS.RELATION_MODULE,
    			EntityDAOConstants.COMPANYROLECONSTANTS.RELATION_ENTRY
    		};
    	}
		return companyFieldColumnMapper;
	}
    
    /**
     * 取得定制的字段和列映射关系.
     * @return　定制的关系.
     */
    public static FieldColumnMapper[] getCustomFieldColumnMapper() {
    	// Default custom role columns: an id primary key, a 63-character rolename built with an
    	// extra false flag, a 255-character description, then the user, module and entry
    	// relations, six entries in all.
    	if(customFieldColumnMapper == null) {
    		customFieldColumnMapper = new FieldColumnMapper[] {
    				new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
    				new CommonFieldColumnMapper("rolename", Types.VARCHAR, new ColumnSize(63), false),
    				new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255)),
    				
    				EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_USER,
    				EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_MODULE,
    				EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_ENTRY
    		};
    	}
		return customFieldColumnMapper;
	}
    
    /**
     * 添加数据库存贮的字段信息.
     * @param mappers 映射数组.
     */
    public static void addColumnFieldMappers4Company(FieldColumnMapper[] mappers) {
    	// Empty input leaves the current array as it is, and no new array is made.
    	if (ArrayUtils.isEmpty(mappers)) {
			return;
		}
    	
    	// Goes through the getter so the defaults exist before appending; calling this before any
    	// getter still yields the defaults followed by the additions.
    	FieldColumnMapper[] orign = getCompanyFieldColumnMapper();
    	int lenFirst = orign.length;
    	int lenAdding = mappers.length;
    	// Worked example: with the six default mappers and two added, the new array has 8 slots,
    	// with defaults in 0-5 and additions in 6 and 7. A second call appends after those, so
    	// repeated calls with the same mappers add them again.
    	FieldColumnMapper[] targetMappers = new FieldColumnMapper[lenFirst + lenAdding];
    	System.arraycopy(orign, 0, targetMappers, 0, lenFirst);
    	for (int i = 0; i < lenAdding; i++) {
    		targetMappers[lenFirst + i] = mappers[i]; 
    	}
    	// Swapping the field to the new array is the only change; arrays handed out earlier keep
    	// their old contents.
    	companyFieldColumnMapper = targetMappers;
    }
    
    /**
     * 放入储存的字段信息.
     * @param mappers 映射数组.
     */
    public static void putColumnFieldMappers4Custom(FieldColumnMapper[] mappers) {
		if (ArrayUtils.isEmpty(mappers)) {
			return;
		}
		
    	// Uses the same append scheme as addColumnFieldMappers4Company, applied to the custom role
    	// mappings: defaults first, additions after, and no check for duplicates.
    	FieldColumnMapper[] orign = getCustomFieldColumnMapper();
    	int lenFirst = orign.length;
    	int lenAdding = mappers.length;
    	FieldColumnMapper[] targetMappers = new FieldColumnMapper[lenFirst + lenAdding];
    	System.arraycopy(orign, 0, targetMappers, 0, lenFirst);
    	for (int i = 0; i < lenAdding; i++) {
    		targetMappers[lenFirst + i] = mappers[i]; 
    	}
    	customFieldColumnMapper = targetMappers;
    }
    
    /**
     * 注册必要的Mapper
     * @param mappers 必要的Mappers数组
     */
    public static void registerNecessaryMappers(ObjectTableMapper[] mappers) {
    	if (ArrayUtils.isEmpty(mappers)) {
			return;
		}
    	// Appends extra table mappers after the 29 defaults; for example, three added give 32,
    	// with the new ones at indices 29-31.
    	ObjectTableMapper[] orign = getNecessaryMapper();
    	int lenFirst = orign.length;
    	int lenAdding = mappers.length;
    	ObjectTableMapper[] targetMappers = new ObjectTableMapper[lenFirst + lenAdding];
    	System.arraycopy(orign, 0, targetMappers, 0, lenFirst);
    	for (int i = 0;i < lenAdding; i++) {
    		targetMappers[lenFirst+i] = mappers[i];
    	}
    	necessaryMapper = targetMappers;
    }
}
