/*
 * Ties together a chart's title, plot, data definition and general appearance, and turns them into
 * drawable output in two steps. First, createChartData turns the data definition into ChartData.
 * Then createGlyph builds title, plot and legend glyphs from that data. Each cell-based definition
 * kind has its own builder, which evaluates its values through evaluate, flattens results through
 * toArray and shapes them into the matching ChartData type. Formula work fans out to title, plot
 * and the definition values gathered by getDefinitionFormulas. XML wraps the plot in a Plot tag
 * carrying its class name and the definition in a ChartDefinition tag, so readXML can rebuild
 * both.
 */
package com.fr.chart.chartattr;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.base.chart.BaseChart;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.TopDefinition;
import com.fr.chart.chartdata.BubbleChartData;
import com.fr.chart.chartdata.BubbleReportDefinition;
import com.fr.chart.chartdata.BubbleSeriesValue;
import com.fr.chart.chartdata.GanttChartData;
import com.fr.chart.chartdata.GanttReportDefinition;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.MapMoreLayerReportDefinition;
import com.fr.chart.chartdata.MapSingleLayerReportDefinition;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.ScatterChartData;
import com.fr.chart.chartdata.ScatterReportDefinition;
import com.fr.chart.chartdata.ScatterSeriesValue;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartdata.TableDataDefinition;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.data.TableDataException;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.text.Format;
import java.util.Collection;
import java.util.List;

/**
 * 一个图表: 标题, 绘图区, 数据定义和图表的外观. 由数据定义取数后生成图表形体(ChartGlyph).
 */
public class Chart implements BaseChart {

    private static final long serialVersionUID = 2938479311373404211L;
    public static final String XML_TAG = "Chart";

    private Title title = new Title();
    private Plot plot;
    /**
     * When this definition is null, createChartData returns the plot's sample data instead of
     * reading any source.
     */
    private TopDefinition filterDefinition;
    private GeneralInfo info = new GeneralInfo();
    private boolean jsDraw = false;

    public Chart() {
    }

    public Chart(Plot plot) {
        this.plot = plot;
    }

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public Plot getPlot() {
        return plot;
    }

    public void setPlot(Plot plot) {
        this.plot = plot;
    }

    public TopDefinition getFilterDefinition() {
        return filterDefinition;
    }

    public void setFilterDefinition(TopDefinition filterDefinition) {
        this.filterDefinition = filterDefinition;
    }

    /**
     * 图表整体的背景, 边框等外观
     */
    public GeneralInfo getGeneralInfo() {
        return info;
    }

    public void setGeneralInfo(GeneralInfo info) {
        this.info = info;
    }

    /**
     * 是否在浏览器端用js画图
     */
    public boolean isJSDraw() {
        return jsDraw;
    }

    public void setJSDraw(boolean jsDraw) {
        this.jsDraw = jsDraw;
    }

    /**
     * 即时分析中, 数值的格式用于数值轴和标签
     */
    public void changePlotFormat4ADHOC(Format format) {
        // Only rectangle plots have a value axis to format. The hot tooltip format is set for any
        // plot that has a tooltip style.
        if (plot instanceof RectanglePlot && ((RectanglePlot) plot).getyAxis() != null) {
            ((RectanglePlot) plot).getyAxis().setFormat(format);
        }
        if (plot != null && plot.getHotTooltipStyle() != null) {
            plot.getHotTooltipStyle().setFormat(format);
        }
    }

    /**
     * 即时分析选择图表类型用的小图标: 不要标题和图例, 用示例数据
     */
    public void changeSimDemo4ADHOC() {
        if (title != null) {
            title.setTitleVisble(false);
        }
        if (plot != null) {
            // The plot's legend attributes are reset as well, so the small icon has no legend.
            plot.resetNullLegendAttr();
        }
        // Clearing the definition makes createChartData fall back to the plot's sample data.
        filterDefinition = null;
    }

    // ------------------------- 取数 -------------------------

    /**
     * 按数据定义取数. 没有数据定义时用绘图区的示例数据, 定义无法取数时用空数据
     *
     * @param calculator 算子
     * @return 图表数据
     */
    public ChartData createChartData(Calculator calculator) {
        if (plot == null) {
            // Without a plot there is nothing to draw, so null is returned and no empty data is
            // built.
            return null;
        }
        if (filterDefinition == null) {
            return plot.defaultChartData();
        }
        // The definition passes through ChartXMLUtils first, and the type checks below test its
        // result, not filterDefinition itself.
        TopDefinition definition = ChartXMLUtils.deal65XMLDefinition(this, filterDefinition);
        ChartData chartData = null;
        try {
            // Table definitions build their own data, while the cell-based kinds are shaped by the
            // builders below. A definition of any other type leaves chartData null.
            if (definition instanceof TableDataDefinition) {
                chartData = ((TableDataDefinition) definition).createChartData(calculator);
            } else if (definition instanceof NormalReportDataDefinition) {
                chartData = createNormalData((NormalReportDataDefinition) definition, calculator);
            } else if (definition instanceof ScatterReportDefinition) {
                chartData = createScatterData((ScatterReportDefinition) definition, calculator);
            } else if (definition instanceof BubbleReportDefinition) {
                chartData = createBubbleData((BubbleReportDefinition) definition, calculator);
            } else if (definition instanceof GanttReportDefinition) {
                chartData = createGanttData((GanttReportDefinition) definition, calculator);
            } else if (definition instanceof MapSingleLayerReportDefinition) {
                chartData = createMapData((MapSingleLayerReportDefinition) definition, calculator);
            } else if (definition instanceof MapMoreLayerReportDefinition) {
                MapSingleLayerReportDefinition[] layers = ((MapMoreLayerReportDefinition) definition).getNameValues();
                // 绘图区只画一层地图: 用第一层的定义
                chartData = layers.length == 0 ? null : createMapData(layers[0], calculator);
            }
        } catch (TableDataException e) {
            // A table data failure is logged and not rethrown, so the plot's empty data is used
            // instead.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        // Every path that leaves null, whether an unmatched type, empty layers or a caught
        // failure, ends up with the plot's empty data.
        return chartData == null ? plot.createNullChartData() : chartData;
    }

    private static ChartData createNormalData(NormalReportDataDefinition definition, Calculator calculator) {
        // Categories come from one evaluated value. A single value gives one category and null
        // gives none.
        Object[] categories = toArray(evaluate(definition.getCategoryName(), calculator));
        int size = definition.size();
        Object[] seriesNames = new Object[size];
        Object[][] values = new Object[size][];
        for (int i = 0; i < size; i++) {
            SeriesDefinition series = (SeriesDefinition) definition.get(i);
            Object[] names = toArray(evaluate(series.getSeriesName(), calculator));
            // Only the first value of the evaluated series name is used, and an empty result gives
            // an empty name.
            seriesNames[i] = names.length == 0 ? "" : names[0];
            // Value arrays are passed on as evaluated, so their lengths may differ between series
            // and from the category count.
            values[i] = toArray(evaluate(series.getValue(), calculator));
        }
        return new NormalChartData(categories, seriesNames, values);
    }

    private static ChartData createScatterData(ScatterReportDefinition definition, Calculator calculator) {
        int size = definition.size();
        Object[] items = new Object[size];
        Object[][] x = new Object[size][];
        Object[][] y = new Object[size][];
        for (int i = 0; i < size; i++) {
            ScatterSeriesValue value = (ScatterSeriesValue) definition.get(i);
            Object[] names = toArray(evaluate(value.getScatterSeriesName(), calculator));
            // As with normal data, each series keeps only the first name value. The x and y arrays
            // stay separate per series.
            items[i] = names.length == 0 ? "" : names[0];
            x[i] = toArray(evaluate(value.getScatterSeriesX(), calculator));
            y[i] = toArray(evaluate(value.getScatterSeriesY(), calculator));
        }
        return new ScatterChartData(items, x, y);
    }

    private static ChartData createBubbleData(BubbleReportDefinition definition, Calculator calculator) {
        int size = definition.size();
        Object[] items = new Object[size];
        Object[][] x = new Object[size][];
        Object[][] y = new Object[size][];
        Object[][] bubbleSize = new Object[size][];
        for (int i = 0; i < size; i++) {
            BubbleSeriesValue value = (BubbleSeriesValue) definition.get(i);
            Object[] names = toArray(evaluate(value.getBubbleSeriesName(), calculator));
            // Bubble series follow the scatter pattern, with a third array for bubble sizes.
            items[i] = names.length == 0 ? "" : names[0];
            x[i] = toArray(evaluate(value.getBubbleSeriesX(), calculator));
            y[i] = toArray(evaluate(value.getBubbleSeriesY(), calculator));
            bubbleSize[i] = toArray(evaluate(value.getBubbleSeriesSize(), calculator));
        }
        return new BubbleChartData(items, x, y, bubbleSize);
    }

    /**
     * 甘特图: 项目, 步骤和各时间按行对应(每行一个项目在一个步骤上的计划和实际), 项目为系列, 步骤为分类
     */
    private static ChartData createGanttData(GanttReportDefinition definition, Calculator calculator) {
        Object[] items = toArray(evaluate(definition.getItem(), calculator));
        Object[] steps = toArray(evaluate(definition.getStep(), calculator));
        Object[][] columns = new Object[][]{
                toArray(evaluate(definition.getPlanStart(), calculator)),
                toArray(evaluate(definition.getPlanEnd(), calculator)),
                toArray(evaluate(definition.getRealStart(), calculator)),
                toArray(evaluate(definition.getRealEnd(), calculator)),
                toArray(evaluate(definition.getProgress(), calculator))};
        // There are as many rows as the longer of items and steps. A one-value items or steps
        // column is repeated on every row by rowValue.
        int rows = Math.max(items.length, steps.length);
        List itemList = new java.util.ArrayList();
        List stepList = new java.util.ArrayList();
        // The first pass collects distinct items and steps in order of first appearance. Items
        // become the series and steps the categories.
        for (int r = 0; r < rows; r++) {
            Object item = rowValue(items, r);
            Object step = rowValue(steps, r);
            if (!itemList.contains(item)) {
                itemList.add(item);
            }
            if (!stepList.contains(step)) {
                stepList.add(step);
            }
        }
        // Five matrices, one per time or progress column, each indexed by item and then step.
        // Cells that no row fills stay null.
        Object[][][] values = new Object[columns.length][itemList.size()][stepList.size()];
        for (int r = 0; r < rows; r++) {
            // Items [A, A, B], steps [s1, s2, s1] and plan starts [1, 2, 3] give itemList [A, B],
            // stepList [s1, s2] and values[0] = [[1, 2], [3, null]]. A repeated item/step pair
            // overwrites the earlier row.
            int item = itemList.indexOf(rowValue(items, r));
            int step = stepList.indexOf(rowValue(steps, r));
            for (int k = 0; k < columns.length; k++) {
                // A column shorter than rows gives null for the missing rows. Unlike items and
                // steps, a one-value time column is not repeated.
                values[k][item][step] = r < columns[k].length ? columns[k][r] : null;
            }
        }
        // Steps are passed first as categories, then items as series, followed by the five
        // matrices in column order.
        return new GanttChartData(stepList.toArray(), itemList.toArray(),
                values[0], values[1], values[2], values[3], values[4]);
    }

    /**
     * 第row行的值: 只有一个值时每行都用它, 没有时为空字符串
     */
    private static Object rowValue(Object[] array, int row) {
        // [x] gives x for every row. [a, b] gives b at row 1 and an empty string at row 2. Mapping
        // null to an empty string lets missing rows group together in the lists.
        Object value = array.length == 1 ? array[0] : (row < array.length ? array[row] : null);
        return value == null ? "" : value;
    }

    /**
     * 单层地图: 区域名(分类名)与各标题值按行对应, 同名区域的值相加
     */
    private static ChartData createMapData(MapSingleLayerReportDefinition definition, Calculator calculator) {
        Object[] areas = toArray(evaluate(definition.getCategoryName(), calculator));
        int size = definition.getTitleValueSize();
        String[] titles = new String[size];
        Object[][] values = new Object[size][];
        for (int i = 0; i < size; i++) {
            SeriesDefinition titleValue = definition.getTitleValueWithIndex(i);
            Object[] names = toArray(evaluate(titleValue.getSeriesName(), calculator));
            // A missing or null title value becomes an empty title. Anything else uses its
            // toString text.
            titles[i] = names.length == 0 || names[0] == null ? "" : names[0].toString();
            values[i] = toArray(evaluate(titleValue.getValue(), calculator));
        }
        List areaList = new java.util.ArrayList();
        List sums = new java.util.ArrayList();
        for (int row = 0; row < areas.length; row++) {
            // Areas are compared by their String.valueOf text, so a null area becomes the text
            // "null" and groups with other null areas.
            String area = String.valueOf(areas[row]);
            int index = areaList.indexOf(area);
            if (index < 0) {
                areaList.add(area);
                sums.add(new double[size]);
                index = areaList.size() - 1;
            }
            double[] sum = (double[]) sums.get(index);
            for (int i = 0; i < size; i++) {
                // A row past a value column's end, or one that object2Number turns into null, adds
                // 0. Areas [East, West, East] with values [5, 3, 2] give East 7 and West 3.
                Number number = row < values[i].length ? ChartData.object2Number(values[i][row]) : null;
                sum[i] += number == null ? 0 : number.doubleValue();
            }
        }
        // One MapAreaValue per distinct area in order of first appearance, each holding one title
        // value per title in definition order.
        MapAreaValue[] res = new MapAreaValue[areaList.size()];
        for (int a = 0; a < res.length; a++) {
            res[a] = new MapAreaValue((String) areaList.get(a));
            double[] sum = (double[]) sums.get(a);
            for (int i = 0; i < size; i++) {
                res[a].addTitleValue(new MapTitleValue(titles[i], sum[i]));
            }
        }
        return new MapChartData(res);
    }

    /**
     * 定义中的值: 公式取计算结果(还没计算时现在计算), 其他原样
     */
    private static Object evaluate(Object value, Calculator calculator) {
        if (value instanceof Formula) {
            Formula formula = (Formula) value;
            // A formula that already has a result is not recalculated, so results left by
            // dealFormula are reused here.
            if (formula.getResult() == null) {
                Utils.dealFormulaValue(formula, calculator);
            }
            return formula.getResult();
        }
        return value;
    }

    /**
     * 计算结果转成数组: 数组(含公式的数组结果)展开, 单个值成为只有一个元素的数组, null为空数组
     */
    private static Object[] toArray(Object value) {
        if (value == null) {
            return new Object[0];
        }
        // FArray is checked before the generic array and Collection cases. Any other single value,
        // a String included, becomes a one-element array.
        if (value instanceof FArray) {
            return ((FArray) value).asObjects();
        }
        if (value instanceof Object[]) {
            return (Object[]) value;
        }
        if (value instanceof Collection) {
            return ((Collection) value).toArray();
        }
        return new Object[]{value};
    }

    /**
     * 由图表数据生成图表形体: 标题, 绘图区, 图例
     *
     * @param chartData 图表数据
     * @return 图表形体
     */
    public ChartGlyph createGlyph(ChartData chartData) {
        ChartGlyph glyph = new ChartGlyph();
        // The glyph gets its own clone of the appearance. If cloning is not supported, the same
        // instance is shared.
        if (info != null) {
            try {
                glyph.setGeneralInfo((GeneralInfo) info.clone());
            } catch (CloneNotSupportedException e) {
                glyph.setGeneralInfo(info);
            }
        }
        glyph.setJSDraw(jsDraw);
        // A title glyph is set only when the title is visible.
        if (title != null && title.isTitleVisble()) {
            glyph.setTitleGlyph(title.createGlyph());
        }
        if (plot != null) {
            PlotGlyph plotGlyph = plot.createPlotGlyph(chartData);
            glyph.setPlotGlyph(plotGlyph);
            if (plot.getLegend() != null) {
                // Legend items are taken from the finished plot glyph, so the plot glyph must be
                // built before the legend.
                glyph.setLegendGlyph(plot.getLegend().createLegendGlyph(plot.createLegendItems(plotGlyph)));
            }
        }
        return glyph;
    }

    // ------------------------- 公式 -------------------------

    /**
     * 计算标题, 绘图区和数据定义中的公式
     */
    public void dealFormula(Calculator calculator) {
        if (title != null) {
            title.dealFormula(calculator);
        }
        if (plot != null) {
            plot.dealFormula(calculator);
        }
        // Definition values are evaluated after title and plot. Entries that are not formulas,
        // such as plain values or nulls, are skipped.
        Object[] formulas = getDefinitionFormulas();
        for (int i = 0; i < formulas.length; i++) {
            if (formulas[i] instanceof Formula) {
                Utils.dealFormulaValue(formulas[i], calculator);
            }
        }
    }

    /**
     * 公式引用的单元格所在的块
     */
    public void buidExecuteSequenceList(List list, Calculator calculator) {
        if (title != null) {
            title.buidExecuteSequenceList(list, calculator);
        }
        if (plot != null) {
            plot.buidExecuteSequenceList(list, calculator);
        }
        Object[] formulas = getDefinitionFormulas();
        for (int i = 0; i < formulas.length; i++) {
            // Unlike dealFormula, entries are not limited to Formula here: every non-null
            // definition value goes to dealBuidExecuteSequence.
            if (formulas[i] != null) {
                GeneralUtils.dealBuidExecuteSequence(formulas[i], list, calculator);
            }
        }
    }

    /**
     * 插入删除行列时修改公式
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        if (title != null) {
            title.modFormulaString(mod);
        }
        if (plot != null) {
            plot.modFormulaString(mod);
        }
        // Only definitions that are ReportDataDefinition change their formulas here. Other
        // definitions are left unchanged.
        if (filterDefinition instanceof com.fr.chart.chartdata.ReportDataDefinition) {
            ((com.fr.chart.chartdata.ReportDataDefinition) filterDefinition).modDefinitionFormulaString(mod);
        }
    }

    /**
     * 单元格数据定义中的全部值(分类名, 系列名和值)
     */
    Object[] getDefinitionFormulas() {
        // Entries follow the structure of each definition type and may be Formula objects, plain
        // values or null, so callers check each entry's type. The title text is appended whatever
        // the definition is, even when there is none.
        java.util.ArrayList list = new java.util.ArrayList();
        if (filterDefinition instanceof NormalReportDataDefinition) {
            NormalReportDataDefinition definition = (NormalReportDataDefinition) filterDefinition;
            list.add(definition.getCategoryName());
            for (int i = 0; i < definition.size(); i++) {
                SeriesDefinition series = (SeriesDefinition) definition.get(i);
                list.add(series.getSeriesName());
                list.add(series.getValue());
            }
        } else if (filterDefinition instanceof ScatterReportDefinition) {
            ScatterReportDefinition definition = (ScatterReportDefinition) filterDefinition;
            for (int i = 0; i < definition.size(); i++) {
                ScatterSeriesValue value = (ScatterSeriesValue) definition.get(i);
                list.add(value.getScatterSeriesName());
                list.add(value.getScatterSeriesX());
                list.add(value.getScatterSeriesY());
            }
        } else if (filterDefinition instanceof BubbleReportDefinition) {
            BubbleReportDefinition definition = (BubbleReportDefinition) filterDefinition;
            for (int i = 0; i < definition.size(); i++) {
                BubbleSeriesValue value = (BubbleSeriesValue) definition.get(i);
                list.add(value.getBubbleSeriesName());
                list.add(value.getBubbleSeriesX());
                list.add(value.getBubbleSeriesY());
                list.add(value.getBubbleSeriesSize());
            }
        } else if (filterDefinition instanceof GanttReportDefinition) {
            GanttReportDefinition definition = (GanttReportDefinition) filterDefinition;
            list.add(definition.getItem());
            list.add(definition.getStep());
            list.add(definition.getPlanStart());
            list.add(definition.getPlanEnd());
            list.add(definition.getRealStart());
            list.add(definition.getRealEnd());
            list.add(definition.getProgress());
        } else if (filterDefinition instanceof MapSingleLayerReportDefinition) {
            addMapFormulas(list, (MapSingleLayerReportDefinition) filterDefinition);
        } else if (filterDefinition instanceof MapMoreLayerReportDefinition) {
            MapSingleLayerReportDefinition[] layers = ((MapMoreLayerReportDefinition) filterDefinition).getNameValues();
            for (int i = 0; i < layers.length; i++) {
                // Every layer is listed here, although createChartData builds data from the first
                // layer only.
                addMapFormulas(list, layers[i]);
            }
        }
        if (title != null) {
            list.add(title.getTextObject());
        }
        return list.toArray();
    }

    private static void addMapFormulas(List list, MapSingleLayerReportDefinition definition) {
        list.add(definition.getCategoryName());
        for (int i = 0; i < definition.getTitleValueSize(); i++) {
            SeriesDefinition titleValue = definition.getTitleValueWithIndex(i);
            list.add(titleValue.getSeriesName());
            list.add(titleValue.getValue());
        }
    }

    // ------------------------- XML -------------------------

    public void readXML(XMLableReader reader) {
        // Only child elements are handled. Each recognised tag replaces the matching field, and
        // unrecognised tags are ignored.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("ChartAttr".equals(tagName)) {
            jsDraw = reader.getAttrAsBoolean("isJSDraw", false);
        } else if (Title.XML_TAG.equals(tagName)) {
            title = (Title) reader.readXMLObject(new Title());
        } else if (GeneralInfo.XML_TAG.equals(tagName)) {
            info = new GeneralInfo();
            reader.readXMLObject(info);
        } else if ("Plot".equals(tagName) && reader.getAttrAsString("class", null) != null) {
            readPlot(reader, reader.getAttrAsString("class", null));
        } else if ("ChartDefinition".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode()) {
                        // Each child element of ChartDefinition is read as a definition, so with
                        // several children the last one wins.
                        filterDefinition = (TopDefinition) GeneralXMLTools.readXMLable(reader);
                    }
                }
            });
        }
    }

    /**
     * 按class生成绘图区, 再用Plot标签中的那个元素(绘图区自己写出的标签)的内容读它
     */
    private void readPlot(XMLableReader reader, String className) {
        final Plot newPlot;
        try {
            // The class name comes from the attribute writeXML puts on the Plot tag. A class that
            // cannot be loaded or instantiated is logged, and the current plot is kept.
            newPlot = (Plot) GeneralUtils.classForName(className).newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return;
        }
        // The Plot tag's children are what plot.writeXML wrote, and each child element is read
        // into the new plot.
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    reader.readXMLObject(newPlot);
                }
            }
        });
        // The field is assigned only after reading finishes, so the chart never holds a half-read
        // plot.
        plot = newPlot;
    }

    /**
     * 绘图区写在一个带class属性的Plot标签中
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Order written: ChartAttr, appearance, title, plot, definition. readXML dispatches on tag
        // names, not on position.
        writer.startTAG("ChartAttr").attr("isJSDraw", jsDraw).end();
        if (info != null) {
            info.writeXML(writer);
        }
        if (title != null) {
            title.writeXML(writer);
        }
        if (plot != null) {
            writer.startTAG("Plot").attr("class", plot.getClass().getName());
            plot.writeXML(writer);
            writer.end();
        }
        if (filterDefinition != null) {
            writer.startTAG("ChartDefinition");
            // The definition is written through GeneralXMLTools under the TopDefinition name, and
            // readXML reads it back with readXMLable.
            GeneralXMLTools.writeXMLable(writer, filterDefinition, "TopDefinition");
            writer.end();
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof Chart
                && ((Chart) ob).jsDraw == jsDraw
                && ComparatorUtils.equals(((Chart) ob).title, title)
                && ComparatorUtils.equals(((Chart) ob).plot, plot)
                && ComparatorUtils.equals(((Chart) ob).filterDefinition, filterDefinition)
                && ComparatorUtils.equals(((Chart) ob).info, info);
    }

    public Object clone() throws CloneNotSupportedException {
        // Each non-null part is cloned, so the copy's title, plot, definition and appearance are
        // separate instances from this chart's.
        Chart cloned = (Chart) super.clone();
        if (title != null) {
            cloned.title = (Title) title.clone();
        }
        if (plot != null) {
            cloned.plot = (Plot) plot.clone();
        }
        if (filterDefinition != null) {
            cloned.filterDefinition = (TopDefinition) filterDefinition.clone();
        }
        if (info != null) {
            cloned.info = (GeneralInfo) info.clone();
        }
        return cloned;
    }
}
