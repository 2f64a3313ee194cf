/*
 * Handles "export_registrationinformation". It reads the version info table into a name-to-value
 * JSON object, picks four of its entries and sends them as an indented JSON text download named
 * "RegistrationInformation.rif". The response also carries a custom "extension" header set to
 * "rif".
 */
package com.fr.fs.web.service;

import com.fr.data.VersionInfoTableData;
import com.fr.general.data.DataModel;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.Browser;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerExportRegInfoAction extends ActionNoSessionCMD {
    public FSManagerExportRegInfoAction() {
    }

    public String getCMD() {
        return "export_registrationinformation";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        VersionInfoTableData vitd = new VersionInfoTableData();
        DataModel dm = vitd.createDataModel(Calculator.createCalculator());
        JSONObject appjo = new JSONObject();
        int len = dm.getRowCount();

        // In each row, column 0 as a string becomes the key and column 1 the value, so appjo maps
        // names such as "Re-AppName" to their values.
        for(int i = 0; i < len; ++i) {
            appjo.put(String.valueOf(dm.getValueAt(i, 0)), dm.getValueAt(i, 1));
        }

        JSONObject jo = new JSONObject();
        // Only the first line of the server MAC entry is kept. A stored value "A\nB" is exported
        // as "A".
        jo.put("macaddress", appjo.getString("Re-all-server-mac").split("\n")[0]);
        jo.put("uuid", appjo.getString("Re-uuid-in-system"));
        jo.put("appname", appjo.getString("Re-AppName"));
        jo.put("version", appjo.getString("Re-system-version"));
        // toString(4) indents the JSON by four spaces, and getBytes uses the platform default
        // charset.
        byte[] regInfo = jo.toString(4).getBytes();
        String fileName = "RegistrationInformation";
        Browser browser = Browser.resolve(req);
        // The base name is encoded to suit the requesting browser, and ".rif" is then appended in
        // the Content-disposition header.
        fileName = browser.getEncodedFileName4Download(fileName);
        res.setContentType("text/plain");
        res.setHeader("extension", "rif");
        res.setHeader("Content-disposition", "attachment; filename=" + fileName + ".rif");
        ServletOutputStream outputStream = res.getOutputStream();

        try {
            outputStream.write(regInfo);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
        }

    }
}
