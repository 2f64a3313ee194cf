/*
 * Writes an error response for a failed request. The two shorter error overloads both funnel into
 * the four-argument one. That method fills a map of template values with the encoded message, the
 * stack trace and the charset, then picks an output. A request with frload gets a JavaScript
 * alert. If a custom error template is configured it is tried first, and otherwise the built-in
 * errorIframe.html is used. userDefineHandler either redirects through errorPostRedirect.html or
 * renders a local .html file, and any IOException is logged rather than thrown.
 */
package com.fr.web.core;

import com.fr.base.ConfigManager;
import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.Consts;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Default Error Handler.
 */
public class DefaultErrorHandler implements ErrorHandler {

	/**
	 * handle the error.
	 * 
	 * @param req
	 *            request
	 * @param res
	 *            response
	 * @param t
	 *            throwable.
	 */
	public void error(HttpServletRequest req, HttpServletResponse res,
			Throwable t) {
		// The message is taken from the throwable, so t must not be null here.
		error(req, res, t.getMessage(), t);
	}

	/**
	 * handle the error.
	 * 
	 * @param req
	 *            request
	 * @param res
	 *            response
	 * @param msg
	 *            error message
	 */
	public void error(HttpServletRequest req, HttpServletResponse res,
			String msg) {
		error(req, res, msg, null);
	}

	/**
	 * handle the error.
	 * 
	 * @param req
	 *            request
	 * @param res
	 *            response
	 * @param msg
	 *            error message
	 * @param t
	 *            throwable.
	 */
	public void error(HttpServletRequest req, HttpServletResponse res,
			String msg, Throwable t) {
		Map map = new HashMap();
		
        // A null message becomes empty so the encoding and the alert escaping below can run.
        if (msg==null){
            msg="";
        }
        // The template copy is CJK-encoded and then HTML-encoded; the frload branch uses the raw
        // message instead.
        map.put("message", CodeUtils.htmlEncode(CodeUtils.cjkEncode(msg)));
        map.put("duration", Consts.HISTORY);
        map.put("companyname", Consts.COMPANY_NAME);
		try {
			// The message is escaped for a double-quoted script string: backslashes first, so the
			// escapes added next are not doubled, then quotes, CR and LF; say "hi" becomes
			// alert("say \"hi\"").
			if (req.getParameter("frload") != null) {
				PrintWriter servletOutputStream = WebUtils.createPrintWriter(res);
				servletOutputStream.println(new StringBuffer().append("alert(\"").append(msg.replace("\\", "\\\\").replaceAll("\"", "\\\\\"").replace("\r", "\\r").replace("\n", "\\n")).append("\")"));
				servletOutputStream.flush();
				servletOutputStream.close();
				return;
			}
			// The stack trace is added only when a throwable was given, and it is encoded like the
			// message.
			if (t != null) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				t.printStackTrace(pw);
				map.put("exception", CodeUtils.htmlEncode(CodeUtils.cjkEncode(sw.toString())));
				pw.flush();
				pw.close();
			}
            map.put("charset", CodeUtils.htmlEncode(ConfigManager.getInstance().getServerCharset()));
            String errorTemplate = "/com/fr/web/core/errorIframe.html";
            // If the custom handler throws, the built-in page is written instead and only the
            // exception message is logged.
            if (StringUtils.isNotEmpty(ConfigManager.getInstance().getErrorTemplate())){
                try{
                    userDefineHandler(req, res, map);
                }catch(Exception e){
                    WebUtils.writeOutTemplate(errorTemplate, res, map);
                    FRContext.getLogger().error(e.getMessage());
                }
            }else{
                WebUtils.writeOutTemplate(errorTemplate, res, map);
            }
		} catch (IOException e) {
			// Write failures are logged at server level and swallowed, so error never throws an
			// IOException.
			FRContext.getLogger().errorWithServerLevel(e.getMessage(), e);
		}
	}

    /**
     * 用最终用户指定的模版文件作为错误输出
     * @param req d
     * @param res d
     * @param map d
     * @throws Exception 自定义错误模版错误
     */
    private static void userDefineHandler(HttpServletRequest req, HttpServletResponse res, Map map) throws Exception {
        Env currentEnv = FRContext.getCurrentEnv();
        // A missing environment throws, which the caller catches and turns into the built-in page.
        if (currentEnv == null){
            throw new IllegalStateException("Env is null..");
        }
        String errorTemplate = ConfigManager.getInstance().getErrorTemplate();
        // A value not ending in .html is treated as a redirect target; a leading slash gets the
        // context path, so "/err.jsp" under context "/app" becomes "/app/err.jsp".
        if (StringUtils.isNotEmpty(errorTemplate) && errorTemplate.endsWith(".html") == false){
            if (errorTemplate.length() > 0 && errorTemplate.charAt(0) == '/'){
                errorTemplate = req.getContextPath() + errorTemplate;
            }
            map.put("redirectURL", errorTemplate);
            WebUtils.writeOutTemplate("/com/fr/web/core/errorPostRedirect.html", res, map);
        }else{
            String envPath = currentEnv.getPath();

            // An .html template is resolved against the parent directory of the current
            // environment path.
            File htmlFile = new File(StableUtils.pathJoin(new String[]{new File(envPath).getParent(), errorTemplate}));

            PrintWriter servletOutputStream = WebUtils.createPrintWriter(res);
            // The file is read as GBK and the map values are substituted into it while writing to
            // the response.
            TemplateUtils.dealWithTemplate(new FileInputStream(htmlFile), "GBK", servletOutputStream, map);
            servletOutputStream.flush();
            servletOutputStream.close();
        }
    }

}
