/*
 * Recreates a JavaScript object from an XML element using its class attribute, and returns null
 * when that attribute is absent. For files whose version is at or below Consts.VERSION, class
 * names under the com.fr.report.js and com.fr.base.js packages are mapped to com.fr.js. Web,
 * reportlet and chart hyperlinks are built directly. Any other class is instantiated by name
 * through reflection and then filled by the reader.
 */
package com.fr.js;

import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.stable.Consts;
import com.fr.stable.xml.XMLableReader;

public class JavaScriptXMLUtils {
    private JavaScriptXMLUtils() {
    }


    public static JavaScript readJavaScript(XMLableReader reader) {
        String tmpVal = reader.getAttrAsString("class", null);
        if (tmpVal == null) {
            return null;
        } else {
            if (reader.getXMLVersion().getVersion() <= Double.parseDouble(Consts.VERSION)) {
                if (tmpVal.startsWith("com.fr.report.js")) {
                    tmpVal = tmpVal.replaceAll("com.fr.report.js", "com.fr.js");
                } else if (tmpVal.startsWith("com.fr.base.js")) {
                    tmpVal = tmpVal.replaceAll("com.fr.base.js", "com.fr.js");
                }
            }

            if (tmpVal.endsWith(".WebHyperlink")) {
                WebHyperlink webHyperlink = new WebHyperlink();
                reader.readXMLObject(webHyperlink);
                return webHyperlink;
            } else if (tmpVal.endsWith(".ReportletHyperlink")) {
                ReportletHyperlink reportletHyperlink = new ReportletHyperlink();
                reader.readXMLObject(reportletHyperlink);
                return reportletHyperlink;
            } else if (tmpVal.endsWith(".ChartHyperlink") || tmpVal.indexOf("ChartHyper") != -1) {
                ChartHyperXMLCom chartHyperXML = new ChartHyperXMLCom();
                reader.readXMLObject(chartHyperXML);
                return chartHyperXML.getResultChartHyper();
            } else {
                return readerJavaScriptInClassName(tmpVal, reader);
            }
        }
    }

    /**
     * If the class cannot be found or instantiated, null is returned after logging; if reading
     * fails after instantiation, the partly filled instance is returned.
     */
    private static JavaScript readerJavaScriptInClassName(String className, XMLableReader reader) {
        JavaScript javaScript = null;
        try {
            javaScript = (JavaScript) GeneralUtils.classForName(className).newInstance();
            reader.readXMLObject(javaScript);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return javaScript;
    }
}
