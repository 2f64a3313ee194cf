/*
 * A drop-down widget whose options come from a Dictionary of model/view pairs. It serves option
 * data to the client, either in pages filtered by request parameters or as an initial list built
 * around a default value. Before the dictionary is evaluated, the options may be reloaded:
 * parameter and dependence name spaces are pushed onto the Calculator, and they are removed again
 * afterwards. createValueResult computes the default value and stores the initial option list in
 * joData. createJSONConfig then sends that list once as controlAttr and clears it, so it must run
 * after createValueResult. The dictionary and widget value are saved to and loaded from XML.
 */
package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.form.data.DataBinding;
import com.fr.form.data.FilterComboBoxData;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * 下拉框控件
 *
 */

public class ComboBox extends CustomWriteAbleRepeatEditor implements DictionaryContainer, DataControl {
    protected Dictionary mvList;//编辑框的MV列表
    /**
     * Compared by reference in equals, not by content.
     */
    private Map dependenceMap = null; // 此控件的依赖map
    
    public Map getDependenceMap() {
		return dependenceMap;
	}
	public void setDependenceMap(Map dependenceMap) {
		this.dependenceMap = dependenceMap;
	}
	public String getXType() {
        return "combo";
    }
	
	public int [] getValueType(){
		return new int []{1, 2, 3};
	}
	
	private WidgetValue widgetValue;
    public void setWidgetValue(WidgetValue value) {
        this.widgetValue = value;
    }
    public WidgetValue getWidgetValue() {
        return this.widgetValue;
    }
    
    public void setDictionary(Dictionary mvList) {
        this.mvList = mvList;
    }
    public Dictionary getDictionary() {
        return this.mvList;
    }
    
    /**
     * Returns the view of the first entry whose model or view equals the given value, or null when
     * no entry matches. A view text passed in therefore maps back to itself.
     */
    public Object getViewValue(Object value, Calculator c, SessionIDInfor sessionIDInfor, HttpServletRequest req) {
    	Iterator entrys = getEntrysIterator(c, sessionIDInfor, req);
    	
    	for (; entrys.hasNext();) {
			Dictionary.MV mv = (Dictionary.MV) entrys.next();
			if(ComparatorUtils.equals(mv.getModel(), value) || ComparatorUtils.equals(mv.getView(), value)) {
				return mv.getView();
			}
		}
    	return null;
    }
    
    /**
     * The reverse of getViewValue. It returns the model of the first entry that matches by model
     * or by view, or null.
     */
    public Object getModuleValue(Object text, Calculator c, SessionIDInfor sessionIDInfor, HttpServletRequest req) {
    	Iterator entrys = getEntrysIterator(c, sessionIDInfor, req);
    	
    	for (; entrys.hasNext();) {
			Dictionary.MV mv = (Dictionary.MV) entrys.next();
			if(ComparatorUtils.equals(mv.getModel(), text) || ComparatorUtils.equals(mv.getView(), text)) {
				return mv.getModel();
			}
		}
    	return null;
    }
    
    /**
     * 获取下拉框数据集合的迭代器
     * @param c
     * @param sessionIDInfor
     * @param req
     * @return
     */
    private Iterator getEntrysIterator(Calculator c, SessionIDInfor sessionIDInfor, HttpServletRequest req) {
    	// If adding the name spaces fails, the empty list means nothing is removed below, and the
    	// dictionary is still evaluated without them.
    	List<NameSpace> nameSpaceList = new ArrayList<NameSpace>();
		try {
			nameSpaceList = addParameterAndDependenceNameSpaces(c, sessionIDInfor, req);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Iterator entrys = getDictionary().entrys(c);
		removeParameterAndDependenceNameSpaces(c, nameSpaceList);
		return entrys;
    }

    /**
     * 依赖的取值
     * @return 依赖的取值
     */
    public String[] dependence(Calculator c) {
    	// Without a dictionary there is nothing to depend on, so an empty array is returned
    	// instead of null.
    	return mvList == null ? new String[0] : mvList.getDependence(c);
    } 
    
    protected boolean previewLimitData = false;
    private boolean alwaysReload = false;

    /**
     * Holds the option data from the last createValueResult until createJSONConfig sends and
     * clears it.
     */
    private JSONObject joData;
    private int defaultLimit = 500;
    
    /**
     * Builds {"value": default, "data": [options]}. With a null or empty default, or no
     * dictionary, only "value" is set.
     */
    private JSONObject createJSONDataByDefalutValue(Object defaultValue, Calculator c) throws Exception{
        joData = new JSONObject();
        joData.put("value", defaultValue == null ? "" : defaultValue);

        if(defaultValue == null || defaultValue.toString().length() == 0) { // 默认值是null或空串
    		return joData;    		
    	}
        if(mvList == null){
        	return joData;
        }
    	JSONArray ja = new JSONArray();
    	final int limit = defaultLimit;
    	boolean find = false;
    	
    	mvList.reset();
    	final Iterator entryIt = mvList.entrys(c);
    	Set set = new HashSet();
       	// After the counter i reaches the limit and the default has been seen, one more entry is
       	// allowed before the loop stops. For example, with limit 500 and the default found early,
       	// entries 0 to 499 are added, one more is added as i goes to 501, and the next pass
       	// breaks. If the default is never found, every entry is read.
       	int loadMore = 1;
    	for (int i = 0; entryIt.hasNext();) {
    		Dictionary.MV mv = (Dictionary.MV) entryIt.next();
    		if(i >= limit && find){
    			if(loadMore == 0) {
    				break;
    			}
    			loadMore--;
    		}
    		final Object model = mv.getModel();
    		final Object view = mv.getView();
    		if(ComparatorUtils.equals(defaultValue, model) || ComparatorUtils.equals(defaultValue, view)) {
    			find = true;
    		}
    		// Entries with an empty view text are skipped and do not count toward the limit. When
    		// duplicate removal is on, the set drops entries equal to one already added.
    		if(StringUtils.isNotEmpty(FieldEditor.toJSONString(view))){
	    		if(isRemoveRepeat()){
	    			if(!set.contains(mv)){
	    				set.add(mv);
	    				ja.put(new JSONObject().put("value", mv.getModel()).put("text", view));
	    				i++;
	    			}
	    		}else{
	    			ja.put(new JSONObject().put("value", mv.getModel()).put("text", view));
	    			i++;
	    		}
    		}
        }
        joData.put("data", ja); 
        return joData;
    }
    
	public JSONArray createJSONData(SessionIDInfor sessionIDInfor, 
									Calculator c, 
									HttpServletRequest req) throws Exception{
		final String startIndex = WebUtils.getHTTPRequestParameter(req, "startIndex");
		final String limitIndex = WebUtils.getHTTPRequestParameter(req, "limitIndex");
		final String filter = WebUtils.getHTTPRequestParameter(req, "filter");
		int start = 0;
		int limit = 0;
		try {
			// If startIndex fails to parse, limitIndex is never read, so both stay 0.
			start = Integer.valueOf(startIndex);
			limit = Integer.valueOf(limitIndex);
		} catch (Exception e) {
			// 转换异常时保留默认值0
		}
		JSONArray ja = super.createJSONData(sessionIDInfor, c, req);
		if(mvList == null) {
			return ja;
		}
		
		// The name spaces are pushed only after the parent data has been built. The finally block
		// removes them even when filtering throws, so the shared Calculator does not keep this
		// request's parameters.
		final List<NameSpace> nameSpaceList = addParameterAndDependenceNameSpaces(c, sessionIDInfor, req);
		
		try {
			filterAndPutData(c, ja, limit, start, filter);
		} finally {
			removeParameterAndDependenceNameSpaces(c, nameSpaceList);
		}
		return ja;
    }

	/**
	 * 移除当前控件需要的参数空间 
	 * 能够获取当前控件值以及其依赖控件值的参数空间 
	 * @param c
	 * @param nameSpaceList
	 */
	private void removeParameterAndDependenceNameSpaces(Calculator c, final List<NameSpace> nameSpaceList) {

		for (NameSpace nameSpace : nameSpaceList) {
			c.removeNameSpace(nameSpace);
		}
	}
    
    /**
     * 添加当前控件需要的参数空间 
     * 能够获取当前控件值以及其依赖控件值的参数空间 
     * @param c
     * @param sessionIDInfor
     * @param req
     * @return
     * @throws Exception
     */
	private List<NameSpace> addParameterAndDependenceNameSpaces(Calculator c, SessionIDInfor sessionIDInfor,
			HttpServletRequest req) throws Exception {
		
		List<NameSpace> nameSpaceList = new ArrayList<NameSpace>();
		NameSpace ns1 = null;
		NameSpace ns2 = null;
		
		// A reload happens only when alwaysReload is set or the request carries reload=true. The
		// dictionary is then reset, and two name spaces are pushed: the session's execution
		// parameters and the decoded "dependence" request parameter. They are returned so the
		// caller can remove exactly these.
		if(alwaysReload || "true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "reload"))) {
			mvList.reset();
			ns1 = ParameterMapNameSpace.create(sessionIDInfor.getParameterMap4Execute());
			ns2 = new FieldEditor.DependenceNameSpace(CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "dependence")));
			c.pushNameSpace(ns1);
			c.pushNameSpace(ns2);
			nameSpaceList.add(ns1);
			nameSpaceList.add(ns2);
		}

		return nameSpaceList;
	}

	/**
	 * 过滤所有值，并放到json数组中 
	 * @param c
	 * @param ja
	 * @param limit
	 * @param start
	 * @param filter
	 * @throws Exception
	 */
	protected void filterAndPutData(Calculator c, JSONArray ja, int limit, int start, String filter) throws Exception {
		// Paging, filtering and duplicate removal are all delegated, with the start and limit
		// parsed from the request.
		FilterComboBoxData.filterAndPutData(c, ja, start, limit, filter, this.isRemoveRepeat(), mvList, null);
	}
    
	public void createValueResult(DataControl widget, Calculator widgetCalculator, JSONObject widgetResult, JSONObject attrSourceCache){
		Object result = null;
		
		// A missing widget value is replaced by a default one, so the result can always be
		// computed.
		if(widgetValue == null) {
			widgetValue = new WidgetValue();
		}
		
		// The value is resolved with this widget's name, whether it is a ComboCheckBox, and its
		// duplicate setting. It then becomes the default for the initial option list, stored under
		// the upper-cased widget name.
		result = widgetValue.createAttrResult(new WidgetValue.WidgetValueInfo(this.getWidgetName(), this instanceof ComboCheckBox, this.isRemoveRepeat()), widgetCalculator, attrSourceCache);
		
        try {
			widgetResult.put(widgetName.toUpperCase(), createJSONDataByDefalutValue(result, widgetCalculator));
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}
    
	public JSONObject createJSONConfig(Repository repo, Calculator c) throws JSONException {
		final JSONObject jo = super.createJSONConfig(repo, c);
		jo.put("autoMode", true);            
		jo.put("mode", "remote");
        String [] dependence = dependence(c);
        if(!ArrayUtils.isEmpty(dependence)){
        	jo.put("dependence", dependence);
        }

        // joData is sent once and then cleared, so a second config call without a new
        // createValueResult omits controlAttr.
        if ( joData != null){
	        jo.put("controlAttr", joData);
	        joData = null;
        }
		return jo;
	}

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        
        if (reader.isChildNode()) {
            String nodeName = reader.getTagName();
            // "Dictionary", "MVList" and "Dict" are all read as the dictionary, but writeXML
            // always uses "Dictionary". A value can come from a full widgetValue node, plain text,
            // or a data-binding string.
            if (nodeName.equals("Dictionary") || nodeName.equals("MVList")) {
            	mvList = DataCoreXmlUtils.readXMLDictionary(reader);
            } else if("Dict".equals(nodeName)){
            	this.mvList = DataCoreXmlUtils.readXMLDictionary(reader);
            } else if("widgetValue".equals(nodeName)) {
            	this.widgetValue = new WidgetValue();
            	reader.readXMLObject(widgetValue);
            } else if("text".equals(nodeName)) {
            	this.widgetValue = new WidgetValue(reader.getElementValue());
            } else if("databinding".equals(nodeName)) {
            	this.widgetValue = new WidgetValue(DataBinding.String2DataBinding(reader.getElementValue()));
            }
        }
    }
    
    protected void readDirectEditXML(XMLableReader reader) {
    	// For XML older than that version, the element value is read as a boolean and set as
    	// custom data. Newer files use the parent's handling.
    	if (!reader.getXMLVersion().isAfterPRIVILGE_FOR7_0_5_XML_VERSION()) {
    		this.setCustomData(Boolean.valueOf(reader.getElementValue()));
		} else {
			super.readDirectEditXML(reader);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (mvList != null) {
            GeneralXMLTools.writeXMLable(writer, mvList, "Dictionary");
        }
        
        // Writing fills in a default widget value when none is set, so this call can change the
        // object's state.
        if(widgetValue == null) {
        	widgetValue = new WidgetValue();
        }
        
        widgetValue.writeXML(writer);
    }

	public boolean equals(Object obj) {
		return obj instanceof ComboBox
			   && super.equals(obj)			   
			   && ComparatorUtils.equals(this.mvList, ((ComboBox) obj).mvList)
			   && this.dependenceMap == ((ComboBox) obj).dependenceMap
			   && ComparatorUtils.equals(this.widgetValue, ((ComboBox) obj).widgetValue);
	}
	
	/**
	 * The dictionary is cloned as well, so the copy can be reset or reloaded without touching the
	 * original's options.
	 */
	public Object clone() throws CloneNotSupportedException{
	    ComboBox cb = (ComboBox)super.clone();
	    if (mvList != null){
	        cb.mvList = (Dictionary)mvList.clone();
	    }
	    return cb;
	}
}
