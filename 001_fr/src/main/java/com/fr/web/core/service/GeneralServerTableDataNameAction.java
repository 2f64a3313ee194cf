/*
 * Replies with every table data name known to DatasourceManager as a JSON array of objects whose
 * text and value are both that name, written straight to the response writer.
 */
package com.fr.web.core.service;

import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// 不带参数的。
public class GeneralServerTableDataNameAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONArray array = new JSONArray();

        for (Iterator tableDataNameIterator = DatasourceManager.getInstance().getTableDataNameIterator(); tableDataNameIterator.hasNext();) {

            // Each item from the raw iterator is cast to String, so an item of another type throws
            // ClassCastException here.
            String name = (String) tableDataNameIterator.next();
            array.put(new JSONObject().put("text", name).put("value", name));
        }
       
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The array is streamed into the writer instead of being built as one string first.
        array.write(writer);

        writer.flush();
        writer.close();
    }

    /**
     * 返回指令.
     * @return 指令
     */
    public String getCMD() {
        return "gs_tabledata_name";
    }

}
