/*
 * Tracks whether the permission data (entries, custom roles, company roles, departments, modules)
 * has been loaded into its caches, and whether the permission system is switched on in FSConfig.
 * initData fills all five caches once under the class lock and raises a shared volatile flag.
 * resetDataOn and any environment change lower that flag, so the next initData reloads everything.
 * setUseingFS turns the config switch on and writes the config back through the current
 * environment.
 */
package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.cache.DepartmentCache;
import com.fr.fs.cache.EntryCache;
import com.fr.fs.cache.ModuleCache;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;

public class FSContext {
	/**
	 * 权限系统数据是否已加载
	 */
	private static volatile boolean DATA_ON = false;

	static {
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {

			public void envChanged() {
				// Waits for a load already running, so its result is marked unloaded afterwards.
				synchronized (FSContext.class) {
					DATA_ON = false;
				}
			}
			
		});
	}
	
	/**
	 * 是否使用权限系统
	 * @return　布尔值.
	 */
	public static boolean isUseFS() {
		return FSConfig.getInstance().isUseFS();
	}
	
	/**
	 * 使用权限系统 如果没有.
	 */
	public static void setUseingFS() {
		// There is an unlocked check first, then a second check while holding the config instance,
		// so concurrent callers of this method write the config only once. A failed write is only
		// logged, and the in-memory switch stays on.
		if(!isUseFS()) {
			FSConfig config = FSConfig.getInstance();
			synchronized (config) {
				if (!config.isUseFS()) {
					config.setUseFS(true);
					try {
						FRContext.getCurrentEnv().writeResource(config);
					} catch (Exception e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
				}
			}
		}
	}

	/**
	 * 权限系统数据是否加载完成.
	 * 
	 * @return　布尔值是否加载
	 */
	public static boolean isDataOn() {
		return DATA_ON;
	}
	
	/**
	 * 重置权限数据.
	 */
	public static void resetDataOn() {
		DATA_ON = false;
	}

	/**
	 * 初始化权限数据(条目,角色,部门,模块).
	 */
	public static void initData() {
		if(DATA_ON) {
			return;
		}
		synchronized(FSContext.class){
			if (!DATA_ON) {
				// Each cache loads in its own try block. A failure is logged, the remaining caches
				// still load, and the flag below is still set, so a failed cache is not retried
				// until the flag is lowered.
				try {
					EntryCache.initCacheTree();
				} catch (Exception e) {
					FRContext.getLogger().error(
							"Entry Data inited failed! :" + e.getMessage(), e);
				}
				try {
					CustomRoleCache.initCache();
				} catch (Exception e) {
					FRContext.getLogger().error(
							"Simple Role Data inited failed! :" + e.getMessage(), e);
				}
				try {
					CompanyRoleCache.initCache();
				} catch (Exception e) {
					FRContext.getLogger().error(
							"Job Role Data inited failed! :" + e.getMessage(), e);
				}
				try {
					DepartmentCache.initCacheTree();
				} catch (Exception e) {
					FRContext.getLogger().error(
							"Department Data inited failed! :" + e.getMessage(), e);
				}
				try {
					ModuleCache.initCacheTree();
				} catch (Exception e) {
					FRContext.getLogger().error(
							"Module Data inited failed! :" + e.getMessage(), e);
				}
				
				DATA_ON = true;
			}
		}
	}
}
