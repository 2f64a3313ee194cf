/*
 * Serves a named resource for the "resource" op. The content type is chosen from the file
 * extension first, so the header is set even when the request is then refused. Any name with a
 * ".." segment is refused, and so is an existing file that resolves outside the parent of the
 * current env path. In i18n mode the resource is rendered with the request locale. Otherwise text
 * types go to WebUtils.dealWithTemplate, and all other types are streamed as bytes from
 * BaseUtils.readResource. One lazily created instance is shared.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p/>
 * 资源服务
 */
public class ResourceService extends NoSessionIDOPService {
    /**
     * Private so the only way to get an instance is getInstance.
     */
    private ResourceService() {
    }

    /**
     * Shared instance, left null until the first getInstance call creates it.
     */
    private static ResourceService resourceService = null;

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static ResourceService getInstance() {
        if (resourceService == null) {
            resourceService = new ResourceService();
        }
        return resourceService;
    }

    /**
     * Op name the request dispatcher matches to route requests to process.
     */
    public String actionOP() {
        return "resource";
    }

    /**
     * Reads the one resource file through Utils.concatFiles and renders it as a template. The
     * locale is exposed to the template as __locale__. The result is written as text and the
     * writer is closed. Because the method is static synchronized, only one render runs at a time
     * across all requests.
     */
    private static synchronized void createNormalI18NJS(HttpServletResponse res, Locale locale, String resource) throws Exception {
        //首先把普通字符串的国际化设置到环境变量中
        Calculator calculator = Calculator.createCalculator();
        calculator.set("__locale__", locale);
        String str = TemplateUtils.render(Utils.concatFiles(new String[]{resource}, ';'), calculator);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(str);
        writer.flush();
        writer.close();
    }

    /**
     * 处理资源请求
     *
     * @param req  HttpServletRequest
     * @param res  HttpServletResponse
     */
    @Override
    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // May be null; setResourceContentType then sets no header and returns "other".
        String resourceName = WebUtils.getHTTPRequestParameter(req, "resource");
        String i18n = WebUtils.getHTTPRequestParameter(req, "i18n");
        // The returned category ("image", "text" or "other") picks the branch below.
        String resourceType = setResourceContentType(resourceName, res);

        // Only a value Boolean.valueOf reads as true selects i18n mode. For example, "TRUE" does,
        // but "yes" or "1" does not.
        if (i18n != null && Boolean.valueOf(i18n).booleanValue()) { // 用于处理i18n
            // A refused name ends the request without writing a body.
            if (isOutsideWebRoot(resourceName)) {
                return;
            }
            // Uses the request's locale, falling back to FRContext's locale only when req is null.
            createNormalI18NJS(res, req == null ? FRContext.getLocale() : req.getLocale(), resourceName);
            return;
        }


        try {

            // Same path check as the i18n branch, applied before any text or binary output.
            if (isOutsideWebRoot(resourceName)) {
                return;
            }

            // Text covers .js, .css, .xml and every unmatched extension, which defaults to HTML.
            if ("text".equals(resourceType)) {

                WebUtils.dealWithTemplate(resourceName, res);
            } else {
                // Prefixes File.separator unless the name already starts with '/' or '\\'. For
                // example, "com/a.png" becomes "/com/a.png" on Unix. An empty name becomes just
                // the separator. A null name reaches here as type "other" and throws
                // NullPointerException, which the outer catch logs.
                if ((resourceName.length() == 0 || resourceName.charAt(0) != '/') && (resourceName.length() == 0 || resourceName.charAt(0) != '\\')) {
                    resourceName = File.separator + resourceName;
                }

                InputStream resouceInputStream = null;

                if (resouceInputStream == null) {
                    // A null result from readResource writes nothing and leaves the response
                    // empty.
                    resouceInputStream = BaseUtils.readResource(resourceName);
                }
                if (resouceInputStream != null) {
                    OutputStream output = res.getOutputStream();
                    try {
                        // Copy failures are logged, not rethrown, and both streams are closed in
                        // finally.
                        Utils.copyBinaryTo(resouceInputStream, output);
                        output.flush();
                    } catch (Exception exp) {
                        FRContext.getLogger().error(resourceName, exp);
                    } finally {
                        resouceInputStream.close();
                        output.close();
                    }
                }
            }
        } catch (Exception exp) {
            // Logs any failure in the non-i18n path with the resource name as the message. Nothing
            // is returned to the client.
            FRContext.getLogger().error(resourceName, exp);
        }

    }

    /**
     * Returns true to refuse a name. Any ".." segment, split on either slash, is refused at once:
     * "a/../b" splits into [a, .., b] and returns true. Otherwise, only a name that exists as a
     * file is compared, resolved against the process working directory. A name that does not exist
     * as a file returns false and passes on to readResource. A null name returns false.
     */
    private static boolean isOutsideWebRoot(String resourceName) throws IOException {
        if (resourceName == null) {
            return false;
        }
        String[] parts = resourceName.split("[/\\\\]");
        for (int i = 0; i < parts.length; i++) {
            if ("..".equals(parts[i])) {
                return true;
            }
        }
        File file = new File(resourceName);
        if (file.exists()) {
            // The allowed root is the canonical parent of the env path, so relative parts and
            // links compare by real location.
            String webReport = new File(new File(FRContext.getCurrentEnv().getPath()).getParent()).getCanonicalPath();
            String path = file.getCanonicalPath();
            // The separator is appended before the prefix test so that a sibling sharing the
            // root's name does not match. With root /srv/web, /srv/webx/a is refused but
            // /srv/web/a is allowed.
            return !(path.equals(webReport) || path.startsWith(webReport.endsWith(File.separator) ? webReport : webReport + File.separator));
        }
        return false;
    }

    /**
     * Sets Content-Type from the lower-cased name's suffix, tested in order. Returns "image" for
     * png/gif/jpg. Returns "text" for js/css/xml and for any unmatched name, with the server
     * charset appended. Returns "other" for the remaining listed types. The ttf, cur and htc tests
     * have no dot, so any name merely ending in those letters matches.
     */
    public static String setResourceContentType(String resourceName, HttpServletResponse res) {
        if (StringUtils.isBlank(resourceName)) { // 空
            return "other";
        }
        String lowerName = resourceName.toLowerCase();
        // Server charset from config, appended only to the text types.
        String charset = ConfigManager.getInstance().getServerCharset();
        if (lowerName.endsWith(".png")) {
            res.setContentType("image/png");
            return "image";
        } else if (lowerName.endsWith(".gif")) {
            res.setContentType("image/gif");
            return "image";
        } else if (lowerName.endsWith(".jpg")) {
            res.setContentType("image/jpeg");
            return "image";
        } else if (lowerName.endsWith(".js")) {
            res.setContentType("text/javascript;charset=" + charset);
            return "text";
        } else if (lowerName.endsWith(".css")) {
            res.setContentType("text/css;charset=" + charset);
            return "text";
        } else if (lowerName.endsWith(".xml")) {
            res.setContentType("text/xml;charset=" + charset);
            return "text";
        } else if (lowerName.endsWith(".swf")) {
            res.setContentType("application/x-shockwave-flash");
        } else if (lowerName.endsWith(".jnlp")) {
            res.setContentType("application/x-java-jnlp-file");
        } else if (lowerName.endsWith(".xls")) {
            res.setContentType("application/vnd.ms-excel");
        } else if (lowerName.endsWith(".exe")) {
            res.setContentType("application/x-msdownload");
            // Forces a download as an attachment with a fixed file name, whatever the requested
            // name was.
            res.setHeader("extension", "exe");
            res.setHeader("Content-disposition", "attachment; filename=AcrobatReader.exe");
        } else if (lowerName.endsWith("ttf")) {
            res.setContentType("font/ttf");
        } else if (lowerName.endsWith("cur")) {
            res.setContentType("image/x-icon");
        } else if (lowerName.endsWith("htc")) {
            res.setContentType("text/x-component");
        } else {
            // Unmatched extensions are served as HTML text and therefore go through
            // dealWithTemplate.
            res.setContentType("text/html;charset=" + charset);
            return "text";
        }

        // Reached by the swf, jnlp, xls, exe, ttf, cur and htc branches, which return no category
        // of their own.
        return "other";

    }
}
