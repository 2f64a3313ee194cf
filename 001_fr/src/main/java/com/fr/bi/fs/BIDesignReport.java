/*
 * Saves a BIDesignSetting as an XML file with the ".fbi" suffix, as a kind of ad hoc file.
 */
package com.fr.bi.fs;

import com.fr.base.BaseXMLUtils;
import com.fr.fs.adhoc.ADHOCFile;

import java.io.OutputStream;

public class BIDesignReport extends ADHOCFile {
	private BIDesignSetting setting;

	public BIDesignReport(BIDesignSetting setting) {
		this.setting = setting;
	}

	@Override
	protected void save(OutputStream out) throws Exception {
		// A null setting fails the save with a RuntimeException instead of writing an empty file.
		if (setting != null) {
			BaseXMLUtils.writeXMLFile(out, setting);
		} else {
			throw new RuntimeException("setting is null");
		}
	}

	@Override
	public String getSuffix() {
		return ".fbi";
	}
}
