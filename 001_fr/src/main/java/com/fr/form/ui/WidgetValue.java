/*
 * Holds a widget's configured value (a plain object, Formula, DataBinding or DataTableConfig),
 * converts it to the types a data control accepts, stores it as XML and works out its runtime
 * result. createAttrResult takes the result from a parameter namespace first, then from the stored
 * value, then by evaluating "$" plus the widget name. setAttrResult then evaluates any Formula and
 * caches the outcome in calculatedValue with calculated set. The next createJSONConfig call writes
 * that cache once and clears the flag; without a cache it builds the JSON from the raw value.
 * Data-binding results read their table from attrSourceCache, which loads each data source at most
 * once per cache object.
 */
package com.fr.form.ui;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Utils;
import com.fr.data.core.DataCoreUtils;
import com.fr.form.data.DataBinding;
import com.fr.form.data.DataTableConfig;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * 控件值的表示(可能是各种表达式、数组等).
 */
public class WidgetValue implements XMLable {
	private static final long serialVersionUID = -2725281684697677231L;
	public static final String XML_TAG = "widgetValue";
	/**
	 * The stored value; the castTo methods replace it in place with the converted object when they
	 * succeed.
	 */
	private Object value;
	/**
	 * Last result from setAttrResult, with "" in place of null; calculated marks it as not yet
	 * written by createJSONConfig.
	 */
	private Object calculatedValue;
	private boolean calculated;

	public WidgetValue() {

	}

	public WidgetValue(Object v) {
		value = v;
	}

	/**
	 * 以"="开头的文本按公式计算,否则原样返回
	 *
	 * @param value
	 */
	public static Object text2Config(String value, CalculatorProvider ca) {
		// Only non-empty text that starts with '=' goes to the calculator, so "=1+1" is evaluated
		// while "1+1" is returned unchanged; an evaluation error returns the original text instead
		// of throwing.
		if (StringUtils.isNotEmpty(value) && value.charAt(0) == '=') {
			try {

				return ca.eval(value);

			} catch (UtilEvalError e) {
				return value;
			}
		} else {
			return value;
		}
	}

	/**
	 * If no accepted type converts the value, the widget gets an empty WidgetValue with a null
	 * value instead.
	 */
	public static void convertWidgetValue(DataControl widget, Object value) {
		WidgetValue widgetValue = new WidgetValue(value);
		int[] types = widget.getValueType();
		if (!containConvertType(types, widgetValue, widget)) {
			widgetValue = new WidgetValue();
		}
		widget.setWidgetValue(widgetValue);
	}

	private static boolean containConvertType(int[] types, WidgetValue widgetValue, DataControl widget) {
		// Type codes are tried in a fixed order: 3 with formula, 0 with double, 5 with boolean, 4
		// with date (casting the widget to DateEditor for its format), then 1 with string. Because
		// || short-circuits, the first cast that succeeds wins and it has already changed
		// widgetValue.value. castToString returns true, so a widget that accepts code 1 always
		// keeps a value.
		return (ArrayUtils.contains(types, 3) && widgetValue.castToFormula())
				|| (ArrayUtils.contains(types, 0) && widgetValue.castToDouble())
				|| (ArrayUtils.contains(types, 5) && widgetValue.castToBoolean())
				|| (ArrayUtils.contains(types, 4)
						&& widgetValue.castToDate(((DateEditor)widget).getFormatText()))
				|| (ArrayUtils.contains(types, 1) && widgetValue.castToString());
	}

	/**
	 * Any value whose text parses as a double is accepted, so "12.5" becomes 12.5; a parse failure
	 * returns false and leaves value as it was.
	 */
	private boolean castToDouble() {
		if (value instanceof Double) {
			return true;
		} else {
			Double d = null;
			try {
				d = Double.valueOf(value.toString());
			} catch (Exception e) {
				return false;
			}
			value = d;
			return true;
		}
	}

	private boolean castToFormula() {
		if (value instanceof Formula) {
			return true;
		} else {
			if (StableUtils.canBeFormula(value.toString())) {
				value = new Formula(value.toString());
				return true;
			}
			return false;
		}
	}

	private boolean castToBoolean() {
		if (value instanceof Boolean) {
			return true;
		} else {
			// Only the exact lowercase strings "true" and "false" convert; "TRUE" is rejected.
			if (ComparatorUtils.equals(value.toString(), "true")
					|| ComparatorUtils.equals(value.toString(), "false")) {
				value = new Boolean(value.toString());
				return true;
			}
			return false;
		}
	}

	private boolean castToDate(String format) {
		if (value instanceof Date) {
			return true;
		} else {
			try {
				// Parses with the widget's format pattern; a ParseException returns false and
				// leaves value unchanged.
				Date d = new SimpleDateFormat(format).parse(value.toString());
				if (d == null) {
					return false;
				} else {
					value = d;
					return true;
				}
			} catch (ParseException e) {
				return false;
			}
		}
	}

	/**
	 * Always returns true, which makes it the fallback at the end of containConvertType.
	 */
	private boolean castToString() {
		value = value.toString();
		return true;
	}

	/**
	 * 获取控件的值
	 *
	 * @return 返回控件值
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * 设置控件值
	 *
	 * @param value 控件值
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value == null ? "" : value.toString();
	}

	/**
	 * @param c c
	 * @return 字符数组
	 */
	public String[] getDependence(Calculator c) {
		return BaseUtils.getDependence(value, c);
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		// A DataBinding is written as text inside a databinding tag and a DataTableConfig as a
		// nested tableDataConfig element; anything else goes through writeObject. readXML reads
		// back these same three shapes.
		writer.startTAG(XML_TAG);
		if (value instanceof DataBinding) {
			writer.startTAG("databinding").textNode(getValue().toString()).end();
		} else if (value instanceof DataTableConfig) {
			GeneralXMLTools.writeXMLable(writer, (DataTableConfig) value, "tableDataConfig");
		} else {
			GeneralXMLTools.writeObject(writer, value);
		}
		writer.end();
	}

	@Override
	public void readXML(XMLableReader reader) {
		// Only child nodes are handled; the generic value comes from an "O" child, and any other
		// tag leaves value unchanged.
		if (reader.isChildNode()) {
			String tmpName = reader.getTagName();
			if ("O".equals(tmpName)) {
				value = GeneralXMLTools.readObject(reader);
			} else if (ComparatorUtils.equals("tableDataConfig", tmpName)) {
				value = new DataTableConfig();
				reader.readXMLObject((XMLReadable) value);
			} else if ("databinding".equals(tmpName)) {
				value = DataBinding.String2DataBinding(reader.getElementValue());
			}
		}

	}

	@Override
	public boolean equals(Object o) {
		// Equality and hashCode depend on value alone; calculatedValue and calculated are ignored.
		return (o instanceof WidgetValue
				&& ComparatorUtils.equals(value, ((WidgetValue) o).value)
		);
	}

	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	public Object clone() throws CloneNotSupportedException {
		// super.clone copies the value reference, so the clone shares it unless it is FCloneable,
		// in which case it gets its own copy.
		WidgetValue widgetValue = (WidgetValue) super.clone();
		if (value instanceof FCloneable) {
			widgetValue.value = ((FCloneable) value).clone();
		}
		return widgetValue;

	}

	public void createJSONConfig(JSONObject jo, Calculator ca) {
		// A cached result is written once and the flag is reset, so a second call without a new
		// calculation takes the raw-value branch.
		if (calculated) {
			calculated = false;
			try {
				jo.put("value", calculatedValue);
				String[] dependence = getDependence(ca);
				if (!ArrayUtils.isEmpty(dependence)) {
					jo.put("valueDependence", dependence);
				}
				if (value instanceof DataBinding) {
					jo.put("Databinding", new JSONObject(getValue().toString()));
				}
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e.getCause());
			}
		} else {
			try {
				if (value instanceof DataBinding) {
					jo.put("Databinding", new JSONObject(getValue().toString()));
				} else if (value instanceof Formula) {
					// Formula content that starts with '=' is evaluated with ca; otherwise its
					// text is written as it is.
					jo.put("value", text2Config(((Formula) value).getContent(), ca));
				} else if (value != null) {
					jo.put("value", value);
				}
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e.getCause());
			}
		}
	}

	public Object createAttrResult(WidgetValueInfo wi, Calculator widgetCalculator, JSONObject attrSourceCache) {
		Object result = null;
		Object nsResult = null;
		try {
			// Every namespace is scanned, so when several are ParameterMapNameSpace the lookup in
			// the last one wins; the name is "$" plus the upper-cased widget name.
			LinkedList nameSpaceList = widgetCalculator.getNameSpaceList();
			for(int i=0; i<nameSpaceList.size(); i++){
				if(nameSpaceList.get(i) instanceof ParameterMapNameSpace){
					nsResult = ((NameSpace)nameSpaceList.get(i)).getVariable("$"+wi.widgetName, widgetCalculator);
				}
			}
			// Order of precedence: a non-empty parameter value, then a non-empty stored value,
			// then evaluating "$NAME" in the calculator.
			if (nsResult != null && !StringUtils.isEmpty(Utils.objectToString(nsResult))) {
				result = nsResult;
			} else if(getValue() != null && !StringUtils.isEmpty(Utils.objectToString(getValue()))){
				if (value instanceof DataBinding) {
					result = calculatorDataBinding((DataBinding) value, widgetCalculator, attrSourceCache, wi);
				} else if (value instanceof DataTableConfig) {
					result = ((DataTableConfig) value).createAttrResult(widgetCalculator);
				} else if (value instanceof String) {
					result = BaseUtils.textToString((String) value);
				} else {
					result = value;
				}
			} else {
				result = widgetCalculator.eval("$" + wi.widgetName);
			}
		} catch (UtilEvalError e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		// Evaluation errors are only logged; a null result is still passed on so the cache is
		// refreshed.
		return setAttrResult(wi, widgetCalculator, attrSourceCache, result);
	}

	private Object setAttrResult(WidgetValueInfo wi, Calculator widgetCalculator, JSONObject attrSourceCache, Object result) {
		if (result instanceof Formula) {
			try {
				// If evaluation fails, the Formula object itself stays as the result.
				result = widgetCalculator.eval((Formula) result);
			} catch (UtilEvalError e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		// The cache holds "" for null, but the caller still receives null.
		calculatedValue = result == null ? "" : result;
		calculated = true;
		return result;
	}

	/**
	 * Renames only a binding or table config whose source equals oldName; other value types are
	 * left alone.
	 */
	public void renameTableData(String oldName, String newName){
		if(value instanceof DataBinding){
			DataBinding db = (DataBinding)value;
			if(ComparatorUtils.equals(db.getDataSourceName(), oldName)){
				db.setDataSourceName(newName);
			}
		} else if(value instanceof DataTableConfig){
			DataTableConfig dt = (DataTableConfig)value;
			if(ComparatorUtils.equals(dt.getTableDataName(), oldName)){
				dt.setTableName(newName);
			}
		}
	}

	public String getDisplayValue(){
		if (value instanceof String) {
			return BaseUtils.textToString((String) value);
		} else {
			return value == null ? "" : value.toString();
		}
	}

	private boolean isValueEmpty(Object value) {
		// Null, "" and Primitive.NULL count as empty; removeRepeat uses this to drop such cells.
		return value == null || ComparatorUtils.equals(value, "") || value == Primitive.NULL;
	}

	private Object calculatorDataBinding(DataBinding db, Calculator widgetCalculator, JSONObject attrSourceCache, WidgetValueInfo wi) {
		// An invalid binding yields null without touching the cache.
		if (db.validate()) {
			String dsName = db.getDataSourceName();
			// Each data source is loaded once per cache and reused by later widgets bound to the
			// same source.
			if (!attrSourceCache.has(dsName)) {
				setDataBindingValue(dsName, widgetCalculator, attrSourceCache);
			}
			try {
				DataModel dm = (DataModel) attrSourceCache.get(dsName);
				try {
					int rowCount = dm.getRowCount();
					// Uses the first column whose trimmed name equals the binding key. With
					// returnArray and 3 rows, all 3 values are returned; with 1 row, or without
					// returnArray, only the row-0 value is returned. With removeRepeat, empty
					// cells and duplicates are dropped through a HashSet, so row order is not
					// kept.
					if (rowCount > 0) {
						int len = dm.getColumnCount();
						for (int i = 0; i < len; i++) {
							if (ComparatorUtils.equals(dm.getColumnName(i).trim(), db.getDataBindingKey())) {
								if (wi.returnArray && rowCount > 1) {
									if (wi.removeRepeat) { //多选数据绑定去除 数组 中重复
										Set set = new HashSet();
										for (int j = 0; j < rowCount; j++) {
											Object o = dm.getValueAt(j, i);
											if(!isValueEmpty(o)){
												set.add(o);
											}
										}
										return set.toArray();
									} else {
										// Without removeRepeat, values are copied in row order,
										// empty cells included.
										Object[] o = new Object[rowCount];
										for (int j = 0; j < rowCount; j++) {
											o[j] = dm.getValueAt(j, i);
										}
										return o;
									}
								} else {
									return dm.getValueAt(0, i);
								}
							}
						}
					}
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e.getCause());
				}
			} catch (JSONException e) {
			}
		}
		// Reached when the binding is invalid, the model has no rows, no column matches or an
		// error occurs.
		return null;
	}

	private void setDataBindingValue(String dsName, Calculator widgetCalculator, JSONObject formDataResult) {
		try {
			DataModel dm = DataCoreUtils.getLiveDataModel(widgetCalculator, dsName);
			if (dm == null) {
				// Storing a model even when none is found means later lookups find an entry and do
				// not load it again.
				dm = DataModel.EMPTY_DATAMODEL;
			}
			formDataResult.put(dsName, dm);
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * Options that shape calculatorDataBinding's result: returnArray asks for all rows, and
	 * removeRepeat drops empty and duplicate cells.
	 */
	public static class WidgetValueInfo {
		private String widgetName;
		private boolean returnArray;
		private boolean removeRepeat;

		public WidgetValueInfo(String widgetName) {
			this(widgetName, false, false);
		}

		public WidgetValueInfo(String widgetName, boolean returnArray, boolean removeRepeat) {
			// The name is upper-cased so it matches "$NAME" lookups and the keys written into
			// widgetResult.
			this.widgetName = widgetName.toUpperCase();
			this.returnArray = returnArray;
			this.removeRepeat = removeRepeat;
		}

		public String getWidgetName() {
			return widgetName;
		}
	}

	public static String[] getWidgetDependence(DataControl dc, Calculator ca) {
		String[] valueDependence = dc.getWidgetValue() == null ? new String[0] : dc.getWidgetValue().getDependence(ca);
		if (dc instanceof FieldEditor) {
			// A FieldEditor adds its own dependencies after those of its value.
			return (String[]) ArrayUtils.addAll(valueDependence, ((FieldEditor) dc).dependence(ca));
		}
		return valueDependence;
	}

	/**
	 * A control with no value writes nothing; otherwise the result goes under the upper-cased
	 * name, with "" for null, using single-value, no-dedupe options.
	 */
	public static void createWidgetValueResult(DataControl dc, Calculator widgetCalculator, JSONObject widgetResult, JSONObject attrSourceCache) {
		if (dc.getWidgetValue() == null) {
			return;
		}
		WidgetValueInfo wvi = new WidgetValueInfo(((Widget) dc).getWidgetName());
		Object result = dc.getWidgetValue().createAttrResult(wvi, widgetCalculator, attrSourceCache);
		try {
			widgetResult.put(wvi.widgetName, result == null ? "" : result);
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}
}
