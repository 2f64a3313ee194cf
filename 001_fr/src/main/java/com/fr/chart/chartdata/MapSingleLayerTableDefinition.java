/*
 * Builds single-layer map data from a table. Rows are grouped by the value in the area column, and
 * each title definition names a value column whose numbers are summed per area under the
 * definition's series name as title. The result is a MapChartData with one MapAreaValue per
 * distinct area, in order of first appearance. XML holds the inherited table settings first, then
 * an Area element and a DefinitionList of SeriesDefinition children, and clone deep-copies that
 * list.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 单层地图的数据集数据定义: 区域名所在的列和若干标题值(系列名是标题, 值是列名)
 */
public class MapSingleLayerTableDefinition extends TableDataDefinition {

    private static final long serialVersionUID = 1638437451702218829L;
    public static final String XML_TAG = "MapSingleLayerTableDefinition";

    private String areaName;
    /**
     * Raw list of SeriesDefinition; getValue of each is used as a column name and getSeriesName as
     * the title.
     */
    private List titleValueList = new ArrayList();

    public MapSingleLayerTableDefinition() {
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void addTitleValue(SeriesDefinition definition) {
        titleValueList.add(definition);
    }

    public int getTitleValueSize() {
        return titleValueList.size();
    }

    public SeriesDefinition getTitleValueWithIndex(int index) {
        return index >= 0 && index < titleValueList.size() ? (SeriesDefinition) titleValueList.get(index) : null;
    }

    /**
     * 按区域名分组, 每个标题值的列求和
     */
    public ChartData createChartData(Calculator calculator) throws TableDataException {
        // With no data model the loops are skipped and an empty MapChartData is returned.
        DataModel dataModel = createDataModel(calculator);
        List areas = new ArrayList();
        List sums = new ArrayList();
        int size = titleValueList.size();
        if (dataModel != null) {
            List areaValues = columnValues(dataModel, areaName);
            List[] columns = new List[size];
            for (int i = 0; i < size; i++) {
                columns[i] = columnValues(dataModel, getTitleValueWithIndex(i).getValue());
            }
            // The row count comes from the area column; value columns shorter than it add 0 for
            // the missing rows.
            for (int row = 0; row < areaValues.size(); row++) {
                Object area = areaValues.get(row);
                // indexOf uses equals, so equal area values merge into one bucket; e.g. rows
                // (A,1), (B,2), (A,3) with one title give A=4 and B=2. The lookup is linear in the
                // number of areas found so far.
                int index = areas.indexOf(area);
                if (index < 0) {
                    areas.add(area);
                    // sums runs parallel to areas: index k of each refers to the same area.
                    sums.add(new double[size]);
                    index = areas.size() - 1;
                }
                double[] sum = (double[]) sums.get(index);
                for (int i = 0; i < size; i++) {
                    Number number = row < columns[i].size() ? ChartData.object2Number(columns[i].get(row)) : null;
                    // A cell that object2Number does not turn into a number adds 0.
                    sum[i] += number == null ? 0 : number.doubleValue();
                }
            }
        }
        MapAreaValue[] res = new MapAreaValue[areas.size()];
        for (int a = 0; a < res.length; a++) {
            // String.valueOf turns a null area into the text "null".
            res[a] = new MapAreaValue(String.valueOf(areas.get(a)));
            double[] sum = (double[]) sums.get(a);
            for (int i = 0; i < size; i++) {
                Object title = getTitleValueWithIndex(i).getSeriesName();
                // A null series name becomes an empty title; every area gets one title value per
                // definition, in definition order.
                res[a].addTitleValue(new MapTitleValue(title == null ? "" : title.toString(), sum[i]));
            }
        }
        return new MapChartData(res);
    }

    public void readXML(XMLableReader reader) {
        // The parent reads its own tags from each node before the tag names below are checked.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Area".equals(tagName)) {
                areaName = reader.getAttrAsString("areaName", null);
            } else if ("DefinitionList".equals(tagName)) {
                // Each SeriesDefinition child is appended, so reading into a non-empty definition
                // keeps the existing entries.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && SeriesDefinition.XML_TAG.equals(reader.getTagName())) {
                            addTitleValue((SeriesDefinition) reader.readXMLObject(new SeriesDefinition()));
                        }
                    }
                });
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // Area is omitted when null and DefinitionList when empty, so they read back as null and
        // as an empty list.
        if (areaName != null) {
            writer.startTAG("Area").attr("areaName", areaName).end();
        }
        if (!titleValueList.isEmpty()) {
            writer.startTAG("DefinitionList");
            for (int i = 0; i < titleValueList.size(); i++) {
                getTitleValueWithIndex(i).writeXML(writer);
            }
            writer.end();
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof MapSingleLayerTableDefinition
                && ComparatorUtils.equals(((MapSingleLayerTableDefinition) ob).areaName, areaName)
                && ComparatorUtils.equals(((MapSingleLayerTableDefinition) ob).titleValueList, titleValueList)
                && super.equals(ob);
    }

    public Object clone() throws CloneNotSupportedException {
        MapSingleLayerTableDefinition cloned = (MapSingleLayerTableDefinition) super.clone();
        // super.clone leaves the list shared, so a fresh list with cloned entries is built.
        cloned.titleValueList = new ArrayList();
        for (int i = 0; i < titleValueList.size(); i++) {
            cloned.titleValueList.add(getTitleValueWithIndex(i).clone());
        }
        return cloned;
    }
}
