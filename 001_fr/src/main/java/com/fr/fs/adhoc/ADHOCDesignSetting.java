/*
 * Holds a report setting as a JSON object and stores it as text in a ReportSetting element.
 * readFileContent fills a new instance, and errorHandler supplies an empty one. reportSetting is
 * never null, because blank or invalid text becomes an empty object.
 */
package com.fr.fs.adhoc;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLFileReader;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * 即时分析设计器保存的配置(.ads文件): 报表配置的JSON.
 */
public class ADHOCDesignSetting implements Serializable, XMLWriter, XMLFileReader, XMLReadable {

    private static final String XML_TAG = "ADHOCDesignSetting";

    private JSONObject reportSetting = new JSONObject();

    public ADHOCDesignSetting() {
    }

    /**
     * @param reportSetting 报表配置的JSON字符串, 不合法时为空配置
     */
    public ADHOCDesignSetting(String reportSetting) {
        setReportSetting(reportSetting);
    }

    public JSONObject getReportSetting() {
        return reportSetting;
    }

    private void setReportSetting(String setting) {
        try {
            // Blank text gives an empty object without logging; invalid JSON is logged and also
            // falls back to empty.
            reportSetting = StringUtils.isBlank(setting) ? new JSONObject() : new JSONObject(setting);
        } catch (JSONException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            reportSetting = new JSONObject();
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && ComparatorUtils.equals("ReportSetting", reader.getTagName())) {
            // Only the ReportSetting child is read; other children are ignored.
            setReportSetting(reader.getElementValue());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // An empty setting is written as {}.
        writer.startTAG("ReportSetting").textNode(reportSetting.toString()).end();
        writer.end();
    }

    public Object readFileContent(XMLableReader reader) {
        // Fills a new object and returns it; this instance is left unchanged.
        ADHOCDesignSetting ads = new ADHOCDesignSetting();
        reader.readXMLObject(ads);
        return ads;
    }

    public Object errorHandler() {
        return new ADHOCDesignSetting();
    }
}
