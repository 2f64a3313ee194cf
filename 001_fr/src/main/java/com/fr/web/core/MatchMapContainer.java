/*
 * Keeps a parameter map and tells whether another map holds exactly the same entries, comparing
 * values with ComparatorUtils.equals.
 */
package com.fr.web.core;

import com.fr.general.ComparatorUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * 匹配的MAP容器.
 */
public class MatchMapContainer {
    protected Map paraMap;
    
    /**
     * 构造器.
     * 
     * @param paraMap 参数Map
     */
    protected MatchMapContainer(Map paraMap) {
        this.paraMap = paraMap;
    }
    
    /**
     * 比较传入的Map和对象已经保存的Map是否一致.
     * 
     * @param paraMap 参数Map
     * 
     * @return 是否匹配上
     */
    public boolean accept(Map paraMap) {
        if (this.paraMap == null || paraMap == null) {
            // Two null maps match; a null map never matches a non-null one.
            return paraMap == this.paraMap;
        }
        // Because sizes are checked first, it is enough to look up each stored key in the other
        // map.
        if (this.paraMap.size() != paraMap.size()) {
            return false;
        }
        //逐个比较.
        Iterator iterator = this.paraMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            Object key = entry.getKey();
            try {
            	if (!ComparatorUtils.equals(entry.getValue(), paraMap.get(key))) {
            		return false;
            	}
            } catch(Throwable t) {
                return false;
            }
        }
        
        return true;
    }
}
