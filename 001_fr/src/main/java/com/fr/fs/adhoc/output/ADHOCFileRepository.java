/*
 * Singleton that roots ad-hoc report files in an adhocReport folder under the current environment
 * path and resolves named subfolders inside it.
 */
package com.fr.fs.adhoc.output;

import com.fr.base.FRContext;

import java.io.File;

public class ADHOCFileRepository {
	private static ADHOCFileRepository AFR = new ADHOCFileRepository();
	private String path;
	public static ADHOCFileRepository getInstance() {
		return AFR;
	}
	
	public ADHOCFileRepository() {
		setPath(FRContext.getCurrentEnv().getPath() + File.separator + "adhocReport");
	}

	private void setPath(String path) {
		this.path = path;
	}
	
	public File getADHOCDirFile(String name) {
		return new File(path , name);
	}

}
