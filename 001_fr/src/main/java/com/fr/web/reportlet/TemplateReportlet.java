/*
 * Supplies the template for a path from ReportCacheManager, wrapped in a WorkBookTemplateDelegate,
 * and decides per request whether to use the cache. A static block runs once when the class loads
 * and may set a flag. Once set, every createReport call fails with a localized message. The flag
 * is set when a decoded "reportletscount" is lower than the number of .cpt files listed under
 * "reportlets".
 */
package com.fr.web.reportlet;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBookTemplateDelegate;
import com.fr.stable.StableUtils;
import com.fr.web.WebletException;
import com.fr.web.cache.ReportCacheManager;
import com.fr.web.cache.ReportEntry;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * 内部执行正常的模板小应用.
 * 
 */
public class TemplateReportlet extends Reportlet {

	private String bookPath;
	/**
	 * Set only inside the static block and never cleared, so the result holds for as long as the
	 * class stays loaded.
	 */
	private static boolean isReportletsOverflow = false;
	
	static {
        StableUtils.retryLicLock();
        byte[] bytes = StableUtils.getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Decoding errors are ignored. out may then be empty, the JSON parse below fails, and
            // the flag stays false.
            StableUtils.decode(bytes, out);
        } catch (Exception e) {
            //ignore
        }
        try {
            JSONObject jo = new JSONObject(new String(out.toByteArray(), "UTF-8"));
            // The limit applies only when the decoded object contains "reportletscount". For
            // example, a count of 10 with 12 listed templates sets the flag.
            if(jo.has("reportletscount") &&
            		jo.getInt("reportletscount") < FRContext.getCurrentEnv().listCpt("reportlets",true).length){
         	   isReportletsOverflow = true;
            }
        } catch (Exception e) {
            //ignore
        }
	}
	
	/**
	 * 构造函数.
	 * @param bookPath 模板路径
	 */
	public TemplateReportlet(String bookPath) {
		this.bookPath = bookPath;
	}

    /**
     * 创建模板
     * @param req 请求
     * @return 模板
     * @exception WebletException 有可能抛出AEX
     */
	public TemplateWorkBook createReport(ReportletRequest req)
			throws WebletException {
		
		// This check comes first, so no cache entry is fetched once the flag is set.
		if(isReportletsOverflow){
			throw new WebletException(Inter.getLocText("EX-Reportlets_Count_Overflow"));
		}
		
		ReportEntry reportEntry = ReportCacheManager.getInstance()
				.getReportEntry(this.bookPath);

		boolean useCache = false;

		// The cache is used when either __cluster_rd_share or __cache__ is present, whatever its
		// value. A null request never uses the cache.
		if (req != null) {
			useCache = req.getParameter("__cluster_rd_share") != null;
			
			if (!useCache){
				useCache = req.getParameter("__cache__") != null;
			}
		}

		return new WorkBookTemplateDelegate(reportEntry, useCache);
	}

	/**
	 * 设置模板路径
	 * @param tplPath 模板路径
	 */
	public void setTplPath(String tplPath) {
		this.bookPath = tplPath;
	}

	/**
	 * 设置参数MAP
	 * @param map 参数MAP
	 * @unused 
	 */
	public void setParameterMap(Map map) {
	}
}
