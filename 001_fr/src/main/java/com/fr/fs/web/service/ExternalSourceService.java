/*
 * Streams files such as scripts and stylesheets named by the source request parameter.
 * readExSource looks first under the fshome folder of the current environment path and falls back
 * to a classpath resource, refusing any path that contains two dots. Text resources run through
 * the template engine as GBK with an empty parameter map before they are written, and other types
 * are copied byte for byte.
 */
package com.fr.fs.web.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.stable.StableUtils;
import com.fr.web.core.service.NoSessionIDService;
import com.fr.web.core.service.ResourceService;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 外部文件，例如js,css等资源
 */
public class ExternalSourceService extends NoSessionIDService {
	private static final String SOURCEFOLDER = "fshome";

	public String actionOP() {
		return "ex_source";
	}

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		String resourceName = WebUtils.getHTTPRequestParameter(req, "source");
		//重新设置ContentType
		String resourceType = ResourceService.setResourceContentType(resourceName, res);
		
		InputStream in = null;
		try {
			in = readExSource(resourceName);
			// A resource that cannot be opened is logged by name, and the response body stays
			// empty.
			if (in == null) {
				FRContext.getLogger().error(resourceName);
				return;
			}
			if ("text".equals(resourceType)) {
				PrintWriter writer = WebUtils.createPrintWriter(res);
				TemplateUtils.dealWithTemplate(in, "GBK", writer, Collections.EMPTY_MAP);
				writer.flush();
				writer.close();
			} else {
				OutputStream output = res.getOutputStream();
				// Write failures in the binary copy are swallowed; the input stream is still
				// closed in finally.
				try {
					Utils.copyBinaryTo(in, output);
					output.flush();
					output.close();
				} catch (Exception e) {
					// 忽略写出时的异常
				}
			}
		} catch (Exception exp) {
			FRContext.getLogger().error(resourceName, exp);
			return;

		} finally {
			if (in != null) {
				in.close();
			}
		}
	}
	
	private InputStream readExSource(String path) {
		// 不允许跳出资源目录
		if (path != null && path.contains("..")) {
			return null;
		}
		FileInputStream in = null;
		try {
		    in = new FileInputStream(new File(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), SOURCEFOLDER, path})));
		} catch (FileNotFoundException e) {
			// A file missing under fshome falls back to reading the same relative path as a
			// bundled resource.
			return BaseUtils.readResource(path);
		}
		return in;
	}
}
