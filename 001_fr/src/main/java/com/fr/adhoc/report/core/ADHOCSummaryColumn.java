/*
 * Describes a summary field chosen in an adhoc report. It holds either an aggregate function key
 * or the name of a weekly, monthly or yearly summary field. getFunction maps the key to a
 * DataFunction and getFunctionName maps it to a localized label, each filling its map lazily on
 * first use. JSON output writes only one of these settings, chosen by priority, while XML output
 * writes every one that is set.
 */
package com.fr.adhoc.report.core;

import com.fr.base.BrowserI18N;
import com.fr.data.util.function.AverageFunction;
import com.fr.data.util.function.CountFunction;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.MaxFunction;
import com.fr.data.util.function.MinFunction;
import com.fr.data.util.function.SumFunction;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.service.EmbResourceService;

import java.util.HashMap;
import java.util.Map;

/**
 * adhoc选中的汇总字段
 */
public class ADHOCSummaryColumn extends SimpleADHOCColumn {

    private String weeklySummaryColumn;//周汇总的汇总字段
    private String monthlySummaryColumn;//月汇总的汇总字段
    private String yearlySummaryColumn;//年汇总的汇总字段
    private String function;
    
    /**
     * Per-instance map from function key to DataFunction object; clone gives the copy a new empty
     * map, so the two never share function objects.
     */
    private Map funMap = new HashMap();
    /**
     * Static and shared by every instance; its labels use the locale in effect when it is first
     * filled and are not refreshed afterwards.
     */
    private static Map funNameMap = new HashMap();
    
    /**
     * Fills the map only while it is empty; the three period keys all use a sum.
     */
    public void initMap(){
    	if (funMap.size() < 1){
    		funMap.put("sum", new SumFunction());
    		funMap.put("ave", new AverageFunction());
    		funMap.put("max", new MaxFunction());
    		funMap.put("min", new MinFunction());
    		funMap.put("count", new CountFunction());
    		funMap.put("weeksummary", new SumFunction());
    		funMap.put("monthsummary", new SumFunction());
    		funMap.put("yearsummary", new SumFunction());
    		
    	}
    }
    
    /**
     * Only the five basic keys get labels, so getFunctionName returns null for the period keys.
     */
    private void initNameMap(){
    	if (funNameMap.size() < 1){
    		funNameMap.put("sum", BrowserI18N.getLocText("DataFunction-Sum", EmbResourceService.lastLocale));
    		funNameMap.put("ave", BrowserI18N.getLocText("DataFunction-Average", EmbResourceService.lastLocale));
    		funNameMap.put("max", BrowserI18N.getLocText("DataFunction-Max", EmbResourceService.lastLocale));
    		funNameMap.put("min", BrowserI18N.getLocText("DataFunction-Min", EmbResourceService.lastLocale));
    		funNameMap.put("count", BrowserI18N.getLocText("DataFunction-Count", EmbResourceService.lastLocale));
    	}
    }
    
    /**
     * Returns null when the function string is null or is not one of the keys in the map.
     */
    public DataFunction getFunction(){
    	if (funMap.size() < 1){
    		initMap();
    	}
    	return (DataFunction)funMap.get(getFunctionString());
    }
    
    public String getFunctionName(){
    	if (funNameMap.size() < 1){
    		initNameMap();
    	}
    	return (String)funNameMap.get(getFunctionString());
    }

    public ADHOCSummaryColumn() {
    }
    
    public void setWeeklySummaryColumn(String weeklySummaryColumn){
    	this.weeklySummaryColumn = weeklySummaryColumn;
    }
    
    public void setMonthlySummaryColumn(String monthlySummaryColumn){
    	this.monthlySummaryColumn = monthlySummaryColumn;
    }
    
    public void setYearlySummaryColumn(String yearlySummaryColumn){
    	this.yearlySummaryColumn = yearlySummaryColumn;
    }
    
    public String getFunctionString(){
    	return function;
    }
    
    public void setFunction(String function){
    	this.function = function;
    }
    
    /**
     * Writes only the first non-null setting, in the order weekly, monthly, yearly, function, so a
     * column with both a period field and a function keeps only the period field in JSON.
     */
    public JSONObject createJSON() throws Exception {
        JSONObject jo = super.createJSON();

        if(weeklySummaryColumn != null){
        	jo.put("weeksummary", weeklySummaryColumn);
        }else if(monthlySummaryColumn != null){
        	jo.put("monthsummary", monthlySummaryColumn);
        }else if(yearlySummaryColumn != null){
        	jo.put("yearsummary", yearlySummaryColumn);
        }else if (function != null){
        	jo.put("funname", function);
        }
        return jo;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        // "funname" and the period keys are read only when present.
        if(jo.has("funname")) {
            // Every present key is read, so several settings can be set at once, unlike what
            // createJSON writes.
            setFunction(jo.getString("funname"));
        }
        if(jo.has("weeksummary")) {
            this.setWeeklySummaryColumn(jo.getString("weeksummary"));
        }
        if(jo.has("monthsummary")) {
            this.setMonthlySummaryColumn(jo.getString("monthsummary"));
        }
        if(jo.has("yearsummary")) {
            this.setYearlySummaryColumn(jo.getString("yearsummary"));
        }

    }

    public Object clone() throws CloneNotSupportedException {
    	ADHOCSummaryColumn column = (ADHOCSummaryColumn) super.clone();
    	// The copy's map starts empty, and getFunction refills it on first use.
    	column.funMap = new HashMap();
        return column;
    }


    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // The tags WSC, MSC, YSC and FUNC match those written by writeXML for the weekly,
            // monthly and yearly fields and the function.
            if ("WSC".equals(tagName)) {
            	this.weeklySummaryColumn = reader.getElementValue();
            } else if ("MSC".equals(tagName)) {
            	this.monthlySummaryColumn = reader.getElementValue();
            } else if ("YSC".equals(tagName)) {                
            	this.yearlySummaryColumn = reader.getElementValue();
            } else if ("FUNC".equals(tagName)){
            	this.function = reader.getElementValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Each non-null value gets its own tag, so XML keeps every setting that JSON output would
        // drop.
        if(weeklySummaryColumn != null){
        	writer.startTAG("WSC").textNode(weeklySummaryColumn).end();
        }
        if(monthlySummaryColumn != null){
        	writer.startTAG("MSC").textNode(monthlySummaryColumn).end();
        }
        if(yearlySummaryColumn != null){
        	writer.startTAG("YSC").textNode(yearlySummaryColumn).end();
        }
        if(function != null){
        	writer.startTAG("FUNC").textNode(function).end();
        }
    }
}
