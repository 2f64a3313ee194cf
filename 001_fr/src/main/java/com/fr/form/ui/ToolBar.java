/*
 * Keeps an ordered list of child widgets for a toolbar, plus a flag and an optional background
 * that only matter when the flag is off. createJSONConfig builds the browser config in two steps:
 * first the base fields from Widget, then an "items" array. That array is made from clones of the
 * children, filtered by mobile support and by role visibility, so the stored children are never
 * changed. writeXML writes each child, then writes IsDefault and the background only for a
 * non-default toolbar. readXML rebuilds the list from child nodes, and equals and clone cover the
 * list, the flag and the background.
 */
package com.fr.form.ui;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.js.JavaScript;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.finegrain.WidgetPrivilegeControl;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.BaseHTMLWriterUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 工具栏
 */
public class ToolBar extends Widget {

	/**
	 * Raw list of Widget instances in display order, so every read casts. It can be null only if a
	 * subclass sets it so, which the add and count methods tolerate.
	 */
	protected List widgets = new ArrayList();
	/**
	 * When true, no toolbarbg key is sent and the XML omits IsDefault and the background.
	 */
	private boolean isDefault = true;
	private Background background = null;

	/**
	 * 构造函数
	 */
	public ToolBar() {
	}

	/**
	 * A null array leaves the toolbar empty.
	 */
	public ToolBar(Widget[] widgets) {
		if (widgets != null) {
			this.widgets.addAll(Arrays.asList(widgets));
		}
	}

	/**
	 * 返回控件类型。
	 */
	public String getXType() {
		return "toolbar";
	}

	public boolean isEditor() {
		return false;
	}

	@Override
	public String[] supportedEvents() {
		return new String[0];
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public Background getBackground() {
		return background;
	}

	public void setBackground(Background background) {
		this.background = background;
	}

	/**
	 * 返回组件的个数.
	 * 
	 * @return 组件的个数.
	 */
	public int getWidgetSize() {
		// Null-tolerant count that writeXML loops on.
		return widgets == null ? 0 : widgets.size();
	}

	/**
	 * 返回某个索引处的组件.
	 * 
	 * @param index
	 *            索引
	 * @return 返回某个索引处的组件.
	 */
	public Widget getWidget(int index) {
		// An index outside 0 to size-1 throws from List.get.
		return (Widget) widgets.get(index);
	}

	/**
	 * 添加组件, 默认添加在最后
	 * 
	 * @param widget
	 *            组件
	 */
	public void addWidget(Widget widget) {
		if (widgets == null) {
			widgets = new ArrayList();
		}
		widgets.add(widget);
	}

	/**
	 * 添加组件, 添加在最前
	 * 
	 * @param widget
	 *            组件
	 */
	public void addWidgetAhead(Widget widget) {
		if (widgets == null) {
			widgets = new ArrayList();
		}
		// Unlike addWidget, an element already present by equals is not added again, so adding the
		// same button twice leaves one copy at its old position.
		if (widgets.contains(widget)) {
			return;
		}
		widgets.add(0, widget);
	}

	/**
	 * 返回删除指定索引处的组件.
	 * 
	 * @param index
	 *            索引
	 * @return 删除的组件.
	 */
	public Widget removeWidget(int index) {
		// An index at or past the size returns null instead of throwing.
		if (widgets != null && widgets.size() > index) {
			return (Widget) widgets.remove(index);
		}
		return null;
	}

	/**
	 * 清空组件
	 */
	public void clearWidgets() {
		if (widgets != null) {
			widgets.clear();
		}
	}

	public JSONObject createJSONConfig(Repository repo, Calculator c)
			throws JSONException {
		JSONObject jo = super.createJSONConfig(repo, c);
		// Items are added after the base config, so "items" sits beside type, disabled, invisible
		// and the other base keys.
		jo.put("items", createJSONComponents(repo, c));

		// A non-default toolbar sends its background as JSON, or the string "none" when no
		// background is set.
		if (!isDefault) {
			if (background != null) {
				jo.put("toolbarbg", BaseHTMLWriterUtils.jsonBackground(background, repo));
			} else {
				jo.put("toolbarbg", "none");
			}
		}
		return jo;
	}

	/*
	 * 对每个组件先克隆一份，再用克隆的对象生成配置。
	 */
	private JSONArray createJSONComponents(Repository repo, Calculator c)
			throws JSONException {
		JSONArray ja = new JSONArray();
		// Each config comes from a clone, so the visibility change made for a role never reaches
		// the stored widget.
		for (int i = 0, len = widgets.size(); i < len; i++) {
			Widget _widget = null;
			try {
				_widget = (Widget) ((Widget) widgets.get(i)).clone();
			} catch (CloneNotSupportedException e) {
				FRContext.getLogger().error(e.getMessage());
			}
			if (supportToolbar(repo, _widget)) { // 移动端只显示支持移动端的按钮
				Calculator.createCalculator();
				String[] roleList = PrivilegeManager
						.getRoleFromCalculator(c);
				// With roles, a visible clone is hidden if its privilege control marks those roles
				// invisible, and hidden clones are dropped from items. Without roles, an invisible
				// clone is still sent with invisible set to true.
				if (roleList.length > 0) {
					WidgetPrivilegeControl wpc = _widget.getWidgetPrivilegeControl();
					if (_widget.isVisible()) {
						_widget.setVisible(!wpc.checkInvisible(roleList));
					}
					if (!_widget.isVisible()) {
						continue;
					}
				}
				// JavaScript should be recalculated
				if (_widget instanceof CustomToolBarButton) {
					// The script is flagged for recalculation on the clone each time a config is
					// built.
					JavaScript js = ((CustomToolBarButton) _widget).getJSImpl();
					if (js != null) {
						js.setShouldRecalculate(true);
					}
				}
				ja.put(_widget.createJSONConfig(repo, c));
			}
		}
		return ja;
	}

	/**
	 * Equivalent to "not mobile, or the widget supports mobile", so desktop browsers get every
	 * child.
	 */
	private boolean supportToolbar(Repository repo, Widget _widget) {
		// 移动端只显示支持移动端的按钮
		return !repo.getBrowser().isMobile()
				|| repo.getBrowser().isMobile() && _widget.supportMobile();
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("ToolBar");

		// 组件
		int len = getWidgetSize();
		for (int i = 0; i < len; i++) {
			// Children are written in list order, which readXML restores by appending.
			WidgetXmlUtils.writeXMLWidget(writer, getWidget(i));
		}
		
		//isDefault 为true时可以不写
		if (!isDefault()) {
			// Only reached when the flag is false, so the text written is "false".
			writer.startTAG("IsDefault").textNode(String.valueOf(isDefault)).end();
			if (background != null) {
				BaseXMLUtils.writeBackground(writer, background);
			}
		}

		writer.end();
	}

	public void readXML(XMLableReader reader) {
		// Attributes arrive at the start of the element, so previous children are cleared before
		// new ones are read; without this, reading into an existing toolbar would append.
		if (reader.isAttr()) {
			clearWidgets();
		}
		if (reader.isChildNode()) {
			String nodeName = reader.getTagName();
			// XML_TAG is "Widget", inherited from Widget.
			if (nodeName.equals(XML_TAG)) {
				addWidget(WidgetXmlUtils.readWidget(reader));
			} else if ("Background".equals(nodeName)) {
				setBackground(BaseXMLUtils.readBackground(reader));
			} else if ("IsDefault".equals(nodeName)) {
				String tmpVal = null;
				// Boolean.valueOf gives false for anything but "true" in any case.
				if ((tmpVal = reader.getElementValue()) != null) {
					this.setDefault(Boolean.valueOf(tmpVal));
				}
			}
		}
	}

	/**
	 * 重构equals方法
	 * 
	 * @param obj
	 *            比较对象
	 * @return 是否相等
	 */
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof ToolBar)) {
			return false;
		}
		ToolBar anoObj = (ToolBar) obj;
		// Children are compared in order, so the same buttons in a different order are not equal.
		return super.equals(obj) && ComparatorUtils.equals(widgets, anoObj.widgets)
				&& isDefault == anoObj.isDefault
				&& ComparatorUtils.equals(background, anoObj.background);
	}

	/**
	 * 重构clone方法
	 * 
	 * @return Widget
	 * @throws CloneNotSupportedException
	 *             克隆不支持异常。
	 */
	public Object clone() throws CloneNotSupportedException {
		ToolBar cloned = (ToolBar) super.clone();
		if (this.widgets != null) {
			// Deep copy: each child and the background are cloned, so edits on the copy leave the
			// original untouched.
			cloned.widgets = new ArrayList(this.widgets.size());
			int len = this.widgets.size();
			for (int i = 0; i < len; i++) {
				cloned.widgets.add(((Widget) this.widgets.get(i)).clone());
			}
		}

		if (background != null) {
			cloned.background = (Background) this.background.clone();
		}
		return cloned;
	}
}
