/*
 * Provides a date-picker widget whose start and end bounds are each held either as date text or as
 * a formula. createJSONConfig builds the client setup: it renders the value and the bounds with
 * formatText through value2Config and lists the widgets that the bound formulas depend on.
 * createJSONData later evaluates the bounds with the page calculator, after pushing the request
 * parameters and the dependence values posted by the client. createValueResult puts the current
 * value into the widget result map. readXML and writeXML round-trip the format, the bounds and
 * returnDate through a DateAttr element, and the widget value through a sibling element.
 */
package com.fr.form.ui;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Utils;
import com.fr.data.core.FormatField;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Date editor which values right after you input date, set this in cell
 * elements
 */
public class DateEditor extends DirectWriteEditor implements DataControl, DependControl {

	@Override
	public String getXType() {
		return "datetime";
	}
	
    /**
     * Fixed lower bound as text. setStartDate stores it in MM/dd/yyyy form, while readXML and
     * setStartText store it as given. If this and startDateFM are both set, the getters prefer the
     * formula, but createJSONConfig and writeXML prefer this text.
     */
    private String startDate;
    private String endDate;
    /**
     * Formula lower bound. getStartDateValue evaluates it with the caller's calculator;
     * createJSONConfig evaluates it with a newly created calculator.
     */
    private Formula startDateFM;
    private Formula endDateFM;
    /**
     * SimpleDateFormat pattern used to render Date values as text for the client. Its initial
     * value equals this class's getDefaultFormatText, so writeXML leaves it out unless it has been
     * changed.
     */
    private String formatText = "yyyy-MM-dd";
    /**
     * When false, createValueResult turns a Date result into text with formatText. When true, the
     * result is passed on unchanged, and createJSONConfig adds returnDate true.
     */
    private boolean returnDate = false;
    /**
     * Starts as a WidgetValue built from the Date at the time of construction.
     */
    private WidgetValue widgetValue = new WidgetValue(new Date());

    public String getFormatText() {
        return formatText;
    }

    public void setFormatText(String formatText) {
        this.formatText = formatText;
    }

    public int[] getValueType() {
        return new int[]{
                4,
                3,
                2
        };
    }

    public void setWidgetValue(WidgetValue widgetValue) {
        this.widgetValue = widgetValue;
    }

    /**
     * 获取控件值
     *
     * @return 控件值
     */
    public WidgetValue getWidgetValue() {
        return this.widgetValue;
    }

    /**
     * 控件的依赖
     *
     * @param ca 计算器
     * @return 依赖的控件
     */
    public String[] getDependence(Calculator ca) {
        // Merges the dependences of both bounds: start's entries come first, in their order, then
        // each of end's entries not already in the list. For example, start {A, B} and end {B, C}
        // give {A, B, C}. Duplicates inside start's own array are kept.
        String[] startDep = BaseUtils.getDependence(this.getStartDate(), ca);
        String[] endDep = BaseUtils.getDependence(this.getEndDate(), ca);
        List dependList = new ArrayList();
        List startList = Arrays.asList(startDep);
        dependList.addAll(startList);
        for (int i = 0; i < endDep.length; i++) {
            if (!dependList.contains(endDep[i])) {
                dependList.add(endDep[i]);
            }
        }
        // Reuses startDep to hold the merged array.
        startDep = (String[]) dependList.toArray(new String[dependList.size()]);
        return startDep;
    }

    /**
     * Evaluates the formula with the given calculator, so any namespaces pushed on it are visible.
     * Otherwise it parses the text with DateUtils.string2Date. It returns null when neither is
     * set. Evaluation and parse errors reach the caller.
     */
    public Object getStartDateValue(Calculator ca) throws Exception {
        if (startDateFM != null) {
            return ca.eval(startDateFM);
        } else if (startDate != null) {
            return DateUtils.string2Date(startDate, true);
        }
        return null;
    }

    public Object getEndDateValue(Calculator ca) throws Exception {
        if (endDateFM != null) {
            return ca.eval(endDateFM);
        } else if (endDate != null) {
            return DateUtils.string2Date(endDate, true);
        }
        return null;
    }

    /**
     * Unlike getStartDateValue, this returns the Formula object itself without evaluating it, or
     * else the parsed Date. Callers must therefore handle either type.
     */
    public Object getStartDate() {
        if (startDateFM != null) {
            return startDateFM;
        } else if (startDate != null) {
            return DateUtils.string2Date(startDate, true);
        }
        return null;
    }

    /**
     * Keeps at most one form of the bound. A Formula clears the text, and a Date is stored as
     * MM/dd/yyyy text and clears the formula. Any other argument, including null or a String,
     * clears both. Use setStartText to store text as given.
     */
    public void setStartDate(Object date) {
        if (date instanceof Formula) {
            startDateFM = (Formula) date;
            startDate = null;
        } else if (date instanceof Date) {
            startDateFM = null;
            startDate = DateUtils.getDate2Str("MM/dd/yyyy", (Date) date);
        } else {
            startDateFM = null;
            startDate = null;
        }
    }

    public Object getEndDate() {
        if (endDateFM != null) {
            return endDateFM;
        } else if (endDate != null) {
            return DateUtils.string2Date(endDate, true);
        }
        return null;
    }

    /**
     * Same rules as setStartDate, applied to the end bound.
     */
    public void setEndDate(Object date) {
        if (date instanceof Formula) {
            endDateFM = (Formula) date;
            endDate = null;
        } else if (date instanceof Date) {
            endDateFM = null;
            endDate = DateUtils.getDate2Str("MM/dd/yyyy", (Date) date);
        } else {
            endDateFM = null;
            endDate = null;
        }
    }

    /**
     * Returns the raw stored text, without the parsing that getStartDate does. setStartText does
     * not clear startDateFM.
     */
    public String getStartText() {
        return this.startDate;
    }

    public void setStartText(String startDate) {
        this.startDate = startDate;
    }

    public String getEndText() {
        return this.endDate;
    }

    public void setEndText(String endDate) {
        this.endDate = endDate;
    }

    public Formula getStartDateFM() {
        return startDateFM;
    }

    public void setStartDateFM(Formula startDateFM) {
        this.startDateFM = startDateFM;
    }

    public Formula getEndDateFM() {
        return endDateFM;
    }

    public void setEndDateFM(Formula endDateFM) {
        this.endDateFM = endDateFM;
    }

    public boolean isReturnDate() {
        return returnDate;
    }

    public void setReturnDate(boolean returnDate) {
        this.returnDate = returnDate;
    }

    /**
     * readXML compares the reader's class attribute with this value. On a match with no format
     * attribute, it applies oldDateTimeFormat.
     */
    public static String oldDateTimeWidgetTag = "com.fr.report.web.ui.DateTimeEditor";
    public static String oldDateTimeFormat = "yyyy-MM-dd HH:mm";

    /**
     * 构造当前控件的值
     *
     * @param widget           控件
     * @param widgetCalculator 控件计算器
     * @param widgetResult     控件值
     * @param attrSourceCache  属性缓存
     */
    public void createValueResult(DataControl widget, Calculator widgetCalculator, JSONObject widgetResult, JSONObject attrSourceCache) {
        // Does nothing when there is no widget value.
        if (this.getWidgetValue() == null) {
            return;
        }
        WidgetValue.WidgetValueInfo wvi = new WidgetValue.WidgetValueInfo(this.getWidgetName());

        // The result is stored under the upper-cased widget name, and null becomes an empty
        // string. For example, a widget named date0 writes its value under DATE0.
        Object result = this.getWidgetValue().createAttrResult(wvi, widgetCalculator, attrSourceCache);
        // 前台需要的是字符串, 如果returnDate错误的话, 默认都转化成string
        if (!returnDate) {
            // Only Date results are reformatted. Strings and other values pass through as they
            // are.
            if (result instanceof Date) {
                if (formatText != null) {
                    result = new SimpleDateFormat(formatText).format((Date) result);
                }
            }
        }
        try {
            widgetResult.put(this.widgetName.toUpperCase(), result == null ? "" : result);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 控件缓存数据到客户端
     *
     * @param repo
     * @return 缓存数据
     * @throws JSONException
     */
    public JSONObject createJSONConfig(Repository repo, Calculator c) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, c);
        try {
            // Replaces a Date value with an object that holds its epoch milliseconds. Any
            // exception while reading or replacing the value is ignored, and the config then keeps
            // what super produced.
            Object value = jo.get("value");
            if (value instanceof Date) {
                jo.put("value", new JSONObject().put("date_milliseconds", ((Date) value).getTime()));
            }
        } catch (Exception e) {
            // do nothing
        }
        if (StringUtils.isNotEmpty(formatText)) {
            jo.put("format", formatText);
            // customFormat marks a pattern that is not among FormatField's list of date formats.
            if (!ArrayUtils.contains(FormatField.getInstance().getDateFormatArray(), formatText)) {
                jo.put("customFormat", true);
            }
        }
        // Text bounds win over formulas here. A formula is evaluated with a newly created
        // calculator rather than c, so it does not see c's namespaces. If evaluation fails, the
        // error is logged and the key is left out.
        if (startDate != null) {
            jo.put("startDate", value2Config(startDate, c));
        } else if (startDateFM != null) {
            try {
                jo.put("startDate", value2Config(Calculator.createCalculator().evalValue(startDateFM.getContent()), c));
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage());
            }
        }
        if (endDate != null) {
            jo.put("endDate", value2Config(endDate, c));
        } else if (endDateFM != null) {
            try {
                jo.put("endDate", value2Config(Calculator.createCalculator().evalValue(endDateFM.getContent()), c));
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage());
            }
        }
        if (returnDate) {
            jo.put("returnDate", true);
        }
        //依赖
        String[] otherDependence = getDependence(c);
        // The dependence key is only added when at least one dependence exists.
        if (!ArrayUtils.isEmpty(otherDependence)) {
            jo.put("dependence", otherDependence);
        }
        return jo;
    }

    @Override
    public JSONArray createJSONData(SessionIDInfor sessionIDInfor, Calculator c, HttpServletRequest req) throws Exception {
        JSONArray ja = super.createJSONData(sessionIDInfor, c, req);
        // Request parameters and the dependence values posted by the client are pushed so bound
        // formulas can see them. Both are removed again before returning, also when evaluation throws.
        NameSpace ns1 = ParameterMapNameSpace.create(sessionIDInfor.getParameterMap4Execute());
        NameSpace ns2 = new FieldEditor.DependenceNameSpace(CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "dependence")));
        c.pushNameSpace(ns1);
        c.pushNameSpace(ns2);
        try {
            // The bounds are evaluated with c after the namespaces are pushed, so formulas can
            // read the values posted by dependent widgets. This is unlike createJSONConfig, which
            // uses a fresh calculator.
            JSONObject jo = new JSONObject();
            jo.put("startDate", this.getStartDateValue(c));
            jo.put("endDate", this.getEndDateValue(c));
            ja.put(jo);
        } finally {
            c.removeNameSpace(ns1);
            c.removeNameSpace(ns2);
        }
        return ja;
    }

    /**
     * 通过值获取前台显示值
     *
     * @param value 系统值
     * @param ca    计算器提供器
     * @return 客户端显示值
     */
    public Object value2Config(Object value, CalculatorProvider ca) {
        // Turns a value into display text. A Date is formatted with formatText and null gives an
        // empty string. Any other value is turned into a string, parsed with DateUtils.string2Date
        // and reformatted, so MM/dd/yyyy text from setStartDate is shown in formatText. If parsing
        // or formatting throws, the value's own toString is returned.
        String text;
        if (value instanceof Date) {
            text = new SimpleDateFormat(formatText).format((Date) value);
        } else if (value == null) {
            text = "";
        } else {
            String s = Utils.objectToString(value);
            try {
                Date d = DateUtils.string2Date(s, false);
                text = new SimpleDateFormat(formatText).format(d);
            } catch (Exception e) {
                text = value.toString();
            }
        }
        return text;
    }

    /**
     * 获得控件所支持的事件
     *
     * @return 事件名称数组
     */
    public String[] supportedEvents() {
        // Replaces the inherited list instead of extending it, so beforeedit and click are not
        // offered.
        return new String[]{"afterinit", "afteredit", "stopedit"};
    }

    /**
     * 是否相等
     *
     * @param obj 比较对象
     * @return 这三个参数都相等且调用父类相等，则返回true
     */
    public boolean equals(Object obj) {
        // Compares the text bounds and returnDate only. The formulas, formatText and the widget
        // value do not take part.
        return obj instanceof DateEditor && super.equals(obj)
                && ComparatorUtils.equals(this.startDate, ((DateEditor) obj).startDate)
                && ComparatorUtils.equals(this.endDate, ((DateEditor) obj).endDate)
                && this.returnDate == ((DateEditor) obj).returnDate;
    }

    /**
     * 读取 xml 文件.
     *
     * @param reader xml 读入流
     */
    public void readXML(XMLableReader reader) {
        // In DateAttr, format changes only when its attribute is present. A start attribute wins
        // over startdatefm, and end wins over enddatefm. returnDate falls back to false when
        // missing, which matches writeXML writing it only when true. A widgetValue child replaces
        // the current value with a freshly read one.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (tag.equals("DateAttr")) {
                String tmpVal = null;
                if ((tmpVal = reader.getAttrAsString("format", null)) != null) {
                    this.setFormatText(tmpVal);
                }

                if ((tmpVal = reader.getAttrAsString("start", null)) != null) {
                    this.startDate = tmpVal;
                } else if ((tmpVal = reader.getAttrAsString("startdatefm", null)) != null) {
                    this.startDateFM = new Formula(tmpVal);
                }

                if ((tmpVal = reader.getAttrAsString("end", null)) != null) {
                    this.endDate = tmpVal;
                } else if ((tmpVal = reader.getAttrAsString("enddatefm", null)) != null) {
                    this.endDateFM = new Formula(tmpVal);
                }

                this.returnDate = reader.getAttrAsBoolean("returnDate", false);
            } else if ("widgetValue".equals(tag)) {
                this.widgetValue = new WidgetValue();
                reader.readXMLObject(this.widgetValue);
            }
        }
        // Runs on every call, whether or not the node is a child. When the class attribute matches
        // oldDateTimeWidgetTag and no format attribute is present, the format becomes
        // oldDateTimeFormat.
        if (ComparatorUtils.equals(reader.getAttrAsString("class", null), oldDateTimeWidgetTag)) {
            String tmpVal = null;
            if ((tmpVal = reader.getAttrAsString("format", null)) == null) {
                this.setFormatText(oldDateTimeFormat);
            }
        }
    }

    /**
     * 输出为xml
     *
     * @param writer xml流
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("DateAttr");
        // The format is written only when it differs from getDefaultFormatText; readXML then keeps
        // the field's initial pattern.
        if (!ComparatorUtils.equals(this.getFormatText(), getDefaultFormatText())) {
            writer.attr("format", this.getFormatText());
        }
        // Text is written in preference to the formula. An empty text string counts as absent, so
        // the formula is written instead.
        if (!StringUtils.isEmpty(startDate)) {
            writer.attr("start", startDate);
        } else if (startDateFM != null) {
            writer.attr("startdatefm", startDateFM.getContent());
        }
        if (!StringUtils.isEmpty(endDate)) {
            writer.attr("end", endDate);
        } else if (endDateFM != null) {
            writer.attr("enddatefm", endDateFM.getContent());
        }
        if (returnDate) {
            writer.attr("returnDate", returnDate);
        }
        writer.end();
        // Written after DateAttr is closed, so it becomes a sibling element. readXML reads it back
        // through the widgetValue tag.
        if (widgetValue != null) {
            widgetValue.writeXML(writer);
        }
    }

    /**
     * 默认的日期格式
     * @return 默认(yyyy-MM-dd)格式
     */
    protected String getDefaultFormatText() {
        // Default that writeXML compares formatText against. readXML does not use it, so a
        // subclass that overrides it still starts from the field's own initial pattern.
        return "yyyy-MM-dd";
    }
}
