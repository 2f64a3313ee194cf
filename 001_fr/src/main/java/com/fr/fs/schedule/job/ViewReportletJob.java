/*
 * Runs a scheduled view-report task. It renders the reportlet once for each parameter map that
 * ScheduleUtils.calculatorParameters places in record_list, and exports the results through the
 * task's scheduled output into a time-stamped task directory. Depending on the output settings,
 * executeReport calls executeReportByUsername in up to three ways: once per mail recipient, once
 * per listed user, and once with no user. The currentUserName field carries the user into each
 * call, and also into getFSUserName, dealWithInfo and dealWithException. Exported file names build
 * up in viewScheduleSavedInfo, which is written to info.xml, while user-to-file paths go to
 * usercpr.xml.
 */
package com.fr.fs.schedule.job;

import com.fr.base.BaseXMLUtils;
import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.fs.schedule.ScheduleUserAndCPRFile;
import com.fr.fs.schedule.ViewScheduleSavedInfo;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.module.EngineModuleFactory;
import com.fr.schedule.output.EmailException;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.FileRepository;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.script.Calculator;
import com.fr.stable.ActorFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.WebletException;
import com.fr.web.request.ReportletRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * 执行报表的通用类。
 * </p>
 * <p>
 * 执行时须按照TASK的要求执行下列方法进行操作： executeReport()执行报表
 * </p>
 *
 */
public class ViewReportletJob extends ReportletJob{

	/**
	 * Show type recorded on each saved-info object that executeReport creates.
	 */
	private static final int SHOWTYPE = 1;
    /**
     * Recreated on each executeReport run. Every executeReportByUsername call in that run adds its
     * exported file names through dealWithInfo and then rewrites info.xml from it, so the file
     * holds the output of all calls made so far.
     */
    private ViewScheduleSavedInfo viewScheduleSavedInfo;
    /*
     * 保存cpr文件和info的文件
     */
    private File saveDirectory;
    /**
     * Must be set before each executeReportByUsername call it governs, and null for the common
     * run. It picks the per-user subfolder, the fr_username parameter and the user shown in log
     * messages.
     */
    private String currentUserName;

    /**
     * 执行报表
     */
    @Override
    protected void executeReport() {
        //记录参数
        record_list = new ArrayList<Map>();
        arrayParaList = new ArrayList<Parameter>();
        FileRepository fileRepository = scheduleTask.getScheduledOutput().getFileRepository();
        //设定基准路径
		saveDirectory = ScheduleUtils.getTaskTimeDirFile(fileRepository, scheduleTask.getName(), scheduledFireTime);
        //为了整理数据存储的目录结构，此处创建一层子目录,其下用来保存CPR文件
        if(!saveDirectory.exists()) {
            StableUtils.mkdirs(saveDirectory);
        }

        try{
            reportlet = EngineModuleFactory.generateReportlet(reportPath);
			// The reportlet is generated before this check. If the template file under reportlets
			// is missing, the run ends with only an error log: no restart and no info.xml.
			File file = new File(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), "reportlets", reportPath}));
			if(!file.exists()) {
				log.error("[Schedule] " + "Not found reportlet: " + reportPath);
				return;
			}
            // Fills record_list with the parameter maps to run and arrayParaList with the
            // parameters. Each map later produces one set of exported files.
            ScheduleUtils.calculatorParameters(getExecuteParameter(), record_list, arrayParaList);
            viewScheduleSavedInfo = new ViewScheduleSavedInfo();
            viewScheduleSavedInfo.setShowType(SHOWTYPE);
            // Array parameters are stored only when there are some.
            if(!arrayParaList.isEmpty()){
                viewScheduleSavedInfo.setFArrayParameters(arrayParaList.toArray(new Parameter[arrayParaList.size()]));
            }
            // These names feed the output file names built in executeReportByUsername.
            String[] arrayParaName = new String[arrayParaList.size()];
            int len = arrayParaName.length;
            for(int i = 0; i < len; i++){
                arrayParaName[i] = arrayParaList.get(i).getName();
            }
            ScheduledOutput scheduledOutput = scheduleTask.getScheduledOutput();
            ScheduleUserAndCPRFile scheduleUserAndCPRFile = new ScheduleUserAndCPRFile();
            // Per-recipient mailing runs first. sendEmailByUserName then removes the notification
            // from the action list, so addEmailParameterAndResultBook does nothing in the later
            // runs and they do not mail again.
            if(scheduledOutput.isSendEmailByUsername()){
                sendEmailByUserName(record_list, arrayParaName);
            }

            if(scheduledOutput.isCreateCPRByUsername()){
                String usernames = scheduledOutput.getUsernames();
                // Stays empty when no user names are set, so the loop below is skipped.
                String[] usernameArray = new String[0];
                if(StringUtils.isNotBlank(usernames)){
                    usernameArray = usernames.split(",");
                }
                int len1 = usernameArray.length;
                for(int i = 0 ; i < len1; i++){
                    //same user would not be repeated.
                    if(!scheduleUserAndCPRFile.hasUser(usernameArray[i])){
                        //filter user.
                        currentUserName = usernameArray[i];
                        // The returned path is null when the template could not be created or the
                        // formula check failed.
                        String cprPath = executeReportByUsername(record_list, arrayParaName, false, false);
                        scheduleUserAndCPRFile.addPath(currentUserName, cprPath);
                    }
                }
                //if there are file actions, generate the common files without user and run the actions
                if(scheduledOutput.getOutputFileActionList().size() > 0){
                    // One extra run with no user writes into saveDirectory itself and passes every
                    // file it exports to DoFileActionJob.
                    currentUserName = null;
                    executeReportByUsername(record_list, arrayParaName, false, true);
                }
            } else {
                currentUserName = null;
                executeReportByUsername(record_list, arrayParaName, false, true);
            }

            // usercpr.xml is written only if at least one user was processed.
            if(!scheduleUserAndCPRFile.isEmpty()){
                writeUserCprXML(scheduleUserAndCPRFile);
            }

            log.info("[Schedule] " + "The Task " + "'" + scheduleTask.getName() + "' of " + reportPath + " has finished!");
        }catch(Exception e){
            dealWithException(e);
        }
    }

    /**
     * Passes the current map and book to the e-mail notification. It does nothing when the map is
     * empty or there is no action list or notification. Each call overwrites the last, so the
     * notification keeps the most recent map.
     */
    private void addEmailParameterAndResultBook(Map parameterMap, ResultWorkBook book){
        if(parameterMap == null || parameterMap.isEmpty()) return;

        FileActionList fal = scheduleTask.getScheduledOutput().getOutputFileActionList();
        if(fal == null) return;

        EmailNotification emailNotification;
        if((emailNotification = fal.getEmailNotification()) == null) return;

        emailNotification.setParameters(parameterMap);
        emailNotification.setBook(book);
    }

    /**
     * Called only when mailing per user is enabled, so the action list and notification must be
     * non-null here. Each recipient that resolves to a user gets its own run with mailing.
     */
    private void sendEmailByUserName(List record_list, String[] arrayParaName) throws Exception{
        FileActionList fal = scheduleTask.getScheduledOutput().getOutputFileActionList();
        EmailNotification emailNotification = fal.getEmailNotification();
        String toAddress = emailNotification.getToAddress();
        String[] emailusers = getUserNameFromAddress(toAddress);
        int len = emailusers.length;
        for(int i = 0; i < len; i++){
            currentUserName = emailusers[i];
            executeReportByUsername(record_list, arrayParaName, true, false);
        }
        fal.setEmailNotification(null);
    }

    //根据emailaddress获取用户姓名，用户姓名是key值
    private String[] getUserNameFromAddress(String address){
        if(StringUtils.isBlank(address)){
            return new String[0];
        }
        String[] addressArray = address.split(",");
        String[] result = new String[addressArray.length];
        int len = addressArray.length;
        for(int i = 0; i < len; i++){
            String caddress = addressArray[i];
            EmailManager em = ConfigManager.getInstance().getEmailManager();
            Map contactsMap = em.getAllUsersMap();
            Iterator itr = contactsMap.keySet().iterator();
            while(itr.hasNext()){
                String username = (String)itr.next();
                if(ComparatorUtils.equals(caddress, contactsMap.get(username))){
                    result[i] = username;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Renders each parameter map for currentUserName and exports the files into that user's
     * folder. It returns the absolute path of the first file exported for the last map, or null as
     * soon as a template cannot be created or a formula check fails. In that case info.xml and
     * mailing are skipped.
     */
    private String executeReportByUsername(List record_list, String[] arrayParaName, boolean sendEmailByUsername, boolean sendAttach) throws Exception{
        String reportPath = scheduleTask.getReportletPath();
        // The report name is the text between the last slash and the last dot, so "demo/sales.cpt"
        // gives "sales".
        String reportName = reportPath.substring(reportPath.lastIndexOf("/") + 1, reportPath.lastIndexOf("."));
        ScheduledOutput scheduledoutput = scheduleTask.getScheduledOutput();
        List attachFileList = new ArrayList();

        File userSavedDirectory = new File(saveDirectory.getAbsolutePath() + File.separator + currentUserName);
        // With no user, the path built above ends in "null", so it is replaced by the task
        // directory.
        if(StringUtils.isBlank(currentUserName)){
            userSavedDirectory = saveDirectory;
        }
        //如果文件夹不存在则直接创建出来即可。
        if(!userSavedDirectory.exists()){
            StableUtils.mkdirs(userSavedDirectory);
        }
        File[] exported_files = new File[0];
        List<File> allExportedFiles = new ArrayList<File>();
        int len = record_list.size();
        for(int i = 0; i < len; i++){
            Map parameterMap = (Map)record_list.get(i);
            //参数中加入默认的FR用户信息
            if(StringUtils.isNotEmpty(currentUserName)){
                // This writes into the shared map from record_list, so every run overwrites
                // fr_username before the report executes.
                parameterMap.put("fr_username", getFSUserName());
            } else {
                parameterMap.put("fr_username", "");
            }
            TemplateWorkBook wbTpl = null;
            try {
                wbTpl = reportlet.createReport(new ScheduleReportletRequestImpl(parameterMap));
            } catch (WebletException pe) {
            	// Leaves wbTpl null, which the check below turns into a null return.
            	log.error(ScheduleLogUtils.combineByColon("Not_Found_Reportlet", reportPath));
            }
            if(wbTpl == null){
            	log.error(ScheduleLogUtils.combineByColon("Not_Found_Reportlet", reportPath));
            	return null;
            }
            // The parameters are placed on the thread before execute so that formulas evaluated
            // during it can resolve them.
            Calculator.putThreadSavedNameSpace(ParameterMapNameSpace.create(parameterMap));
            PageWorkBook book = (PageWorkBook) wbTpl.execute(parameterMap, ActorFactory.getActor("page"));
            //走一遍参数之后才开始检测公式
            if(!checkExecuteFormula(parameterMap, book)){
                return null;
            }
            //如果设置了发邮件，则把参数、结果都加进去
            addEmailParameterAndResultBook(parameterMap, book);
            // The name depends on the map index i and the parameter names, so each map gets
            // distinct file names.
            String para = ScheduleUtils.createOutputReportName(reportName, i, arrayParaName);
            exported_files = scheduledoutput.exportReportFiles(book, para, userSavedDirectory);
            allExportedFiles.addAll(Arrays.asList(exported_files));
            dealWithInfo(scheduleTask, exported_files, parameterMap, attachFileList, currentUserName);
         }
         //将参数写回到文件中去
         exportViewScheduleSavedInfo(viewScheduleSavedInfo);
         if(sendEmailByUsername){
             EmailNotification enf = scheduledoutput.getOutputFileActionList().getEmailNotification();
             //针对当前用户获取address
             String userAddress = ConfigManager.getInstance().getEmailManager().getAddress(currentUserName);
             // A user with no configured address is not mailed, but the path is still returned.
             if(StringUtils.isNotBlank(userAddress)){
                 try {
                     File[] files = enf.getFilesToDealWith((File[])attachFileList.toArray(new File[attachFileList.size()]));
                     enf.doFileAction(files, userAddress);
                     //这里不需要重启,只记录成功的信息
                     DoFileActionJob.recordSuccess(scheduleTask, currentUserName);
                 } catch(EmailException e) {
                     // The error is logged and recorded rather than rethrown, so the remaining
                     // recipients still run.
                     log.error(e.getMessage());
                     DoFileActionJob.recordError(scheduleTask, e, attachFileList, currentUserName);
                 }
             }
             return exported_files[0].getAbsolutePath();
         } else if(sendAttach){
             // Hands over the files from every map, not just the last.
             DoFileActionJob.doFileAction(scheduleTask, allExportedFiles);
         }

        return exported_files[0].getAbsolutePath();
    }

    /**
     * Returns the text inside the first pair of parentheses, found with lookarounds, so
     * "sales(s01)" gives "s01". A name with no parentheses is returned whole.
     */
    private String getFSUserName(){
        //获取括号里的内容。
        String regex = "(?<=\\()(.+?)(?=\\))";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(currentUserName);
        //没括号的话，就直接返回
        if(matcher.find()){
            //group(0)代表整个pattern,其余从1开始算
            return matcher.group(0);
        } else {
            return currentUserName;
        }
    }
     //统一执行任务时的日志记录。
    private void dealWithInfo(ScheduleTask scheduleTask, File[] exported_files, Map parameterMap,
            List attachFileList, String username){
        // Logs success with the restart count and user, then resets the count. It records each
        // exported name against its parameter map and collects the non-.cpr files as mail
        // attachments.
        String msg = Inter.getLocText("CPR_SUCESS");
        if(scheduleTask.getCounts() > 0){
            msg += ScheduleLogUtils.combineByBrackets("RESTART", scheduleTask.getCounts());
        }
        if(StringUtils.isNotBlank(username)) {
			msg += ScheduleLogUtils.combineByBrackets("User", username);
        }
		log.scheduleInfo(scheduleTask.getName(), msg);
        // After a success, the next log message reports no restarts.
        scheduleTask.setCounts(0);
        int len = exported_files.length;
        for( int k = 0; k < len; k++){
            //添加到HashMap中去
            viewScheduleSavedInfo.addMapTemplateFileName(parameterMap, exported_files[k].getName());
            //非cpr文件才发送邮件
            if(!exported_files[k].getName().endsWith(".cpr")){
                attachFileList.add(exported_files[k]);
            }
        }
    }

    /**
     * Logs the failure with the restart count and the current user, then hands the task to
     * restartTask.
     */
    @Override
    protected void dealWithException(Exception e){
        String msg = Inter.getLocText("CPR_FAILED");
        if(scheduleTask.getCounts() > 0){
            msg += ScheduleLogUtils.combineByBrackets("RESTART", scheduleTask.getCounts());
        }
        
        if(StringUtils.isNotBlank(currentUserName)){
        		msg += ScheduleLogUtils.combineByBrackets("User", currentUserName);
        }
		log.scheduleError(scheduleTask.getName(), msg, e);
		restartTask();
        ScheduleLogUtils.error(e);
    }

    /**
     * Writes into the task directory, not the user subfolder, so every user's run updates the same
     * info.xml.
     */
    private void exportViewScheduleSavedInfo(ViewScheduleSavedInfo viewScheduleSavedInfo) throws FileNotFoundException {
        //输出到info.xml
        BaseXMLUtils.writeXMLFile(new FileOutputStream(new File(saveDirectory, "info.xml")), viewScheduleSavedInfo);
    }

    private void writeUserCprXML(ScheduleUserAndCPRFile scheduleUserAndCPRFile) throws FileNotFoundException{
        BaseXMLUtils.writeXMLFile(new FileOutputStream(new File(saveDirectory, "usercpr.xml")), scheduleUserAndCPRFile);
    }

    /**
     * Serves report parameters straight from one parameter map. Names the map lacks yield whatever
     * Map.get returns for them.
     */
    private class ScheduleReportletRequestImpl implements ReportletRequest {

        private Map map = null;

        public ScheduleReportletRequestImpl(Map map) {
            this.map = map;
        }

        @Override
        public Object getParameter(String paraName) {
            return map.get(paraName);
        }

    }
}
