/*
 * Collects a chart's conditional style rules: a default ConditionAttr and an ordered list of
 * further rules, which may include CustomAttr. To style a series or point, getAttrByResult tests
 * every rule against the Result and keeps the last match, falling back to the default.
 * getDataSeriesCondition then looks for the wanted attribute class in that rule, then in the
 * default, and finally asks ConditionAttrFactory to build one. Formula processing is passed to the
 * default first and then to each rule. XML reading accepts the DefaultAttr/ConditionAttrList
 * layout written by writeXML and the older SeriesAttr and SeriesAttrMap forms.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.base.SimpleResult;
import com.fr.chart.base.StyleContactWithConditionCollection;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.condition.Result;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * 图表数据系列条件属性集合
 */
public class ConditionCollection implements XMLable {
    private static final long serialVersionUID = 1829765835005242032L;
    public static final String XML_TAG = "ConditionCollection";

    /**
     * List order matters: when several rules match, getAttrByResult returns the one with the
     * highest index. Elements are cast to ConditionAttr throughout.
     */
    private List conditionAttrList = new ArrayList();
    /**
     * Used whenever no listed rule matches; its own condition is not evaluated by the lookups
     * below. setDefaultAttr and readXML can replace it.
     */
    private ConditionAttr defaultAttr = new ConditionAttr();

    public void addConditionAttr(ConditionAttr conditionAttr) {
        conditionAttrList.add(conditionAttr);
    }

    /**
     * Returns true only when the default rule has an AttrMarkerType whose type is something other
     * than "NullMarker". It returns false when there is no marker entry or the marker is
     * "NullMarker".
     */
    public boolean isDefaultNullMarker() {
        if (getDefaultAttr().getExisted(AttrMarkerType.class) != null) {
            AttrMarkerType marker = (AttrMarkerType) getDefaultAttr().getExisted(AttrMarkerType.class);
            if (!ComparatorUtils.equals(marker.getMarkerType(), "NullMarker")) {
                return true;
            }
        }
        return false;
    }

    public int getConditionAttrSize() {
        return this.conditionAttrList == null ? 0 : this.conditionAttrList.size();
    }

    public ConditionAttr getConditionAttr(int index) {
        // Out-of-range indexes return null instead of throwing; with 3 rules, both -1 and 3 give
        // null.
        if (index < 0 || index > this.getConditionAttrSize() - 1) {
            return null;
        }
        return (ConditionAttr) this.conditionAttrList.get(index);
    }

    /**
     * Three-step fallback. Example: the matching rule has no AttrAlpha but the default does, so
     * the default's entry is returned; if neither has one, the factory builds one from the
     * result's series index and colors. colors may be null, as the shorter overloads pass.
     */
    public DataSeriesCondition getDataSeriesCondition(Class targetClass, Result rs, Color[] colors) {
        DataSeriesCondition dsc = getAttrByResult(rs).getExisted(targetClass);
        if (dsc == null) {
            dsc = defaultAttr.getExisted(targetClass);
            if (dsc == null) {
                dsc = ConditionAttrFactory.createConditionAttr(targetClass,rs.getSeriesIndex(), colors);
            }
        }
        return dsc;
    }

    /**
     * 获取指定条件已经存在的对象
     * 
     * @param targetClass
     *            查找类
     * @return 查找的数据系列或数据点
     */
    public DataSeriesCondition getDataSeriesCondition(Class targetClass, int seriesIndex){
            // Wraps the index in a SimpleResult so conditions are tested against that series index
            // alone.
            return getDataSeriesCondition(targetClass, new SimpleResult(seriesIndex), null);
    }

    /**
     * 获取指定条件已经存在的对象
     * 
     * @param targetClass
     *            查找类
     * @param series
     *            查找的数据系列
     * @return 查找的对象
     */
    public DataSeriesCondition getDataSeriesCondition(Class targetClass, Result series) {
        return getDataSeriesCondition(targetClass, series, null);
    }

    public void clearConditionAttr() {
        this.conditionAttrList.clear();
    }

    public ConditionAttr getDefaultAttr() {
        return defaultAttr;
    }

    public void setDefaultAttr(ConditionAttr defaultAttr) {
        this.defaultAttr = defaultAttr;
    }

    public ConditionAttr getAttrByResult(Result result) {
        // A new Calculator is made on every call. The loop does not stop at a match, so later
        // rules override earlier ones. Example: if rules 0 and 2 both match, rule 2 is returned;
        // if none match, the default is.
        Calculator c = Calculator.createCalculator();
        ConditionAttr ret = this.defaultAttr;
        int len = getConditionAttrSize();
        for (int i = 0; i < len; i++) {
            ConditionAttr newConditionAttr = this.getConditionAttr(i);
            if (newConditionAttr.eval(result, c)) {
                ret = newConditionAttr;
            }
        }
        return ret;
    }

    public ConditionAttr getAttrBySeriesIndex(int seriesIndex) {
        return getAttrByResult(new SimpleResult(seriesIndex));
    }

    /**
     * 若有公式，进行处理
     * 
     * @param calculator
     *            计算器
     */
    public void dealFormula(Calculator calculator) {
        // The default is processed before the listed rules, in list order.
        if (defaultAttr != null) {
            this.defaultAttr.dealFormula(calculator);
        }
        int size = getConditionAttrSize();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ConditionAttr attr = (ConditionAttr) conditionAttrList.get(i);
                attr.dealFormula(calculator);
            }
        }
    }

    /**
     * 修改Condition中的列号
     *
     * @param mod
     *            修改列号
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        // Same order as dealFormula, so every rule's condition sees the same column/row shift.
        if (defaultAttr != null) {
            this.defaultAttr.modFormulaString(mod);
        }
        int size = getConditionAttrSize();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ConditionAttr attr = (ConditionAttr) conditionAttrList.get(i);
                attr.modFormulaString(mod);
            }
        }
    }

    /**
     * 为计算建立相应关系,主要是对其中的公式[如果有]进行解析
     * 
     * @param list
     *            列表
     * @param calculator
     *            计算器
     */
    public void buidExecuteSequenceList(List list, Calculator calculator) {
        // Default first, then each rule, all adding to the same list with the same calculator.
        if (defaultAttr != null) {
            defaultAttr.buidExecuteSequenceList(list, calculator);
        }
        int size = getConditionAttrSize();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ConditionAttr attr = (ConditionAttr) conditionAttrList.get(i);
                attr.buidExecuteSequenceList(list, calculator);
            }
        }
    }

    /**
     * 根据数据点对应的条件属性设置info的样式
     * 
     * @param info
     *            样式
     * @param dataPoint
     *            数据点
     * @param colors
     *            颜色数组
     */
    public void changeStyleConditionWithInfo(StyleContactWithConditionCollection info, Result dataPoint,
                                             Color[] colors) {
        // The color palette is passed only for color, alpha, border and background; contents and
        // line style pass null colors to the factory fallback.
        info.changeStyleAttrColor((AttrColor) getDataSeriesCondition(AttrColor.class, dataPoint, colors));
        info.changeStyleAttrAlpha((AttrAlpha) getDataSeriesCondition(AttrAlpha.class, dataPoint, colors));
        info.changeStyleAttrBorder((AttrBorder) getDataSeriesCondition(AttrBorder.class, dataPoint, colors));
        info.changeStyleAttrBackground((AttrBackground) getDataSeriesCondition(AttrBackground.class, dataPoint, colors));
        info.changeStyleAttrContents((AttrContents) getDataSeriesCondition(AttrContents.class, dataPoint, null));
        info.changeStyleAttrLineStyle((AttrLineStyle) getDataSeriesCondition(AttrLineStyle.class, dataPoint, null));
    }

    /**
     * 根据数据点对应的条件属性设置info的背景
     * 
     * @param info
     *            样式
     * @param dataPoint
     *            数据点
     * @param colors
     *            颜色数组
     */
    public void changeBackgroundWithInfo(StyleContactWithConditionCollection info, Result dataPoint, Color[] colors) {
        info.changeStyleAttrBackground((AttrBackground) getDataSeriesCondition(AttrBackground.class, dataPoint, colors));
    }

    /**
     * 读取Xml流
     * 
     * @param reader
     *            设置属性时读取XML流
     */
    public void readXML(XMLableReader reader) {
        // Handles one child tag per call. "DefaultAttr" and "ConditionAttrList" match writeXML;
        // "SeriesAttr" and "SeriesAttrMap" are the older forms.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("DefaultAttr")) {
                defaultAttr = (ConditionAttr) GeneralXMLTools.readXMLable(reader);
            } else if (tagName.equals("ConditionAttrList")) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "List".equals(reader.getTagName())) {
                            // List elements with no index attribute are skipped. The index is not
                            // used for placement: rules are appended in document order.
                            int index = reader.getAttrAsInt("index", -1);
                            if (index != -1) {
                                reader.readXMLObject(new XMLObject(new Integer(index)) {
                                    public void readXML(XMLableReader reader) {
                                        if (reader.isChildNode()) {
                                            String tagName = reader.getTagName();
                                            // The reader is already on the ConditionAttr element
                                            // here, so readXML is called directly; CustomAttr goes
                                            // through readXMLObject instead.
                                            if (tagName.equals("ConditionAttr")) {
                                                ConditionAttr conditionAttr = new ConditionAttr();
                                                conditionAttr.readXML(reader);
                                                ConditionCollection.this.conditionAttrList.add(conditionAttr);
                                            } else if (tagName.equals("CustomAttr")) {
                                                CustomAttr newCustom = new CustomAttr();
                                                reader.readXMLObject(newCustom);
                                                ConditionCollection.this.conditionAttrList.add(newCustom);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            } else if (tagName.equals("SeriesAttr")) {
                String tmpVal;
                // The old single SeriesAttr becomes the default rule, and its class attribute
                // picks CustomAttr or ConditionAttr. Without a class attribute the default is left
                // unchanged.
                if ((tmpVal = reader.getAttrAsString("class", null)) != null) {
                    if (tmpVal.endsWith("CustomAttr")) {
                        defaultAttr = (CustomAttr) reader.readXMLObject(new CustomAttr());
                    } else {
                        defaultAttr = (ConditionAttr) reader.readXMLObject(new ConditionAttr());
                    }
                }
            } else if (ComparatorUtils.equals(tagName, "SeriesAttrMap")) {
                comOldAttr(reader);
            }
        }
    }

    /**
     * 兼容老版本的 SeriesAttrMap
     */
    private void comOldAttr(XMLableReader reader) {
        // Each indexed Entry becomes a listed rule whose condition compares SERIES_INDEX with obj,
        // the value the XMLObject was built with, index + 1. Example: Entry index 0 yields a rule
        // keyed on 1. Entries without an index are ignored.
        reader.readXMLObject(new XMLReadable() {
            public void readXML(final XMLableReader reader) {
                if ("Entry".equals(reader.getTagName())) {
                    final int index = reader.getAttrAsInt("index", -1);
                    if (index != -1) {
                        reader.readXMLObject(new XMLObject(new Integer(index + 1)) {
                            public void readXML(XMLableReader reader) {
                                if (reader.isChildNode() && ComparatorUtils.equals(reader.getTagName(), "SeriesAttr")) {
                                    String tmpVal;
                                    if ((tmpVal = reader.getAttrAsString("class", null)) != null) {
                                        ConditionAttr seriesAttr = null;
                                        if (tmpVal.endsWith("CustomAttr")) {
                                            seriesAttr = (CustomAttr) reader.readXMLObject(new CustomAttr());
                                        } else {
                                            seriesAttr = (ConditionAttr) reader.readXMLObject(new ConditionAttr());
                                        }

                                        // A single-clause ListCondition is built so the legacy
                                        // entry behaves like any other rule in getAttrByResult.
                                        ListCondition condition = new ListCondition();
                                        condition.addJoinCondition(0, new CommonCondition(
                                                ChartConstants.SERIES_INDEX, 0, obj));

                                        seriesAttr.setCondition(condition);
                                        ConditionCollection.this.conditionAttrList.add(seriesAttr);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 输出Xml流
     * 
     * @param writer
     *            字符流输出XML格式
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes the layout readXML expects: the default under DefaultAttr, then each rule inside
        // List index=i under ConditionAttrList. ConditionAttrList is left out when there are no
        // rules.
        writer.startTAG(XML_TAG);
        if (defaultAttr != null) {
            GeneralXMLTools.writeXMLable(writer, defaultAttr, "DefaultAttr");
        }
        if (this.conditionAttrList != null && this.conditionAttrList.size() > 0) {
            writer.startTAG("ConditionAttrList");
            for (int i = 0; i < this.conditionAttrList.size(); i++) {
                writer.startTAG("List").attr("index", i);
                ((ConditionAttr) this.conditionAttrList.get(i)).writeXML(writer);
                writer.end();
            }
            writer.end();
        }
        writer.end();
    }

    /**
     * 克隆
     * 
     * @return 克隆对象
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // Deep copy: the default and every rule are cloned into a new list, so edits to the clone
        // do not reach this collection.
        ConditionCollection cloned = (ConditionCollection) super.clone();
        if (this.defaultAttr != null) {
            cloned.defaultAttr = (ConditionAttr) this.defaultAttr.clone();
        }
        if (this.conditionAttrList == null || this.conditionAttrList == null) {
            return cloned;
        }
        cloned.conditionAttrList = new ArrayList();
        for (int i = 0; i < this.conditionAttrList.size(); i++) {
            cloned.conditionAttrList.add(((ConditionAttr) this.conditionAttrList.get(i)).clone());
        }
        return cloned;
    }

    /**
     * 判断两个 ConditionCollection 是否相等
     * 
     * @param ob
     *            查找的对象 ConditionCollection
     * @return 如果ob和对象相等，返回true，否则返回false
     */

    public boolean equals(Object ob) {
        // Rules are compared in order, so the same rules in a different order make the collections
        // unequal.
        return ob instanceof ConditionCollection
                && ComparatorUtils.equals(((ConditionCollection) ob).defaultAttr, this.defaultAttr)
                && ComparatorUtils.equals(((ConditionCollection) ob).conditionAttrList, this.conditionAttrList);
    }

    /**
     * 转化为JSON
     * 
     * @param dataSerieses
     *            数据系列
     * @return 返回JSON对象
     * @throws JSONException
     *             抛出JSONException
     */
    public JSONObject toJSONObject(DataSeries[] dataSerieses) throws JSONException {
        // Each rule is written with its matching series and points. The default uses the plain
        // toJSONObject, so it has no match lists, and "conditionAttrList" is omitted when there
        // are no rules.
        JSONObject js = new JSONObject();

        if (getConditionAttrSize() > 0) {
            JSONArray ja = new JSONArray();
            for (int i = 0; i < getConditionAttrSize(); i++) {
                ja.put(getConditionAttr(i).toJSONObject(dataSerieses));
            }

            js.put("conditionAttrList", ja);
        }

        if (this.defaultAttr != null) {
            js.put("defaultAttr", defaultAttr.toJSONObject());
        }

        return js;
    }
}
