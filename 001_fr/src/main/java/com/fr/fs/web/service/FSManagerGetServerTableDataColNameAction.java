/*
 * Handles "get_tabledatacolname". After a custom-module privilege check, it looks up the server
 * table data named by the "name" parameter. It returns a JSON array with one {text, value} entry
 * per column: the column name and its index. An unknown name, or a null data model, yields an
 * empty array "[]". The data model is released after the names are read, before anything is
 * written.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取colName(TableData)
 */
public class FSManagerGetServerTableDataColNameAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        //只有相应权限的人才能看到这些数据
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }

        String tableDataName = WebUtils.getHTTPRequestParameter(req, "name");

        TableData td = DatasourceManager.getInstance().getTableData(tableDataName);
        JSONArray jo = new JSONArray();
        DataModel rs = td == null ? null : td.createDataModel(Calculator.createCalculator());
        if (rs != null) {
            try {
                // For a model with columns "id" and "name", the output is
                // [{"text":"id","value":0},{"text":"name","value":1}].
                for (int i = 0; i < rs.getColumnCount(); i++) {
                    String name = rs.getColumnName(i);
                    jo.put(new JSONObject().put("text", name).put("value", i));
                }
            } catch (TableDataException e) {
                // A TableDataException while reading names is only logged. The entries gathered
                // before it are still sent.
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }

        // release runs after the try block, so the model is released even when reading names
        // failed.
        if (rs != null) {
            rs.release();
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo.toString());
        writer.flush();
        writer.close();

    }

    /**
     * cmd
     */
    public String getCMD() {
        return "get_tabledatacolname";
    }

}
