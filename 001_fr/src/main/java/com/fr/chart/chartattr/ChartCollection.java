/*
 * Holds an ordered set of named charts, of which one is selected and painted. Charts and names sit
 * in two parallel lists that every add, remove and XML read keeps the same length. dealFormula
 * evaluates each chart's formulas, then fetches data and builds one glyph per chart into a cached
 * ChartPainter. paint and createChartPainterJustTableDataAndDealFormual reuse that cached painter.
 * Any change that alters the chart list clears the cache, and setSelectedIndex forwards the new
 * selection to it.
 */
package com.fr.chart.chartattr;

import com.fr.base.Formula;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chartdata.ChartData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图表集合: 一个单元格(悬浮元素, 图表块, 图表控件)中的一组命名的图表, 展示时显示选中的那个, 可在前台切换.
 * 报表计算时(dealFormula)取数生成图形, 格子的值画出来就是选中的图表.
 */
public class ChartCollection implements BaseChartCollection, Painter {

    private static final long serialVersionUID = -2406960826342574221L;
    public static final String XML_TAG = "CC";

    /**
     * Captures the name after a '$' made of word characters or CJK ideographs, so "=SUM($area)"
     * yields "area".
     */
    private static final Pattern PARAMETER_PATTERN = Pattern.compile("\\$([\\w\\u4e00-\\u9fa5]+)");

    /**
     * Parallel to nameList: the chart at index i is named by nameList entry i.
     */
    private List chartList = new ArrayList();
    private List nameList = new ArrayList();
    /**
     * Not checked against the list size when set; getSelectedChart clamps it when it is read.
     */
    private int selectedIndex = 0;
    /**
     * Transient like resultPainter, so neither is written by Java serialization; the ID is handed
     * to each painter that createPainter builds.
     */
    private transient String ID;
    // dealFormula时取数生成的结果, 格子画图时用
    private transient ChartPainter resultPainter;

    public ChartCollection() {
    }

    public ChartCollection(Chart chart) {
        addChart(chart);
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getID() {
        return ID;
    }

    /**
     * 加入图表, 名字是它的序号
     */
    public void addChart(BaseChart chart) {
        // Uses the one-based position as the name, so the first chart added to an empty collection
        // is named "1".
        addNamedChart(String.valueOf(chartList.size() + 1), (Chart) chart);
    }

    public void addNamedChart(String name, Chart chart) {
        nameList.add(name);
        chartList.add(chart);
    }

    public int getChartCount() {
        return chartList.size();
    }

    public Chart getChart(int index) {
        return (Chart) chartList.get(index);
    }

    public String getChartName(int index) {
        return (String) nameList.get(index);
    }

    public void removeChart(int index) {
        chartList.remove(index);
        nameList.remove(index);
        // The cached painter holds a glyph for the removed chart, so it is dropped and rebuilt on
        // the next paint or dealFormula.
        resultPainter = null;
        // Pulls the selection back inside the list: with 3 charts and index 2 selected, removing
        // any chart leaves size 2, so the selection becomes 1; removing the only chart gives 0.
        if (selectedIndex >= chartList.size()) {
            selectedIndex = Math.max(0, chartList.size() - 1);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Keeps an already built painter showing the same chart without rebuilding it.
        if (resultPainter != null) {
            resultPainter.setSelectedIndex(selectedIndex);
        }
    }

    /**
     * 选中的图表, 没有图表时为null
     */
    public Chart getSelectedChart() {
        if (chartList.isEmpty()) {
            return null;
        }
        // Clamps a stale or out-of-range index, so -1 picks chart 0 and 5 with 3 charts picks
        // chart 2.
        return getChart(Math.min(Math.max(0, selectedIndex), chartList.size() - 1));
    }

    /**
     * 计算公式, 并趁算子还能取到报表的格子和数据集时取数, 生成每个图表的形体
     */
    public void dealFormula(Calculator calculator) {
        for (int i = 0; i < chartList.size(); i++) {
            getChart(i).dealFormula(calculator);
        }
        // Built after every chart's formulas are evaluated, so the data and glyphs reflect the
        // results just computed.
        resultPainter = createPainter(calculator);
    }

    private ChartPainter createPainter(Calculator calculator) {
        ChartPainter painter = new ChartPainter();
        painter.setID(ID);
        for (int i = 0; i < chartList.size(); i++) {
            Chart chart = getChart(i);
            // Each chart fetches its own data with the given calculator before its glyph is built,
            // and glyph i is added under name i so indexes match the lists.
            ChartData chartData = chart.createChartData(calculator);
            painter.addNamedGlyph(getChartName(i), chart.createGlyph(chartData));
        }
        painter.setSelectedIndex(selectedIndex);
        return painter;
    }

    /**
     * 画选中的图表: 用计算时生成的结果, 没有计算过时用新的算子取数
     */
    public void paint(Graphics g, int width, int height, int resolution, Style style) {
        // Without a prior dealFormula, each paint builds a new painter from a fresh calculator and
        // does not cache it.
        ChartPainter painter = resultPainter == null ? createPainter(Calculator.createCalculator()) : resultPainter;
        painter.setWidth(width);
        painter.setHeight(height);
        painter.paint(g, width, height, resolution, style);
    }

    /**
     * 计算公式, 取数, 生成每个图表的形体
     */
    public BaseChartPainter createChartPainterJustTableDataAndDealFormual(Calculator calculator, int width, int height) {
        dealFormula(calculator);
        // dealFormula has just set resultPainter, so the returned painter is the cached one that
        // later paint calls also use.
        ChartPainter painter = resultPainter;
        painter.setWidth(width);
        painter.setHeight(height);
        return painter;
    }

    public List buidExecuteSequenceList(Calculator calculator) {
        List list = new ArrayList();
        for (int i = 0; i < chartList.size(); i++) {
            getChart(i).buidExecuteSequenceList(list, calculator);
        }
        return list;
    }

    /**
     * 数据定义和标题的公式中引用的参数名($开头), 即图表依赖的控件
     */
    public String[] getDependence(Calculator calculator) {
        // A LinkedHashSet drops names repeated across formulas or charts and keeps the order in
        // which they first appear.
        Set names = new LinkedHashSet();
        for (int i = 0; i < chartList.size(); i++) {
            Object[] values = getChart(i).getDefinitionFormulas();
            for (int j = 0; j < values.length; j++) {
                if (values[j] instanceof Formula && ((Formula) values[j]).getContent() != null) {
                    Matcher matcher = PARAMETER_PATTERN.matcher(((Formula) values[j]).getContent());
                    while (matcher.find()) {
                        names.add(matcher.group(1));
                    }
                }
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * 插入删除行列时修改公式
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        for (int i = 0; i < chartList.size(); i++) {
            getChart(i).modFormulaString(mod);
        }
    }

    /**
     * 读XML. 可以读CC标签中的内容, 也可以读包含CC标签的元素
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        // A CC element replaces the current content: both lists are cleared, then its child
        // elements come back through this method one by one.
        if (XML_TAG.equals(tagName)) {
            chartList.clear();
            nameList.clear();
            reader.readXMLObject(this);
        } else if ("CCAttr".equals(tagName)) {
            selectedIndex = reader.getAttrAsInt("selectedIndex", 0);
        } else if ("ChartName".equals(tagName)) {
            // Without a name attribute, falls back to the one-based position, matching addChart's
            // naming.
            nameList.add(reader.getAttrAsString("name", String.valueOf(nameList.size() + 1)));
        } else if (Chart.XML_TAG.equals(tagName)) {
            Chart chart = (Chart) reader.readXMLObject(new Chart());
            // Names are empty or all already used, so no ChartName element came before this chart;
            // a numeric name keeps the two lists aligned. For example, two Chart elements with no
            // ChartName get "1" and "2".
            if (nameList.size() <= chartList.size()) {
                nameList.add(String.valueOf(chartList.size() + 1));
            }
            chartList.add(chart);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("CCAttr").attr("selectedIndex", selectedIndex).end();
        for (int i = 0; i < chartList.size(); i++) {
            // Each name is written just before its chart, the order readXML pairs them in.
            writer.startTAG("ChartName").attr("name", getChartName(i)).end();
            getChart(i).writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        // Compares the selection, names and charts only; the ID and the cached painter take no
        // part.
        return ob instanceof ChartCollection
                && ((ChartCollection) ob).selectedIndex == selectedIndex
                && ComparatorUtils.equals(((ChartCollection) ob).nameList, nameList)
                && ComparatorUtils.equals(((ChartCollection) ob).chartList, chartList);
    }

    public Object clone() throws CloneNotSupportedException {
        // Copies both lists so the clone's adds and removes do not touch this collection, and
        // clones every chart.
        ChartCollection cloned = (ChartCollection) super.clone();
        cloned.nameList = new ArrayList(nameList);
        cloned.chartList = new ArrayList();
        for (int i = 0; i < chartList.size(); i++) {
            cloned.chartList.add(getChart(i).clone());
        }
        return cloned;
    }
}
