/*
 * Ad hoc design setting for BI files: readFileContent fills a fresh instance from the reader and
 * returns it, leaving this one untouched, and errorHandler returns an empty instance.
 */
package com.fr.bi.fs;

import com.fr.fs.adhoc.ADHOCDesignSetting;
import com.fr.stable.xml.XMLableReader;

public class BIDesignSetting extends ADHOCDesignSetting {
	private static final long serialVersionUID = 1814545660669230061L;

	public BIDesignSetting(String reportSetting)
	{
		super(reportSetting);
	}
	
	public BIDesignSetting()
	{
		super();
	}
	
	public Object readFileContent(XMLableReader reader)
	{
		BIDesignSetting ads = new BIDesignSetting();
		reader.readXMLObject(ads);
		return ads;
	}
	
	public Object errorHandler()
	{
		return new BIDesignSetting();
	}
}
