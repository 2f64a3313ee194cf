/*
 * Turns the names and attributes found in chart XML into objects and adapts older data definitions
 * to the types newer plots expect. readChartPlot maps a stored plot name, by its last dotted
 * segment, to a known plot class, instantiates it reflectively and lets it read itself. readAxis
 * picks an axis type from the suffix of a class attribute. The chartData4 helpers coerce generic
 * chart data into the typed data a given plot needs. deal65XMLDefinition rewrites scatter, bubble
 * and map definitions into their dedicated definition types and carries over the top-N and
 * presentation settings.
 */
package com.fr.chart.chartattr;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.TopDefinition;
import com.fr.chart.chartdata.BubbleChartData;
import com.fr.chart.chartdata.BubbleReportDefinition;
import com.fr.chart.chartdata.BubbleSeriesValue;
import com.fr.chart.chartdata.BubbleTableDefinition;
import com.fr.chart.chartdata.ChartSummaryColumn;
import com.fr.chart.chartdata.GanttChartData;
import com.fr.chart.chartdata.MapSingleLayerReportDefinition;
import com.fr.chart.chartdata.MapSingleLayerTableDefinition;
import com.fr.chart.chartdata.MeterChartData;
import com.fr.chart.chartdata.MoreNameCDDefinition;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.OneValueCDDefinition;
import com.fr.chart.chartdata.ScatterChartData;
import com.fr.chart.chartdata.ScatterReportDefinition;
import com.fr.chart.chartdata.ScatterSeriesValue;
import com.fr.chart.chartdata.ScatterTableDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartdata.StockChartData;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;

public class ChartXMLUtils {
      
    private ChartXMLUtils() {
    }

    /**
     * Built lazily on the first call to getPlotClassName and then only read; the method is
     * synchronized so the map is filled once and is never seen half-built.
     */
    private static HashMap plotNames = null;


    /**
	 * 支持图表用户新名，即使名子变化数据能被保存或新名保存的数据也能在旧的名字对象相应处打开
	 */
	private static synchronized String getPlotClassName(String plotName) {
		if (plotName != null) {
			String test = "com.fr.chart.plot.MapPlot";
			test.split("\\.");
			String[] values = plotName.split("\\.");
			// Only the last dotted segment is matched, so a stored name with any package prefix
			// resolves by its simple name; for example "com.fr.chart.plot.MapPlot" gives
			// "MapPlot", which maps to MapPlot.class.getName() in this package.
			String plotEndName = values[values.length - 1];
			if (plotNames == null) {
				plotNames = new HashMap();
				plotNames.put("Bar2DPlot", Bar2DPlot.class.getName());
				plotNames.put("Bar3DPlot", Bar3DPlot.class.getName());
				plotNames.put("LinePlot", LinePlot.class.getName());
				plotNames.put("PiePlot", PiePlot.class.getName());
				plotNames.put("Pie3DPlot", Pie3DPlot.class.getName());
				plotNames.put("AreaPlot", AreaPlot.class.getName());
				plotNames.put("Area3DPlot", Area3DPlot.class.getName());
				plotNames.put("XYScatterPlot", XYScatterPlot.class.getName());
				plotNames.put("BubblePlot", BubblePlot.class.getName());
				plotNames.put("RadarPlot", RadarPlot.class.getName());
				plotNames.put("StockPlot", StockPlot.class.getName());
				plotNames.put("MeterPlot", MeterPlot.class.getName());
				plotNames.put("MeterCustomPlot", MeterCustomPlot.class.getName());
				plotNames.put("RangePlot", RangePlot.class.getName());
				plotNames.put("CustomPlot", CustomPlot.class.getName());
				plotNames.put("MapPlot", MapPlot.class.getName());
				plotNames.put("GanttPlot", GanttPlot.class.getName());
			}
			// A name not in the table, or a null plotName, yields null, which makes readChartPlot
			// return null without reading.
			if (plotNames.containsKey(plotEndName)) {
				return Utils.objectToString(plotNames.get(plotEndName));
			}
		}
		return null;

	}

    /**
     * 根据PlotName生成相应的Plot对象_fr.xml
     * @param reader xml读取器
     * @param tmpVal 图表名字
     * @return 图表对象
     */
    public static XMLable readChartPlot(XMLableReader reader, String tmpVal) {
        // The result is null when the name is unknown. If instantiation or reading throws, the
        // exception is logged and the method returns either null or the instance as far as it was
        // read.
        String plotClassName = getPlotClassName(tmpVal);
        XMLable xmlable = null;
        if (plotClassName != null) {
            try {
                // Requires the mapped class to have a public no-argument constructor and to
                // implement XMLable.
                xmlable = (XMLable) GeneralUtils.classForName(plotClassName).newInstance();
                reader.readXMLObject(xmlable);
            } catch (Exception e) {
            	FRContext.getLogger().error(e.getMessage(),e);
            }
        }
        return xmlable;
    }

    

    
    /**
     * The axis type comes from the "class" attribute suffix; a missing attribute or an unknown
     * suffix returns null and nothing is read.
     */
    public static Axis readAxis(XMLableReader reader) {
        Axis axis = null;
        String tmpVal = null;
        if ((tmpVal = reader.getAttrAsString("class", null)) != null) {
            if (tmpVal.endsWith(".ValueAxis")) {
                axis = new ValueAxis();
            } else if (tmpVal.endsWith(".CategoryAxis")) {
                axis = new CategoryAxis();
            } else if (tmpVal.endsWith(".DateAxis")) {
                // A ".DateAxis" suffix becomes a CategoryAxis with its date flag set.
                axis = new CategoryAxis();
                ((CategoryAxis) axis).setDate(true);
            }
        }

        if (axis != null) {
            axis = (Axis) reader.readXMLObject(axis);
        }
        return axis;
    }

    /**
     * Data already of the bubble type is returned as is; NormalChartData is replaced by the empty
     * data of a new BubblePlot. Any other type, or null, gives null. The scatter, stock and meter
     * variants below follow the same rule.
     */
    public final static BubbleChartData chartData4Bubble(ChartData chartData) {
        BubbleChartData bubbleData = null;
        if (chartData instanceof BubbleChartData) {
            bubbleData = (BubbleChartData) chartData;
        } else if (chartData instanceof NormalChartData) {
            bubbleData = (BubbleChartData) new BubblePlot().createNullChartData();
        }
        return bubbleData;
    }
    
    public final static ScatterChartData chartData4XY(ChartData chartData) {
        ScatterChartData xyData = null;
        if (chartData instanceof ScatterChartData) {
            xyData = (ScatterChartData) chartData;
        } else if (chartData instanceof NormalChartData) {
            xyData = (ScatterChartData) new XYScatterPlot().createNullChartData();
        }
        return xyData;
    }
    
    public final static StockChartData chartData4Stock(ChartData chartData) {
        StockChartData stockData = null;
        if (chartData instanceof StockChartData) {
            stockData = (StockChartData) chartData;
        } else if (chartData instanceof NormalChartData) {
            stockData = (StockChartData) new StockPlot().createNullChartData();
        }
        return stockData;
    }
    
    /**
     * Unlike its siblings, this never returns null: every input that is not already Gantt data,
     * null included, is replaced by empty Gantt data.
     */
    public final static GanttChartData chartData4Gantt(ChartData chartData) {
    	GanttChartData ganttChartData = null;
        if (chartData instanceof GanttChartData) {
        	ganttChartData = (GanttChartData)chartData;
        } else if (chartData instanceof NormalChartData) {
        	ganttChartData = (GanttChartData) new GanttPlot().createNullChartData();
        } else {
        	ganttChartData = (GanttChartData) new GanttPlot().createNullChartData();
        }
        return ganttChartData;
    }
    
    public static MeterChartData chartData4Meter(ChartData chartData) {
    	MeterChartData meterChartData = null;
        if (chartData instanceof MeterChartData) {
        	meterChartData = (MeterChartData) chartData;
        } else if (chartData instanceof NormalChartData) {
        	meterChartData = (MeterChartData) new MeterPlot().createNullChartData();
        }
        return meterChartData;
    }

	/**
	 * 为了兼容6.5版本，如果旧版本中报表是自动选择的做为相应的chartData
	 * 
	 * @param chart
	 *            图表对象
	 * @param definition
	 *            chartData
	 */
    public final static TopDefinition deal65XMLDefinition(Chart chart, TopDefinition definition) {
        // Only scatter, bubble and map plots are converted; for a map, only a one-value table
        // definition or a normal report definition is rewritten. Everything else is returned
        // unchanged, and the bubble and scatter paths can return null.
        Plot plot = chart.getPlot();
        if (plot instanceof XYScatterPlot) {
    		return combSpecXYDefinition(definition);
        } else if (plot instanceof BubblePlot) {
    		return combSpecBubbleDefinition(definition);
        } else if (plot instanceof MapPlot){
        	if ((definition instanceof OneValueCDDefinition)
    				|| (definition instanceof NormalReportDataDefinition)) {
    			return combSpecMapDefinition(definition);
    		}
        }
        return definition;
    }
    
    private static TopDefinition combSpecGisMapDefinition(TopDefinition definiton){
    	return definiton;
    }
    


	private static TopDefinition combSpecMapDefinition(TopDefinition definition) {
		// The table's series column becomes the map area name, and its value column becomes a
		// single series titled with the localized "Value" text.
		if (definition instanceof OneValueCDDefinition) {
			OneValueCDDefinition oneDefinition = (OneValueCDDefinition) definition;
			MapSingleLayerTableDefinition mapTable = new MapSingleLayerTableDefinition();
			mapTable.setTableData(oneDefinition.getTableData());
			mapTable.setAreaName(oneDefinition.getSeriesColumnName());
			SeriesDefinition seriesDefinition = new SeriesDefinition();
			seriesDefinition.setSeriesName(Inter.getLocText("Value"));
			seriesDefinition.setValue(oneDefinition.getValueColumnName());
			mapTable.addTitleValue(seriesDefinition);
			return mapTable;
		} else if (definition instanceof NormalReportDataDefinition) {
			NormalReportDataDefinition report = (NormalReportDataDefinition) definition;
			MapSingleLayerReportDefinition mapReport = new MapSingleLayerReportDefinition();
			// Only the first report series is used: its name becomes the category name and its
			// value the single series value. An empty report falls through and returns the
			// original definition.
			if (report.size() >= 1) {
				SeriesDefinition listValue = (SeriesDefinition) report.get(0);
				SeriesDefinition newValue = new SeriesDefinition();
				newValue.setSeriesName(Inter.getLocText("Value"));
				newValue.setValue(listValue.getValue());
				mapReport.setCategoryName(listValue.getSeriesName());
				mapReport.addTitleValue(newValue);
				return mapReport;
			}
		}
		return definition;
	}
    
    private static TopDefinition combSpecBubbleDefinition(TopDefinition definition) {
		// Table data converts only with exactly three summary columns, taken in order as X, Y and
		// bubble size; the category becomes the series name. Any other count returns null.
		if (definition instanceof MoreNameCDDefinition) {
			MoreNameCDDefinition moreDefinition = (MoreNameCDDefinition) definition;
			ChartSummaryColumn[] values = moreDefinition.getChartSummaryColumn();
			if (values.length == 3) {
				BubbleTableDefinition bubbleDefinition = new BubbleTableDefinition();
				bubbleDefinition.setTableData(moreDefinition.getTableData());
				for (int i = 0; i < values.length; i++) {
					if (i == 0) {
						bubbleDefinition.setBubbleX(values[i].getName());
						bubbleDefinition.setSeriesName(moreDefinition.getCategoryName());
					} else if (i == 1) {
						bubbleDefinition.setBubbleY(values[i].getName());
					} else if (i == 2) {
						bubbleDefinition.setBubbleSize(values[i].getName());
					}
				}
				comDefinitionPresent(bubbleDefinition, moreDefinition);
				return bubbleDefinition;
			}
			return null;
		} else if (definition instanceof NormalReportDataDefinition) {
			NormalReportDataDefinition normalDefinition = (NormalReportDataDefinition) definition;
			// Report data also needs exactly three series, read as X, Y and size, and yields one
			// bubble series named after the Y series; any other size returns null.
			if (normalDefinition.size() == 3) {
				BubbleReportDefinition bubbleDefinition = new BubbleReportDefinition();
				BubbleSeriesValue value = new BubbleSeriesValue();
				SeriesDefinition listValue = (SeriesDefinition) normalDefinition.get(0);
				value.setBubbleSeriesX(listValue.getValue());
				SeriesDefinition yValue = (SeriesDefinition) normalDefinition.get(1);
				value.setBubbleSeriesY(yValue.getValue());
				value.setBubbleSeriesName(yValue.getSeriesName());
				SeriesDefinition sizeValue = (SeriesDefinition) normalDefinition.get(2);
				value.setBubbleSeriesSize(sizeValue.getValue());
				bubbleDefinition.add(value);
				comDefinitionPresent(bubbleDefinition, normalDefinition);
				return bubbleDefinition;
			}
			return null;
		}
		return definition;
    }
    
    private static TopDefinition combSpecXYDefinition(TopDefinition definition) {
		// Table data converts only with a single summary column: the category column is used as X
		// and that column as Y. Any other count returns null.
		if (definition instanceof MoreNameCDDefinition) {
			MoreNameCDDefinition moreDefinition = (MoreNameCDDefinition) definition;
			ChartSummaryColumn[] values = moreDefinition.getChartSummaryColumn();
			if (values.length == 1) {
				ScatterTableDefinition xyDefinition = new ScatterTableDefinition();
				xyDefinition.setTableData(moreDefinition.getTableData());
				xyDefinition.setScatterX(moreDefinition.getCategoryName());
				xyDefinition.setScatterY(values[0].getName());
				// The series name is the column's custom name followed by a space.
				xyDefinition.setSeriesName(values[0].getCustomName() + " ");
				comDefinitionPresent(xyDefinition, moreDefinition);
				return xyDefinition;
			}
			return null;
		} else if (definition instanceof NormalReportDataDefinition) {
			// Every report series becomes one scatter series sharing the report's category name as
			// X, so an empty report gives an empty scatter definition rather than null.
			NormalReportDataDefinition normalDefinition = (NormalReportDataDefinition) definition;
			ScatterReportDefinition xyDefiniton = new ScatterReportDefinition();
			for (int i = 0; i < normalDefinition.size(); i++) {
				ScatterSeriesValue value = new ScatterSeriesValue();
				SeriesDefinition listValue = (SeriesDefinition) normalDefinition.get(i);
				value.setScatterSeriesX(normalDefinition.getCategoryName());
				value.setScatterSeriesY(listValue.getValue());
				value.setScatterSeriesName(listValue.getSeriesName());
				xyDefiniton.add(value);
			}
			comDefinitionPresent(xyDefiniton, normalDefinition);
			return xyDefiniton;
		}
		return definition;
    }
    
    /**
     * Copies the discard flags, top-N counts and category and series presentation settings, so a
     * converted definition filters and formats data as the old one did.
     */
    private static void comDefinitionPresent(TopDefinition com, TopDefinition old) {
    	com.setDiscardOtherCate(old.isDiscardOtherCate());
    	com.setDiscardOtherSeries(old.isDiscardOtherSeries());
    	com.setTopCate(old.getTopCate());
    	com.setTopSeries(old.getTopSeries());
    	com.setCategoryPresent(old.getCategoryPresent());
    	com.setSeriesPresent(old.getSeriesPresent());
    }
}
