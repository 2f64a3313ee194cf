package com.fr.web.weblet;

import com.fr.form.main.Form;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.service.FormletDealWith;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 	表单Weblet
 */
public abstract class Formlet implements Weblet {
	protected String tplPath;

	/**
	 * 创建用户的sessionid信息, 传回页面中并保存在servlet的session中
	 * 
	 * @param req 请求
	 * @param remoteAddress 远程地址
	 * @param parameterMap4Execute 执行参数表
	 * @return sessionIDInfor
	 * @throws Exception
	 */
	public SessionProvider createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap4Execute) throws Exception {
		return new FormSessionIDInfor(remoteAddress, createForm(req), tplPath, parameterMap4Execute, AuthenticationFactory.exAuth4CommonAccess(req));
	}

	/**
	 * 产生表单
	 * 
	 * @param req 请求
	 * @return 表单
	 * @throws Exception
	 */
	protected abstract Form createForm(HttpServletRequest req) throws Exception;

	/**
	 * @return boolean 是否占用session 
	 */
	public boolean isSessionOccupy(){
		return true;
	}
	
    /**
     * 设置模板路径
     * @param tplPath 模板
     */
    public void setTplPath(String tplPath) {
        this.tplPath = tplPath;
    }
    
	/** 
	 * @see Weblet#dealWeblet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 * @param req
	 * @param res
	 */
	public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception{
		FormletDealWith.dealWithFormlet(req, res, this);
	}
	
}
