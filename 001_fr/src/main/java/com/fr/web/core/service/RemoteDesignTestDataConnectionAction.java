/*
 * Handles "design_test_con". It first checks that the "id" parameter maps to a signed-in user. It
 * then reads a database connection described as XML from the request body, tests it in the current
 * environment, and writes the result as plain text in UTF-8.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.data.impl.Connection;
import com.fr.dav.DavXMLUtils;
import com.fr.web.utils.WebUtils;

import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * FR客户端测试服务器数据连接是否可用
 */
public class RemoteDesignTestDataConnectionAction implements
        ActionCMD4RemoteDesign {
    public RemoteDesignTestDataConnectionAction() {
    }

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
                                  com.fr.web.core.service.RemoteDesignAction.UserEnv users,Object fileLock) throws Exception {
        // An unknown ID throws before the request body is read, so no connection is attempted for
        // it.
        if (users.getUserName(WebUtils.getHTTPRequestParameter(req, "id")) == null) {
            throw new RemoteDesignException("invalid user.");
        }
        InputStream input = req.getInputStream();
        Connection database = DavXMLUtils.readXMLDatabaseConnection(input);
        boolean connected = FRContext.getCurrentEnv().testConnection(database);

        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        // Prints the boolean as the text "true" or "false".
        writer.print(connected);
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "design_test_con";
    }
}
