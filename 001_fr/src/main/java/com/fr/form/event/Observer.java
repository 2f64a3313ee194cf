/*
 * Keeps an ordered list of event listeners and handles their XML, JSON, copying and equality.
 * readXML turns each Listener child element into a listener, renames its event through
 * getConvertMap, passes it to dealWithListener4Compatible and appends it. writeXML writes every
 * listener except default ones. createJSONListener builds JSON from createListeners, which
 * subclasses can override to change the listeners sent to the web page.
 */
package com.fr.form.event;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 可以被监听的对象: 保存事件监听器(Listener), 读写它们的xml, 生成它们的json
 */
public abstract class Observer implements XMLReadable, XMLWriter, Cloneable, Serializable {

    private List listeners = new ArrayList();

    /**
     * 所支持的事件. 默认不支持事件, 有事件的子类给出自己的事件
     *
     * @return 事件名的数组
     */
    public String[] supportedEvents() {
        return new String[0];
    }

    /**
     * 添加监听器, 加在最后
     *
     * @param listener 监听器
     */
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * 指定位置的监听器
     *
     * @param index 位置
     * @return 监听器
     */
    public Listener getListener(int index) {
        // An index outside 0 to size-1 makes the list throw IndexOutOfBoundsException.
        return (Listener) listeners.get(index);
    }

    /**
     * 监听器个数
     *
     * @return 个数
     */
    public int getListenerSize() {
        return listeners.size();
    }

    /**
     * 清空监听器
     */
    public void clearListeners() {
        listeners.clear();
    }

    /**
     * 生成网页上要用的监听器, 默认为所有的监听器
     *
     * @param repo 资源库
     * @return 监听器数组
     */
    public Listener[] createListeners(Repository repo) {
        Listener[] result = new Listener[getListenerSize()];
        for (int i = 0; i < result.length; i++) {
            result[i] = getListener(i);
        }
        return result;
    }

    /**
     * 监听器的json数组
     *
     * @param repo 资源库
     * @return json数组
     * @throws JSONException json异常
     */
    public JSONArray createJSONListener(Repository repo) throws JSONException {
        JSONArray ja = new JSONArray();
        Listener[] ls = createListeners(repo);
        for (int i = 0; i < ls.length; i++) {
            // Null entries are skipped, so an overriding createListeners may leave gaps in its
            // array.
            if (ls[i] != null) {
                ja.put(ls[i].createJSONConfig(repo));
            }
        }
        return ja;
    }

    /**
     * 旧的事件名到现在的事件名, 读入监听器时按它换名. 默认没有要换的
     *
     * @return 事件名的对照
     */
    protected Map getConvertMap() {
        return Collections.EMPTY_MAP;
    }

    /**
     * 读入一个监听器后的兼容处理, 子类可替换旧版本的脚本
     *
     * @param listener 读入的监听器
     */
    protected void dealWithListener4Compatible(Listener listener) {
        // 默认的脚本不需要兼容
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && Listener.XML_TAG.equals(reader.getTagName())) {
            Listener listener = new Listener();
            reader.readXMLObject(listener);
            // Event names with no entry in the map are kept as read.
            Object eventName = getConvertMap().get(listener.getEventName());
            if (eventName != null) {
                listener.setEventName((String) eventName);
            }
            // The compatibility hook runs after renaming, so it sees the current event name.
            dealWithListener4Compatible(listener);
            addListener(listener);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (int i = 0; i < getListenerSize(); i++) {
            Listener listener = getListener(i);
            // 默认的监听器由对象自己生成, 不写出
            if (!listener.isDefault()) {
                listener.writeXML(writer);
            }
        }
    }

    public Object clone() throws CloneNotSupportedException {
        Observer cloned = (Observer) super.clone();
        // A new list of cloned listeners, so adding, removing or changing listeners on the clone
        // leaves the original untouched.
        cloned.listeners = new ArrayList();
        for (int i = 0; i < getListenerSize(); i++) {
            cloned.listeners.add(getListener(i).clone());
        }
        return cloned;
    }

    public int hashCode() {
        // 监听器没有自己的hashCode, 只按个数, 与equals一致
        return listeners.size();
    }

    public boolean equals(Object obj) {
        return obj instanceof Observer && ComparatorUtils.equals(listeners, ((Observer) obj).listeners);
    }
}
