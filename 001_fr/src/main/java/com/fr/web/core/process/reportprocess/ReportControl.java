/*
 * Holds one report entry of a process node (its path, transmitted parameters and operator), parsed
 * from JSON and serialised back by toString.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.platform.TransmitParameters;

/**
 * 报表控制，包括报表路径、参数和执行者
 */
public class ReportControl {
	
	public static final String REPORT_PATH = "reportPath";
	public static final String PARAMETERS = "parameters";
	public static final String OPERATOR = "operator";
	
	private String reportPath;
	private TransmitParameters parameters = null;
	private ProcessOperator operator;
	
	public ReportControl() {
		
	}
	
	public ReportControl(String jsonStr) {
		// A malformed string is logged at info level and leaves every field at its initial null.
		try {
			this.parseJSON(new JSONObject(jsonStr));
		} catch (Exception e) {
			FRContext.getLogger().info("error happens on init ReportControl");
		}
	}
	
	public ReportControl(JSONObject jo) {
		this.parseJSON(jo);
	}
	
	public String getReportPath() {
		return this.reportPath;
	}
	
	public void setReportPath(String reportPath) {
		this.reportPath = reportPath;
	}
	
	public ProcessOperator getOperator() {
		return this.operator;
	}
	
	public void setOperator(ProcessOperator operator) {
		this.operator = operator;
	}
	
	public TransmitParameters getParameters() {
		return this.parameters;
	}
	
	public void setParameters(TransmitParameters parameters) {
		this.parameters = parameters;
	}
	
	
	public boolean isUnderTakeBy(long userId) {
		// False whenever no operator was parsed.
		return operator != null && operator.isUnderTakeBy(userId);
	}
	
	public JSONObject createJSONObject() throws JSONException {
		return new JSONObject();
	}
	
	public void parseJSON(JSONObject jo) {
		// Fields are set in the order path, parameters, operator; if a later step throws, the
		// earlier fields keep their new values and the rest keep their old ones.
		try {
			this.reportPath = jo.optString(REPORT_PATH);
			this.parameters = TransmitParameters.parseJSON(jo.optJSONArray(PARAMETERS));
			this.operator = new ProcessOperator(jo.optString(OPERATOR));
		} catch (Exception e) {
			FRContext.getLogger().info("error happens on parse ReportControl");
		}
	}
	
	@Override
	public String toString() {
		// The operator is written as a string, matching the optString read in parseJSON, and
		// parameters only when present; any failure yields an empty string.
		try {
			JSONObject jo = new JSONObject();
			jo.put(REPORT_PATH, this.reportPath);
			if (this.parameters != null)
				jo.put(PARAMETERS, this.parameters.createJSON());
			if (this.operator != null) {
				jo.put(OPERATOR, this.operator.toString());
			}
			return jo.toString();
		} catch (Exception e) {
			return "";
		}
	}
	
}
