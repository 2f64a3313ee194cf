/*
 * Grants access to users who hold any authority whose name is on a list. Root users are admitted
 * too, provided they are authenticated and hold at least one authority. The names come from JSON,
 * are added one at a time, or are read from an XML NameAttr node as a comma-separated list and
 * written back the same way. access runs its checks in a fixed order and, on a match, narrows the
 * authentication to the matched authority.
 */
package com.fr.web.platform;

import com.fr.base.FRContext;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 微件权限类 ：指定的权限名称可访问.
 */
public class PermissionAndAuthorityControl extends SimpleControl {
	
	/**
	 * 权限名称列表.
	 */
	private List authorityNameList = new ArrayList();
	

	/**
	 * 权限名称列表的数量.
	 *
	 * @return 数量
	 */
	public int getAuthoryryNameCount() {
		return this.authorityNameList.size();
	}

	/**
	 * 权限名称数组.
	 *
	 * @return array
	 */
	public JSONArray getAuthorityNameArray() {
		return new JSONArray(this.authorityNameList);
	}
	/**
	 * 设置权限名称数组.
	 *
	 * @param ja 数组
	 */
	public void setAuthorityName(JSONArray ja) {
		// The list is replaced, not merged. If an element fails to read, the names before it stay
		// and the error is only logged.
		this.authorityNameList.clear();
		try {
			for(int i = 0; i < ja.length(); i++) {
				this.authorityNameList.add(ja.get(i));
			}
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * 添加权限名称.
	 *
	 * @param name 字符串
	 */
	public void addAuthorityName(String name) {
		this.authorityNameList.add(name);
	}

	/**
	 * 获取权限名称.
	 *
	 * @param index 索引
	 * @return 权限
	 */
	public String getAuthorityName(int index) {
		// Out-of-range indexes, negatives included, return null instead of throwing.
		if(index >= 0 && index <= this.authorityNameList.size() - 1) {
			return (String)this.authorityNameList.get(index);
		}
		return null;
	}

	/**
	 * 读取XML.
	 *
	 * @param reader  xml读取器
	 */
    public void readXML(XMLableReader reader){
    	// The attribute pass clears the list first, so reading again replaces the names instead of
    	// appending to them.
    	if (reader.isAttr()) {
    		this.authorityNameList.clear();
    	}
    	
    	if(reader.isChildNode()) {
    		String nodeName = reader.getTagName();
    		if (nodeName.equals("NameAttr")) {
            	String names = reader.getAttrAsString("names", "");
            	// Blank pieces are dropped, e.g. "a,,b, " yields a and b. A name that contains a
            	// comma comes back split in two after a write and read.
            	Iterator it = new FArray(names.split(",")).iterator();
            	while(it.hasNext()) {
            		String name = (String)it.next();
            		if(StringUtils.isNotBlank(name)) {
            			this.authorityNameList.add(name);
            		}
            	}
            }
    	}
    }

    /**
     * 写到XML.
     *
     * @param writer   XML写入器
     */
	public void writeXML(XMLPrintWriter writer){
		writer.startTAG("XMLable");
		if(this.authorityNameList.size() > 0) {
			writer.startTAG("NameAttr").attr("names", StableUtils.join(this.authorityNameList, ",")).end();
		}
		writer.end();
	}

	/**
	 * @param authentication 认证信息
	 * @return 判断用户是否有相应权限
	 */
	public PrivilegeVote access(Authentication authentication) {
		if(authentication == null || !authentication.isAuthenticated()) {
			return PrivilegeVoteImpls.MP_AUTH_ERROR;
		}
		
		Authority[] authorities = authentication.getAuthorities();
		// A user with no authorities is refused before the root check, so even root needs at least
		// one authority.
		if(authorities == null || authorities.length == 0) {
			return PrivilegeVoteImpls.MP_ROLE_ERROR;
		}
		
		//admin 角色不许限制
		if (authentication.isRoot()) {
			return PrivilegeVoteImpls.SUCCESS;
		} 

		for(int i = 0, len = authorities.length; i < len; i++){
			if (this.authorityNameList.contains(authorities[i].getName())) {
				// The authentication is left holding only the first matching authority, in the
				// user's own order, so later code sees just that one.
				authentication.setAuthorities(new Authority[]{new Authority(authorities[i].getName())});
				return PrivilegeVoteImpls.SUCCESS;
			}
    	}

    	return PrivilegeVoteImpls.MP_ROLE_ERROR;
	}
	
	
	public int getID() {
		// Always returns 1, whatever names are configured.
		return 1;
	}

}
