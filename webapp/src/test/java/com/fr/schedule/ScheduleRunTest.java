package com.fr.schedule;

import com.fr.base.FRContext;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.fs.PlatformTest;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.job.AnalyReportletJob;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.data.impl.sap.SAPTransferManager;
import com.fr.file.DatasourceManager;
import com.fr.general.DateUtils;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.record.DBRecordManager;
import com.fr.schedule.entry.SAPSynManager;
import com.fr.schedule.util.ExecuteCondition;
import com.fr.schedule.web.ScheduleService;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import com.fr.third.org.apache.poi.ss.usermodel.Cell;
import com.fr.third.org.apache.poi.ss.usermodel.Row;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.Trigger;
import com.fr.third.org.quartz.impl.StdSchedulerFactory;
import com.fr.web.TestServer;
import com.fr.web.core.db.PlatformDB;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Scheduling behind its licence check: the plate's data as the platform sets it for a supported plate, the
 * Quartz scheduler with the database job store as ScheduleService starts it, and the schedule commands through
 * ScheduleService's own list.
 */
public class ScheduleRunTest {

    @BeforeClass
    public static void startScheduler() throws Exception {
        TestServer.get("op=no_such_op");
        SchedulePlate plate = new SchedulePlate();
        plate.mappers4Register();
        plate.initData();
        // what ScheduleService does at its construction once SCHEDULE is supported
        JDBCDatabaseConnection db = PlatformDB.getDB();
        Connection cn = db.createConnection();
        Dialect dialect = DialectFactory.generateDialect(cn);
        ScheduleService.createScheduleTables(cn);
        cn.close();
        Method properties = ScheduleService.class.getDeclaredMethod("initProperties", JDBCDatabaseConnection.class, Dialect.class);
        properties.setAccessible(true);
        Scheduler scheduler = new StdSchedulerFactory((Properties) properties.invoke(new ScheduleService(), db, dialect)).getScheduler();
        ScheduleContext.setScheduler(scheduler);
        scheduler.start();
        PlatformTest.signInRoot();
    }

    @AfterClass
    public static void stopScheduler() throws Exception {
        new SchedulePlate().release();
    }

    @Test
    public void dueTaskRunsTheReportAndWritesItsFiles() throws Exception {
        String name = "run" + System.nanoTime();
        JSONObject added = addTask(task(name, 0, ""));
        assertEquals(name, added.getString("name"));
        File[] files = awaitOutput(name, 2);
        List<String> kinds = new ArrayList<String>();
        for (File f : files) {
            kinds.add(f.getName().substring(f.getName().lastIndexOf('.') + 1));
        }
        assertTrue(kinds.toString(), kinds.containsAll(Arrays.asList("xls", "pdf")));
        for (File f : files) {
            if (f.getName().endsWith(".xls")) {
                assertEquals("[Region, Amount, West, 150, Total, 150]", cells(f).toString());
            }
        }
    }

    /**
     * Each run is kept in fr_schedulerecord and read back by schedule_monitorquery: a run skipped by its condition
     * class, and a run whose condition class can't be made.
     */
    @Test
    public void runsAreRecordedAndQueried() throws Exception {
        String skipped = "skip" + System.nanoTime();
        String failed = "fail" + System.nanoTime();
        addTask(task(skipped, 2, Never.class.getName()));
        JSONObject failing = task(failed, 2, "com.fr.schedule.NoSuchCondition");
        failing.getJSONObject("iTrigger").put("startTime", DateUtils.DATETIMEFORMAT2.format(new Date(System.currentTimeMillis() + 3000)));
        addTask(failing);
        JSONArray records = new JSONArray();
        for (int i = 0; i < 50 && records.length() < 2; i++) {
            Thread.sleep(200);
            DBRecordManager.getInstance().flush();
            records = new JSONArray(behind("cmd=schedule_monitorquery&taskname=" + skipped + "," + failed));
        }
        assertEquals(records.toString(), 2, records.length());
        for (int i = 0; i < 2; i++) {
            JSONObject r = records.getJSONObject(i);
            if (r.getString("taskname").equals(skipped)) {
                assertEquals(7, r.getInt("type"));
                assertEquals(Inter.getLocText("Skip_Execute"), r.getString("detailmsg"));
            } else {
                assertEquals(failed, r.getString("taskname"));
                assertEquals(8, r.getInt("type"));
                assertTrue(r.getString("trace"), r.getString("trace").contains("ClassNotFoundException"));
            }
            assertEquals(DateUtils.DATEFORMAT2.format(new Date()), r.getString("logtime").substring(0, 10));
        }
        // the skipped run wrote nothing; the sync records are apart
        assertFalse(new File(FRContext.getCurrentEnv().getPath(), "schedule/" + skipped).exists());
        assertEquals("[]", behind("cmd=schedule_monitorquery&issapsyn=true&taskname=" + skipped));
    }

    /**
     * se_gettask lists a report's tasks; a renamed task keeps one Quartz job, under its new name, which se_deltask
     * removes.
     */
    @Test
    public void reportTasksAreListedRenamedAndDeleted() throws Exception {
        String name = "ren" + System.nanoTime();
        String path = name + "/report_sales.cpt";
        JSONObject task = task(name, 0, "").put("reportletPath", path);
        task.getJSONObject("iTrigger").put("startTime", "2099-01-01 00:00:00");
        long id = addTask(task).getLong("id");
        ReportletEntry entry = new ReportletEntry(name, "", path);
        ReportletEntryDAO.getInstance().save(entry);
        JSONArray listed = new JSONArray(behind("cmd=se_gettask&reportId=" + entry.getId()));
        assertEquals(1, listed.length());
        assertEquals(id, listed.getJSONObject(0).getLong("id"));

        addTask(task.put("id", id).put("name", name + "b"));
        Scheduler scheduler = ScheduleContext.getScheduler();
        assertArrayEquals(new String[]{name + "b"}, scheduler.getJobNames(path));
        assertEquals(1, scheduler.getTriggersOfJob(name + "b", path).length);
        behind("cmd=se_deltask&taskIds=" + id);
        assertEquals(0, scheduler.getJobNames(path).length);
    }

    /**
     * A report viewed with the parameters of a task on its platform entry shows the task's stored result (the data
     * changed after the run don't show); other parameters, or _frschedule=false, compute afresh.
     */
    @Test
    public void viewWithTheTaskParametersShowsTheStoredResult() throws Exception {
        String name = "cpr" + System.nanoTime();
        File source = new File(FRContext.getCurrentEnv().getPath(), "reportlets/report_sales.cpt");
        File cpt = new File(source.getParentFile(), name + ".cpt");
        Files.copy(source.toPath(), cpt.toPath());
        ReportletEntryDAO.getInstance().save(new ReportletEntry(name, "", name + ".cpt"));
        JSONObject task = task(name, 0, "").put("reportletPath", name + ".cpt");
        task.getJSONObject("scheduledOutput").put("folderEntryId", 0);
        addTask(task);
        awaitOutput(name, 3);
        String data = new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8);
        Files.write(cpt.toPath(), data.replace(">50<", ">1050<").replace(">120<", ">1120<").getBytes(StandardCharsets.UTF_8));
        assertTrue(view(name, "region=West").contains("West 150 Total 150"));
        assertTrue(view(name, "region=East").contains("East 1200 Total 1200"));
        assertTrue(view(name, "region=West&_frschedule=false").contains("West 1150 Total 1150"));
    }

    /**
     * A due SAP synchronisation runs its transfer through Quartz: the rows of a table data replace those of a table
     * on another connection; the run is recorded among the sync records.
     */
    @Test
    public void dueSyncCopiesTheRowsOfItsTransfer() throws Exception {
        String name = "syn" + System.nanoTime();
        DatasourceManager.getInstance().putConnection(name,
                new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:" + name, "sa", ""));
        java.sql.Connection target = DriverManager.getConnection("jdbc:hsqldb:mem:" + name, "sa", "");
        try {
            target.createStatement().execute("create table totals (region varchar(20), amount integer)");
            target.createStatement().execute("insert into totals values ('old', 1)");
            SAPTransferManager.readInputStream(new ByteArrayInputStream(("<SAPTransferManager><SAPTransfer name=\"" + name
                    + "\" tableDataName=\"SalesByRegion\" connectionName=\"" + name + "\" tableName=\"totals\"><Columns>"
                    + "<Column source=\"REGION\" target=\"region\"/><Column source=\"TOTAL\" target=\"amount\"/>"
                    + "</Columns></SAPTransfer></SAPTransferManager>").getBytes(StandardCharsets.UTF_8)));
            addSyncTask(syncTask(name, task(name, 0, "").getJSONObject("iTrigger")).put("transfers", new JSONArray().put(name)));
            assertTrue(behind("cmd=se_getall_st_task").contains("\"name\":\"" + name + "\""));
            String rows = "";
            for (int i = 0; i < 50 && !rows.startsWith("East"); i++) {
                Thread.sleep(200);
                rows = "";
                ResultSet rs = target.createStatement().executeQuery("select region, amount from totals order by region");
                while (rs.next()) {
                    rows += rs.getString(1) + " " + rs.getInt(2) + ";";
                }
            }
            assertEquals("East 200;North 40;West 150;", rows);
            JSONArray records = new JSONArray();
            for (int i = 0; i < 25 && records.length() == 0; i++) {
                Thread.sleep(200);
                DBRecordManager.getInstance().flush();
                records = new JSONArray(behind("cmd=schedule_monitorquery&issapsyn=true&taskname=" + name));
            }
            assertEquals(1, records.length());
            assertEquals(9, records.getJSONObject(0).getInt("type"));
        } finally {
            target.close();
        }
    }

    /**
     * A renamed SAP sync task keeps one Quartz job, under its new name and with its new time, which se_del_st_task
     * removes.
     */
    @Test
    public void renamedSyncTaskKeepsOneJob() throws Exception {
        String name = "synren" + System.nanoTime();
        JSONObject trigger = new JSONObject().put("recurrenceType", "once").put("startType", 2).put("startTime", "2099-01-01 00:00:00");
        addSyncTask(syncTask(name, trigger));
        String all = behind("cmd=se_getall_st_task");
        long id = Long.parseLong(all.substring(all.lastIndexOf("\"id\":", all.indexOf("\"name\":\"" + name + "\"")) + 5).replaceAll("[^0-9].*", ""));
        addSyncTask(syncTask(name + "b", trigger.put("startTime", "2099-06-01 00:00:00")).put("id", id));
        Scheduler scheduler = ScheduleContext.getScheduler();
        List<String> jobs = new ArrayList<String>();
        for (String job : scheduler.getJobNames(SAPSynManager.SAPSYN_GROUP_NAME)) {
            if (job.startsWith(name)) {
                jobs.add(job);
            }
        }
        assertEquals(Arrays.asList(name + "b"), jobs);
        Trigger[] triggers = scheduler.getTriggersOfJob(name + "b", SAPSynManager.SAPSYN_GROUP_NAME);
        assertEquals(1, triggers.length);
        assertEquals(DateUtils.DATETIMEFORMAT2.parse("2099-06-01 00:00:00"), triggers[0].getStartTime());
        behind("cmd=se_del_st_task&taskIds=" + id);
        assertEquals(null, scheduler.getJobDetail(name + "b", SAPSynManager.SAPSYN_GROUP_NAME));
    }

    /**
     * A task edited to another display type runs as that type: its Quartz job takes the new job class.
     */
    @Test
    public void editedDisplayTypeChangesTheJob() throws Exception {
        String name = "typ" + System.nanoTime();
        JSONObject task = task(name, 0, "");
        task.getJSONObject("iTrigger").put("startTime", "2099-01-01 00:00:00");
        long id = addTask(task).getLong("id");
        addTask(task.put("id", id).put("showType", 2));
        Scheduler scheduler = ScheduleContext.getScheduler();
        assertEquals(AnalyReportletJob.class, scheduler.getJobDetail(name, "report_sales.cpt").getJobClass());
        behind("cmd=se_deltask&taskIds=" + id);
    }

    /**
     * A cron task keeps the end time it was given: the stored task shows it and its Quartz trigger stops there.
     */
    @Test
    public void cronTaskKeepsItsEndTime() throws Exception {
        String name = "cron" + System.nanoTime();
        JSONObject task = task(name, 0, "").put("iTrigger", new JSONObject().put("recurrenceType", "cronexpression")
                .put("startType", 2).put("startTime", "2099-01-01 00:00:00").put("endTime", "2099-06-01 00:00:00")
                .put("cronExpression", "0 0 8 * * ?"));
        JSONObject added = addTask(task);
        assertEquals("2099-06-01 00:00:00", added.getJSONObject("iTrigger").getString("endTime"));
        Trigger[] triggers = ScheduleContext.getScheduler().getTriggersOfJob(name, "report_sales.cpt");
        assertEquals(1, triggers.length);
        assertEquals(DateUtils.DATETIMEFORMAT2.parse("2099-06-01 00:00:00"), triggers[0].getEndTime());
        behind("cmd=se_deltask&taskIds=" + added.getLong("id"));
    }

    /**
     * A task whose trigger can't be read (a missing interval, an end time that is no date) is not saved.
     */
    @Test
    public void taskWithAnUnreadableTriggerIsNotSaved() throws Exception {
        String name = "bad" + System.nanoTime();
        JSONObject noInterval = new JSONObject().put("recurrenceType", "simple").put("startType", 2)
                .put("startTime", "2099-01-01 00:00:00");
        JSONObject badEnd = new JSONObject(noInterval.toString()).put("recurrenceInterval", 1)
                .put("recurrenceIntervalUnit", 3).put("endTime", "next year");
        for (JSONObject trigger : new JSONObject[]{noInterval, badEnd}) {
            TestServer.post("op=test_behind&behind=" + ScheduleService.class.getName() + "&cmd=se_aoutask",
                    "taskJason=" + URLEncoder.encode(task(name, 0, "").put("iTrigger", trigger).toString(), "UTF-8"));
            assertFalse(trigger.toString(), behind("cmd=se_getalltask").contains("\"name\":\"" + name + "\""));
        }
    }

    /**
     * A mail that goes out and an upload that keeps failing: the upload is retried repeatTimes times, then the
     * task stops; the mail sent before it does not start the count again. (An analysis task: a view task's mail
     * action holds the result book, which the retry can't store.)
     */
    @Test
    public void failingUploadIsRetriedRepeatTimesThenStops() throws Exception {
        String name = "ftp" + System.nanoTime();
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        JSONObject task = task(name, 0, "").put("repeatTimes", "2").put("showType", 2);
        task.getJSONObject("scheduledOutput").put("outputFileActionList", new JSONObject()
                .put("emailNotification", new JSONObject().put("toAddress", "").put("ccAddress", "").put("bccAddress", "")
                        .put("subject", "s").put("bodyContent", "b").put("canPreviewAttach", false))
                .put("ftpTransmission", new JSONObject().put("serverAddress", "127.0.0.1").put("port", port)
                        .put("savePath", "").put("username", "u").put("password", "p")));
        addTask(task);
        int failures = 0;
        // the scheduler may start a retry only when it next wakes, some seconds later
        for (int i = 0; i < 200 && failures < 3; i++) {
            Thread.sleep(200);
            failures = failures(name);
        }
        Thread.sleep(3000);
        assertEquals(3, failures(name));
    }

    private static int failures(String name) throws Exception {
        DBRecordManager.getInstance().flush();
        JSONArray records = new JSONArray(behind("cmd=schedule_monitorquery&taskname=" + name));
        int failures = 0;
        for (int i = 0; i < records.length(); i++) {
            if (records.getJSONObject(i).getInt("type") == 8) {
                failures++;
            }
        }
        return failures;
    }

    /**
     * A condition class that never lets the task run.
     */
    public static class Never implements ExecuteCondition {
        public boolean execute() {
            return false;
        }
    }

    private static JSONObject task(String name, int executeType, String executeClass) throws Exception {
        String due = DateUtils.DATETIMEFORMAT2.format(new Date(System.currentTimeMillis() + 2000));
        return new JSONObject().put("name", name).put("repeatTime", "0").put("repeatTimes", "0")
                .put("executeFormula", "").put("executeClass", executeClass).put("executeType", executeType)
                .put("iTrigger", new JSONObject().put("recurrenceType", "once").put("startType", 2).put("startTime", due))
                .put("reportletPath", "report_sales.cpt").put("showType", 1)
                .put("transmitParameters", new JSONArray().put(new JSONObject().put("name", "region").put("type", "String").put("value", "West")))
                .put("scheduledOutput", new JSONObject().put("baseFileName", name).put("description", "")
                        .put("isCreateCPRByUsername", false).put("usernames", "").put("isSendEmailByUsername", false)
                        .put("outputFileFormat", new JSONObject().put("isConvertToExcel", true).put("isConvertToPdf", true)
                                .put("isConvertToWord", false)));
    }

    private static JSONObject addTask(JSONObject task) throws Exception {
        return new JSONObject(TestServer.post("op=test_behind&behind=" + ScheduleService.class.getName() + "&cmd=se_aoutask",
                "taskJason=" + URLEncoder.encode(task.toString(), "UTF-8")));
    }

    private static JSONObject syncTask(String name, JSONObject trigger) throws Exception {
        return new JSONObject().put("name", name).put("repeatTime", "0").put("repeatTimes", "0").put("iTrigger", trigger)
                .put("transmitParameters", new JSONArray()).put("transfers", new JSONArray());
    }

    private static void addSyncTask(JSONObject task) throws Exception {
        behind("cmd=se_aou_st_task&taskJason=" + URLEncoder.encode(task.toString(), "UTF-8"));
    }

    /**
     * The files of the task's run (WEB-INF/schedule/NAME/DATE/TIME), once at least count of them are written.
     */
    private static File[] awaitOutput(String name, int count) throws Exception {
        File dir = new File(FRContext.getCurrentEnv().getPath(), "schedule/" + name);
        for (int i = 0; i < 75; i++) {
            List<File> files = new ArrayList<File>();
            collect(dir, files);
            if (files.size() >= count) {
                Thread.sleep(300);
                files.clear();
                collect(dir, files);
                return files.toArray(new File[files.size()]);
            }
            Thread.sleep(200);
        }
        throw new AssertionError("no output under " + dir);
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f, files);
            } else if (f.length() > 0 && !f.getName().endsWith(".xml")) {
                files.add(f);
            }
        }
    }

    private static List<String> cells(File xls) throws Exception {
        List<String> values = new ArrayList<String>();
        try (FileInputStream in = new FileInputStream(xls)) {
            for (Row row : new HSSFWorkbook(in).getSheetAt(0)) {
                for (Cell cell : row) {
                    String v = cell.getCellType() == Cell.CELL_TYPE_NUMERIC
                            ? String.valueOf((long) cell.getNumericCellValue()) : cell.getStringCellValue();
                    if (v.length() > 0) {
                        values.add(v);
                    }
                }
            }
        }
        return values;
    }

    private static String view(String name, String query) throws Exception {
        String session = TestServer.session(TestServer.get("reportlet=" + name + ".cpt&" + query));
        return TestServer.get("op=page_content&pn=1&sessionID=" + session).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
    }

    private static String behind(String query) throws Exception {
        return TestServer.behind(ScheduleService.class, query);
    }
}
