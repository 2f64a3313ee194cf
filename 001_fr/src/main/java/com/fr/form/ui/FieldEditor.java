/*
 * Adds three settings to Widget's client JSON and XML forms: whether the field may be blank, an
 * error message and a font size. Each is written only when it differs from its default, except
 * fontSize, which always goes into the client JSON. The class also provides toJSONString, which
 * renders numbers, dates and other objects as text. It also provides DependenceNameSpace, which
 * turns the JSON object of dependence values posted by the client into a namespace. Formulas can
 * then look up other widgets' values by upper-cased name; DateEditor pushes such a namespace in
 * createJSONData.
 */
package com.fr.form.ui;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.parser.Ambiguity;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;

import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * Field editor, which in form merge cell elements
 */
public abstract class FieldEditor extends Widget{

    /**
     * Defaults to true. It is serialized, in both JSON and XML, only when false.
     */
    protected boolean allowBlank = true;
    protected String errorMessage;
    /**
     * Starts at DEFAULT_FONT_SIZE; writeXML stores it only when it differs from that constant.
     */
    protected int fontSize = FieldEditor.DEFAULT_FONT_SIZE;

    /**
     * allowBlank
     * @return if allow blank
     */
    public boolean isAllowBlank() {
        return allowBlank;
    }

    /**
     * setAllowBlank
     * @param allowBlank 是否允许空值
     */
    public void setAllowBlank(boolean allowBlank) {
        this.allowBlank = allowBlank;
    }

    /**
     * get the font size
     * @return get the font size of current editor.
     */
    public int getFontSize() {
        return fontSize;
    }

    /**
     * set the font size
     * @param size   the font size we set.
     */
    public void setFontSize(int size) {
        fontSize = size;
    }

    /**
     * Get error message
     * @return  String
     */
    public String getErrorMessage() {
    	// Never returns null; an unset message reads as an empty string.
    	return errorMessage == null ? "" : errorMessage;
    }

    /**
     * Set error message
     * @param errorMessage  errorMessage
     */
    public void setErrorMessage(String errorMessage){
        this.errorMessage = errorMessage;
    }
    
    /**
     * 是否是编辑类型
     * @return 是否是编辑类型
     */
    public boolean isEditor() {
        return true;
    }

    /**
     * 依赖的控件们
     * @param c 计算器
     * @return 依赖控件们
     */
    public String[] dependence(Calculator c) {
        // By default an editor has no dependences.
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }
    
    /**
     * 得到所支持的事件
     * @return 支持的事件数组
     */
    public String[] supportedEvents() {
        return new String[]{
                "afterinit","beforeedit", "afteredit", "stopedit"
        };
    }

    /**
     * 创建前端js需要的data数据
     * @param sessionIDInfor session
     * @param c 计算器
     * @param req 请求
     * @return JSONArray data
     * @throws Exception 异常
     */
    public JSONArray createJSONData(SessionIDInfor sessionIDInfor, Calculator c,HttpServletRequest req) throws Exception {
        // Base data is an empty array, which subclasses such as DateEditor append to.
        return new JSONArray();
   }

    /**
     * 序列化
     * @param repo repo
     * @param c calculator
     * @return json
     * @throws JSONException 异常
     */
    public JSONObject createJSONConfig(Repository repo, Calculator c) throws JSONException {
        // errorMsg is added only when not blank, and allowBlank only when false. fontSize is
        // always added.
        JSONObject jo = super.createJSONConfig(repo, c);
        if (StringUtils.isNotBlank(errorMessage)) {
            jo.put("errorMsg", errorMessage);
        }
    	if (!allowBlank) {
            jo.put("allowBlank", allowBlank);
        }
        jo.put("fontSize", fontSize);
        return jo;
    }

    /**
     * 读取 xml 文件.
     *
     * @param reader xml 读入流
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            // A FieldName child sets the widget name, so this is another place the name can come
            // from.
            if (reader.getTagName().equals("FieldName")) {
                this.setWidgetName(reader.getElementValue());
            }
            if (reader.getTagName().equals("EMSG")) {
                errorMessage = reader.getElementValue();
            }
            // Only the presence of this element matters and its text is ignored. This matches
            // writeXML, which writes it only when allowBlank is false.
            if (reader.getTagName().equals("allowBlank")) {
                allowBlank = false;
            }
            if (ComparatorUtils.equals(reader.getTagName(), "fontSize")) {
                // The text is parsed with Integer.parseInt, so non-numeric content throws
                // NumberFormatException.
                fontSize = Integer.parseInt(reader.getElementValue());
            }
        }
    }

    /**
     * 输出为xml
     *
     * @param writer xml流
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (StringUtils.isNotBlank(errorMessage)) {
            writer.startTAG("EMSG").textNode(errorMessage).
                    end();
        }
    	if (!allowBlank) {
            writer.startTAG("allowBlank").textNode(String.valueOf(allowBlank)).
                    end();
        }
        if(fontSize != FieldEditor.DEFAULT_FONT_SIZE){
            writer.startTAG("fontSize").textNode(fontSize + "").end();
        }
    }

    /**
     * 是否相等
     * @param obj 比较对象
     * @return 是否相等
     */
    public boolean equals(Object obj) {
        // fontSize does not take part in equality.
        return obj instanceof FieldEditor && super.equals(obj)
                && ComparatorUtils.equals(this.errorMessage, ((FieldEditor) obj).errorMessage)
                && this.allowBlank == ((FieldEditor) obj).allowBlank;
    }

    /**
     * 将对象转换成json.
     *
     * @param object 被转换的对象
     * @return json 字符串.
     * @throws Exception
     */
    public static String toJSONString(Object object) throws Exception {
        // Numbers and dates use JSONObject's own converters. Any other object is turned into a
        // string and passed to TemplateUtils.render.
        if (object instanceof Number) {
            return JSONObject.numberToString((Number)object);
        } else if (object instanceof Date) {
            return JSONObject.date2String((Date)object);
        } else {
            return TemplateUtils.render(Utils.objectToString(object));
        }
    }

    /**
     * 前台控件凑出来的命名空间
     */
    public static class DependenceNameSpace extends AbstractNameSpace {
        /**
         * Stays null when the input is blank, is not a JSON object, or fails to decode;
         * getVariable then always returns null.
         */
        private JSONObject depJson;

        /**
         * 构造函数
         * @param dependenceString 字符串
         */
        public DependenceNameSpace(String dependenceString) {
            // A blank string is not parsed. A decoded value that is not a JSON object, such as an
            // array, is ignored. A JSONException is logged, not thrown.
            if (StringUtils.isNotBlank(dependenceString)) {
                try {
                    Object decoded = BaseUtils.jsonDecode(dependenceString); // 不是json就不管
                    if (decoded instanceof JSONObject) {
                        depJson = (JSONObject)decoded;
                        dealArray();
                    }
                } catch (JSONException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }

        /**
         * Replaces each JSONArray value with an FArray holding the same elements in the same
         * order. For example, {"A":[1,2]} leaves A mapped to an FArray of 1 and 2. Arrays nested
         * inside those elements are not converted.
         */
        private void dealArray() throws JSONException {
            Iterator it = depJson.keys();
            while (it.hasNext()) {
                String key = Utils.objectToString(it.next());
                Object value = depJson.get(key);
                if (value instanceof JSONArray) {
                    FArray fa = new FArray();
                    JSONArray ja = (JSONArray)value;
                    for (int i = 0; i < ja.length(); i++) {
                        fa.simpleAdd(ja.get(i));
                    }
                    depJson.put(key, fa);
                }
            }
        }

        /**
         * 获取变量值
         * @param var 变量
         * @param calculator 计算器
         * @return 值
         */
        @Override
        public Object getVariable(Object var, CalculatorProvider calculator) {
            // Returns null when no JSON was decoded or it has no keys. Only ColumnRowRange,
            // Ambiguity and String variables are looked up, and any other type gives null.
            if (depJson != null) {
                if (depJson.length() == 0) { //如果依赖控件的数量为0，即该控件为独立控件,就在自己的命名空间找
                    return null;
                } else if (var instanceof ColumnRowRange || var instanceof Ambiguity || var instanceof String) {
                    // Lookups use the upper-cased name, so keys posted in lower case never match.
                    // For example, a1 is searched as A1 and then as $A1.
                    String columnrowString = var.toString().toUpperCase();
                    if (depJson.has(columnrowString) || depJson.has("$" + columnrowString)) {
                        try {
                            // The plain key takes precedence. If only the dollar-prefixed key
                            // exists, this get throws and the catch returns the prefixed entry
                            // instead.
                            return depJson.get(columnrowString);
                        } catch (JSONException e) {
                            try {
                                return depJson.get("$" + columnrowString);
                            } catch (JSONException e1) {
                                // Reached only if both lookups fail. The first exception is logged
                                // and null is returned.
                                FRContext.getLogger().error(e.getMessage(), e);
                            }
                        }
                    }
                }
            }
            return null;
        }
    }
}
