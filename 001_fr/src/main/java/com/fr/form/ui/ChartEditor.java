/*
 * Wraps a chart collection as a form widget and feeds the collection's values into the widget's
 * JSON output. createJSONConfig2Show paints the charts into a JSON config. createAttrResult
 * evaluates the collection's dependence names and caches the resulting values in depJSONObject.
 * createJSONConfig later sends that cached object as dependPara, so it only carries values after
 * createAttrResult has run. The XML methods save and load the collection right after the widget's
 * own content.
 */
package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartPainter;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 图表编辑器
 */
public class ChartEditor extends Widget implements BaseChartEditor {
	
	private BaseChartCollection cc = new ChartCollection();
    
    private JSONObject depJSONObject;
	public void addChart(BaseChart chart) {
		cc.addChart(chart);
	}
	
	/**
     * 获取类型
     */
    public String getXType() {
        return "chartwidget";
    }
    

    /**
     * 是否为编辑器
     */
    public boolean isEditor() {
        return false;
    }
    
    /**
     * 获取图表集合
     * @return 图表集合
     */
    public BaseChartCollection getChartCollection() {
        return cc;
    }

    /**
     *切换图表类型时，重置图表集合
     * @param cc    新的图表集合
     */
    public void resetChangeChartCollection(BaseChartCollection cc) {
        this.cc = cc;
    }

    /**
     * 支持的事件
     */
    public String[] supportedEvents() {
        return new String[0];
    }

    public JSONObject createJSONConfig2Show(int width, int height, Repository repo, Calculator ca) throws JSONException {
        // The collection takes the widget name as its ID before the painter is built, so the
        // painted output is tied to this widget.
        cc.setID(getWidgetName());
        BaseChartPainter chartPainter 
            = cc.createChartPainterJustTableDataAndDealFormual(ca, width, height);
        return chartPainter.createJSONConfig(repo, width, height);
    }
    

	public void createAttrResult(Calculator widgetCalculator,
			JSONObject widgetResult, JSONObject attrSourceCache) {
		// Each dependence name is evaluated in the widget calculator. Results equal to
		// Primitive.NULL are skipped, so a dependence with no value is left out of "para" rather
		// than stored as null.
		String [] dep = cc.getDependence(widgetCalculator);
		depJSONObject = new JSONObject();
		JSONObject paraJSON = new JSONObject();
		try {
			//保存值
			depJSONObject.put("para", paraJSON);
			for(int i =0; i < dep.length; i++) {
				Object ob = widgetCalculator.eval(dep[i]);
				if(!ComparatorUtils.equals(ob, Primitive.NULL)) {
					paraJSON.put(dep[i].toUpperCase(), ob);
				}
			}
			// The result is keyed by the upper-cased widget name, matching the upper-cased
			// parameter keys above. Any failure is logged, and the widget result is then left
			// without this entry.
			widgetResult.put(widgetName.toUpperCase(), depJSONObject);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	public JSONObject createJSONConfig(Repository repo, Calculator c)
			throws JSONException {
		JSONObject jo = super.createJSONConfig(repo, c);
		jo.put("valueDependence", cc.getDependence(c));
		// This is the object built by the most recent createAttrResult call. It stays unset until
		// that method has run once.
		jo.put("dependPara", depJSONObject);
		return jo;
	}
	
    public void writeXML(XMLPrintWriter writer) {
        // Reading follows the same order as writing: widget XML first, then chart collection XML.
        // Changing one side without the other would break loading of saved forms.
        super.writeXML(writer);
        cc.writeXML(writer);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        cc.readXML(reader);
    }
}
