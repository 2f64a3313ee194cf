/*
 * Mutable holder for the result of a print-offset lookup. Both fields start with defaults, and the
 * second constructor presets only the level.
 */
package com.fr.web.core.service;

import com.fr.general.ComparatorUtils;

/**
 * 取打印偏移时的记录结果：ip为找到的偏移记录所属的IP(空字符串表示没有记录)，
 * type为偏移的级别："0"没有偏移，"1"全局偏移，"2"报表偏移
 */
public class Type {

	private String ip = "";
	private String type = "0";

	public Type() {
	}

	/**
	 * Only the type is set; ip keeps its initial value.
	 */
	public Type(String type) {
		this.type = type;
	}

	public String getIP() {
		return ip;
	}

	public void setIP(String ip) {
		this.ip = ip;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @param ip IP地址
	 * @return 记录所属的IP是否就是此IP
	 */
	public boolean equalsTo(String ip) {
		return ComparatorUtils.equals(this.ip, ip);
	}
}
