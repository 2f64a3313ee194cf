package com.fr.web.reportlet;

import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;
import com.fr.web.core.Reportlet;

import javax.servlet.http.HttpServletRequest;

/**
 * 固定用户的Reportlet.
 */
public abstract class FixedPolicyReportlet extends Reportlet{
	private Actor actor;

	/**
	 * 构造函数.
	 * @param policy 固定用户
	 */
	protected FixedPolicyReportlet(Actor policy){
		this.actor = policy;
	}
	
	/**
	 * 创建actor.
     * @param req 请求
	 * @return 用户
	 */
    protected Actor createActor(HttpServletRequest req) { //if policy null, get the actor from request
		return this.actor != null ? this.actor : ActorFactory.getActor(req);
	}

	/**
	 * 获取actor.
	 * @return 用户
	 */
	public Actor getActor() {
		return this.actor;
	}
}
