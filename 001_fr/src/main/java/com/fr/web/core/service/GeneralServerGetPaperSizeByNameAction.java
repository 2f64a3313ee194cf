/*
 * Answers a paper size name with its width and height as a JSON object. actionCMD scans
 * ReportConstants.PaperSizeNameSizeArray, whose rows pair a name at index 0 with a PaperSize at
 * index 1, and converts the sides of the first matching row into number strings.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.PaperSize;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.report.stable.ReportConstants;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 根据PaperSize的名称取得该PaperSize的长和高(返回JSONObject对像)
 */
public class GeneralServerGetPaperSizeByNameAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String paperSizeName = WebUtils.getHTTPRequestParameter(req, "paperSize");
        JSONObject jo = new JSONObject();
        Locale locale = FRContext.getLocale();
        for (int i = 0; i < ReportConstants.PaperSizeNameSizeArray.length; i++) {
            Object[] tmpPaperSizeNameArray = ReportConstants.PaperSizeNameSizeArray[i];
            // Rows with a different name are skipped, and if none match the response is the empty
            // object {}.
            if (!ComparatorUtils.equals(paperSizeName, tmpPaperSizeNameArray[0])) {
                continue;
            }
            PaperSize tmpPaperSize = (PaperSize)tmpPaperSizeNameArray[1];
            // Only a locale equal to Locale.CHINA gets millimetres at scale 2. Any other locale
            // gets inches at scale 3.
            if (ComparatorUtils.equals(Locale.CHINA, locale)) {
                jo.put("width", Utils.convertNumberStringToString(new Float(tmpPaperSize.getWidth().toMMValue4Scale2())));
                jo.put("height", Utils.convertNumberStringToString(new Float(tmpPaperSize.getHeight().toMMValue4Scale2())));
            } else {
                jo.put("width", Utils.convertNumberStringToString(new Float(tmpPaperSize.getWidth().toINCHValue4Scale3())));
                jo.put("height", Utils.convertNumberStringToString(new Float(tmpPaperSize.getHeight().toINCHValue4Scale3())));
            }
            // Stops at the first match, so a later row with the same name is never used.
            break;
        }

        final PrintWriter writer = res.getWriter();
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "utils_papersize";
    }
}
