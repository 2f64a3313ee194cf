/*
 * Returns company roles followed by custom roles in a single JSON array (command
 * auth_getallrolefores). The check accepts either the custom-module privilege or a root
 * authentication. The custom-role array is then appended element by element onto the company-role
 * array, which is printed.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置权限获取所有角色ES
 */

public class FSSetAuthGetAllRoleForESAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
		//权限检测
        Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
        boolean isRoot = authentication != null && authentication.isRoot();
		//超级管理员绕过权限限制
        if(!ModuleControl.getInstance().hasCustomModulePrivilege(userid) && !isRoot) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);

        //公司角色后追加自定义角色
        JSONArray ja = CompanyRoleControl.getInstance().getAllCompanyRoleInfo();
        JSONArray customja = CustomRoleControl.getInstance().getAllCustomRoleInfo();
        // The length is read once, since customja is not changed inside the loop.
        int len = customja.length();
        // Items are added to the array from getAllCompanyRoleInfo itself, so company roles keep
        // their positions and custom roles follow in their own order. Duplicates are not removed.
        for(int i = 0;i < len;i ++) {
        	ja.put(customja.get(i));
        }
        
        writer.print(ja.toString());
        
        writer.flush();
        writer.close();
    }

	/**
	 * 返回方法声明
	 * 
	 * @return 当前方法声明
	 */
	@Override
	public String getCMD() {
		return "auth_getallrolefores";
	}
}
