/*
 * Decides when a process task is issued, either once or on a repeating calendar, and schedules it.
 * parseJSON reads a start and end time, the onlyOnce flag and a frequency (minute, hour, which
 * days, which months). issueTask stops when the end precedes the start or has passed. On its first
 * call it issues at once if now is within two minutes after the start. Otherwise it asks nextDate
 * for the next slot and schedules a java.util.Timer, registered with ProcessManager under the task
 * id. doIssue issues the task and then either marks it over or calls issueTask again, so each run
 * schedules the next one.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IssueControl {
	public static final String START_TIME = "startTime";
	public static final String ONLY_ONCE = "onlyOnce";
	public static final String FREQUENCY = "frequency";
	public static final String EXECUTE_MINUTE = "executeMinute";
	public static final String EXECUTE_HOUR = "executeHour";
	public static final String EXECUTE_DAY = "executeDay";
	public static final String EVERY_DAY = "everyDay";
	public static final String WEEK_DAY = "weekDay";
	public static final String MONTH_DAY = "monthDay";
	public static final String EXECUTE_MONTH = "executeMonth";
	public static final String END_TIME = "endTime";

	private Date startTime = null;
	/**
	 * The default true also applies when the key is missing, in which case the frequency is never
	 * parsed.
	 */
	private boolean onlyOnce = true;// 是否只执行一次
	private int execute_minute = 0;
	private int execute_hour = 0;
	private boolean every_day;
	/**
	 * Compared against Calendar.DAY_OF_WEEK - 1, so 0 is Sunday and 6 is Saturday.
	 */
	private int[] week_day;
	private int[] month_day;
	/**
	 * Zero-based to match Calendar.MONTH, and sorted ascending, which nextDate's early return
	 * relies on.
	 */
	private int[] execute_month;
	private Date endTime = null;// 结束时间

	/**
	 * Kept only for toString. It is set by the JSON constructor, not by parseJSON.
	 */
	private JSONObject jo;

	/**
	 * Set by the immediate-issue path and by every nextDate call, so the immediate path can run at
	 * most once.
	 */
	private boolean lazyActed = false;// 是否已处理过启动时的补发

	public IssueControl() {

	}

	public IssueControl(JSONObject jo) {
		this.jo = jo;
		parseJSON(jo);
	}

	public void parseJSON(JSONObject jo) {

		try {
			Date d = DateUtils.string2Date(jo.optString(START_TIME), true);
			// When no start date is parsed the field keeps its previous value, and issueTask later
			// falls back to the task's creation time.
			if (d != null) {
				this.startTime = d;
			}
			onlyOnce = jo.optBoolean(ONLY_ONCE, true);
			d = DateUtils.string2Date(jo.optString(END_TIME), true);
			if (d != null) {
				this.endTime = d;
			}
			// One-time tasks leave execute_month null, so nextDate can only return a future start
			// time, or null.
			if (onlyOnce) {
				return;
			}
			JSONObject frequency = jo.optJSONObject(FREQUENCY);
			if (frequency == null) {
				return;
			}
			this.execute_minute = frequency.optInt(EXECUTE_MINUTE, 0);
			this.execute_hour = frequency.optInt(EXECUTE_HOUR, 0);
			// 执行日期定义
			parseExecuteDay(frequency);
			// 执行月份
			JSONArray executeMonth = frequency.optJSONArray(EXECUTE_MONTH);
			if (executeMonth != null) {
				execute_month = new int[executeMonth.length()];
				for (int i = 0; i < executeMonth.length(); i++) {
					// JSON months run 1 to 12. For example [12,1] becomes {0,11} after the sort.
					execute_month[i] = executeMonth.getInt(i) - 1;
				}
				Arrays.sort(execute_month);
			}
		} catch (Exception e) {
			FRContext.getLogger().error("error on init IssueControl!");
		}

	}

	private void parseExecuteDay(JSONObject frequency) {
		try {
			JSONObject executeDay = frequency.optJSONObject(EXECUTE_DAY);
			if (executeDay != null) {
				// Only one day mode is used, in this order of precedence: everyDay (its value is
				// ignored), then weekDay, then monthDay.
				if (executeDay.has(EVERY_DAY)) {
					this.every_day = true;
				} else if (executeDay.has(WEEK_DAY)) {
					JSONArray ja = executeDay.getJSONArray(WEEK_DAY);
					week_day = new int[ja.length()];
					for (int i = 0; i < ja.length(); i++) {
						week_day[i] = ja.getInt(i);
					}
				} else if (executeDay.has(MONTH_DAY)) {
					JSONArray ja = executeDay.getJSONArray(MONTH_DAY);
					month_day = new int[ja.length()];
					for (int i = 0; i < ja.length(); i++) {
						month_day[i] = ja.getInt(i);
					}
					Arrays.sort(month_day);
				}
			}
		} catch (Exception e) {
			FRContext.getLogger().error("error on init IssueControl!");
		}
	}

	public void issueTask(ProcessTask task) {

		if (startTime == null) {
			startTime = task.getCreateTime();
		}
		if (endTime == null) {
			endTime = ProcessManager.getDefaultEndTime();
		}
		// Here nothing is scheduled and the task is not marked over.
		if (endTime.before(startTime)) {
			return;
		}

		if (endTime.before(new Date())) {// 已过结束时间
			task.makeIssueOver();
			return;
		}

		if (!lazyActed) {
			// For example, with start 10:00 and now 10:01:30, dif is 90000, which is below 120000,
			// so the task is issued at once. A start in the future gives a negative dif and skips
			// this path.
			long dif = new Date().getTime() - startTime.getTime();
			if (dif >= 0 && dif < lazyTimeMil()) {
				// 在两分钟之内，直接发布任务
				lazyActed = true;
				doIssue(task);
				return;
			}
		}

		Date d = nextDate();

		// A null date means no future slot exists, so the chain stops without marking the task
		// over.
		if (d != null) {
			Timer t = new Timer();
			ProcessManager.registerIssue(task.getId(), t);
			t.schedule(new TimerTask() {
				public void run() {
					doIssue(task);
				}
			}, d);
		}
	}

	private void doIssue(ProcessTask task) {
		try {
			// If issue throws, the catch only logs it, so no next run is scheduled.
			task.issue();
			if (onlyOnce) {
				task.makeIssueOver();
			} else {
				this.issueTask(task);
			}
		} catch (Exception e) {
			FRContext.getLogger().error("error on issue task!");
		}
	}

	/**
	 * A future start time wins. Otherwise it tries this year's months from the current month on,
	 * then next year's months up to the current one. Without months it returns null.
	 */
	private Date nextDate() {
		Calendar c = Calendar.getInstance();
		Date now = new Date();
		c.setTime(now);
		int y = c.get(Calendar.YEAR);
		int m = c.get(Calendar.MONTH);
		lazyActed = true;

		if (startTime.after(now)) {
			return startTime;
		}

		if (execute_month == null) {
			return null;
		}

		for (int i = 0; i < execute_month.length; i++) {
			int month = execute_month[i];
			// The current month is included because findDateInMonth returns only times after now.
			if (month >= m) {
				Date res = findDateInMonth(y, month, now);
				if (res != null) {
					return res;
				}
			}
		}
		// Next year is tried only for months up to the current one, since later months were tried
		// this year. Example: months {2,5} in month 7 are searched next year.
		for (int i = 0; i < execute_month.length; i++) {
			int month = execute_month[i];
			// Because execute_month is sorted, the first month past m means every later month is
			// past it too.
			if (month > m) {
				return null;
			}
			Date res = findDateInMonth(y + 1, month, now);
			if (res != null) {
				return res;
			}
		}

		return null;

	}

	/**
	 * Seconds and milliseconds are set to zero.
	 */
	private Date findDateInMonth(int year, int month, Date now) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		int[] days = getDaysInMonth(year, month);
		for (int j = 0; j < days.length; j++) {
			// For example, day 31 is skipped in a 30-day month.
			if (days[j] > DateUtils.getMonthMaxDays(year, month)) {
				continue;
			}
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month);
			c.set(Calendar.DATE, days[j]);
			c.set(Calendar.HOUR_OF_DAY, execute_hour);
			c.set(Calendar.MINUTE, execute_minute);
			// Days arrive in ascending order, so the first time after now is the earliest. For
			// example, at 10:00 on the 15th with hour 9, minute 0 and days {15,20}, the 15th at
			// 09:00 is not after now, so the 20th at 09:00 is returned.
			if (c.getTime().after(now)) {
				return c.getTime();
			}
		}
		return null;
	}

	/**
	 * Returns the matching days of the month in ascending order for the active day mode. With no
	 * mode it returns an empty array, so no month yields a date.
	 */
	private int[] getDaysInMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(0);
		c.set(year, month, 1);
		int max = DateUtils.getMonthMaxDays(year, month);
		if (every_day) {
			int[] res = new int[max];
			for (int i = 1; i <= max; i++) {
				res[i - 1] = i;
			}
			return res;
		} else if (week_day != null) {
			List<Integer> list = new ArrayList<Integer>();
			for (int i = 1; i <= max; i++) {
				c.set(year, month, i);
				// Calendar's Sunday is 1, so subtracting 1 gives the 0 = Sunday numbering stored
				// in week_day.
				if (ArrayUtils.indexOf(week_day, c.get(Calendar.DAY_OF_WEEK) - 1) != -1) {
					list.add(i);
				}
			}
			int[] res = new int[list.size()];
			for (int i = 0; i < list.size(); i++) {
				res[i] = list.get(i);
			}
			return res;
		} else if (month_day != null) {
			// Already sorted in parseExecuteDay, and returned as is.
			return month_day;
		} else {
			return new int[0];
		}
	}

	private long lazyTimeMil() {
		// 2 × 60000 = 120000 ms.
		return 2 * ProcessConstant.MINUTE_MIL;
	}

	public String toString() {
		// Returns the JSON the instance was built from, not its current fields, and "" after the
		// no-arg constructor.
		if (jo != null) {
			return jo.toString();
		}
		return "";
	}
}
