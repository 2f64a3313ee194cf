/*
 * Widget whose options come from a data dictionary, with lookups in both directions between stored
 * values and display text. As a DependProvider it also reports the other widgets its options
 * depend on.
 */
package com.fr.form.ui;

import com.fr.data.Dictionary;
import com.fr.script.Calculator;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;

/**
 * 用数据字典给出选项的控件
 */
public interface DictionaryContainer extends DependProvider {

    public Dictionary getDictionary();

    public void setDictionary(Dictionary dictionary);

    /**
     * 实际值对应的显示值
     *
     * @return 显示值, 找不到时为null
     */
    public Object getViewValue(Object value, Calculator c, SessionIDInfor sessionIDInfor, HttpServletRequest req);

    /**
     * 显示值对应的实际值
     *
     * @return 实际值, 找不到时为null
     */
    public Object getModuleValue(Object text, Calculator c, SessionIDInfor sessionIDInfor, HttpServletRequest req);
}
