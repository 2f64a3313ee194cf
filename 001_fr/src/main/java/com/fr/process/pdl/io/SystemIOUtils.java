/*
 * Reads, writes and deletes process-system definitions stored as XML files at <env
 * path>/process/system/<name>.xml, one file per system, under the process folder name taken from
 * ProcessIOUtils. The root element must be SystemOfProcesses.
 */
package com.fr.process.pdl.io;

import com.fr.base.FRContext;
import com.fr.base.io.XMLReadHelper;
import com.fr.process.pdl.processdefine.SystemOfProcesses;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SystemIOUtils {
	public static final String SYSTEM = "system";
	public static final String TYPE = ".xml";

	public static SystemOfProcesses readSystem(String name) throws Exception {
		// Unlike readProcess, a missing file does not give null: FileInputStream throws
		// FileNotFoundException.
		InputStream in = getSystemStream(name);
		try {
			XMLableReader xmlReader = XMLReadHelper.createXMLableReader(in, "UTF-8");
			String nodeName = xmlReader.getTagName();
			if (!nodeName.equals("SystemOfProcesses")) {
				throw new Exception("Process XML Wrong!");
			}
			SystemOfProcesses system = new SystemOfProcesses();
			xmlReader.readXMLObject(system);
			return system;
		} finally {
			// Closes the stream whether reading succeeds or throws.
			in.close();
		}
	}

	public static void writeSystem(SystemOfProcesses system) throws Exception {
		String name = system.getSystemName();
		// The system name is used as the file name, so writing a system under an existing name
		// replaces that file.
		OutputStream out = getOutputStream(name);
		try {
			XMLPrintWriter writer = XMLPrintWriter.create(out);
			system.writeXML(writer);
			writer.flush();
			writer.close();
			out.flush();
		} finally {
			out.close();
		}
	}

	public static void removeSystemFile(String name) throws Exception {
		File file = new File(generatePath(name));
		if (file.exists()) {
			file.delete();
		}
	}

	private static OutputStream getOutputStream(String name) throws Exception {
		File file = new File(generatePath(name));
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		if (!file.exists()) {
			file.createNewFile();
		}
		return new FileOutputStream(file);
	}

	private static InputStream getSystemStream(String name) throws Exception {
		File file = new File(generatePath(name));
		return new FileInputStream(file);
	}

	private static String generatePath(String name) {
		// For example, env path /env and name System1 give /env/process/system/System1.xml with /
		// as separator.
		return FRContext.getCurrentEnv().getPath() + File.separator + ProcessIOUtils.PROCESS
				+ File.separator + SYSTEM + File.separator + name + TYPE;
	}

}
