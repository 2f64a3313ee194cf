/*
 * Serves the "reg_intranet" operation through one shared instance and returns registration details
 * as a downloadable text file. regOnIntranet reads the JSON text in __parameters__ and lower-cases
 * two keywords in it. It then adds the version, the machine's MAC address and the context path
 * under the environment's app-name key, and writes the result as UTF-8 bytes.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONObject;
import com.fr.stable.Consts;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取注册内网服务的Processor
 */
public class RegProcessorService extends NoSessionIDService {
    /**
     * The constructor is private, so this static instance is the only one, and getInstance returns
     * it.
     */
    private static RegProcessorService REGPROCESSOR_SERVICE = new RegProcessorService();

    private RegProcessorService() {
    }

    public static RegProcessorService getInstance() {
        return REGPROCESSOR_SERVICE;
    }

    public String actionOP() {
        return "reg_intranet";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        regOnIntranet(req, res);
    }

    /**
     * 内网注册
     *
     * @param req 请求
     * @param res 服务器相应
     * @throws Exception 解析参数异常
     */
    private static void regOnIntranet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String value = WebUtils.getHTTPRequestParameter(req, "__parameters__");

        /**
         * 做关键字替换, 转为小写的关键字.
         */
        value = value.replaceAll("COMPANYNAME", "companyname").replaceAll("PROJECTNAME", "projectname");

        JSONObject jo = new JSONObject(value)
                .put("VERSION", Consts.VERSION)
                .put("MACADDRESS", GeneralUtils.getMacAddress())
                .put(GeneralContext.getCurrentAppNameOfEnv(), req.getContextPath().replaceAll("/", ""));


        res.setHeader("Cache-Control", "public");
        // setHeader replaces the earlier value, so max-age=180 is the Cache-Control value that is
        // sent.
        res.setHeader("Cache-Control", "max-age=180");

        res.setContentType("application/octet-stream");
        res.setHeader("extension", "txt");
        // The attachment disposition has the browser save the body as RegistrationInformation.txt.
        res.setHeader("Content-disposition", "attachment; filename=RegistrationInformation.txt");
        try {
            OutputStream out = res.getOutputStream();

            out.write(jo.toString().getBytes("UTF-8"));

            out.flush();
            out.close();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
}
