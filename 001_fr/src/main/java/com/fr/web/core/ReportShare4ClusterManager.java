/*
 * Gives every template path one shared ClusterShareInfo, kept in a single process-wide instance
 * and created the first time that path is asked for.
 */
package com.fr.web.core;

import java.util.HashMap;
import java.util.Map;

/*
 * 按模板路径管理集群共享信息
 */
public class ReportShare4ClusterManager {
	
	//静态唯一实例
	private static ReportShare4ClusterManager Template_Report_Manager = new ReportShare4ClusterManager();
	
	/**
	 * Maps book path to its ClusterShareInfo, with an initial capacity of 270.
	 */
	private Map ClusterShareInfoMap = new HashMap(270);
	
	private ReportShare4ClusterManager() {
	}
	
	public static ReportShare4ClusterManager getInstance(){
		return Template_Report_Manager;
	}
	
	public ClusterShareInfo getClusterShareInfo(String bookPath){
		
		// Lookup and creation happen under the map's lock, so concurrent callers for the same path
		// get the same object.
		synchronized(ClusterShareInfoMap){
			
			ClusterShareInfo clusterShareInfo = (ClusterShareInfo)ClusterShareInfoMap.get(bookPath);
			
			if(clusterShareInfo == null){
				clusterShareInfo = new ClusterShareInfo();
				ClusterShareInfoMap.put(bookPath,clusterShareInfo);
			} 
			return clusterShareInfo;
			
		}
		
	}
}
