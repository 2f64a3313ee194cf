/*
 * Value key whose equals and hashCode both use url and locale, so equal keys always hash alike.
 */
package com.fr.web.core.service;

import com.fr.general.ComparatorUtils;

import java.util.Locale;

/**
 * 缓存拼好的默认js时用的键：请求地址与语言都相同才是同一个键
 */
public class JsCacheKey {

	private String url;
	private Locale locale;

	public JsCacheKey(String url, Locale locale) {
		this.url = url;
		this.locale = locale;
	}

	public boolean equals(Object obj) {
		return obj instanceof JsCacheKey
				&& ComparatorUtils.equals(url, ((JsCacheKey) obj).url)
				&& ComparatorUtils.equals(locale, ((JsCacheKey) obj).locale);
	}

	/**
	 * A null field counts as 0; the url hash is multiplied by 31 before the locale hash is added.
	 */
	public int hashCode() {
		return (url == null ? 0 : url.hashCode()) * 31 + (locale == null ? 0 : locale.hashCode());
	}
}
