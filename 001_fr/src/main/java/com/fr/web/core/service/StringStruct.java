/*
 * Holds two public strings, IPList and setList, both starting empty; clear resets both to empty.
 */
package com.fr.web.core.service;

/**
 *	用于搜索打印绑定IP
 */
public class StringStruct {
	public String IPList = "";
	public String setList = "";
	
	public StringStruct() {
	}
	
	public StringStruct(String IPList, String setList) {
		this.IPList = IPList;
		this.setList = setList;
	}
	
	public void clear(){
		this.IPList = "";
		this.setList = "";
	}
}
