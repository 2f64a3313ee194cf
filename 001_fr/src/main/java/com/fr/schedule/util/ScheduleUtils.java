/*
 * Expands a task's parameters into one map per report run and resolves the folders under the
 * environment's schedule directory where run results live. calculatorParameters groups parameters
 * that point at a table column by table, reads each table and multiplies the rows together with
 * cartesian, so the result holds every combination. The path helpers build schedule/task/date/time
 * folders from task names and trigger times and reject any path whose canonical form leaves the
 * schedule directory. They also read such folder names back into dates, and createOutputReportName
 * builds the per-run file name.
 */
package com.fr.schedule.util;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.impl.TableColumn;
import com.fr.file.DatasourceManager;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.schedule.output.FileRepository;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ListMap;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScheduleUtils {

    private static FRLogger log = FRLogger.getLogger();

    /**
     * 计算每条任务的所需参数列表
     * 
     * @param parameters,传入的参数
     * @param recordList,
     *            输出的参数列表
     * @param farrayList,
     *            输出的参数列表
     */
    public static void calculatorParameters(Parameter[] parameters, List<Map> recordList,
            List<Parameter> farrayList) {
        // 记录非DB的字段参数，如时间参数
        Map normal_record = new ListMap();
        // While parameters are scanned, record_list holds just normal_record, so constant values
        // and formulas both go into that single map; table-column parameters are held back and
        // expanded after the scan.
        List<Map> record_list = new ArrayList<Map>();
        List<Parameter> arrayParaList = new ArrayList<Parameter>();
        record_list.add(normal_record);
        // 保存结构如 <DB表单名,[*,*]>
        Map td_parameters_map = new ListMap();
        for (int i = 0, len = parameters.length; i < len; i++) {
            Parameter parameter = parameters[i];
            Object value = parameter.getValue();
            // 判断参数是否来自DB
            if (value instanceof TableColumn) {
                TableColumn table_column = (TableColumn) value;
                processTableColumn(table_column, td_parameters_map, parameter);
            } else if (value instanceof Formula) {
                // 公式先放到参数里等待后续运算啦...
                normal_record.put(parameter.getName(), value);
            } else {
                for (int j = 0, length = record_list.size(); j < length; j++) {
                    record_list.get(j).put(parameter.getName(), parameter.getValue());
                }
            }
        }

        // Each table multiplies the record count by its row count. Example: constant c=x, plus a
        // and b from table T1 (3 rows) and d from T2 (4 rows), gives 1×3×4 = 12 maps, each holding
        // c, a, b and d. A failing table read returns an empty list, which leaves no records for
        // later tables either.
        for (Iterator iterator = td_parameters_map.keySet().iterator(); iterator
                .hasNext();) {
            String td_name = (String) iterator.next();
            record_list = processTdName(td_name, record_list, td_parameters_map);
        }

        // Results are appended, so the caller's lists keep any entries they already had.
        recordList.addAll(record_list);
        farrayList.addAll(arrayParaList);
    }

    /**
     * Groups parameters by the name of the table data they read, keeping their order within each
     * group, so each table is queried once however many of its columns are used.
     */
    private static void processTableColumn(TableColumn table_column,
            Map td_parameters_map, Parameter p) {
        if (td_parameters_map.containsKey(table_column.getTableDataName())) {
            List parameter_list = (List) td_parameters_map.get(table_column
                    .getTableDataName());
            parameter_list.add(p);
        } else {
            List parameter_list = new ArrayList();
            td_parameters_map.put(table_column.getTableDataName(),
                    parameter_list);
            parameter_list.add(p);
        }
    }

    /**
     * Adds the whole array as one parameter to farrayList, then turns each array element into a
     * one-entry record and crosses these with the existing records; an array of 3 over 2 records
     * gives 6. On any failure, such as a value that is not an FArray, it logs and returns an empty
     * list.
     */
    private static List<Map> processFArray(Parameter p, Object executeResult, List<Map> record_list,
    		List<Parameter> farrayList) {
    	try {
    		farrayList.add(new Parameter(p.getName(), executeResult));
            List current_record_list = new ArrayList<Map>();
            FArray fArray = (FArray) executeResult;
            for (int k = 0, length = fArray.length(); k < length; k++) {
            	Map record = new ListMap();
                record.put(p.getName(), fArray.elementAt(k));
                current_record_list.add(record);
            }
            return cartesian(record_list, current_record_list);
        } catch (Exception e) {
            ScheduleLogUtils.error(e);
        }
    	return new ArrayList<Map>();
    }
    
    private static List<Map> processTdName(String td_name,
    		List<Map> record_list, Map td_parameters_map) {
        DataModel rs = null;
        try {
            TableData tableData = DataCoreUtils.getClonedTableData(
                    DatasourceManager.getInstance(), td_name);
            List para_list = (List) td_parameters_map.get(td_name);// 引用该表单的参数

            rs = tableData.createDataModel(null);
            List current_record_list = new ArrayList<Map>();
            // Row i becomes one record holding, for each parameter of this table, the value at
            // that parameter's column index; a table with no rows yields no records, which empties
            // the product.
            for (int i = 0, len = rs.getRowCount(); i < len; i++) {
                Map record = new ListMap();
                for (int j = 0, length = para_list.size(); j < length; j++) {
                    Parameter parameter = (Parameter) para_list.get(j);
                    int columnIndex = ((TableColumn) parameter.getValue())
                            .getColumnIndex();
                    record.put(parameter.getName(), rs.getValueAt(i,
                    		columnIndex));
                }
                current_record_list.add(record);
            }
            return cartesian(record_list, current_record_list);
        } catch (Exception e) {
            ScheduleLogUtils.error(e);
        } finally {
            try {
                if (rs != null) {
                    rs.release();
                }
            } catch (Exception e) {
                ScheduleLogUtils.error(e);
            }
        }
        return new ArrayList<Map>();
    }
    
    /**
     * Pairs every map of A with every map of B into a new map, putting A's entries first and then
     * B's, so B wins on a shared key. Example: A=[{a=1},{a=2}] and B=[{b=x},{b=y},{b=z}] give 6
     * maps in order {a=1,b=x},{a=1,b=y} and so on. An empty A or B gives an empty list, and the
     * input maps are not changed.
     */
    public static List cartesian(List A, List B) {
    	
        List A_B = new ArrayList();// 笛卡儿积
        for (int i = 0; i < A.size(); i++) {
            for (int k = 0; k < B.size(); k++) {
                Map temp_record = new ListMap();
                temp_record.putAll((Map) A.get(i));
                temp_record.putAll((Map) B.get(k));
                A_B.add(temp_record);
            }
        }
        return A_B;
    }

    /**
     * 根据日期和时间决定存储路径
     */
    public static String getScheduleSavaPath(String task, String date, String time) {
        // Builds env/schedule/date/time/ with a trailing separator, or returns an empty string
        // when no environment is set.
        if (FRContext.getCurrentEnv()!= null) {
            return new StringBuffer().append(FRContext.getCurrentEnv().getPath())
                    .append(File.separator).append("schedule")
                    .append(File.separator).append(date).append(
                            File.separator).append(time).append(
                            File.separator).toString();
        }
        return "";
    }

    public static File createDirectoryFromTaskNameAndActionName(String taskName, String actionName) {
        // Joins the environment path, schedule, task and action with StableUtils.pathJoin; it
        // needs a current environment and creates nothing on disk.
        return new File(
            StableUtils.pathJoin(
                new String[] {
                    FRContext.getCurrentEnv().getPath(),
                    "schedule",
                    taskName,
                    actionName
                }
            )
        );
    }

    private static List generateTriggerTimes(String taskName)  {

        List triggerTimes = new ArrayList();
        // Expects env/schedule/taskName to exist and hold only date folders. Each time folder
        // name, such as 1030, is split after two characters, giving entries like "dateFolder
        // 10:30", the form that getScheduleSavaPathFile(Map) parses back.
        File[] dateFiles = new File(FRContext.getCurrentEnv()
                .getPath()
                + File.separator
                + "schedule"
                + File.separator
                + taskName).listFiles();
        for (int i = 0, len = dateFiles.length; i < len; i++) {
            String[] timeNames = dateFiles[i].list();
            for (int j = 0, jen = timeNames.length; j < jen; j++) {
                triggerTimes.add(dateFiles[i].getName() + " "
                        + timeNames[j].substring(0, 2) + ":"
                        + timeNames[j].substring(2, timeNames[j].length()));
            }
        }

        return triggerTimes;

    }

    public static File getScheduleSavaPathFile(String[] dt){
        // dt must hold task, date and time in that order; a null or empty array gives null. A
        // blank task or time also gives null, so the lookup always targets a time folder.
        if (ArrayUtils.isEmpty(dt)) {
            return null;
        }
        String task = dt[0];
        String date = dt[1];
        String time = dt[2];
        if (FRContext.getCurrentEnv() == null || StringUtils.isBlank(task)
                || StringUtils.isBlank(time)) {
            return null;
        }
        String parentPath = new StringBuffer()
                .append(FRContext.getCurrentEnv().getPath()).append(
                        File.separator).append("schedule")
                .append(File.separator).append(task).append(
                        File.separator).append(date).append(File.separator)
                .toString();
        File scheduleDir = new File(new StringBuffer()
                .append(FRContext.getCurrentEnv().getPath())
                .append(File.separator).append("schedule").toString());
        File parentFile = new File(parentPath);
        // Both the date folder and the time folder are checked after canonicalising, so a task,
        // date or time such as .. that resolves outside env/schedule yields null instead of a
        // file.
        if (!isInsideDirectory(scheduleDir, parentFile)) {
            return null;
        }
        if (StringUtils.isNotEmpty(time)) {
            File timeFile = new File(new StringBuffer().append(parentPath).append(time)
                    .append(File.separator).toString());
            if (!isInsideDirectory(scheduleDir, timeFile)) {
                return null;
            }
            return timeFile;
        }
        if (parentFile.exists()) {
            return parentFile.listFiles()[0];
        }
        return null;
    }

    private static boolean isInsideDirectory(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // Requires the base path plus a separator as prefix, so the base itself and a sibling
            // such as schedule2 are rejected; an IOException counts as outside.
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static File getScheduleSavaPathFile(Map paraMap) {
        
        // task and triggerTime must both be present as strings; double quotes are stripped from
        // each first.
        String task = ((String) paraMap.get("task")).replaceAll("\"", "");
        String triggerTime = ((String) paraMap.get("triggerTime")).replaceAll(
                "\"", "");

        // Example: a date token followed by 10:30:45 splits into the date and 10:30:45, which
        // becomes 103045 and is cut to 1030, matching the time folder names. With no time part,
        // time becomes empty and the array overload returns null.
        String[] dt = triggerTime.trim().split("\\s+");

        if (dt.length < 2) {
            dt = new String[] { dt[0], "" };
        }

        dt[1] = dt[1].replaceAll(":", "");
        if (dt[1].length() > 4) {
            dt[1] = dt[1].substring(0, 4);
        }
        String[] para = new String[3];
        para[0] = task;
        System.arraycopy(dt, 0, para, 1, 2);
        return getScheduleSavaPathFile(para);
    }

    public static Map getParaMap(Map paraMap) {
        // Copies every entry except the task, triggerTime and action keys, matched ignoring case,
        // into a new HashMap; the input map is left as it was.
        Map pa = new HashMap();
        Iterator it = paraMap.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (key.equalsIgnoreCase("task")
                    || key.equalsIgnoreCase("triggerTime")
                    || key.equalsIgnoreCase("action")) {
                continue;
            }
            pa.put(key, paraMap.get(key));
        }
        return pa;
    }

    /**
     * 调度时间文件夹
     */
    public static File getTaskTimeDirFile(FileRepository fileRepository, String taskName, Date time) {
        // Resolves the repository's task folder for taskName/date, then a child named by the time;
        // these two DateUtils formats are the ones getTaskTimeByDir parses back.
        String timeString = DateUtils.TIMEFORMAT2.format(time);
        return new File(fileRepository.getTaskDirFile(taskName
                + File.separator
                + DateUtils.DATEFORMAT2.format(time)), timeString);
    }

    
	
    /**
     * Splits on backslashes and falls back to slashes when that gives fewer than 3 parts. The path
     * must end in date/time/name; the date part takes the hours and minutes of the time part, and
     * the rest of its fields stay as parsed. A parse failure is logged and gives null.
     */
    private Date getTaskTimeByDir(String dirPath){
		if (StringUtils.isEmpty(dirPath)) {
			return null;
		}
		String[] array = dirPath.split("\\\\");
		if (array.length<3) {
			array = dirPath.split("/");
		}
		if (array.length>2) {
			//倒数第2是时间
			try {
				Date d1 = DateUtils.DATEFORMAT2.parse(array[array.length-3]);
				Date d2 = DateUtils.TIMEFORMAT2.parse(array[array.length-2]);
				d1.setHours(d2.getHours());
				d1.setMinutes(d2.getMinutes());
				return d1;
			} catch (ParseException e) {
				ScheduleLogUtils.error(e);
			}
		}
		return null;
	}
    
    /**
     * 拼接输出文件的名字
	 */
	public static String createOutputReportName(String reportName, int index, String[] paraNames) {
		// An empty paraNames gives an empty name, not reportName. Example: reportName r, index 3,
		// paraNames [a, b] gives r_[a_3,b_3], with the same index appended to every name.
		if (paraNames.length < 1) {
			return "";
		}
		StringBuilder sb = new StringBuilder(reportName);
		sb.append(ScheduleConstants.Spacer.UNDERLINE);
		sb.append(ScheduleConstants.Spacer.LEFT_PARENTHESIS);
		for (int i = 0, len = paraNames.length; i < len; i ++) {
			sb.append(paraNames[i]).append(ScheduleConstants.Spacer.UNDERLINE).append(index);
			if (i < len - 1) {
				sb.append(ScheduleConstants.OUTPUT_REPORT_NAME_SPACER);
			}
		}
		sb.append(ScheduleConstants.Spacer.RIGHT_PARENTHESIS);
		return sb.toString();
	}

}
