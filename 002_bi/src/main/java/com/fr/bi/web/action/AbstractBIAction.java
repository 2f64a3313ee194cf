package com.fr.bi.web.action;

import com.fr.web.core.ActionCMD;

/**
 * 作为其它action的父类
 */
public abstract class AbstractBIAction implements ActionCMD {

}
