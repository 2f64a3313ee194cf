/*
 * Orders objects by where their string form appears in a comma-separated list, with earlier
 * positions first.
 */
package com.fr.view;

import com.fr.general.ComparatorUtils;

import java.util.Comparator;

/**
 * 
 * 正则比较逻辑
 *
 */
public class CustomRegComparator implements Comparator{
	//正则样式
	private String[] reg;
	public CustomRegComparator(String reg) {
		setReg(reg);
	}
	
    /**
     *  比较大小,小为前
     * @param o1
     * @param o2
     * @return
     */
    public int compare(Object o1, Object o2) {
		return ComparatorUtils.compare(getIndex(o1),getIndex(o2));
	}
    /**
     * 线性查找位置
     * @param o
     * @return
     */
    protected int getIndex(Object o){
    	// Lookup is linear; any value not in the list gets the list length, so all unlisted values
    	// tie after the listed ones.
    	int len = reg.length;
    	for(int i = 0; i < len; i++){
    		if(o.toString().equals(reg[i])){
    			return i;
    		}
    	}
    	return len;
    }
    
    protected void setReg(String r){
    	reg = r.split(",");
    }
}
