/*
 * Abstract base for form widgets. It holds a name, enabled and visible flags stored inverted as
 * disabled and invisible, a lazily created privilege control with per-role invisible and unusable
 * sets, and a chart-related flag. Subclasses supply the type string and the editor flag.
 * createJSONConfig merges the stored flags with role checks from the calculator's roles to produce
 * the browser config, adding data and listener parts. readXML and writeXML persist the name, the
 * flags and the privilege control, and readXML also accepts older comma-separated role lists.
 */
package com.fr.form.ui;

import com.fr.form.event.Observer;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.finegrain.WidgetPrivilegeControl;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * 控件
 * 
 * 
 */
public abstract class Widget extends Observer implements XMLable, Serializable {
	/**
	 * Not final, so any code can change this value for every widget at once.
	 */
	public static int DEFAULT_FONT_SIZE = 12;
	public static final String EVENT_CLICK = "click";
	public static final String AFTERINIT = "afterinit";
	public static final String BEFOREEDIT = "beforeedit";
	public static final String AFTEREDIT = "afteredit";
	public static final String CHANGE = "change";
	public static final String STOPEDIT = "stopedit";
	public static final String EVENT_STATECHANGE = "statechange";
	/**
	 * ToolBar.readXML matches child nodes against this tag to recognise nested widgets.
	 */
	public static final String XML_TAG = "Widget";

	/**
	 * Stored inverted, so the default false means enabled and visible.
	 */
	protected boolean disabled; // 是否禁用
	protected boolean invisible; // 是否不可见
	protected String widgetName; // 控件名字

	/**
	 * Reach it through getWidgetPrivilegeControl, which creates it on first use.
	 */
	private WidgetPrivilegeControl widgetPrivilegeControl;
	private boolean isChartRelated = false; // 是否对嵌入图表有影响的控件

	abstract public String getXType();

	public abstract boolean isEditor();

	/**
	 * 获得控件名字
	 * 
	 * @return 名字
	 */
	public String getWidgetName() {
		// Only this getter maps null to an empty string; createJSONConfig and writeXML read the
		// field directly.
		return widgetName == null ? "" : widgetName;
	}

	/**
	 * 设置控件名字
	 * 
	 * @param widgetName
	 *            名字
	 */
	public void setWidgetName(String widgetName) {
		this.widgetName = widgetName;
	}

	public boolean isEnabled() {
		return !this.disabled;
	}

	public void setEnabled(boolean enabled) {
		this.disabled = !enabled;
	}

	public boolean isVisible() {
		return !this.invisible;
	}

	public boolean hasDataOnInit() {
		return false;
	}

	public void setVisible(boolean isVisible) {
		this.invisible = !isVisible;
	}

	/**
	 * 判断该角色是否被设为不可见
	 * @param selectedRole 要进行checkAuthority的角色
	 * @return 该角色不可见时返回true
	 */
	public boolean isDoneVisibleAuthority(String selectedRole) {
		if (selectedRole == null){
			// 未登录时返回false
			return false;
		}
		return this.getWidgetPrivilegeControl().checkInvisible(selectedRole);
	}
	/**
	 * 判断该角色是否被设为禁用
	 * @param selectedRole 要进行checkAuthority的角色
	 * @return 该角色禁用时返回true
	 */
	public boolean isDoneUsableAuthority(String selectedRole) {
		if (selectedRole == null){
			// 未登录时返回false
			return false;
		}
		return this.getWidgetPrivilegeControl().checkUnusable(selectedRole);
	}
	/**
	 * 添加/移除角色可查看权限
	 * @param selectedRole 要添加/移除的角色
	 * @param isVisible 要进行的操作，true：移除不可见角色;false:添加不可见角色和禁用角色
	 */
	public void changeVisibleAuthorityState(String selectedRole, boolean isVisible) {
		if (selectedRole == null){
			// 未登录时不进行添加/移除角色权限控制
			return;
		}
		if (isVisible){
			this.getWidgetPrivilegeControl().removeInvisibleRole(selectedRole);
		}else{
			// Hiding a role also disables it, but the visible branch removes only the invisible
			// mark, so the role stays unusable.
			this.getWidgetPrivilegeControl().addInvisibleRole(selectedRole);
			this.getWidgetPrivilegeControl().addUnusableRole(selectedRole);
		}
	}
	/**
	 * 只添加/移除角色可查看权限，不会把涉及到的角色权限全部拉去设置
	 * @param selectedRole 要添加/移除的角色
	 * @param isVisible 要进行的操作，true：移除不可见角色;false:添加不可见角色
	 */
	public void changeOnlyVisibleAuthorityState(String selectedRole, boolean isVisible) {
		if (selectedRole == null){
			// 未登录时不进行添加/移除角色权限控制
			return;
		}
		if (isVisible){
			this.getWidgetPrivilegeControl().removeInvisibleRole(selectedRole);
		}else{
			// Unlike changeVisibleAuthorityState, the unusable set is left alone here.
			this.getWidgetPrivilegeControl().addInvisibleRole(selectedRole);
		}
	}
	
	/**
	 * 添加/移除角色可使用权限
	 * @param selectedRole 要添加/移除的角色
	 * @param isUsable 要进行的操作，true：移除禁用角色;false:添加禁用角色
	 */
	public void changeUsableAuthorityState(String selectedRole, boolean isUsable) {
		if (selectedRole == null){
			// 未登录时不进行添加/移除角色权限控制
			return;
		}
		if (isUsable){
			this.getWidgetPrivilegeControl().removeUnusableRole(selectedRole);
		}else{
			this.getWidgetPrivilegeControl().addUnusableRole(selectedRole);
		}
	}
	
	/**
	 * 清理角色权限
	 * @param selectedRole 清理角色
	 */
	public void cleanAuthority(String selectedRole) {
		if (selectedRole == null){
			// 未登录时不进行添加/移除角色权限控制
			return;
		}
		// Each set is touched only when the role is currently marked in it.
		if (this.getWidgetPrivilegeControl().checkInvisible(selectedRole)){
			this.getWidgetPrivilegeControl().removeInvisibleRole(selectedRole);
		}
		if (this.getWidgetPrivilegeControl().checkUnusable(selectedRole)){
			this.getWidgetPrivilegeControl().removeUnusableRole(selectedRole);
		}
	}
	
	/**
	 * 设置是否对嵌入图表有影响的控件
	 * @param isChartRelated 是否对嵌入图表有影响
	 */
	public void setChartRelated(boolean isChartRelated) {
		this.isChartRelated = isChartRelated;
	}
	
	/**
	 * 是否对嵌入图表有影响的控件,默认false
	 * @return 是否对嵌入图表有影响
	 */
	public boolean isChartRelated() {
		return isChartRelated;
	}
	
	/**
	 * 当前控件是否支持移动端
	 * @return 默认true
	 */
	public boolean supportMobile(){
		return true;
	}

	/**
	 * 获取控件特权控制
	 * 
	 * @return 控件特权控制
	 */
	public WidgetPrivilegeControl getWidgetPrivilegeControl() {
		if (widgetPrivilegeControl == null) {
			widgetPrivilegeControl = new WidgetPrivilegeControl();
		}
		return widgetPrivilegeControl;
	}

	/**
	 * 设置控件特权控制
	 * 
	 * @param wpc
	 *            WidgetPrivilegeControl
	 */
	public void setWidgetPrivilegeControl(WidgetPrivilegeControl wpc) {
		this.widgetPrivilegeControl = wpc;
	}

	public Object clone() throws CloneNotSupportedException {
		Widget cloned = (Widget) super.clone();
		// Object.clone copies fields shallowly, so without this the copy and the original would
		// share one privilege control and its role sets.
		cloned.setWidgetPrivilegeControl((WidgetPrivilegeControl) this.getWidgetPrivilegeControl().clone());
		return cloned;
	}

	/**
	 * 返回控件的参数, 该参数将作为json的一部分返回给浏览器端 参数包括是否可用的权限值，数据的操作权限，控件取值的EL表达式，控件需要监听的事件等
	 * 
	 * @param repo
	 *            资源库
	 * @param c
	 *            计算器
	 * @return 控件的参数
	 */
	public JSONObject createJSONConfig(Repository repo, Calculator c) throws JSONException {
		JSONObject jo = new JSONObject();

		jo.put("type", getXType());

		if (widgetName != null) {
			// The name is upper-cased in JSON, for example "city" becomes "CITY"; a null name
			// leaves the key out.
			jo.put("widgetName", widgetName.toUpperCase());
		}

		// 权限
		String[] roleList = PrivilegeManager
				.getRoleFromCalculator(c);
		// Roles only tighten the flags: a widget stored as invisible stays invisible whatever the
		// roles. A visible one becomes invisible when wpc.checkInvisible(roleList) is true, and
		// the same holds for disabled.
		boolean isInvisible = this.invisible;
		boolean isDisable = this.disabled;
		if (roleList.length > 0) {
			WidgetPrivilegeControl wpc = this.getWidgetPrivilegeControl();
			if (this.isVisible()) {
				isInvisible = wpc.checkInvisible(roleList);
			}
			if (this.isEnabled()) {
				isDisable = wpc.checkUnusable(roleList);
			}
		}
		jo.put("disabled", isDisable);
		jo.put("invisible", isInvisible);

		// 数据
		if (this instanceof DataControl) {
			// Data widgets are marked for submission and their value adds its own keys to the same
			// object.
			jo.put("needSubmit", true);

			WidgetValue wv = ((DataControl) this).getWidgetValue();
			if (wv != null) {
				wv.createJSONConfig(jo, c);
			}
		}
		
		// Uses the raw field, so a widget with no name passes null to checkoutObject.
		jo.put("widgetUrl", repo.checkoutObject(this.widgetName, "widget"));

		// 监听事件相关
		JSONArray ja = this.createJSONListener(repo);
		// The listeners key is left out when there are no listeners.
		if (ja.length() > 0) {
			jo.put("listeners", ja);
		}

		return jo;
	}

	/*
	 * 默认直接返回原值
	 */
	public Object value2Config(Object value, CalculatorProvider ca) {
		return value;
	}

	public String toString() {
		String str = getClass().getName();
		// Yields the simple class name, e.g. "com.fr.form.ui.ToolBar" becomes "ToolBar".
		return str.substring(str.lastIndexOf(".") + 1);
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);

		if (reader.isChildNode()) {
			String nodeName = reader.getTagName();
			if (nodeName.equals("Disable")) {
				// Reads the older standalone Disable element; a later WidgetAttr node overwrites
				// it.
				this.disabled = Boolean.valueOf(reader.getElementValue());
			} else if (nodeName.equals("WidgetName")) {
				this.widgetName = reader.getAttrAsString("name", null);
			} else if (nodeName.equals("WidgetAttr")) {
				// Missing attributes default to false, matching writeXML, which writes each flag
				// only when it is true.
				this.disabled = reader.getAttrAsBoolean("disabled", false);
				this.invisible = reader.getAttrAsBoolean("invisible", false);
			} else if (nodeName.equals("PrivilegeControl")) {
				// Replaces any control built earlier, including roles added from the older list
				// nodes.
				WidgetPrivilegeControl wpc = new WidgetPrivilegeControl();
				reader.readXMLObject(wpc);
				this.setWidgetPrivilegeControl(wpc);
			} else if (nodeName.equals("PrivilegeInvisible")) {
				// 用来兼容老的权限控制
				String[] nameArray = reader.getAttrAsString("privilegeInvisibleSet", "")
						.split(",");
				// Each comma-separated name becomes a role, e.g. "a,b" adds roles a and b.
				for (int i = 0, len = nameArray.length; i < len; i++) {
					this.getWidgetPrivilegeControl().addInvisibleRole(nameArray[i]);
				}
			} else if (nodeName.equals("PrivilegeUnusable")) {
				// 用来兼容老的权限控制
				String[] nameArray = reader.getAttrAsString("privilegeUnusableSet", "")
						.split(",");
				for (int i = 0, len = nameArray.length; i < len; i++) {
					this.getWidgetPrivilegeControl().addUnusableRole(nameArray[i]);
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);

		// A null or empty name writes no WidgetName node, and readXML then leaves the field null.
		if (StringUtils.isNotEmpty(widgetName)) {
			writer.startTAG("WidgetName").attr("name", widgetName).end();
		}
		writer.startTAG("WidgetAttr");
		if (this.disabled) {
			writer.attr("disabled", this.disabled);
		}
		if (this.invisible) {
			writer.attr("invisible", this.invisible);
		}
		Object obj;
		// The getter never returns null, so the privilege control is always written inside
		// WidgetAttr.
		if ((obj = this.getWidgetPrivilegeControl()) != null) {
			((WidgetPrivilegeControl) obj).writeXML(writer);
		}
		writer.end();
	}
	public int hashCode(){
		int hash = super.hashCode();
		// Folds in only the fields equals compares, so equal widgets get equal hashes.
		hash = 89 * hash + (this.disabled ? 1 : 0);
		hash = 89 * hash + (this.invisible ? 1 : 0);
		hash = 89 * hash + (this.widgetName != null ? this.widgetName.hashCode() : 0);
		return hash;
	}

	public boolean equals(Object obj) {
		// The privilege control and the chart flag are not compared, so two widgets that differ
		// only in role settings are equal.
		return obj instanceof Widget
				&& super.equals(obj)
				&& ComparatorUtils.equals(((Widget) obj).widgetName, this.widgetName)
				&& this.disabled == ((Widget) obj).disabled
				&& this.invisible == ((Widget) obj).invisible;
	}
}
