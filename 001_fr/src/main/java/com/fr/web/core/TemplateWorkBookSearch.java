package com.fr.web.core;

import com.fr.main.TemplateWorkBook;
import com.fr.stable.Actor;

import java.util.Map;

/**
 * 执行模板前查找可以替代它的模板(如定时调度已生成的结果)，注册到EngineModuleFactory
 */
public interface TemplateWorkBookSearch {

	/**
	 * 查找替代的模板
	 *
	 * @param workBookDefine 要执行的模板
	 * @param map4Execute    执行参数
	 * @param showType       展现方式
	 * @return 替代的模板，没有时返回传入的模板
	 */
	public TemplateWorkBook search(TemplateWorkBook workBookDefine, Map map4Execute, Actor showType);
}
