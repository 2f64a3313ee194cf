/*
 * Plugs the view layer into the module system: start runs the base start and then init, which
 * registers actors and the page hooks. Each register method extends the parent's array with
 * ArrayUtils.addAll, so entries from BaseModule come first and are kept. The module's display name
 * is the localized "viewModule" text.
 */
package com.fr.view.module;

import com.fr.general.Inter;
import com.fr.module.BaseModule;
import com.fr.stable.ActorFactory;
import com.fr.stable.AnalyActor;
import com.fr.stable.ArrayUtils;
import com.fr.stable.EditActor;
import com.fr.stable.ViewActor;
import com.fr.stable.web.WebletCreator;
import com.fr.stable.web.core.Service;
import com.fr.view.web.service.EditService;
import com.fr.web.core.service.ViewService;

/**
 * 视图层，模块
 *
 */
public class ViewModule extends BaseModule {
	
	/**
	 * 模块开始
	 */
	public void start() {
		super.start();
		
		// Runs after super.start, so the base module is set up before the actors are registered.
		this.init();
	}
	
	/**
	 * 初始化
	 */
	public void init() {
		// The keys "view", "analysis" and "edit" each map a request mode to its actor.
		ActorFactory.registerActor("view", new ViewActor());
		ActorFactory.registerActor("analysis", new AnalyActor());
		ActorFactory.registerActor("edit", new EditActor());
		
		this.registerXML4Page();
		
		this.registerData4Page();
	}
	
	private void registerXML4Page() {
	}
	
	private void registerData4Page() {
	}
	
	/**
	 * 注册WEB服务
	 * @return 返回服务
	 */
	public Service[] service4Register() {
		// Result is the parent's services, then ViewService, then EditService.
		return (Service[])ArrayUtils.addAll(super.service4Register(), new Service[] { new ViewService(), new EditService()});
	}
	
	/**
	 * 得到WEBLet创建器
	 * @return 返回WEBLet创建器
	 */
	public WebletCreator[] webletCreator4Register() {
		return (WebletCreator[])ArrayUtils.addAll(super.webletCreator4Register(), 
				new WebletCreator[] { 
		});
	}
	
    /**
     * 返回WEB客户端的文件
     * @return 返回WEB客户端文件
     */
	public String[] getFiles4WebClient() {
		return (String[])ArrayUtils.addAll(super.getFiles4WebClient(), 
						new String[] { 
							
							
						});
	}
	
	/**
	 * 得到国际化名称
	 * @return 返回国际化名称
	 */
	public String getInterNationalName() {
		return Inter.getLocText("viewModule");
	}
	
}
