/*
 * Caches service names against parameter maps, each entry valid for a caller-given time.
 * getServiceName scans the entries while holding the list's monitor. The first entry whose map
 * accepts the parameters is returned if still fresh; if stale, it is removed. When nothing fresh
 * matches, a new entry named after entryName is stored and its name returned.
 */
package com.fr.web.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 集群服务共享信息。
 * 
 */
public class ClusterShareInfo {
	/**
	 * Every read and write of this list happens inside a synchronized block on the list itself.
	 */
	private List infoList = new ArrayList(16);
	

    /**
     * 构造函数
     */
    public ClusterShareInfo() {
        super();
    }
    
	/**
	 * 返回匹配的入口
	 * @param entryName 入口名称
	 * @param paraMap 参数表
	 * @param validTime 合法时长
	 * @return 匹配的入口
	 */
	public String getServiceName(String entryName, Map paraMap, long validTime) {
		INFO info = null;
		synchronized (infoList) {
			long now = System.currentTimeMillis();
			Iterator iterator = infoList.iterator();
			while (iterator.hasNext()) {
				info = (INFO) iterator.next();
				// Only the first accepting entry is considered; later entries are not checked.
				if (info.accept(paraMap)) {
					if (info.checkValid(now, validTime)) {
						return info.serviceName;
					}
					// 已经失效。
					iterator.remove();
					
					// After dropping the stale match the scan stops, and a fresh entry replaces it
					// below.
					break;
				}
			}
			// 没缓存或已经失效，那么新建缓存。
			info = new INFO(entryName, paraMap);
			infoList.add(info);
		}
		return info.serviceName;
	}
    
    private static class INFO extends MatchMapContainer {
        private String serviceName;
        private long createTime;

        public INFO(String serviceName, Map paraMap) {
        	super(paraMap);
            this.serviceName = serviceName;
            this.createTime = System.currentTimeMillis();
        }
        
        private boolean checkValid(long markTime, long validTime) {
        	// Expiry is exclusive: created at 1000 with validTime 500, the entry is valid for
        	// markTime 1499 and stale at 1500.
        	if (markTime - createTime < validTime) {
           		return true;
           	}
        	return false;
        }
    }

}
