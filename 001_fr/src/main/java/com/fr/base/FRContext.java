/*
 * Static entry point that forwards locale, language, logger, default values and the current
 * environment to GeneralContext. It also reads resources through that environment and reads a name
 * from encoded bytes.
 */
package com.fr.base;

import com.fr.general.DefaultValues;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

/**
 * 包环境相关.
 */
public class FRContext {
	/**
	 * 构造函数.
	 */
	private FRContext() {
	}

	/**
	 * 语言环境.
	 * 
	 * @return 语言环境
	 */
	public static Locale getLocale() {
		return GeneralContext.getLocale();
	}

	/**
	 * 当前环境语言.
	 * 
	 * @param language
	 *            语言代号.
	 */
	public static void setLanguage(int language) {
		GeneralContext.setLanguage(language);
	}

	/**
	 * 得到日志对象.
	 * 
	 * @return 日志对象
	 */
	public static FRLogger getLogger() {
		return FRLogger.getLogger();
	}

	/**
	 * 取缺省设置.
	 * 
	 * @return 缺省设置
	 */
	public static DefaultValues getDefaultValues() {
		return GeneralContext.getDefaultValues();
	}

	/**
	 * 从环境中读取资源.
	 * 
	 * @param resourceName
	 *            资源名
	 * @return 资源输入流
	 */

	public static InputStream getResourceStream(String resourceName) {
		// Returns null when no environment is set or when reading throws. A successful load is
		// logged, and the caller must close the returned stream.
		Env currentEnv = getCurrentEnv();
		if (currentEnv != null) {
			try {
				InputStream in;
				if ((in = currentEnv.readResource(resourceName)) != null) {
					getLogger().info(
							Inter.getLocText("Load_Resource_File") + ":\""
									+ resourceName + "\".");
				}
				return in;
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * 获得当前环境.
	 * 
	 * @return 当前环境
	 */
	public static Env getCurrentEnv() {
		return GeneralContext.getEnvProvider();
	}

	/**
	 * 设置当前环境.
	 * 
	 * @param env
	 *            环境
	 */
	public static void setCurrentEnv(Env env) {
		// Listeners are fired after the provider is replaced, and the defaults are reset only once
		// the new environment is in place.
		GeneralContext.setEnvProvider(env);
		GeneralContext.fireEnvChangeListener();
		GeneralContext.resetDefaultValues();
	}

	/**
	 * 取得购买产品的公司名.
	 * 
	 * @return 公司名
	 */
	public static String getCompanyName() {
		byte[] bytes = StableUtils.getBytes();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Decode errors are ignored here. Any failure parsing the output or reading
			// COMPANYNAME below returns an empty string.
			StableUtils.decode(bytes, out);
		} catch (Exception e) {
		}
		try {
			JSONObject jo = new JSONObject(new String(out.toByteArray(), "UTF-8"));
			return CodeUtils.cjkDecode(jo.getString("COMPANYNAME"));
		} catch (Exception e) {
			return "";
		}
	}
}
