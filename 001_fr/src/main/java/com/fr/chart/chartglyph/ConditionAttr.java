/*
 * Holds one named conditional style rule for charts: an optional condition plus an ordered list of
 * DataSeriesCondition style attributes that apply to whatever series or data point the condition
 * matches. Callers add, find and remove attributes by instance, by exact runtime class or by
 * condition-type string. eval hands the match test to the Result, and the three formula methods
 * pass their work to the condition only when one is set. readXML rebuilds the list from "AttrList"
 * and routes every entry through checkCondition, which merges position and style entries into one
 * AttrContents and splits an AttrLine into separate line-style and color entries.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLine;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrPosition;
import com.fr.chart.base.AttrStyle;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.data.condition.AbstractCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.condition.Result;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConditionAttr implements XMLable {
    private static final long serialVersionUID = -3118030222189423100L;
    public static final String XML_TAG = "ConditionAttr";
    /**
     * Lookups return the first match, so order decides which of several same-class entries wins;
     * entries rebuilt by checkCondition move to the end. A null entry can be stored, and the
     * lookups and clone step over nulls.
     */
    private List attributeList2Change = new ArrayList();// Condition和style相关,所有的样式均在这里.
    /**
     * When null, the formula methods do nothing, the match lists in toJSONObject(DataSeries[]) are
     * left out, and eval still passes the null to the Result.
     */
    private AbstractCondition condition = null;
    private String name = "";

    /**
     * Unchecked cast on the list element; an index outside 0..count-1 makes the list throw.
     */
    public DataSeriesCondition getDataSeriesCondition(int index) {
        return (DataSeriesCondition) attributeList2Change.get(index);
    }

    /**
     * Appends at the end with no duplicate check, so the same attribute can be stored twice.
     */
    public void addDataSeriesCondition(DataSeriesCondition condition) {
        attributeList2Change.add(condition);
    }

    public int getDataSeriesConditionCount() {
        return attributeList2Change == null ? 0 : attributeList2Change.size();
    }

    public void removeAll() {
        attributeList2Change.clear();
    }

    /**
     * 删除对象
     * 
     * @param obj 删除对象
     */
    public void remove(DataSeriesCondition obj) {
        // List.remove(Object) takes out only the first element that is equal to obj, so a
        // duplicate stays in the list.
        attributeList2Change.remove(obj);
    }

    /**
     * Compares exact class names, so instances of a subclass of targetClass are kept; every match
     * is removed, and the removal goes through the iterator so the loop does not hit a
     * ConcurrentModificationException.
     */
    public void remove(Class targetClass) {
        Iterator it = attributeList2Change.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (next != null && ComparatorUtils.equals(next.getClass().getName(), targetClass.getName())) {
                it.remove();
            }
        }
    }

    /**
     * 获取指定条件已经存在的对象
     * 
     * @param targetClass 查找类
     * @return 查找的数据系列或数据点
     */
    public DataSeriesCondition getExisted(Class targetClass) {
        // Returns the first non-null entry whose exact class name equals targetClass's, or null.
        // Unlike getConditionInType, the match is by class and not by condition-type string.
        Iterator it = attributeList2Change.iterator();
        while (it.hasNext()) {
            DataSeriesCondition dsc = (DataSeriesCondition) it.next();
            if (dsc != null && ComparatorUtils.equals(dsc.getClass().getName(), targetClass.getName())) {
                return dsc;
            }
        }
        return null;
    }

    /**
     * 处理条件中属性公式
     * 
     * @param calculator 计算器
     */
    public void dealFormula(Calculator calculator) {
        // Resolves formula values inside the condition with the given calculator; an unset
        // condition is skipped.
        if (condition != null) {
            condition.formula2Value(calculator);
        }
    }

    /**
     * 构造数据列及相应条件格式
     * 
     * @param list 列表
     * @param calculator 计算器
     */
    public void buidExecuteSequenceList(List list, Calculator calculator) {
        // Lets the condition add its formula dependencies to the shared execution list.
        if (condition != null) {
            condition.buidExecuteSequenceList(list, calculator);
        }
    }

    /**
     * 修改公式字符串
     * 
     * @param mod 修改列号
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        // Shifts column/row references inside the condition's formulas.
        if (condition != null) {
            condition.modColumnRow(mod);
        }
    }

    /**
     * 获得Type属性的值，类型为String,主要用于JavaScript中获取属性值。
     * 
     * @return Type属性的值
     */
    public String getConditionAttrType() {
        // Constant type string, written as "conditionAttrType" by toJSONObject.
        return "ConditionAttr";
    }

    /**
     * 设置相应的条件
     * 
     * @param condition 条件
     */
    public void setCondition(AbstractCondition condition) {
        this.condition = condition;
    }

    /**
     * 获取属性迭代器
     * 
     * @return 迭代器
     */
    public Iterator getConditionIterator() {
        return attributeList2Change.iterator();
    }

    /**
     * 获取条件
     * 
     * @return 条件
     */
    public Condition getCondition() {
        return condition;
    }

    /**
     * 设置条件名称
     * 
     * @param name 条件名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取条件名称
     * 
     * @return 条件名称
     */
    public String getName() {
        return name;
    }

    /**
     * 判断是否满足该条件
     * 
     * @param result 数据代表器
     * @param cal 计算器
     * @return 满足该条件，返回true，否则返回false
     */
    public boolean eval(Result result, Calculator cal) {
        // The Result object runs the condition with cal, so a series and a point can be tested by
        // the same rule.
        return result.evalWithCondition(condition, cal);
    }

    /**
     * 输出xml格式
     * 
     * @param writer xml输出格式
     */
    public void writeXML(XMLPrintWriter writer) {
        // The layout is the one readXML expects: a ConditionAttr element with a name attribute, an
        // optional AttrList of Attr children, then an optional Condition child. AttrList is
        // omitted when the list is empty.
        writer.startTAG(XML_TAG)
                .attr("name", this.name);
        if (this.attributeList2Change != null && this.getDataSeriesConditionCount() > 0) {
            writer.startTAG("AttrList");
            for (int i = 0; i < this.getDataSeriesConditionCount(); i++) {
                GeneralXMLTools.writeXMLable(writer, this.getDataSeriesCondition(i), "Attr");
            }
            writer.end();
        }

        if (this.condition != null) {
            GeneralXMLTools.writeXMLable(writer, this.condition, "Condition");
        }
        writer.end();
    }

    /**
     * Works when the reader is on the ConditionAttr element, as ConditionCollection positions it.
     * The name is replaced only when the attribute is present. Attr entries are read in document
     * order, and each is normalised by checkCondition before it is appended.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("ConditionList")) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tmpName = reader.getTagName();
                            if (tmpName.equals("Condition")) {
                            }
                        }
                    }
                });
            }

            if (tagName.equals("ConditionAttr")) {
                String tmpVal;
                if ((tmpVal = reader.getAttrAsString("name", null)) != null) {
                    this.name = tmpVal;
                }
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tmpName = reader.getTagName();
                            if (tmpName.equals("AttrList")) {
                                reader.readXMLObject(new XMLReadable() {
                                    public void readXML(XMLableReader reader) {
                                        if (reader.isChildNode()) {
                                            String tmpName = reader.getTagName();
                                            if (tmpName.equals("Attr")) {
                                                // Each decoded entry is appended only after
                                                // checkCondition, which may first remove an older
                                                // AttrContents or AttrColor from the list; the
                                                // returned object then goes to the end.
                                                DataSeriesCondition condition = (DataSeriesCondition) GeneralXMLTools.readXMLable(reader);
                                                addDataSeriesCondition(checkCondition(condition));
                                            }
                                        }
                                    }
                                });
                            }

                            if (tmpName.equals("Condition")) {
                                // Conditions whose class attribute ends with "ChartCondition" are
                                // read into a fresh ListCondition; any other class is built
                                // through the generic XMLable reader.
                                if (reader.getAttrAsString("class", null).endsWith("ChartCondition")) {
                                    condition = (AbstractCondition) reader.readXMLObject(new ListCondition());
                                } else {
                                    condition = (AbstractCondition) GeneralXMLTools.readXMLable(reader);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 检查Attr，正常的Attr，需要Condition_Collection中合并的Attr，需要在这里去掉或者改掉
     *
     * @param condition 数据系列或者数据点条件
     * @return 该条件
     */
    private DataSeriesCondition checkCondition(DataSeriesCondition condition) {
        // 检查Position
        if (condition instanceof AttrPosition) {
            // A stand-alone position is folded into the single AttrContents entry. An existing one
            // is pulled out of the list and returned for re-append; if none exists, a new one with
            // the "${VALUE}" label is made. Example: [AttrContents A, AttrColor C] plus position P
            // gives [C, A] with A.position = P's position.
            AttrContents contents = (AttrContents) getConditionInType("AttrContents");
            if (contents == null) {
                contents = new AttrContents("${VALUE}");
            } else {
                remove(contents);
            }
            contents.setPosition(((AttrPosition) condition).getPosition());
            return contents;
        } 
        // Style entries merge the same way, copying text attributes, number format and percent
        // format into the one AttrContents.
        if (condition instanceof AttrStyle) {
            AttrContents contents = (AttrContents) getConditionInType("AttrContents");
            if (contents == null) {
                contents = new AttrContents("${VALUE}");
            } else {
                remove(contents);
            }
            AttrStyle attrStyle = (AttrStyle) condition;
            contents.setTextAttr(attrStyle.getTextAttr());
            contents.setFormat(attrStyle.getFormat());
            contents.setPercentFormat(attrStyle.getPercentFormat());
            return contents;
        }
        // If an AttrContents is already stored, the existing object is kept and takes the new
        // one's label, formats, position, guide-line flag and text attributes. This keeps a single
        // AttrContents in the list; with none stored, the new entry is returned unchanged.
        if (condition instanceof AttrContents) {
            AttrContents contents = (AttrContents) getConditionInType("AttrContents");
            if (contents != null) {
                AttrContents newContents = (AttrContents) condition;
                remove(contents);
                contents.setSeriesLabel(newContents.getSeriesLabel());
                contents.setFormat(newContents.getFormat());
                contents.setPercentFormat(newContents.getPercentFormat());
                contents.setPosition(newContents.getPosition());
                contents.setShowGuidLine(newContents.isShowGuidLine());
                contents.setTextAttr(newContents.getTextAttr());
                return contents;
            } else {
                return (AttrContents) condition;
            }
        }
        // 处理错误的conditionAttr
        if (condition instanceof AttrLine) {
            // AttrLine is not stored as such; its style and color are split into separate entries.
            return comAttrLineToColor((AttrLine) condition);
        }
        return condition;
    }

    /**
     * Removes the AttrLine and appends an AttrLineStyle straight away. It then removes every entry
     * whose class is exactly AttrColor and returns a new AttrColor with the line color for the
     * caller to append. The list therefore ends ..., AttrLineStyle, AttrColor.
     */
    private AttrColor comAttrLineToColor(AttrLine attrLine) {
        remove(attrLine);
        AttrLineStyle lineStyle = new AttrLineStyle(attrLine.getSeriesLineStyle());
        addDataSeriesCondition(lineStyle);
        AttrColor lineColor = new AttrColor();
        lineColor.setSeriesColor(attrLine.getSeriesLineColor());
        remove(AttrColor.class);
        return lineColor;
    }

    /**
     * Matches on getConditionType() strings, as checkCondition does with "AttrContents"; returns
     * the first non-null match, or null when none matches or the list is empty.
     */
    public DataSeriesCondition getConditionInType(String conditionType) {
        if (attributeList2Change != null && this.getDataSeriesConditionCount() > 0) {
            for (int i = 0; i < getDataSeriesConditionCount(); i++) {
                DataSeriesCondition condition = getDataSeriesCondition(i);
                if (condition != null && ComparatorUtils.equals(condition.getConditionType(), conditionType)) {
                    return condition;
                }
            }
        }
        return null;
    }

    /**
     * clone
     * 
     * @return 复制对象
     *
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the list and condition are replaced with cloned
        // copies. Null entries are dropped, so the clone can have fewer entries than the original.
        ConditionAttr cloned = (ConditionAttr) super.clone();
        if (this.attributeList2Change != null) {
            cloned.attributeList2Change = new ArrayList(); // 重新初始化，避免克隆对象与原对象共用同一列表
            for (int i = 0; i < this.getDataSeriesConditionCount(); i++) {
                if(this.getDataSeriesCondition(i)==null) {
                    continue;
                }
                cloned.addDataSeriesCondition((DataSeriesCondition) this.getDataSeriesCondition(i).clone());
            }
        }
        if (this.condition != null) {
            cloned.condition = (AbstractCondition) this.condition.clone();
        }
        return cloned;
    }

    /**
     * 判断两个 ConditionAttr 是否相等
     * 
     * @param ob 查找的对象
     * @return 如果相等，返回true，否则返回false
     *
     */
    public boolean equals(Object ob) {
        // The list comparison is element by element and in order, so the same attributes stored in
        // a different order make the objects unequal.
        return ob instanceof ConditionAttr
                && ComparatorUtils.equals(((ConditionAttr) ob).attributeList2Change, this.attributeList2Change)
                && ComparatorUtils.equals(((ConditionAttr) ob).condition, this.condition)
                && ComparatorUtils.equals(((ConditionAttr) ob).name, this.name);
    }

    /**
     * 转化为JSON
     * 
     * @return 返回JSON对象
     * @throws JSONException 抛出JSON异常
     * 
     */
    public JSONObject toJSONObject() throws JSONException {
        // The type is always present; "attrList" appears only when the list is non-empty and
        // "name" only when it is not empty. The condition itself is not written.
        JSONObject jo = new JSONObject();
        jo.put("conditionAttrType", getConditionAttrType());

        if (this.getDataSeriesConditionCount() > 0) {
            jo.put("attrList", attrs2JSON());
        }
        if (StringUtils.isNotEmpty(this.name)) {
            jo.put("name", this.name);
        }
        return jo;
    }

    /**
     * 转化为JSON
     * 
     * @param dataSerieses 数据系列
     * @return 返回JSON对象
     * @throws JSONException 抛出JSON异常
     * 
     */
    public JSONObject toJSONObject(DataSeries[] dataSerieses) throws JSONException {
        // Runs only with a condition and a non-empty array, and one calculator is shared by all
        // tests. A series and each of its points are tested separately. Example: two series where
        // only series 1 matches and only point 0 of series 0 matches gives ConditionDataSeries [1]
        // and ConditionDataPoint [{series:0, category:<that point's category index>}]. Both arrays
        // are written even when empty.
        JSONObject jo = toJSONObject();
        if (condition != null && !ArrayUtils.isEmpty(dataSerieses)) {
            JSONArray dsJSONArray = new JSONArray();
            JSONArray dpJSONArray = new JSONArray();
            Calculator calculator = Calculator.createCalculator();
            for (int i = 0; i < dataSerieses.length; i++) {
                DataSeries dataSeries = dataSerieses[i];
                if (dataSeries.evalWithCondition(condition, calculator)) {
                    dsJSONArray.put(dataSeries.getSeriesIndex());
                }
                int p = dataSeries.getDataPointCount();
                for (int k = 0; k < p; k++) {
                    if (dataSeries.getDataPoint(k).evalWithCondition(condition, calculator)) {
                        JSONObject po = new JSONObject();
                        po.put("series", dataSeries.getSeriesIndex());
                        po.put("category", dataSeries.getDataPoint(k).getCategoryIndex());
                        dpJSONArray.put(po);
                    }
                }
            }
            jo.put("ConditionDataSeries", dsJSONArray);
            jo.put("ConditionDataPoint", dpJSONArray);
        }
        return jo;
    }

    private JSONArray attrs2JSON() throws JSONException {
        // Each attribute becomes {attrType, attr}, keeping list order.
        DataSeriesCondition[] attrs = (DataSeriesCondition[]) this.attributeList2Change
                .toArray(new DataSeriesCondition[this.attributeList2Change.size()]);
        JSONArray ja = new JSONArray();
        for (int i = 0; i < attrs.length; i++) {
            JSONObject conditionAttrJS = new JSONObject();
            DataSeriesCondition attr = attrs[i];
            conditionAttrJS.put("attrType", attr.getConditionType());
            conditionAttrJS.put("attr", attr.toJSONObject());
            ja.put(conditionAttrJS);
        }

        return ja;
    }
}
