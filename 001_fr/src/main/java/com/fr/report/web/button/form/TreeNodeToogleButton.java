/*
 * Implements a tree-node toggle widget that always carries one built-in "afterinit" listener. That
 * listener's script copies a son index list into the widget options and then calls node
 * initialisation. The built-in listener appears at index 0 of getListener and is counted in
 * getListenerSize, while createListeners appends it last. The relative index list is read and
 * written through the first parameter of that script. initExpanded reaches XML as InitExpanded and
 * JSON as "expand" only when it is true.
 */
package com.fr.report.web.button.form;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.cache.list.IntList;
import com.fr.form.event.DefaultListener;
import com.fr.form.event.Listener;
import com.fr.form.ui.Button;
import com.fr.js.JavaScript;
import com.fr.js.JavaScriptImpl;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 节点的展开图标
 */
public class TreeNodeToogleButton extends Button {

    private boolean initExpanded = false;

    private Listener default_listener;

    private static final String SON_RANGE_INDEXLIST = "$$son_range_indexlist_container";

    public TreeNodeToogleButton() {
        // The script reads its container name as a parameter whose value starts as the formula
        // "=$$son_range_indexlist". getRelativeIndexList and setRelativeIndexList both work on
        // that parameter.
        JavaScriptImpl jsimpl = new JavaScriptImpl("this.options.sonarray = $$son_range_indexlist_container;" +
                "this._node_init();");

        jsimpl.setParameters(new Parameter[]{new Parameter(SON_RANGE_INDEXLIST, new Formula("=$$son_range_indexlist"))});

        this.default_listener = new DefaultListener("afterinit", jsimpl);
    }

    /**
     * 是否初始化时展开
     */
    public boolean isInitExpanded () {
        return this.initExpanded;
    }

    /**
     * 设置初始化时是否展开
     */
    public void setInitExpanded (boolean initExpanded) {
        this.initExpanded = initExpanded;
    }

    @Override
    public String getXType() {
        return "treenode";
    }

    /**
     * 得到相对索引列表
     */
    public IntList getRelativeIndexList () {
        // The first script parameter is used, and a Formula is replaced by its result. Only an
        // IntList is returned; any other value, or an empty parameter array, gives null.
        JavaScript js = this.default_listener.getAction();

        ParameterProvider[] params = js.getParameters();

        if(params.length > 0) {
            Object value = params[0].getValue();

            if(value instanceof Formula) {
                value = ((Formula)value).getResult();
            }

            if(value instanceof IntList) {
                return (IntList)value;
            }
        }

        return null;
    }

    /**
     * 设置相对索引
     */
    public void setRelativeIndexList (IntList il) {
        // The new list is stored only when the current value, or its formula result, is already an
        // IntList. Otherwise the call does nothing. After storing, the parameter holds the IntList
        // directly instead of a Formula.
        JavaScript js = this.default_listener.getAction();

        ParameterProvider[] params = js.getParameters();

        if(params.length > 0) {
            Object value = params[0].getValue();

            if(value instanceof Formula) {
                value = ((Formula)value).getResult();
            }

            if(value instanceof IntList) {
                params[0].setValue(il);
            }
        }
    }

    /**
     * 得到指定位置的监听器，第0个为默认监听器
     */
    @Override
    public Listener getListener (int index) {
        // Index 0 is the built-in listener, so index 1 maps to the superclass's index 0.
        if(index == 0) {
            return this.default_listener;
        }

        return super.getListener(index - 1);
    }

    /**
     * 监听器个数
     */
    @Override
    public int getListenerSize () {
        return super.getListenerSize() + 1;
    }

    /**
     * 创建监听器列表
     */
    @Override
    public Listener[] createListeners (Repository repo) {
        // Here the built-in listener comes after the superclass listeners, unlike getListener,
        // which puts it first.
        return (Listener[]) ArrayUtils.addAll(super.createListeners(repo), new Listener[]{this.default_listener});
    }

    @Override
    public JSONObject createJSONConfig(Repository repo, Calculator c) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, c);

        if(initExpanded) {
            jo.put("expand", isInitExpanded());
        }

        return jo;
    }

    // 读
    @Override
    public void readXML (XMLableReader reader) {
        super.readXML(reader);

        if (reader.isChildNode()) {
            String nodeName = reader.getTagName();
            String tmpVal;

            if (nodeName.equals("InitExpanded") && (tmpVal = reader.getElementValue()) != null) {
                // new Boolean(String) is true only for "true" in any letter case. Any other text
                // sets false.
                this.setInitExpanded(new Boolean(tmpVal));
            }
        }
    }

    // 写
    @Override
    public void writeXML (XMLPrintWriter writer) {
        super.writeXML(writer);

        if (this.isInitExpanded()) {
            writer.startTAG("InitExpanded").textNode(String.valueOf(this.isInitExpanded())).end();
        }
    }

    @Override
	public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof TreeNodeToogleButton)) {
            return false;
        }

        TreeNodeToogleButton ebutton = (TreeNodeToogleButton) obj;

        // Equality ignores the built-in listener and its index list and compares only superclass
        // state and initExpanded.
        return super.equals(obj) && this.initExpanded == ebutton.initExpanded;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        TreeNodeToogleButton cloned = (TreeNodeToogleButton) super.clone();

        // The clone gets its own copy of the listener, so a clone and its original do not share
        // one listener reference.
        cloned.default_listener = (Listener) this.default_listener.clone();

        return cloned;
    }
}
