/*
 * Reads a chart hyperlink from XML. On the attribute pass it instantiates the class named by the
 * class attribute, then hands every node it sees, including that one, to the new object.
 */
package com.fr.js;

import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * 读图表超链: 按 class 属性创建对应的图表超链(旧包名会换成现在的包名), 再由它读自己的内容.
 */
public class ChartHyperXMLCom implements XMLReadable {
    private ChartHyperlink resultChartHyper;

    public ChartHyperlink getResultChartHyper() {
        return resultChartHyper;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String className = reader.getAttrAsString("class", null);
            if (className == null) {
                return;
            }
            if (className.indexOf(".ChartHyper") != -1) {
                // Keeps only the simple name, so a.b.ChartHyperPoplink becomes
                // com.fr.chart.web.ChartHyperPoplink.
                className = "com.fr.chart.web" + className.substring(className.lastIndexOf('.'));
            }
            try {
                resultChartHyper = (ChartHyperlink) GeneralUtils.classForName(className).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        if (resultChartHyper != null) {
            resultChartHyper.readXML(reader);
        }
    }
}
