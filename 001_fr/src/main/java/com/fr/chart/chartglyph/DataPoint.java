/*
 * Holds one series-by-category value of a chart, together with the glyph that draws it and its
 * label, and derives from them the text, links, hotspots and condition values tied to that point.
 * The value and its share are formatted with the label attributes' formats or with default
 * patterns, and those strings feed tooltips and label parameters. Hyperlinks are evaluated on a
 * copy of the link group, using a calculator that sees the request parameters and this point's
 * SERIES, CATEGORY and VALUE. getShape supplies the outline for the image-map area, which is
 * shifted into chart coordinates.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.chart.Glyph;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.ChartConstants;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.Result;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.js.JavaScript;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.html.Tag;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.Format;

/**
 * 数据点: 一个系列在一个分类上的值, 以及画它的形体(drawImpl)和标签(dataLabel).
 */
public class DataPoint extends SpecialGlyph implements Result {

    private static final long serialVersionUID = 7356108512370941370L;

    private static final String DEFAULT_VALUE_PATTERN = "#.##";
    private static final String DEFAULT_PERCENT_PATTERN = "#.##%";

    /**
     * Zero-based; toResult reports it plus one.
     */
    private int seriesIndex;
    private int categoryIndex;
    private String seriesName;
    private String seriesOriginalName;
    private String categoryName;
    private String categoryOriginalName;
    private double value;
    /**
     * When true, the point gives null to conditions asking for its value and produces no image-map
     * area, whatever value holds.
     */
    private boolean valueIsNull = false;
    private double percentValue;
    private Glyph drawImpl;
    /**
     * Explicit hit area that, when set, replaces drawImpl's shape in getShape.
     */
    private Shape shape;
    private TextGlyph dataLabel;
    /**
     * Set by createHotTooltip and written to JSON only when not null.
     */
    private String tooltip;

    public DataPoint() {
    }

    public String getType() {
        return "DataPoint";
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public void setSeriesIndex(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    /**
     * 系列的原始值(形态转换之前), 没有时用系列名
     */
    public String getSeriesOriginalName() {
        // Falls back only on null, so an empty original name is kept as it is.
        return seriesOriginalName == null ? seriesName : seriesOriginalName;
    }

    public void setSeriesOriginalName(String seriesOriginalName) {
        this.seriesOriginalName = seriesOriginalName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * 分类的原始值(形态转换之前), 没有时用分类名
     */
    public String getCategoryOriginalName() {
        return categoryOriginalName == null ? categoryName : categoryOriginalName;
    }

    public void setCategoryOriginalName(String categoryOriginalName) {
        this.categoryOriginalName = categoryOriginalName;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * 值是否为空(没有数据), 为空时值按0处理, 一般不画
     */
    public boolean isValueIsNull() {
        return valueIsNull;
    }

    public void setValueIsNull(boolean valueIsNull) {
        this.valueIsNull = valueIsNull;
    }

    /**
     * 值在同一分类所有系列之和中所占的比例
     */
    public double getPercentValue() {
        return percentValue;
    }

    public void setPercentValue(double percentValue) {
        this.percentValue = percentValue;
    }

    public Glyph getDrawImpl() {
        return drawImpl;
    }

    public void setDrawImpl(Glyph drawImpl) {
        this.drawImpl = drawImpl;
    }

    public TextGlyph getDataLabel() {
        return dataLabel;
    }

    public void setDataLabel(TextGlyph dataLabel) {
        this.dataLabel = dataLabel;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public void draw(Graphics g, int resolution) {
        if (drawImpl != null) {
            drawImpl.draw(g, resolution);
        }
    }

    /**
     * 画标签
     */
    public void drawLabel(Graphics g, int resolution) {
        if (dataLabel != null) {
            dataLabel.draw(g, resolution);
        }
    }

    /**
     * 数据点所占的区域: 设置了区域时用它(如折线上的点), 否则是形体的形状
     */
    public Shape getShape() {
        if (shape != null) {
            return shape;
        }
        return drawImpl == null ? null : drawImpl.getShape();
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    /**
     * 标签或提示的格式中是否有某个参数, 如${VALUE}
     */
    protected boolean containsPara(String text, String para) {
        return text != null && text.indexOf(para) != -1;
    }

    /**
     * 按标签属性的格式显示值, 没有格式时最多两位小数
     */
    public String getValueParaString(double value, AttrContents attrContents) {
        // A null attrContents or format falls back to "#.##", which prints at most two decimals
        // and drops trailing zeros: 3.456 becomes "3.46" and 2.0 becomes "2".
        Format format = attrContents == null ? null : attrContents.getFormat();
        if (format == null) {
            format = new DecimalFormat(DEFAULT_VALUE_PATTERN);
        }
        // The value is boxed because Format.format takes an Object.
        return format.format(new Double(value));
    }

    /**
     * 按标签属性的百分比格式显示占比
     */
    public String getPercentParaString(AttrContents attrContents) {
        Format format = attrContents == null ? null : attrContents.getPercentFormat();
        if (format == null) {
            format = new DecimalFormat(DEFAULT_PERCENT_PATTERN);
        }
        // The default "#.##%" multiplies by 100, so a share of 0.1234 prints as "12.34%".
        return format.format(new Double(percentValue));
    }

    /**
     * 生成提示: 按格式中的参数依次给出系列, 分类, 值和占比, 每项一行
     *
     * @param hotTooltipStyle 提示的格式
     * @return 提示
     */
    public String createHotTooltip(AttrContents hotTooltipStyle) {
        String resultTip = "";
        // Without a style or a series-label pattern nothing is built: an empty string is returned
        // and any earlier tooltip is kept.
        if (hotTooltipStyle != null && hotTooltipStyle.getSeriesLabel() != null) {
            String para = hotTooltipStyle.getSeriesLabel();
            // Parts always come in the order series, category, value, percent, whatever their
            // order in the pattern, and a separator follows each one.
            if (containsPara(para, "${SERIES}") && seriesName != null) {
                resultTip += seriesName + AttrContents.RelineSeparation;
            }
            if (containsPara(para, "${CATEGORY}") && categoryName != null) {
                resultTip += categoryName + AttrContents.RelineSeparation;
            }
            if (containsPara(para, "${VALUE}")) {
                resultTip += getValueParaString(value, hotTooltipStyle) + AttrContents.RelineSeparation;
            }
            if (containsPara(para, "${PERCENT}")) {
                resultTip += getPercentParaString(hotTooltipStyle) + AttrContents.RelineSeparation;
            }
            // Drops the last separator. With ${SERIES} and ${VALUE}, series "A" and value 3.456,
            // the text "A" sep "3.46" sep becomes "A" sep "3.46".
            if (resultTip.endsWith(AttrContents.RelineSeparation)) {
                resultTip = resultTip.substring(0, resultTip.length() - AttrContents.RelineSeparation.length());
            }
            setTooltip(resultTip);
        }
        return resultTip;
    }

    /**
     * 标签格式中可以用的参数: 系列, 分类, 值, 占比, 换行
     */
    public ParameterProvider[] getParameters4Labels(AttrContents attrContents) {
        // All five parameters are always present, and Value and Percent are passed as preformatted
        // strings rather than numbers.
        return new Parameter[]{
                new Parameter("Series", seriesName),
                new Parameter("Category", categoryName),
                new Parameter("Value", getValueParaString(value, attrContents)),
                new Parameter("Percent", getPercentParaString(attrContents)),
                new Parameter("BR", AttrContents.RelineSeparation)
        };
    }

    /**
     * 超链中可以用的参数: 系列, 分类(原始值)和值
     */
    public NameSpace getParas4Hyperlink() {
        // Uses the original series and category values, and passes VALUE as a raw Double rather
        // than formatted text.
        return ParameterMapNameSpace.create(new ParameterProvider[]{
                new Parameter("SERIES", getSeriesOriginalName()),
                new Parameter("CATEGORY", getCategoryOriginalName()),
                new Parameter("VALUE", new Double(value))
        });
    }

    /**
     * 生成点击数据点时执行的超链js
     *
     * @param hotHyper 超链
     * @param repo     当前请求
     * @return 超链的js, 出错时为null
     */
    public String createDataPointHotHyperLink(NameJavaScriptGroup hotHyper, Repository repo) {
        // A null or empty group gives null, and so does a failure while writing the JSON.
        if (hotHyper == null || hotHyper.size() == 0) {
            return null;
        }
        try {
            return BaseUtils.writeJSLinkContent(createPointHyperLink(hotHyper, repo), repo);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 本数据点用的超链: 复制一份, 其中公式参数按本点的参数(getParas4Hyperlink, 如SERIES, CATEGORY, VALUE)
     * 和请求的参数计算, 结果记在复制的公式上, 不改动绘图区的超链
     */
    private NameJavaScriptGroup createPointHyperLink(NameJavaScriptGroup hotHyper, Repository repo) {
        NameJavaScriptGroup group;
        try {
            // Formula results are written onto the parameters of the clone. If cloning fails, the
            // given group is returned without evaluating any formula.
            group = (NameJavaScriptGroup) hotHyper.clone();
        } catch (CloneNotSupportedException e) {
            return hotHyper;
        }
        Calculator calculator = Calculator.createCalculator();
        // Request parameters are pushed only when the repository and its parameter map exist; this
        // point's parameters are pushed after them.
        if (repo != null && repo.getReportParameterMap() != null) {
            calculator.pushNameSpace(ParameterMapNameSpace.create(repo.getReportParameterMap()));
        }
        calculator.pushNameSpace(getParas4Hyperlink());
        for (int i = 0; i < group.size(); i++) {
            NameJavaScript nameJS = group.getNameHyperlink(i);
            JavaScript js = nameJS == null ? null : nameJS.getJavaScript();
            ParameterProvider[] parameters = js == null ? null : js.getParameters();
            // Null links, scripts and parameter arrays are skipped, and only parameters whose
            // value is a Formula are evaluated.
            for (int j = 0; parameters != null && j < parameters.length; j++) {
                Object value = parameters[j].getValue();
                if (value instanceof Formula) {
                    try {
                        ((Formula) value).setResult(calculator.evalValue((Formula) value));
                    } catch (UtilEvalError e) {
                        // An evaluation error is logged and the loop goes on, leaving that
                        // formula's result as it was.
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        }
        return group;
    }

    /**
     * 生成图片热点的area标签, 坐标相对于整个图表
     *
     * @param glyph 数据点所在的图表
     * @return area标签, 没有形状时为null
     */
    public Tag getImageMapAreaTag(ChartGlyph glyph) {
        Shape shape = getShape();
        // Null-valued points get no hotspot, even when they have a shape.
        if (shape == null || valueIsNull) {
            return null;
        }
        Rectangle2D chartBounds = glyph.getBounds();
        Rectangle2D plotBounds = glyph.getPlotGlyph() == null ? null : glyph.getPlotGlyph().getBounds();
        // The shape is in plot coordinates, so it is shifted by the chart's origin plus the plot's
        // origin; missing bounds count as 0.
        double dx = (chartBounds == null ? 0 : chartBounds.getX()) + (plotBounds == null ? 0 : plotBounds.getX());
        double dy = (chartBounds == null ? 0 : chartBounds.getY()) + (plotBounds == null ? 0 : plotBounds.getY());
        StringBuffer coords = new StringBuffer();
        float[] point = new float[6];
        // Flatness 1 turns curves into line segments, so the end point of each remaining segment
        // is in point[0] and point[1].
        PathIterator it = shape.getPathIterator(AffineTransform.getTranslateInstance(dx, dy), 1);
        for (; !it.isDone(); it.next()) {
            // Close segments carry no point, and an HTML poly area closes itself.
            if (it.currentSegment(point) == PathIterator.SEG_CLOSE) {
                continue;
            }
            if (coords.length() > 0) {
                coords.append(',');
            }
            // Example: a vertex at (10.4, 20.6), with the chart at (5, 0) and the plot at (30,
            // 40), becomes "45,61".
            coords.append(Math.round(point[0])).append(',').append(Math.round(point[1]));
        }
        // An empty path gives no tag rather than an area without coordinates.
        if (coords.length() == 0) {
            return null;
        }
        return new Tag("area").attr("shape", "poly").attr("coords", coords.toString());
    }

    /**
     * 判断是否满足条件
     */
    public boolean evalWithCondition(Condition condition, Calculator c) {
        // A null condition counts as not met.
        return condition == null ? false : condition.eval(this, c);
    }

    /**
     * 条件中可以取的值: 系列序号和名字, 分类序号和名字, 值(序号从1开始)
     */
    public Object toResult(CommonCondition cc) {
        // Each column matches either its main constant or any of its alternative keys. Indexes
        // come out one-based, and an unknown column gives null.
        String columnName = cc.getColumnName();
        if (matches(columnName, ChartConstants.SERIES_INDEX, ChartConstants.SERIES_INDEX_KEYS)) {
            return new Integer(seriesIndex + 1);
        } else if (matches(columnName, ChartConstants.SERIES_NAME, ChartConstants.SERIES_NAME_KEYS)
                || matches(columnName, ChartConstants.PROJECT_ID, ChartConstants.PROJECT_ID_KEYS)) {
            // Project-id columns also resolve to the series name.
            return seriesName;
        } else if (matches(columnName, ChartConstants.CATEGORY_INDEX, ChartConstants.CATEGORY_INDEX_KEYS)) {
            return new Integer(categoryIndex + 1);
        } else if (matches(columnName, ChartConstants.CATEGORY_NAME, ChartConstants.CATEGORY_NAME_KEYS)) {
            return categoryName;
        } else if (matches(columnName, ChartConstants.VALUE, ChartConstants.VALUE_KEYS)) {
            // A null value is reported as null rather than as the stored number.
            return valueIsNull ? null : new Double(value);
        }
        return null;
    }

    private static boolean matches(String columnName, String key, String[] keys) {
        return ComparatorUtils.equals(columnName, key) || ArrayUtils.contains(keys, columnName);
    }

    public boolean equals(Object ob) {
        // shape, tooltip and the original names take no part in equality.
        return ob instanceof DataPoint
                && ((DataPoint) ob).seriesIndex == seriesIndex
                && ((DataPoint) ob).categoryIndex == categoryIndex
                && ((DataPoint) ob).value == value
                && ((DataPoint) ob).valueIsNull == valueIsNull
                && ((DataPoint) ob).percentValue == percentValue
                && ComparatorUtils.equals(((DataPoint) ob).seriesName, seriesName)
                && ComparatorUtils.equals(((DataPoint) ob).categoryName, categoryName)
                && ComparatorUtils.equals(((DataPoint) ob).drawImpl, drawImpl)
                && ComparatorUtils.equals(((DataPoint) ob).dataLabel, dataLabel);
    }

    public Object clone() throws CloneNotSupportedException {
        // drawImpl and dataLabel are cloned when present, so the copy can be restyled without
        // touching this point.
        DataPoint cloned = (DataPoint) super.clone();
        if (drawImpl != null) {
            cloned.drawImpl = (Glyph) drawImpl.clone();
        }
        if (dataLabel != null) {
            cloned.dataLabel = (TextGlyph) dataLabel.clone();
        }
        return cloned;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        js.put("seriesIndex", seriesIndex);
        js.put("categoryIndex", categoryIndex);
        js.put("seriesName", seriesName);
        js.put("categoryName", categoryName);
        js.put("value", value);
        js.put("valueIsNull", valueIsNull);
        js.put("percentValue", percentValue);
        // tooltip, drawImpl and dataLabel are written only when set; shape and the original names
        // are never written.
        if (tooltip != null) {
            js.put("tooltip", tooltip);
        }
        if (drawImpl != null) {
            js.put("drawImpl", drawImpl.toJSONObject());
        }
        if (dataLabel != null) {
            js.put("dataLabel", dataLabel.toJSONObject());
        }
        return js;
    }
}
