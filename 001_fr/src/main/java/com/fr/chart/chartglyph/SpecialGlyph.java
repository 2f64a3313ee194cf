/*
 * Base for chart glyphs that expose no selectable children and serialize to an empty JSON object.
 * Subclasses override these methods to add their own parts.
 */
package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.Collections;
import java.util.Iterator;

/**
 * Glyph是图表的基础高层抽象,如一个图表由剪头,文字等组成的
 */
public abstract class SpecialGlyph implements Glyph {
    
    private static final long serialVersionUID = -4037180161922703526L;
    
    /**
     * 返回可选子类的迭代器
     *
     * @return 返回空列表
     */
    public Iterator selectableChildren() {
        // Returns an empty iterator rather than null, so callers can always call hasNext.
        return Collections.emptyList().iterator();
    }

    /**
     * 重写clone函数
     *
     * @return 返回重写的clone,相当于clone,什么事情都不做
     * @throws java.lang.CloneNotSupportedException 不支持克隆时抛出
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Uses Object.clone, which copies each field by value; referenced objects are shared.
        return super.clone();
    }

    /**
     * @return 转换成JSONObject
     * @throws com.fr.json.JSONException 如果转换时出错会抛出异常
     */
    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject();
    }

}
