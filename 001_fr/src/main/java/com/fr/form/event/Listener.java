/*
 * Describes one event handler for a form widget: an event name, an optional target widget name, a
 * JavaScript action and a run-once flag. readXML fills it from a Listener XML element (attributes
 * first, then a JavaScript child), and writeXML writes it back. createJSONConfig renders it for
 * the browser, wrapping the action's script in a function of one argument, e. getAction never
 * returns null but substitutes an empty JavaScriptImpl, so the JSON, XML and equality paths all
 * see an action object even when none was set.
 */
package com.fr.form.event;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.AbstractJavaScript;
import com.fr.js.JavaScript;
import com.fr.js.JavaScriptImpl;
import com.fr.js.JavaScriptXMLUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONFunction;
import com.fr.json.JSONObject;
import com.fr.json.JSONVariable;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

public class Listener implements XMLReadable, Serializable, Cloneable {

	public static final String XML_TAG = "Listener";
    
    // 事件对象(widget name)
    private String targetWidget;
    // 事件名字
    private String eventName;
    // 一次性的listener
    private boolean invokeOnce = false;
    
    // 响应事件
    private JavaScript action;
	
	public Listener(){
		
	}
	
	/**
	 * 是否是默认listener
	 * @return 是否是默认listener
	 */
	public boolean isDefault() {
		// This base listener always reports false.
		return false;
	}

    /**
     * All shorter constructors delegate to the four-argument one. Anything not given is left as a
     * null target, a null action and invokeOnce false.
     */
    public Listener(String eventName) {
    	this(eventName, null);
    }

    public Listener(String eventName, JavaScript action) {
    	this(eventName, action, false);
    }

    public Listener(String eventName, JavaScript action, boolean invokeOnce) {
    	this(null, eventName, action, invokeOnce);
    }

    public Listener(String targetWidget, String eventName, JavaScript action) {
    	this(targetWidget, eventName, action, false);
    }
    
	public Listener(String targetWidget, String eventName, JavaScript action, boolean invokeOnce) {
    	setTargetWidget(targetWidget);
    	setEventName(eventName);
    	setAction(action);
		setInvokeOnce(invokeOnce);
	}
	
	/**
	 * 获取事件对象
	 * @return
	 */
	public String getTargetWidget() {
		return targetWidget;
	}

	/**
	 * 设置事件对象
	 * @param targetWidget
	 */
	public void setTargetWidget(String targetWidget) {
		this.targetWidget = targetWidget;
	}

	/**
	 * 获取事件名称
	 * @return
	 */
	public String getEventName() {
		return eventName;
	}

	/**
	 * 设置事件名称
	 * @param eventName
	 */
	public void setEventName(String eventName) {
		this.eventName = eventName;
	};
	

	/**
	 * @return 是否只执行一次
	 */
	public boolean isInvokeOnce() {
		return invokeOnce;
	}

	/**
	 * @param invokeOnce 是否只执行一次
	 */
	public void setInvokeOnce(boolean invokeOnce) {
		this.invokeOnce = invokeOnce;
	}

    /**
     * 获取响应事件
     * @return
     */    
	public JavaScript getAction(){
	    // The substitute is a fresh object on every call, so changes made to it are not kept on
	    // the listener.
	    return this.action == null ? new JavaScriptImpl() : this.action;
	}

	public void setAction(JavaScript action){
	    this.action = action;
	}

    /**
     * 生成一个代表此listener的json对象.
     */
    public JSONObject createJSONConfig(Repository repo) throws JSONException {
        JSONObject jo = new JSONObject();

        String target = getTargetWidget();
        // A blank or null target omits the key; otherwise the widget name is emitted as a
        // JSONVariable rather than a plain string.
        if (StringUtils.isNotBlank(target)) {
        	jo.put("target", new JSONVariable(target));
        }
        
        // once参数项决定该listener是否只执行一次.
        jo.put("eventName", getEventName()).put("once", isInvokeOnce());

        JavaScript js = getAction() == null ? new JavaScriptImpl(): getAction();
        // When present, the request attribute must be a Boolean or the cast throws; true marks the
        // action to recalculate before its script is generated. When an action is stored, the flag
        // is set on that stored object itself, not on a copy.
        Object recalculate = repo.getHttpServletReques().getAttribute(AbstractJavaScript.RECALCULATE_TAG);
        if(recalculate != null && ((Boolean)recalculate).booleanValue()){
        	js.setShouldRecalculate(true);
         }

        // The generated script becomes the body of a function that takes the event argument, e.
        jo.put("action",         
                new JSONFunction(
                    new String[]{"e"}, js.createJS(repo)
                )
        );
        
        return jo;
    }

    /**
     * 从xml中读取.
     * @param reader
     */    
    public void readXML (XMLableReader reader) {
        // In the attribute pass, target and event override current values only when present, but
        // once is always overwritten and defaults to false.
        if (reader.isAttr()) {
            String tmpVal = null;
            if((tmpVal = reader.getAttrAsString("target", null)) != null){
            	this.setTargetWidget(tmpVal);
            }
            if((tmpVal = reader.getAttrAsString("event", null)) != null){
            	this.setEventName(tmpVal);
            }
            this.setInvokeOnce(reader.getAttrAsBoolean("once", false));
        }
        
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // In the child pass, a JavaScript element replaces the action and other child tags are
            // ignored.
            if(tagName.equals("JavaScript")){
            	this.setAction(JavaScriptXMLUtils.readJavaScript(reader));
            }
        }        
    }

    /**
     * 写到xml.
     * @param writer
     */    
    public void writeXML (XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // A blank target, a blank event and a false once flag are left out, matching the defaults
        // readXML applies when they are absent.
        if(StringUtils.isNotBlank(this.getTargetWidget())){
        	writer.attr("target", this.getTargetWidget());
        }
        if(StringUtils.isNotBlank(this.getEventName())){
        	writer.attr("event", this.getEventName());
        }
        if(this.isInvokeOnce()){
            writer.attr("once", this.isInvokeOnce());
        }
        
        // Because getAction substitutes an empty JavaScriptImpl, a JavaScript child is written
        // even when no action was set.
        if(this.getAction() != null){
        	GeneralXMLTools.writeXMLable(writer, this.getAction(), "JavaScript");
        }

        writer.end();
    }
    
    /**
     * 转换为字符串
     */
	public String toString() {
		// Returns an empty string when no action is stored; otherwise it returns, for example,
		// "click:" followed by the action's class name.
		return action == null ? "" : eventName + ":" + action.getClass().getName();
	}
    
	/**
	 * 判断是否相等
	 */
	public boolean equals(Object o){
		if (o == this) {
            return true;
        }
        if (!(o instanceof Listener)) {
            return false;
        }
		// Actions are compared through getAction, so a null action is compared as a fresh
		// JavaScriptImpl.
		return ComparatorUtils.equals(this.getTargetWidget(), ((Listener)o).getTargetWidget())
		   && ComparatorUtils.equals(this.getEventName(), ((Listener)o).getEventName())
		   && ComparatorUtils.equals(this.getAction(), ((Listener)o).getAction())
		   && this.isInvokeOnce() == ((Listener)o).isInvokeOnce();
	}
	
    /**
     * implements Cloneable.
     * @return a cloned object.
     * @throws CloneNotSupportedException 
     */    
    public Object clone() throws CloneNotSupportedException{
        // The action is cloned so the copy can be changed without affecting this listener, while
        // the immutable strings are shared.
        Listener lis = (Listener)super.clone();
        if(this.action != null){
        	lis.action = (JavaScript)this.action.clone();
        }
        return lis;
    }
}
