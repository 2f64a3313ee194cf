/*
 * Holds one alert setting: a time amount (a count plus a unit code), a delivery channel (email,
 * toast or both) and an optional custom message. It can be built from a JSON string whose keys are
 * the public constants, or from three ints. toString writes JSON with those same keys. getTimeMil
 * turns the count and unit into milliseconds using the ProcessConstant sizes, and getTimeString
 * turns them into the count followed by a localized unit word.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

public class AlertControl {
	public static final String TIME_NUMBER = "timeNumber";
	public static final String TIME_TYPE = "timeType";
	public static final String ALERT_TYPE = "alertType";
	public static final String MESSAGE = "message";

	private int timeNumber = 0;
	/**
	 * The default -1 matches no unit code, so getTimeMil returns 0 and getTimeString gives just
	 * the number.
	 */
	private int timeType = -1;// 分、时、天、周、月
	/**
	 * The default -1 matches none of the email, toast or all codes, so isEmail, isToast and isAll
	 * are all false.
	 */
	private int alertType = -1;

	private String message;// 自定义提醒内容

	public AlertControl(String json) {
		// A null string keeps the defaults: count 0, unit -1, channel -1 and a null message.
		if (json == null) {
			return;
		}
		// Any exception is swallowed, so fields read before the failure keep their parsed values
		// and the rest keep their defaults.
		try {
			JSONObject jo = new JSONObject(json);
			this.timeNumber = jo.optInt(TIME_NUMBER);
			this.timeType = jo.optInt(TIME_TYPE);
			Object type = jo.get(ALERT_TYPE);
			if (type instanceof Integer) {
				this.alertType = (Integer) type;
			} else if (type instanceof JSONArray) {
				JSONArray ja = (JSONArray) type;
				// In array form only the length counts. For example [0,1] gives ALERT_TYPE_ALL
				// (2), [1] gives 1 (toast), and an empty or longer array leaves -1.
				if (ja.length() == 2) {
					this.alertType = ProcessConstant.ALERT_TYPE_ALL;
				} else if (ja.length() == 1) {
					this.alertType = ja.getInt(0);
				}
			}
			this.message = jo.optString(MESSAGE);
		} catch (Exception e) {

		}
	}

	public AlertControl(int num, int type, int alertType) {
		this.timeNumber = num;
		this.timeType = type;
		this.alertType = alertType;
	}

	public int getTimeNumber() {
		return timeNumber;
	}

	public void setTimeNumber(int timeNumber) {
		this.timeNumber = timeNumber;
	}

	public int getTimeType() {
		return timeType;
	}

	public void setTimeType(int timeType) {
		this.timeType = timeType;
	}

	public boolean isEmail() {
		return this.alertType == ProcessConstant.ALERT_TYPE_EMAIL;
	}

	public boolean isToast() {
		return this.alertType == ProcessConstant.ALERT_TYPE_TOAST;
	}

	public boolean isAll() {
		return this.alertType == ProcessConstant.ALERT_TYPE_ALL;
	}

	public int getAlertType() {
		return alertType;
	}

	public void setAlertType(int alertType) {
		this.alertType = alertType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 一共多少毫秒数
	 */
	public long getTimeMil() {
		// timeNumber is widened to long by the long constants, so large counts do not overflow
		// int. For example 3 with TIME_TYPE_HOUR gives 3 × 3600000 = 10800000. A month counts as a
		// fixed 30 days.
		switch (timeType) {
			case ProcessConstant.TIME_TYPE_MIN :
				return timeNumber * ProcessConstant.MINUTE_MIL;
			case ProcessConstant.TIME_TYPE_HOUR :
				return timeNumber * ProcessConstant.HOUR_MIL;
			case ProcessConstant.TIME_TYPE_DAY :
				return timeNumber * ProcessConstant.DAY_MIL;
			case ProcessConstant.TIME_TYPE_WEEK :
				return timeNumber * ProcessConstant.WEEK_MIL;
			case ProcessConstant.TIME_TYPE_MON :
				return timeNumber * ProcessConstant.MONTH_MIL;
		}
		return 0;
	}

	/**
	 * Zero counts as valid, and so does an unknown unit.
	 */
	public boolean isValid() {
		return this.timeNumber >= 0;
	}

	public String getTimeString() {
		// For example 5 with TIME_TYPE_DAY gives "5" followed by the localized "Day" text, while
		// an unknown unit leaves just "5".
		String result = this.timeNumber + "";
		switch (timeType) {

			case ProcessConstant.TIME_TYPE_MIN :
				result = result + Inter.getLocText("Minute");
				break;
			case ProcessConstant.TIME_TYPE_HOUR :
				result = result + Inter.getLocText("Hour");
				break;
			case ProcessConstant.TIME_TYPE_DAY :
				result = result + Inter.getLocText("Day");
				break;
			case ProcessConstant.TIME_TYPE_WEEK :
				result = result + Inter.getLocText("Week");
				break;
			case ProcessConstant.TIME_TYPE_MON :
				result = result + Inter.getLocText("Month");
				break;
		}
		return result;
	}

	public String toString() {
		JSONObject jo = new JSONObject();
		try {
			jo.put(TIME_NUMBER, this.timeNumber);
			jo.put(TIME_TYPE, this.timeType);
			jo.put(ALERT_TYPE, this.alertType);
			jo.put(MESSAGE, this.message);
		} catch (Exception e) {
			// The error is logged, and the JSON holding whatever was put before the failure is
			// still returned.
			FRContext.getLogger().error("error on alertControl");
		}
		return jo.toString();
	}

}
