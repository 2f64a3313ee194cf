/*
 * Wraps an ADHOCDesignSetting so that ADHOCFile.writeFile stores it as XML, and getSuffix gives
 * the .ads extension used to name the file.
 */
package com.fr.fs.adhoc;

import com.fr.base.BaseXMLUtils;

import java.io.OutputStream;

/**
 *@description 即时分析设计器配置文件
 */
public class ADHOCDesignReport extends ADHOCFile{
	public static final String SUFFIXNAME = ".ads";
	public static final int TYPE = 1;
	
	ADHOCDesignSetting ads;

	public ADHOCDesignReport(ADHOCDesignSetting ads) {
		this.ads = ads;
	}

	protected void save(OutputStream out) throws Exception {
		// A null setting raises a RuntimeException instead of writing XML.
		if(ads != null) {
			BaseXMLUtils.writeXMLFile(out, ads);
		}else {
			throw new RuntimeException("setting is null");
		}
	}

	public String getSuffix() {
		return SUFFIXNAME;
	}
	
}
