/*
 * Writes a file named System under the environment home, or deletes it when asked, and answers
 * "success" or "failure". It goes ahead only when the JSON decoded from StableUtils.getBytes()
 * holds a DEADLINE at least one year ahead, and the file content comes from
 * StableUtils.getSoftLockContent.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.stable.Consts;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 激活时用到的，不使用session。 */
public class GeneralServerCreateSLAction extends ActionNoSessionCMD{
    public String getCMD() {
        return "create_sl";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String resStr = "failure";
        try {
            byte[] licBytes = StableUtils.getBytes();
            // With no bytes the method returns before anything is written, so the response body is
            // empty.
            if (licBytes == null) {
                //do nothing 这个文件应该存在的。
                return ;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StableUtils.decode(licBytes, out);
            String content = new String(out.toByteArray(), "UTF-8");
            JSONObject jo = new JSONObject(content);
            // The 365L forces long arithmetic, giving 31,536,000,000 ms. A DEADLINE 200 days ahead
            // leaves a smaller gap, so the method returns here with an empty body.
            if (jo.getLong("DEADLINE") - Calendar.getInstance().getTimeInMillis() < 365L * 24 * 3600 * 1000){
                //小于1年 不做处理
                return ;
            }
            String new_content = StableUtils.getSoftLockContent(StableUtils.getLicContent());
            File sl_file = new File(Consts.getEnvHome() + File.separator + "System");
            //如果是删除，那么删除后，就return
            String del = WebUtils.getHTTPRequestParameter(req, "del");
            // Any non-empty del value removes an existing file and returns with an empty body. If
            // the file does not exist, the request falls through and the file is written instead.
            if (StringUtils.isNotEmpty(del) && sl_file.exists()) {
                sl_file.delete();
                return ;
            }
            File parent_folder = new File(Consts.getEnvHome());
            if (StableUtils.mkdirs(parent_folder)) {
                FileOutputStream fos = new FileOutputStream(sl_file);
                // No charset is given, so the content is written in the platform default encoding.
                OutputStreamWriter osw = new OutputStreamWriter(fos);
                BufferedWriter bw = new BufferedWriter(osw);
                bw.write(new_content);
                bw.close();
                resStr = "success";
            }
        } catch (Exception e) {
            // Only the message is logged, and resStr stays "failure" for the reply below.
            FRContext.getLogger().error(e.getMessage());
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(resStr);
        writer.flush();
        writer.close();
    }

}
