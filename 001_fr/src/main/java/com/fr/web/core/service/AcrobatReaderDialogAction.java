/*
 * Answers cmd acrobat_reader_dialog by rendering the loadAcrobatReader.html template from the
 * classpath into a UTF8 response writer, then flushing and closing it.
 */
package com.fr.web.core.service;

import com.fr.base.TemplateUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AcrobatReaderDialogAction implements ActionCMD {

    public String getCMD() {
        return "acrobat_reader_dialog";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String userID) throws Exception {
        // The map stays empty, so the template is rendered without any variables.
        Map map = new HashMap();

        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF8");
        TemplateUtils.dealWithTemplate("/com/fr/web/core/dialog/loadAcrobatReader.html", writer, map);
        writer.flush();
        writer.close();
    }
}
