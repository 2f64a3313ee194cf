/*
 * Names the directory where scheduled tasks keep their generated report files, with one
 * subdirectory per task, and carries that single path through JSON, XML and equality checks.
 */
package com.fr.schedule.output;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.File;

public class FileRepository implements XMLable {
	private static final long serialVersionUID = 1L;
	public static final String XML_TAG = "FileRepository";

	private String path = null;

	private static FRLogger log = FRLogger.getLogger();

	/**
	 * 构造函数。
	 */
	public FileRepository() {
		// With no current environment the path stays null; getTaskDirFile then builds a File from
		// the task name alone, because java.io.File treats a null parent that way.
		if(FRContext.getCurrentEnv() != null){
			// For an environment path <env>, this gives <env>/schedule where the separator is /.
			setPath(FRContext.getCurrentEnv().getPath() + File.separator + "schedule");
		}
	}

	/**
	 * 构造函数。
	 * @param path 路径
	 */
	public FileRepository(String path) {
		this.path = path;
	}

	/**
	 * Creates JSON object.
	 * @return JSON object.
	 */
	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = new JSONObject();

		jo.put("path", this.getPath());

		return jo;
	}

	/**
	 * A missing path key is logged and gives null instead of a repository.
	 */
	public static FileRepository analyzeJSON(JSONObject fileRepositoryJSON) {
		try {
			String path = fileRepositoryJSON.getString("path");

			return new FileRepository(path);
		} catch (JSONException e) {
			ScheduleLogUtils.error(e);

			return null;
		}
	}

	/**
	 * 设置路径。
	 * @param path 路径
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * 返回路径。
	 * @return 路径。
	 */
	public String getPath() {
		return path;
	}
	
	/**
	 * 取任务生成报表文件保存的路径
	 * @param taskName
	 * @return
	 */
    public File getTaskDirFile(String taskName){
        // For example, path <env>/schedule and task daily give <env>/schedule/daily; the directory
        // is not created here.
        return new File(getPath(), taskName);
    }

	/**
	 * 读取XML。
	 * <p>
	 * @param reader XML读取器 
	 */
	public void readXML(XMLableReader reader) {
		String tmpVal;
		// Only attribute events are handled, and an absent path attribute keeps the current path.
		if (reader.isAttr()) {
			if ((tmpVal = reader.getAttrAsString("path", null)) != null) {
				setPath(tmpVal);
			}
		}
	}

	/**
	 * 输出XML。
	 * @param writer XML输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("FileRepository")
		.attr("path", path)
		.end();
	}

	/**
	 * 和其它Object进行比较
	 * <p>
	 * @param obj 另一个Object
	 * @return 如果实例的内容相同，返回相等
	 * 
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof FileRepository)) {
			return false;
		}

		FileRepository fileRepository = (FileRepository)obj;

		// Compares only the path.
		return ComparatorUtils.equals(fileRepository.getPath(), getPath());
	}

	/**
	 * 克隆。
	 * @throws CloneNotSupportedException 错误
	 * @see Object#clone
	 * @return 克隆的对象
	 */
	public Object clone() throws CloneNotSupportedException {
		return (FileRepository)super.clone();
	}
}
