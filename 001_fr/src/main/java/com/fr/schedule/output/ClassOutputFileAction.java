/*
 * Output file action that hands its work to a class named at runtime. Only the id and className
 * are stored through OBJECT_MAPPER, and in JSON the class name travels under "customClassName".
 * The delegate is created through reflection on first use and then cached. If loading fails, the
 * action falls back to OutputFileAction.EMPTY_ACTION.
 */
package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.util.ScheduleLogUtils;

import java.io.File;
import java.sql.Types;

public class ClassOutputFileAction extends AbstractOutputFileAction {

	public static final String TABLE_NAME = "fr_schedule_classaction";

	/**
	 * Only id and className are mapped to columns; the cached delegate is not stored.
	 */
	public static final ObjectTableMapper OBJECT_MAPPER =
			new ObjectTableMapper(
					ClassOutputFileAction.class,
					new Table(TABLE_NAME),
					new FieldColumnMapper[]{
							new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
							new CommonFieldColumnMapper("className", Types.VARCHAR, "className", new ColumnSize(255), true),
					});

	private static final long serialVersionUID = 1L;
	private static FRLogger log = FRLogger.getLogger();
	private long id = -1;
	private String className = null;
	/**
	 * Null until createoutputFileAction first runs.
	 */
	private OutputFileAction _fileAction = null;

	public ClassOutputFileAction() {

	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getClassName() {
		return className;
	}

	/**
	 * The cached delegate is not cleared here, so a name set after first use does not change it.
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * Uses the class's no-argument constructor. Any exception, including a failed cast, logs the
	 * class name and caches EMPTY_ACTION, so later calls do not try again.
	 */
	private OutputFileAction createoutputFileAction(){
		if(this._fileAction == null){
			try{
				this._fileAction = (OutputFileAction)(GeneralUtils.classForName(getClassName())).newInstance();
			}catch(Exception e){
				log.error("ClassName: " + this.getClassName());
				ScheduleLogUtils.error(e);
				this._fileAction = OutputFileAction.EMPTY_ACTION;
			}
		}
		return this._fileAction;
	}

	public File[] getFilesToDealWith(File[] files) {
		return createoutputFileAction().getFilesToDealWith(files);
	}

	public void doFileAction(File[] files) throws Exception {
		createoutputFileAction().doFileAction(files);
	}

	public String getJsonTag() {
		return "classOutputFileAction";
	}

	/**
	 * The key "customClassName" differs from the column name; analyzeJSON reads the same key.
	 */
	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = new JSONObject();

		jo.put("id", getId());
		jo.put("customClassName", getClassName());

		return jo;
	}

	/**
	 * With an id, the stored row is loaded and its class name overwritten. A missing
	 * "customClassName" is logged and null is returned.
	 */
	public OutputFileAction analyzeJSON(JSONObject classOutputFileActionJSON) {
		try {
			ClassOutputFileAction classOutputFileAction = null;
			if (classOutputFileActionJSON.has("id")) {
				//如果有id就load出来
				classOutputFileAction = (ClassOutputFileAction) ScheduleContext.createDAOSession().load(ClassOutputFileAction.class, classOutputFileActionJSON.getLong("id"));
			} else {
				classOutputFileAction = new ClassOutputFileAction();
			}
			String className = classOutputFileActionJSON.getString("customClassName");

			classOutputFileAction.setClassName(className);
			return classOutputFileAction;
		} catch (JSONException e) {
			ScheduleLogUtils.error(e);
		}
		return null;
	}

	public boolean isEmailNotification() {
		return false;
	}
}
