/*
 * Base for backgrounds with no-op defaults. Layout changes are ignored, hash folding returns the
 * prime unchanged, XML reading returns this same instance, JSON output holds only the background
 * type, and XML writing records the runtime class name.
 */
package com.fr.base.background;

import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public abstract class AbstractBackground implements Background {
    
    private static final long serialVersionUID = 383043117498931335L;

    /**
     * 通知布局改变了
     */
    public void layoutDidChange(int width, int height) {

    }

    /**
     * 返回 HashCode
     */
    public int fixHashCode(int prime) {
        // Subclasses that have state override this to mix their own hash into the prime.
        return prime;
    }
    
    /**
     * 克隆
     * @return cloned
     */
	public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

	public JSONObject toJSONObject() throws JSONException {
		JSONObject js = new JSONObject();
		js.put("backgroundType", getBackgroundType());
		return js;
	}
    
    /**
	 * 读取背景
	 * 
	 */
	public Background readAdditionalAttr(XMLableReader reader) {
		return this;
	}

	/**
	 * 写父类的额外标签和节点
	 * 
	 */
	public void writeAdditionalAttr(XMLPrintWriter writer) {
		// getClass() gives the concrete subclass, so the written name is the subclass's, not this
		// abstract type's.
		writer.attr("class", getClass().getName());
	}
}
