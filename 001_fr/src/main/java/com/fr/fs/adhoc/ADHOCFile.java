/*
 * writeFile opens the target file, lets the subclass's save fill the stream, flushes it, and
 * closes the stream even when save throws.
 */
package com.fr.fs.adhoc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public abstract class ADHOCFile {
	public void writeFile(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		try {
			save(out);
			out.flush();
		} finally {
			out.close();
		}
	}
	
	protected abstract void save(OutputStream out) throws Exception;
	public abstract String getSuffix();
}
