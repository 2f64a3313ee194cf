/*
 * Replies with a JSON array of the font family names returned by
 * Utils.getAvailableFontFamilyNames4Report. The returned array is wrapped as a list so JSONArray
 * can take it, and the array is printed through its string form.
 */
package com.fr.web.core.service;

import com.fr.base.Utils;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 显示可利用的字体.
 */
public class GeneralServerShowAvailableFontsAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(new JSONArray(Arrays.asList(Utils.getAvailableFontFamilyNames4Report())));
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "gs_show_availablefont";
    }

}
