/*
 * Abstract base for field editors backed by a Dictionary of value/text options; it also keeps a
 * default WidgetValue and a no-repeat flag and turns them into JSON. createValueResult gets the
 * default from WidgetValue.createAttrResult and stores it, with the option list, in joData.
 * createJSONConfig later embeds joData and the combined dependencies, so it reflects whatever
 * createValueResult last built. The request-time createJSONData pushes parameter and dependence
 * namespaces around the option evaluation and removes them afterwards. XML reading and writing
 * store the dictionary, the flag (only when false) and the widget value.
 */
package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.form.data.DataBinding;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 基本数据存储控件
 *
 */
public abstract class WriteUnableRepeatEditor extends FieldEditor implements DictionaryContainer, DataControl {
	/**
	 * Defaults to true; writeXML emits noRepeat only when it is false.
	 */
	private boolean removeRepeat = true;
	protected Dictionary model;
	/**
	 * equals compares this map by reference, not by content.
	 */
	private Map depandenceMap = null;
	private WidgetValue widgetValue;
	/**
	 * Created on first use and reused by later calls; createJSONConfig embeds it when present.
	 */
	private JSONObject joData;


	public boolean isRemoveRepeat() {
		return removeRepeat;
	}

	public void setRemoveRepeat(boolean removeRepeat) {
		this.removeRepeat = removeRepeat;
	}

	public void setDictionary(Dictionary dic) {
		model = dic;
	}

	public Dictionary getDictionary() {
		return model;
	}

	public void setWidgetValue(WidgetValue wv) {
		widgetValue = wv;
	}

	public WidgetValue getWidgetValue() {
		return widgetValue;
	}

	/**
	 * 返回依赖项数组.
	 *
	 * @return 数据字典的依赖项,无数据字典时为空数组
	 */
	@Override
	public String[] dependence(Calculator c) {
        return model == null ? new String[0] : model.getDependence(c);
	}

	/**
	 * 得到依赖此控件的其它控件的map
	 *
	 * @return 依赖此控件的其它控件的map
	 */
	public Map getDependenceMap() {
		return depandenceMap;
	}

	/**
	 * 设置依赖此控件的其它控件的map
	 *
	 * @param dependenceMap 依赖此控件的其它控件的map
	 */
	public void setDependenceMap(Map dependenceMap) {
		this.depandenceMap = dependenceMap;
	}

	@Override
	public boolean hasDataOnInit() {
		return true;
	}

	public void createValueResult(DataControl widget, Calculator widgetCalculator, JSONObject widgetResult, JSONObject attrSourceCache) {
		if (widgetValue == null) {
			setWidgetValue(new WidgetValue());
		}
		// ButtonGroup subclasses ask for an array result, and the no-repeat flag is passed on to
		// deduplicate bound values.
		Object result = widgetValue.createAttrResult(new WidgetValue.WidgetValueInfo(getWidgetName(), this instanceof ButtonGroup, isRemoveRepeat()), widgetCalculator, attrSourceCache);
		try {
			JSONObject jo = createJSONDataByDefalutValue(result, widgetCalculator);
			// The result is stored under the upper-cased name and skipped when the name is null.
			if (widgetName != null) {
				widgetResult.put(widgetName.toUpperCase(), jo);
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	protected JSONObject createJSONDataByDefalutValue(Object defaultValue, Calculator widgetCalculator) throws Exception {
		if (joData == null) {
			joData = new JSONObject();
		}
		// "value" is overwritten on every call, but "data" is rebuilt only the first time or when
		// the dictionary has dependencies; a static dictionary's list is built once and then
		// reused.
		joData.put("value", defaultValue == null ? "" : defaultValue);
		if (model != null && (!joData.has("data") || dependence(widgetCalculator).length != 0)) {
			JSONArray ja = new JSONArray();
			createJSONData(widgetCalculator, ja);
			joData.put("data", ja);
			return joData;
		} else {
			return joData;
		}
	}

	@Override
	public JSONArray createJSONData(SessionIDInfor sessionIDInfor, Calculator c, HttpServletRequest req) throws Exception {
		JSONArray ja = super.createJSONData(sessionIDInfor, c, req);
		if (model == null) {
			return ja;
		}

		NameSpace ns1 = ParameterMapNameSpace.create(sessionIDInfor.getParameterMap4Execute());
		NameSpace ns2 = new DependenceNameSpace(WebUtils.getHTTPRequestParameter(req, "dependence"));
		// Pushed in this order and removed in reverse inside finally, so the calculator's
		// namespaces are restored even if evaluation throws.
		c.pushNameSpace(ns1);
		c.pushNameSpace(ns2);
		try {
			createJSONData(c, ja);
		} finally {
			c.removeNameSpace(ns2);
			c.removeNameSpace(ns1);
		}
		return ja;
	}

	public void createJSONData(Calculator c, JSONArray ja) throws Exception {
		model.reset();
		Iterator entryIt = model.entrys(c);
		List list = new ArrayList();
		while (entryIt.hasNext()) {
			Dictionary.MV mv = (Dictionary.MV) entryIt.next();
			String value = FieldEditor.toJSONString(mv.getModel());
			String text = FieldEditor.toJSONString(mv.getView());
			// Entries with empty text are skipped. Deduplication uses list.contains(mv), that is
			// MV's equals, and keeps the first occurrence.
			if (StringUtils.isNotEmpty(text)) {
				if (isRemoveRepeat()) {
					if (!list.contains(mv)) {
						ja.put(new JSONObject().put("value", value).put("text", text));
						list.add(mv);
					}
				} else {
					ja.put(new JSONObject().put("value", value).put("text", text));
				}
			}
		}
	}

	@Override
	public JSONObject createJSONConfig(Repository repo, Calculator c) throws JSONException {
		JSONObject jo = super.createJSONConfig(repo, c);
		if (isRemoveRepeat()) {
			jo.put("norepeat", true);
		}

		//添加依赖项 更新依赖,和数据源内描述依赖
		String[] dependence = dependence(c);
		// After createValueResult, joData goes out as controlAttr and valueDependence merges value
		// and dictionary dependencies; otherwise only dictionary dependencies are sent, under
		// "dependence".
		if (joData != null) {
			jo.put("controlAttr", joData);
			jo.put("valueDependence", ArrayUtils.addAll(widgetValue.getDependence(c), dependence));
		} else if (!ArrayUtils.isEmpty(dependence)) {
			jo.put("dependence", dependence);
		}
		return jo;
	}

	@Override
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		String tag = reader.getTagName();
		if (reader.isCharacters()) {
			if ("noRepeat".equals(tag)) {
				// Boolean.valueOf gives false for any text other than "true" (case-insensitive).
				setRemoveRepeat(Boolean.valueOf(reader.getContent()));
			}
		} else if (reader.isChildNode()) {
			String nodeName = reader.getTagName();
			// Besides the widgetValue element, bare text and databinding children also fill
			// widgetValue directly.
			if (tag.equals("Dictionary")) {
				model = DataCoreXmlUtils.readXMLDictionary(reader);
			} else if (WidgetValue.XML_TAG.equals(nodeName)) {
				widgetValue = new WidgetValue();
				reader.readXMLObject(widgetValue);
			} else if ("text".equals(nodeName)) {
				widgetValue = new WidgetValue(reader.getElementValue());
			} else if ("databinding".equals(nodeName)) {
				widgetValue = new WidgetValue(DataBinding.String2DataBinding(reader.getElementValue()));
			}
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (removeRepeat == false) {
			writer.startTAG("noRepeat").textNode(String.valueOf(removeRepeat)).end();
		}
		if (model != null) {
			GeneralXMLTools.writeXMLable(writer, model, "Dictionary");
		}
		// A missing value is written as an empty widgetValue element and is also kept in the
		// field.
		if (widgetValue == null) {
			widgetValue = new WidgetValue();
		}
		widgetValue.writeXML(writer);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof WriteUnableRepeatEditor
				&& depandenceMap == ((WriteUnableRepeatEditor) obj).depandenceMap
				&& super.equals(obj)
                && ComparatorUtils.equals(model, ((WriteUnableRepeatEditor) obj).model);
	}

    public Object getViewValue(Object value, Calculator c, SessionIDInfor sessionIDInfor, HttpServletRequest req) {
        throw new UnsupportedOperationException();
    }

    public Object getModuleValue(Object text, Calculator c,SessionIDInfor sessionIDInfor, HttpServletRequest req) {
        throw new UnsupportedOperationException();
	}
}
