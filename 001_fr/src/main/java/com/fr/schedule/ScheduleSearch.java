/*
 * Replaces a requested template with a stored schedule output file when a schedule task for the
 * same reportlet has parameters that all match the request. search finds reportlet entries by the
 * delegate's book path, then the schedule tasks for each entry's weblet path, then the output
 * links of a matching task's output. It returns a workbook over the file entry with the highest
 * id. In every other case, including any exception, the original template comes back. One lazily
 * created instance is shared.
 */
package com.fr.schedule;

import com.fr.base.Parameter;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.ScheduleLinkOutputDAO;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.FSOutputWorkBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBookTemplateDelegate;
import com.fr.schedule.dao.FileSearchEntryDAO;
import com.fr.schedule.dao.ReportletEntrySearchDAO;
import com.fr.schedule.dao.ScheduleTaskSearchDAO;
import com.fr.schedule.task.ScheduleTask;
import com.fr.stable.Actor;
import com.fr.web.cache.ReportEntry;
import com.fr.web.core.TemplateWorkBookSearch;
import com.fr.web.platform.entry.FileEntry;

import java.util.List;
import java.util.Map;

public class ScheduleSearch implements TemplateWorkBookSearch {
	private static ScheduleSearch instance = null;

	public static ScheduleSearch getInstance() {
		if (instance == null) {
			instance = new ScheduleSearch();
		}
		return instance;
	}

	private ScheduleSearch() {

	}

	public TemplateWorkBook search(TemplateWorkBook workBookDefine, Map map4Execute,Actor showType) {
		// Only delegate templates are considered, and only when _frschedule is absent or equals
		// "true"; any other value, such as "false", skips the lookup.
		if (workBookDefine instanceof WorkBookTemplateDelegate
				&& (map4Execute.get("_frschedule") == null || map4Execute.get(
						"_frschedule").equals("true"))) {
		    // Display modes that cannot be used for schedules always get the live template.
		    if(!showType.canBeUseForSchedule()){
		        return workBookDefine;
		    }
			ReportEntry reportEntry = ((WorkBookTemplateDelegate) workBookDefine)
					.getReportEntry();
			if (reportEntry != null) {
				ReportletEntrySearchDAO reportletEntrySearchDAO = ReportletEntrySearchDAO
						.getInstance();
				try {
					List ilist = reportletEntrySearchDAO
							.findByReportletPath(reportEntry.getBookPath());
					if (ilist == null || ilist.size() < 1) {
						return workBookDefine;
					}

					boolean hasCpr=false;
					for (int i = 0; i < ilist.size(); i++) {
						ReportletEntry reportletEntry = (ReportletEntry) ilist
								.get(i);
						List scheduleTasks = ScheduleTaskSearchDAO
								.getInstance().findByReportletPath(reportletEntry.getWebletPath());
						for (int m = 0; m < scheduleTasks.size(); m++) {
							ScheduleTask scheduleTask = (ScheduleTask) scheduleTasks
									.get(m);
							if (scheduleTask != null) {
								Parameter[] parameters = scheduleTask
										.getParametersToArray();
								boolean isMatch = false;
								// Every task parameter must be in map4Execute with an equal value,
								// and one miss ends the loop; for example, task parameters a=1,
								// b=2 against a request with only a=1 fail on b. A task with no
								// parameters leaves isMatch false and is never used.
								for (int j = 0; j < parameters.length; j++) {
									if (map4Execute.get(parameters[j]
											.getName()) != null
											&& map4Execute.get(
													parameters[j].getName())
													.equals(
															parameters[j]
																	.getValue())) {
										isMatch = true;
									} else {
										isMatch = false;
										break;
									}
								}
								if (isMatch
										&& scheduleTask.getScheduledOutput() != null) {
									List linkedList = ScheduleLinkOutputDAO
											.getInstance().findByOutputId(
													scheduleTask
															.getScheduledOutput()
															.getId());
									ScheduleLinkOutput scheduleLinkOutput = null;
									// Keeps the link with the largest file entry id, so ids 4, 9
									// and 6 give 9; an output with no links falls through to the
									// next task.
									for (int k = 0; k < linkedList.size(); k++) {
										ScheduleLinkOutput temp = (ScheduleLinkOutput) linkedList
												.get(k);
										if (scheduleLinkOutput == null) {
											scheduleLinkOutput = temp;
										} else {
											if (scheduleLinkOutput
													.getFileEntryId() < temp
													.getFileEntryId()) {
												scheduleLinkOutput = temp;
											}
										}
									}
									if (scheduleLinkOutput == null) {
										continue;
									}
									// If the chosen file entry no longer exists, the search moves
									// on to the next task rather than trying older links.
									FileEntry fileEntry = FileSearchEntryDAO
											.getInstance().getById(
													scheduleLinkOutput
															.getFileEntryId());
									if (fileEntry == null) {
										continue;
									}
									hasCpr=true;
									// The first matching task found wins; later entries and tasks
									// are not examined.
									return new FSOutputWorkBook(fileEntry
											.getPath());
								}
							}
						}
					}
					if(hasCpr){
						return workBookDefine;
					}else{
						return workBookDefine;
					}
				} catch (Exception e) {
					return workBookDefine;
				}
			} else {
				return workBookDefine;
			}
		}
		return workBookDefine;
	}
}
