/*
 * Defines an abstract ad hoc report whose settings are the view name, title, subtitle, summary
 * columns, filter condition, chart, cell settings, added columns and group settings, and converts
 * them to and from JSON (createJSON/parseJSON) and XML (writeXML/readXML). Subclasses use the
 * protected helpers while building output: they record inserted cells, title-row and bottom-row
 * cells, column positions by name and calculation types by id. Those build-time lists and maps
 * appear in neither serialized form. The XML pair carries no group settings, while the JSON pair
 * does.
 */
package com.fr.adhoc.report;

import com.fr.adhoc.report.core.ADHOCAddColumn;
import com.fr.adhoc.report.core.ADHOCChart;
import com.fr.adhoc.report.core.ADHOCGroupColumn;
import com.fr.adhoc.report.core.ADHOCSummaryColumn;
import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.condition.ListCondition;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.file.DatasourceManager;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.TemplateCellElement;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用即席报表实现.
 */
public abstract class NormalADHOCReport implements ADHOCReport, XMLable {

    /**
     * Read by getADHOCData to find the view's table data through DatasourceManager.
     */
    private String viewName; // 即席视图名

    private String title; // 标题

    private String subtitle; // 副标题

    /**
     * Starts as an empty array rather than null; createJSON, writeXML and clone skip it while
     * ArrayUtils.isEmpty reports it empty.
     */
    private ADHOCSummaryColumn[] summaryColumns = new ADHOCSummaryColumn[0];// 分析项

    /**
     * parseJSON always fills this with a ListCondition, while readXML uses whatever
     * DataCoreXmlUtils.readCondition returns.
     */
    private Condition condition;// 分析过滤条件

    /**
     * When set, titleAppend reserves 14 extra rows for the chart.
     */
    protected ADHOCChart chartDefine;//chart类型

    /**
     * Stays null until parsed or set by a subclass; both serialized forms store it as JSON built
     * by BaseUtils.map2JSON.
     */
    protected Map cellSettingMap;//cell设置

    /**
     * Slots may hold null, for example after readXML skips an entry that failed to parse, so every
     * loop over this array checks each entry.
     */
    private ADHOCAddColumn[] addedColumns = new ADHOCAddColumn[0];//ADDcell设置

    /**
     * Null until parseJSON fills it; getGroupColumn and createJSON read entries without checking
     * them for null.
     */
    private ADHOCGroupColumn[] groupColumn;//group设置

    /**
     * Cells collected while a subclass builds output; the getters below hand out these same list
     * objects.
     */
    private List addCells = new ArrayList();//增加的ADHOC
    private List addTitle = new ArrayList();//增加title行
    private List addBottom = new ArrayList();//增加底部
    //支持计算类型
    private Map calSupportCellMap = new HashMap();
    //生成的addedCell map
    protected Map addedCellMap = new HashMap();

    /**
     * Pattern "0.0%" multiplies by 100 and keeps one decimal, so 0.1234 formats as "12.3%". The
     * instance is static and shared by every report.
     */
    protected static DecimalFormat percentFormat = new DecimalFormat();//百分比的格式化

    static {
        // Runs once when the class loads, before any subclass can format with it.
        percentFormat.applyPattern("0.0%");
    }

    /**
     * Pattern "0.00" keeps exactly two decimals, so 3.14159 formats as "3.14" and 2 formats as
     * "2.00".
     */
    protected static DecimalFormat decimalFormat = new DecimalFormat();//小数的格式化

    static {
        decimalFormat.applyPattern("0.00");
    }

    /**
     * @param colName 列名
     * @param col     添加的列
     */
    protected void addCell(String colName, int col) {
        // A later call with the same name replaces the stored index. This overload and
        // addCell(Long, String) write to different maps and differ only in their argument types.
        addedCellMap.put(colName, new Integer(col));
    }

    /**
     * 设置字段名与计算类型的对应表
     *
     * @param id  列名
     * @param cr 计算类型
     */
    protected void addCell(Long id, String cr) {
        calSupportCellMap.put(id, cr);
    }


    /**
     * 获取字段名与计算类型的对应表
     *
     * @param id  列名
     */
    protected String getCellCal(Long id) {
        // Returns null for an id that was never recorded.
        return (String) calSupportCellMap.get(id);
    }

    /**
     * @return 获取所有插入列
     */
    protected int getAddedColumns() {
        // Sums getAddColumns over the non-null added columns: two columns reporting 2 and 3 give
        // 5, and a null or all-null array gives 0.
        int lens = 0;
        if (this.addedColumns != null) {
            for (int j = 0; j < this.addedColumns.length; j++) {
                if (addedColumns[j] != null)
                    lens += this.addedColumns[j].getAddColumns();
            }
        }
        return lens;
    }

    /**
     * 获取映射带key=colName的ChartGroup
     *
     * @param colName
     */
    protected ADHOCGroupColumn getGroupColumn(String colName) {
        // A null name returns null before the array is searched.
        if (colName == null)
            return null;
        if (this.groupColumn == null || this.groupColumn.length == 0)
            return null;
        for (int i = 0; i < this.groupColumn.length; i++) {
            // Exact, case-sensitive match on the column name; the first matching entry is
            // returned.
            if (colName.equals(groupColumn[i].getColumnName()))
                return this.groupColumn[i];
        }
        return null;
    }

    /**
     * Delegates the lookup to each added column's own getADHOCAddColumn and returns null when none
     * of them resolves the name.
     */
    protected ADHOCAddColumn getADHOCAddColumn(String name) {
        // The first added column that resolves the name wins.
        for (int j = 0; j < addedColumns.length; j++) {
            if (addedColumns[j] == null)
                continue;
            ADHOCAddColumn aac = addedColumns[j].getADHOCAddColumn(name);
            if (aac != null) {
                return aac;
            }
        }
        return null;
    }

    /**
     * 返回即席视图
     *
     * @return 即席视图
     */
    public TableData getADHOCData() {
        // Returns null without asking DatasourceManager when StringUtils.isEmpty reports the view
        // name empty.
        if (StringUtils.isEmpty(getViewName())) {
            return null;
        }
        return DatasourceManager.getInstance().getADHOC(getViewName());
    }

    /**
     * 返回即席视图名
     *
     * @return 即席视图名
     */
    public String getViewName() {
        return this.viewName;
    }

    /**
     * 设置即席视图名
     *
     * @param viewName 即席视图名
     */
    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    /**
     * 返回标题
     *
     * @return 标题
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * 设置标题
     *
     * @param title 标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 返回副标题.
     *
     * @return 副标题
     */
    public String getSubtitle() {
        return this.subtitle;
    }

    /**
     * 设置副标题.
     *
     * @param subtitle 副标题
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * 返回分析项.
     *
     * @return 分析项
     */
    public ADHOCSummaryColumn[] getSummaryColumns() {
        return summaryColumns;
    }

    /**
     * 设置分析项
     *
     * @param summaryColumns 分析项
     */
    public void setSummaryColumns(ADHOCSummaryColumn[] summaryColumns) {
        // Stores the caller's array itself, so later changes the caller makes to it show up in
        // this report.
        this.summaryColumns = summaryColumns;
    }

    /**
     * 返回分析条件.
     *
     * @return 分析条件
     */
    public Condition getCondition() {
        return this.condition;
    }

    /**
     * 设置分析条件.
     *
     * @param condition 分析条件.
     */
    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * 添加计算列
     *
     * @param cell
     */
    protected void addAddCell(TemplateCellElement cell) {
        this.addCells.add(cell);
    }

    /**
     * 返回所有增加的列
     *
     */
    protected List getAddedCells() {
        // Returns the live list, so additions made through it land in this report.
        return this.addCells;
    }

    /**
     * 添加新的添加column 的第一行
     *
     * @param cell
     */
    protected void addAddedTitle(TemplateCellElement cell) {
        this.addTitle.add(cell);
    }

    /**
     * 返回Titile行
     *
     */
    protected List getAddedTitleCells() {
        return this.addTitle;
    }

    /**
     * 添加新的添加column 的最后一行
     *
     * @param cell
     */
    protected void addAddedBottom(TemplateCellElement cell) {
        this.addBottom.add(cell);
    }

    /**
     * 返回最后一行的column
     *
     */
    protected List getAddedBottomCells() {
        return this.addBottom;
    }

    protected int titleAppend() {
        // Base of two rows, plus 14 when a chart is defined, so a report with a chart returns 16.
        int row = 2;
        if (this.chartDefine != null) {
            row += 14;
        }
        return row;
    }

    /**
     * 创建JSON.
     *
     * @return JSON创建的JSON对象.
     */
    public JSONObject createJSON() throws Exception {
        // Adds only keys whose values are set. "addedCells" is written whenever the array is
        // non-null, even empty, and its null slots are skipped.
        JSONObject jo = new JSONObject();

        if (this.viewName != null) {
            jo.put("viewname", this.viewName);
        }

        if (this.title != null) {
            jo.put("title", this.title);
        }

        if (this.subtitle != null) {
            jo.put("subtitle", this.subtitle);
        }

        if (!ArrayUtils.isEmpty(this.summaryColumns)) {
            JSONArray ja = new JSONArray();
            for (int i = 0; i < this.summaryColumns.length; i++) {
                ja.put(this.summaryColumns[i].createJSON());
            }
            jo.put("summaryColumn", ja);
        }

        if (this.condition != null) {
            jo.put("condition", this.condition.createJSON());
        }
        if (this.chartDefine != null) {
            jo.put("chart", this.chartDefine.createJSON());
        }
        if (this.cellSettingMap != null) {
            jo.put("cellSettings", BaseUtils.map2JSON(this.cellSettingMap));
        }
        if (this.addedColumns != null) {
            JSONArray ja = new JSONArray();
            for (int i = 0; i < this.addedColumns.length; i++) {
                if (this.addedColumns[i] != null)
                    ja.put(this.addedColumns[i].createJSON());
            }
            jo.put("addedCells", ja);
        }
        //系列设置
        if (this.groupColumn != null) {
            JSONArray ja = new JSONArray();
            for (int i = 0; i < this.groupColumn.length; i++) {
                ja.put(this.groupColumn[i].createJSON());
            }
            jo.put("groupSettings", ja);
        }
        return jo;
    }

    /**
     * 解析JSON.
     *
     * @param jo 解析json对象.
     */
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("title")) {
            this.setTitle(jo.getString("title"));
        }

        if (jo.has("subtitle")) {
            this.setSubtitle(jo.getString("subtitle"));
        }

        // Unlike title and subtitle, which keep their earlier values when their keys are absent,
        // the view name is reset to null when "viewname" is missing.
        this.setViewName(jo.has("viewname") ? jo.getString("viewname") : null);

        if (jo.has("summaryColumn")) {
            JSONArray jar = jo.getJSONArray("summaryColumn");
            int ren = jar.length();
            // Sized to the JSON array's length, so every slot is filled and none is left null.
            ADHOCSummaryColumn[] scs = new ADHOCSummaryColumn[ren];
            for (int i = 0; i < ren; i++) {
                ADHOCSummaryColumn ar = new ADHOCSummaryColumn();
                ar.parseJSON(jar.getJSONObject(i));
                scs[i] = ar;
            }
            this.setSummaryColumns(scs);
        }

        if (jo.has("condition")) {
            // Parsed as a ListCondition whatever kind of condition createJSON wrote.
            ListCondition lc = new ListCondition();
            lc.parseJSON(jo.getJSONObject("condition"));
            this.setCondition(lc);
        }
        if (jo.has("chart")) {
            this.chartDefine = new ADHOCChart();
            this.chartDefine.parseJSON((JSONObject) jo.get("chart"));
        }
        if (jo.has("cellSettings")) {
            this.cellSettingMap = GeneralUtils.json2Map((JSONObject) jo.get("cellSettings"));
        }
        if (jo.has("addedCells")) {
            JSONArray ja = jo.getJSONArray("addedCells");
            // Replaces the whole array, including any entries set before this call.
            this.addedColumns = new ADHOCAddColumn[ja.length()];
            for (int i = 0; i < ja.length(); i++) {
                ADHOCAddColumn temp = new ADHOCAddColumn();
                temp.parseJSON(ja.getJSONObject(i));
                this.addedColumns[i] = temp;
            }
        }
        if (jo.has("groupSettings")) {
            JSONArray ja = jo.getJSONArray("groupSettings");
            this.groupColumn = new ADHOCGroupColumn[ja.length()];
            for (int i = 0; i < ja.length(); i++) {
                ADHOCGroupColumn temp = new ADHOCGroupColumn();
                temp.parseJSON(ja.getJSONObject(i));
                this.groupColumn[i] = temp;
            }
        }
    }

    /**
     * 拷贝
     *
     * @return 对象拷贝
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly; only the summary columns are deep-copied below. The
        // other arrays, the maps and the cell lists are shared with the original.
        NormalADHOCReport clone = (NormalADHOCReport) super.clone();
        if (!ArrayUtils.isEmpty(this.summaryColumns)) {
            clone.summaryColumns = new ADHOCSummaryColumn[this.summaryColumns.length];
            for (int i = 0; i < this.summaryColumns.length; i++) {
                clone.summaryColumns[i] = (ADHOCSummaryColumn) this.summaryColumns[i].clone();
            }
        }
        return clone;
    }

    public void readXML(XMLableReader reader) {
        // Called for each node under this report's element; each recognized child tag fills one
        // field, and unknown tags are ignored.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if ("VN".equals(tagName)) {
                this.viewName = reader.getElementValue();
            } else if ("Title".equals(tagName)) {
                this.title = reader.getElementValue();
            } else if ("SubTitle".equals(tagName)) {
                this.subtitle = reader.getElementValue();
            } else if ("SCArray".equals(tagName)) {
                // The array is sized from the "len" attribute, or 0 when it is absent, and the
                // size counter fills slots in order. More SC children than len throws
                // ArrayIndexOutOfBoundsException, and fewer leave trailing null slots.
                this.summaryColumns = new ADHOCSummaryColumn[reader.getAttrAsInt("len", 0)];
                reader.readXMLObject(new XMLReadable() {
                    private int size = 0;

                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tagName = reader.getTagName();
                            if ("SC".equals(tagName)) {
                                ADHOCSummaryColumn sc = new ADHOCSummaryColumn();
                                reader.readXMLObject(sc);
                                NormalADHOCReport.this.summaryColumns[size] = sc;
                                size++;
                            }
                        }
                    }
                });
            } else if ("Condition".equals(tagName)) {
                this.condition = DataCoreXmlUtils.readCondition(reader);
            } else if ("chart".equals(tagName)) {
                try {
                    this.chartDefine = new ADHOCChart();
                    // The chart is stored as JSON text. chartDefine is assigned before parsing, so
                    // a parse failure is logged and leaves a freshly constructed ADHOCChart in
                    // place.
                    chartDefine.parseJSON(new JSONObject(reader.getElementValue()));
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            } else if ("cellSettingMap".equals(tagName)) {
                try {
                    // On a JSONException the error is logged and cellSettingMap keeps its earlier
                    // value.
                    this.cellSettingMap = GeneralUtils.jsonString2Map(reader.getElementValue());
                } catch (JSONException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            } else if ("addedColumns".equals(tagName)) {
                // writeXML writes len as the full array length but skips null slots, so a reloaded
                // array can end in null slots. The null checks elsewhere cover this.
                this.addedColumns = new ADHOCAddColumn[reader.getAttrAsInt("len", 0)];
                reader.readXMLObject(new XMLReadable() {
                    private int size = 0;

                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tagName = reader.getTagName();
                            if ("AAC".equals(tagName)) {
                                try {
                                    ADHOCAddColumn aac = new ADHOCAddColumn();
                                    aac.parseJSON(new JSONObject(reader.getElementValue()));
                                    NormalADHOCReport.this.addedColumns[size] = aac;
                                    size++;
                                } catch (Exception e) {
                                    FRContext.getLogger().error(e.getMessage(), e);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes the same tags readXML recognizes; it does not write group settings or the
        // build-time cell lists and maps.
        if (this.viewName != null) {
            writer.startTAG("VN").textNode(this.viewName).end();
        }

        if (this.title != null) {
            writer.startTAG("Title").textNode(this.title).end();
        }

        if (this.subtitle != null) {
            writer.startTAG("SubTitle").textNode(this.subtitle).end();
        }

        // An empty or null summary array writes no SCArray element, and readXML then keeps the
        // field's current value.
        if (!ArrayUtils.isEmpty(this.summaryColumns)) {
            writer.startTAG("SCArray")
                    .attr("len", this.summaryColumns.length);
            for (int i = 0; i < this.summaryColumns.length; i++) {
                writer.startTAG("SC");
                summaryColumns[i].writeXML(writer);
                writer.end();
            }
            writer.end();
        }

        if (this.condition != null) {
            DataCoreXmlUtils.writeXMLCondition(writer, this.condition);
        }
        // One try covers the chart, cell settings and added columns: an exception in any of them
        // is logged, and the sections after it are not written.
        try {
            if (this.chartDefine != null) {
                writer.startTAG("chart").textNode(this.chartDefine.createJSON().toString()).end();
            }
            if (this.cellSettingMap != null) {
                writer.startTAG("cellSettingMap").textNode(BaseUtils.map2JSON(this.cellSettingMap).toString()).end();
            }
            if (!ArrayUtils.isEmpty(this.addedColumns)) {
                writer.startTAG("addedColumns")
                        .attr("len", this.addedColumns.length);
                for (int i = 0; i < this.addedColumns.length; i++) {
                    if (this.addedColumns[i] != null)
                        writer.startTAG("AAC").textNode(this.addedColumns[i].createJSON().toString()).end();
                }
                writer.end();
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

}
