/*
 * Handles "fs_get_servertabledata". After the custom-module privilege check, it lists each table
 * data name from DatasourceManager, in the iterator's order, as a JSON array of {text, value}
 * pairs. Both fields hold the same name. With no table data defined, the reply is "[]".
 */
package com.fr.fs.web.service;

import com.fr.file.DatasourceManager;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 取出TableDate的name
 */
public class FSManagerGetServerTableDataNameSetAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        //只有相应权限的人才能看到这些数据
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
            // The exception is thrown before the writer is created, so a denied caller gets no
            // output from this action.
            throw new NoPrivilegeException();
        }
        JSONArray ja = new JSONArray();
        DatasourceManager datasourceManager = DatasourceManager.getInstance();
        Iterator iterator = datasourceManager.getTableDataNameIterator();
        while (iterator.hasNext()) {
            JSONObject jo = new JSONObject();
            // The iterator is raw, so each element is cast to String. A non-String element would
            // raise ClassCastException.
            String tableDataName = (String) iterator.next();
            jo.put("text", tableDataName);
            jo.put("value", tableDataName);
            ja.put(jo);
        }
        //打印流
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(ja.toString());
        writer.flush();
        writer.close();
    }

    /**
     * cmd
     */
    public String getCMD() {
        return "fs_get_servertabledata";
    }
}
