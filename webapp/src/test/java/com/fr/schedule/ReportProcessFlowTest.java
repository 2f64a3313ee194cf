/*
 * Drives the report workflow service end to end through the test server. Each test signs in as
 * root, creates throwaway users and a process whose nodes name those users as operators, then adds
 * tasks. It then signs in as the node users to move instances, and checks the replies, the stored
 * instances and the lists the service returns. Every name is tagged with System.nanoTime, so
 * filters and name lookups in the shared store see only the current test's rows. The session left
 * by signIn or PlatformTest.signInRoot decides which user each later service call acts as.
 */
package com.fr.schedule;

import com.fr.base.FRContext;
import com.fr.form.ui.ToolBar;
import com.fr.form.ui.Widget;
import com.fr.fs.PlatformTest;
import com.fr.io.TemplateWorkBookIO;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.report.web.Location;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebPage;
import com.fr.report.web.button.write.Submit;
import com.fr.stable.CodeUtils;
import com.fr.web.TestServer;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.platform.SystemToast;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.process.reportprocess.dao.RemindToastDAO;
import com.fr.web.core.service.ReportProcessService;
import org.junit.Test;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The report workflow (report_process) behind its licence check: a task on a process of two nodes, the first
 * reported by user A and the second checked by user B, moved through both by the two users.
 */
public class ReportProcessFlowTest {

    /**
     * Walks the first task through report, send back, report again and pass between A and B,
     * checking the stored node index and state after each move. It then closes the second task
     * straight from its first node and checks the completed list and the move log.
     */
    @Test
    public void reportTaskMovesThroughTwoNodesByTwoUsers() throws Exception {
        // The nanoTime tag keeps the process name, task names and user names unique, so the filter
        // queries below match only rows made by this run.
        String tag = "rp" + System.nanoTime();
        PlatformTest.signInRoot();
        long a = addUser("a" + tag);
        long b = addUser("b" + tag);
        String nodes = new JSONArray()
                .put(node("fill", a))
                .put(node("check", b)).toString();
        // A reply of "{}" is what the service returns for a successful command; every move below
        // is checked against it.
        assertEquals("{}", behind("cmd=add_process&name=" + tag + "&describe=d&nodes=" + enc(nodes)));
        // a process without a name is not saved, and its reply says so
        assertEquals("{\"error\":\"Failed\"}", behind("cmd=add_process&name=&describe=d&nodes=" + enc(nodes)));
        JSONArray processes = new JSONArray(behind("cmd=get_all_process&getAll=true&filter=" + tag));
        // Index 0 relies on the tag filter matching exactly the one process just added.
        long processId = processes.getJSONObject(0).getLong("id");

        // addTask returns the id of the task instance, not of the task; move and state both take
        // that instance id.
        long first = addTask(tag + "-1", processId);
        long second = addTask(tag + "-2", processId);

        signIn("a" + tag);
        // A's to-do list holds both instances
        assertEquals(2, new JSONArray(behind("cmd=get_all_taskImpl&getType=2&filter=" + tag)).length());
        assertEquals("{}", move("task_report", first));
        // After A reports, the instance sits at node index 1, which is B's check node.
        assertEquals(1, state(first).getCurrentNodeIdx());
        signIn("b" + tag);
        // B sending back returns the instance to node index 0 and stores state 3, so A can report
        // it again.
        assertEquals("{}", move("task_back", first));
        assertEquals(0, state(first).getCurrentNodeIdx());
        assertEquals(3, state(first).getState());
        signIn("a" + tag);
        assertEquals("{}", move("task_report", first));
        signIn("b" + tag);
        assertEquals("{}", move("task_pass", first));
        // the last node passed closes the task
        assertEquals(4, state(first).getState());
        JSONArray completed = new JSONArray(behind("cmd=get_all_taskImpl&getType=1&filter=" + tag));
        // Only the first instance is listed, because the second has not been moved yet at this
        // point.
        assertEquals(1, completed.length());
        assertEquals(first, completed.getJSONObject(0).getLong("id"));

        signIn("a" + tag);
        // A closes the second instance from node 0 without reporting it, and it ends in the same
        // state 4 as the passed one.
        assertEquals("{}", move("task_close", second));
        assertEquals(4, state(second).getState());

        // the moves are logged; the log is read, then removed
        JSONArray log = new JSONArray(behind("cmd=get_log"));
        // Counts log entries whose taskName starts with the tag: the first instance moved four
        // times and the second once, so at least 5 are expected.
        int moves = 0;
        for (int i = 0; i < log.length(); i++) {
            if (log.getJSONObject(i).optString("taskName").startsWith(tag)) {
                moves++;
            }
        }
        assertTrue(log.toString(), moves >= 5);
        // removeAll clears the whole log, including entries of other tests, which is why the next
        // get_log is exactly "[]".
        assertEquals("{}", behind("cmd=remove_log&removeAll=true"));
        assertEquals("[]", behind("cmd=get_log"));
    }

    /**
     * The process log is removed by a signed-in user only: signed out, remove_log removes nothing and says so.
     */
    @Test
    public void logIsNotRemovedWhenSignedOut() throws Exception {
        String tag = "rl" + System.nanoTime();
        PlatformTest.signInRoot();
        long a = addUser("a" + tag);
        // Adding the process is itself logged under its processName, which is what the check after
        // signing back in looks for.
        assertEquals("{}", behind("cmd=add_process&name=" + tag + "&describe=d&nodes=" + enc(new JSONArray().put(node("fill", a)).toString())));
        // Both logout calls are made so that no signed-in session remains for the remove_log call.
        TestServer.get("op=auth_logout");
        TestServer.get("op=fs_load&cmd=logout");
        assertEquals("{\"error\":\"no authority to remove\"}", behind("cmd=remove_log&removeAll=true"));
        PlatformTest.signInRoot();
        assertTrue(behind("cmd=get_log").contains("\"processName\":\"" + tag + "\""));
        assertEquals("{}", behind("cmd=remove_log&removeAll=true"));
        assertEquals("[]", behind("cmd=get_log"));
    }

    /**
     * The detailed task search sorted by a listed column that is no table column (the sender): a task reported by
     * user A has A for its sender, one still at its first node has its creator (the root, "admin").
     */
    @Test
    public void detailedSearchSortsBySender() throws Exception {
        String tag = "rs" + System.nanoTime();
        PlatformTest.signInRoot();
        long a = addUser("a" + tag);
        // A operates both nodes, so A reports and is also the checker of the second node.
        behind("cmd=add_process&name=" + tag + "&describe=d&nodes=" + enc(new JSONArray().put(node("fill", a)).put(node("check", a)).toString()));
        long processId = new JSONArray(behind("cmd=get_all_process&getAll=true&filter=" + tag)).getJSONObject(0).getLong("id");
        long reported = addTask(tag + "-1", processId);
        long created = addTask(tag + "-2", processId);
        signIn("a" + tag);
        // Only this instance is moved, so its sender becomes A, while the other keeps its creator,
        // the root.
        move("task_report", reported);
        PlatformTest.signInRoot();
        String search = "cmd=get_all_taskImpl&detailSearch=true&taskName=" + tag + "&sortBy=sender";
        // Ascending by sender puts "admin" before "ars…", since 'd' precedes 'r' at the second
        // letter; desc=true reverses the order.
        assertEquals(Arrays.asList(created, reported), ids(behind(search)));
        assertEquals(Arrays.asList(reported, created), ids(behind(search + "&desc=true")));
    }

    /**
     * A task linked to another process through its data access keeps that process's id.
     */
    @Test
    public void taskIsLinkedToAnotherProcess() throws Exception {
        String tag = "ri" + System.nanoTime();
        PlatformTest.signInRoot();
        // One user is the only operator of both processes, so the same node list is reused for
        // both.
        String nodes = enc(new JSONArray().put(node("fill", addUser("a" + tag))).toString());
        behind("cmd=add_process&name=" + tag + "-1&describe=d&nodes=" + nodes);
        behind("cmd=add_process&name=" + tag + "-2&describe=d&nodes=" + nodes);
        long first = new JSONArray(behind("cmd=get_all_process&getAll=true&filter=" + tag + "-1")).getJSONObject(0).getLong("id");
        long second = new JSONArray(behind("cmd=get_all_process&getAll=true&filter=" + tag + "-2")).getJSONObject(0).getLong("id");
        // The instance id returned is not needed; the task id is then found by name through
        // ProcessTaskDAO, because it differs from instance ids.
        addTask(tag, first);
        long task = ProcessTaskDAO.getInstance().listByFieldValue("name", tag).get(0).getId();
        // updateProcessId must report success and the reloaded task must carry the second process
        // id.
        assertTrue(ProcessTaskDAO.getInstance().updateProcessId(task, second));
        assertEquals(second, ProcessTaskDAO.getInstance().findByID(task).getProcessId());
    }

    /**
     * Collects the id field of each object in a JSON array reply, keeping reply order, so callers
     * can assert the order of a sorted list.
     */
    private static List<Long> ids(String tasks) throws Exception {
        JSONArray ja = new JSONArray(tasks);
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < ja.length(); i++) {
            ids.add(ja.getJSONObject(i).getLong("id"));
        }
        return ids;
    }

    /**
     * Builds one node whose reportControl is a JSON string, not a nested array, holding a single
     * entry for report_sales.cpt with the user id appended to the operator value. A caller can
     * replace reportControl by putting it again on the returned object.
     */
    private static JSONObject node(String name, long user) throws Exception {
        return new JSONObject().put("name", name).put("authority", "00000000000")
                .put("reportControl", new JSONArray().put(new JSONObject().put("reportPath", "report_sales.cpt").put("parameters", new JSONArray())
                        .put("operator", "1-1-" + user)).toString());
    }

    /**
     * Adds a task with no deadline, remind or issue control, then scans all instances and returns
     * the id of the first one whose name matches. The tagged names keep that match unique; with
     * none found it fails with an AssertionError.
     */
    private static long addTask(String name, long processId) throws Exception {
        assertEquals("{}", behind("cmd=add_task&name=" + name + "&processId=" + processId
                + "&parentId=-1&deadLineDate=0&deadLineType=&remindControl=&issueControl="));
        List<ProcessTaskImpl> impls = ProcessTaskImplDAO.getInstance().findAll();
        for (ProcessTaskImpl impl : impls) {
            if (name.equals(impl.getName())) {
                return impl.getId();
            }
        }
        throw new AssertionError("no instance of " + name);
    }

    /**
     * Opens report_sales.cpt as the signed-in user to obtain a report session id, which the move
     * command needs alongside the instance id.
     */
    private static String move(String cmd, long taskId) throws Exception {
        String session = TestServer.session(TestServer.get("reportlet=report_sales.cpt"));
        return behind("cmd=" + cmd + "&taskId=" + taskId + "&sessionId=" + session);
    }

    /**
     * Reads the instance straight from the DAO, so asserts see the stored node index and state
     * rather than a service reply.
     */
    private static ProcessTaskImpl state(long taskId) throws Exception {
        return ProcessTaskImplDAO.getInstance().findByID(taskId);
    }

    /**
     * Adds a user with password "pw", the one signIn uses, then finds the user's id by text search
     * in the all-users listing. It starts at the username match, takes the text after the next
     * "id": key and cuts it at the first non-digit, so "42,\"x\"" becomes 42. It relies on the id
     * following the username in each listed user.
     */
    private static long addUser(String name) throws Exception {
        assertEquals("{\"success\":true}", TestServer.post("op=fs_set&cmd=auth_adduser",
                "user=" + enc("{\"username\":\"" + name + "\",\"password\":\"pw\",\"realname\":\"" + name + "\"}")));
        String users = TestServer.get("op=fs_set&cmd=auth_getalluser");
        int at = users.indexOf("\"username\":\"" + name + "\"");
        return Long.parseLong(users.substring(users.indexOf("\"id\":", at) + 5).replaceAll("[^0-9].*", ""));
    }

    /**
     * Logs out first so the login replaces any earlier user; a reply containing "url" is taken as
     * a successful login.
     */
    private static void signIn(String name) throws Exception {
        TestServer.get("op=auth_logout");
        String login = TestServer.post("op=fs_load&cmd=login", "fsusername=" + name + "&isTemplate=true&fspassword=pw");
        assertTrue(login, login.contains("\"url\""));
    }

    /**
     * Runs the query against ReportProcessService through TestServer.behind and returns the raw
     * reply text, which the tests compare with "{}", error objects or JSON arrays.
     */
    private static String behind(String query) throws Exception {
        return TestServer.behind(ReportProcessService.class, query);
    }

    /**
     * URL-encodes JSON and other values so their braces, quotes and commas survive as query
     * parameters.
     */
    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * A node of two reporters (A and B) followed by a node of one: the task is issued once per reporter of the
     * first node.
     */
    @Test
    public void twoReportersOfTheFirstNodeGetAnInstanceEach() throws Exception {
        String tag = "rm" + System.nanoTime();
        PlatformTest.signInRoot();
        long a = addUser("a" + tag);
        long b = addUser("b" + tag);
        // The first node's reportControl is replaced with one whose operator lists both A and B,
        // joined by "-".
        behind("cmd=add_process&name=" + tag + "&describe=d&nodes=" + enc(new JSONArray()
                .put(node("fill", a).put("reportControl", new JSONArray().put(new JSONObject().put("reportPath", "report_sales.cpt")
                        .put("parameters", new JSONArray()).put("operator", "1-1-" + a + "-" + b)).toString()))
                .put(node("check", a)).toString()));
        long processId = new JSONArray(behind("cmd=get_all_process&getAll=true&filter=" + tag)).getJSONObject(0).getLong("id");
        addTask(tag + "-1", processId);
        int instances = 0;
        for (ProcessTaskImpl impl : ProcessTaskImplDAO.getInstance().findAll()) {
            if ((tag + "-1").equals(impl.getName())) {
                instances++;
            }
        }
        // One instance is issued per reporter of the first node, so the shared name is counted
        // twice.
        assertEquals(2, instances);
    }

    /**
     * A process of three nodes (A reports, B checks, C approves): B sends the task back to A. The task is in B's list
     * of tasks done, not in C's, whom it never reached; the root's list of tasks done answers too.
     */
    @Test
    public void taskSentBackIsDoneByItsCheckerOnly() throws Exception {
        String tag = "rb" + System.nanoTime();
        PlatformTest.signInRoot();
        long a = addUser("a" + tag);
        long b = addUser("b" + tag);
        long c = addUser("c" + tag);
        behind("cmd=add_process&name=" + tag + "&describe=d&nodes=" + enc(new JSONArray()
                .put(node("fill", a)).put(node("check", b)).put(node("approve", c)).toString()));
        long processId = new JSONArray(behind("cmd=get_all_process&getAll=true&filter=" + tag)).getJSONObject(0).getLong("id");
        long task = addTask(tag + "-1", processId);
        signIn("a" + tag);
        move("task_report", task);
        signIn("b" + tag);
        move("task_back", task);
        // B, who sent the task back, sees the instance in the getType=1 list.
        assertEquals(Arrays.asList(task), ids(behind("cmd=get_all_taskImpl&getType=1&filter=" + tag)));
        signIn("c" + tag);
        assertEquals("[]", behind("cmd=get_all_taskImpl&getType=1&filter=" + tag));
        PlatformTest.signInRoot();
        assertEquals("[]", behind("cmd=get_all_taskImpl&getType=1&filter=" + tag));
    }

    /**
     * The remind toast of a new task goes to the listed users of the task: a listed user who is not of the task is
     * passed over, the next one still gets it.
     */
    @Test
    public void remindToastReachesTheTaskUserListedAfterAnOther() throws Exception {
        String tag = "rt" + System.nanoTime();
        PlatformTest.signInRoot();
        long a = addUser("a" + tag);
        behind("cmd=add_process&name=" + tag + "&describe=d&nodes=" + enc(new JSONArray().put(node("fill", a)).put(node("check", a)).toString()));
        long processId = new JSONArray(behind("cmd=get_all_process&getAll=true&filter=" + tag)).getJSONObject(0).getLong("id");
        // toastTo lists an id that belongs to no task user first, then A, so the second entry must
        // still be reached.
        String remind = new JSONObject().put("useToast", true).put("toastContext", "please report")
                .put("toastTo", new JSONArray().put("999999999").put(String.valueOf(a)).toString()).toString();
        // The remind control is CJK-encoded by CodeUtils and then URL-encoded before it goes into
        // the query.
        assertEquals("{}", behind("cmd=add_task&name=" + tag + "-1&processId=" + processId
                + "&parentId=-1&deadLineDate=0&deadLineType=&issueControl=&remindControl=" + enc(CodeUtils.cjkEncode(remind))));
        // The id stays -1 if no instance matches, and the toast lookup below would then find
        // nothing and fail the size check.
        long task = -1;
        for (ProcessTaskImpl impl : ProcessTaskImplDAO.getInstance().findAll()) {
            if ((tag + "-1").equals(impl.getName())) {
                task = impl.getId();
            }
        }
        // Toasts are stored against the instance id, one per user who receives it.
        List toasts = RemindToastDAO.getInstance().listByFieldValue("taskId", task);
        assertEquals(1, toasts.size());
        assertEquals(a, ((SystemToast) toasts.get(0)).getUserId());
    }

    /**
     * A task issued each year on the first day of the current month, whose day this year is past: it is set for next
     * year.
     */
    @Test
    public void yearlyTaskWhoseDayIsPastThisYearIsSetForNextYear() throws Exception {
        String tag = "ry" + System.nanoTime();
        PlatformTest.signInRoot();
        long a = addUser("a" + tag);
        behind("cmd=add_process&name=" + tag + "&describe=d&nodes=" + enc(new JSONArray().put(node("fill", a)).put(node("check", a)).toString()));
        long processId = new JSONArray(behind("cmd=get_all_process&getAll=true&filter=" + tag)).getJSONObject(0).getLong("id");
        // The issue starts in 2020 and repeats yearly on day 1 of the current month at 00:00;
        // Calendar.MONTH counts from 0, hence the +1.
        String issue = new JSONObject().put("startTime", "2020-01-01 00:00:00").put("onlyOnce", false)
                .put("frequency", new JSONObject().put("executeHour", 0).put("executeMinute", 0)
                        .put("executeDay", new JSONObject().put("monthDay", new JSONArray().put(1)))
                        .put("executeMonth", new JSONArray().put(Calendar.getInstance().get(Calendar.MONTH) + 1))).toString();
        assertEquals("{}", behind("cmd=add_task&name=" + tag + "&processId=" + processId
                + "&parentId=-1&deadLineDate=0&deadLineType=&remindControl=&issueControl=" + enc(CodeUtils.cjkEncode(issue))));
        long task = ProcessTaskDAO.getInstance().listByFieldValue("name", tag).get(0).getId();
        // The task's issue timer is registered in ISSUE_TIMER_TABLE; removing and cancelling it
        // keeps it from firing after the test.
        Timer timer = ProcessManager.ISSUE_TIMER_TABLE.remove(task);
        assertTrue(timer != null);
        timer.cancel();
    }

    /**
     * Three tasks, due in one day, never and in two days: the detailed task search tells each is locked by its open
     * instance, and the instances sorted by deadline put the one without a deadline last.
     */
    @Test
    public void tasksShowTheirLockAndInstancesSortByDeadline() throws Exception {
        String tag = "rd" + System.nanoTime();
        PlatformTest.signInRoot();
        long a = addUser("a" + tag);
        behind("cmd=add_process&name=" + tag + "&describe=d&nodes=" + enc(new JSONArray().put(node("fill", a)).put(node("check", a)).toString()));
        long processId = new JSONArray(behind("cmd=get_all_process&getAll=true&filter=" + tag)).getJSONObject(0).getLong("id");
        long[] ids = new long[3];
        // Deadlines of 1 day, none (-1) and 2 days, all with deadLineType d.
        String[] deadLines = {"1", "-1", "2"};
        for (int i = 0; i < 3; i++) {
            assertEquals("{}", behind("cmd=add_task&name=" + tag + "-" + i + "&processId=" + processId
                    + "&parentId=-1&deadLineDate=" + deadLines[i] + "&deadLineType=d&remindControl=&issueControl="));
            for (ProcessTaskImpl impl : ProcessTaskImplDAO.getInstance().findAll()) {
                if ((tag + "-" + i).equals(impl.getName())) {
                    ids[i] = impl.getId();
                }
            }
        }
        JSONArray tasks = new JSONArray(behind("cmd=get_all_task&detailSearch=true&getAll=true&taskName=" + tag));
        assertEquals(3, tasks.length());
        for (int i = 0; i < 3; i++) {
            // Each task is reported locked while its instance is still open.
            assertTrue(tasks.toString(), tasks.getJSONObject(i).getBoolean("isLocked"));
        }
        // Sorting by deadline gives 1 day, then 2 days, then the instance without a deadline:
        // ids[0], ids[2], ids[1].
        assertEquals(Arrays.asList(ids[0], ids[2], ids[1]), ids(behind("cmd=get_all_taskImpl&getType=0&filter=" + tag + "&sortBy=deadLine")));
    }

    /**
     * A template whose toolbar at the bottom holds a Submit button, opened for a task of the workflow by its reporter:
     * the Submit button is left out, the task is sent by the workflow's buttons.
     */
    @Test
    public void taskPageLeavesOutTheSubmitButtonOfTheBottomToolbar() throws Exception {
        String tag = "rs" + System.nanoTime();
        // Builds, from report_sales.cpt, a workbook whose web page has one toolbar manager at the
        // bottom embed location holding only a Submit widget.
        WorkBook book = new WorkBook();
        try (InputStream in = new FileInputStream("src/main/webapp/WEB-INF/reportlets/report_sales.cpt")) {
            book.readStream(in);
        }
        ToolBarManager manager = new ToolBarManager();
        manager.setToolBarLocation(Location.createBottomEmbedLocation());
        manager.setToolBar(new ToolBar(new Widget[]{new Submit()}));
        WebPage webPage = new WebPage();
        webPage.setToolBarManagers(new ToolBarManager[]{manager});
        ReportWebAttr attr = new ReportWebAttr();
        attr.setWebPage(webPage);
        book.setReportWebAttr(attr);
        TestServer.url();
        // The template is written under the tag so the reportlet name is unique to this run.
        TemplateWorkBookIO.writeTemplateWorkBook(FRContext.getCurrentEnv(), book, tag + ".cpt");
        PlatformTest.signInRoot();
        long a = addUser("a" + tag);
        behind("cmd=add_process&name=" + tag + "&describe=d&nodes=" + enc(new JSONArray().put(node("fill", a)).put(node("check", a)).toString()));
        long processId = new JSONArray(behind("cmd=get_all_process&getAll=true&filter=" + tag)).getJSONObject(0).getLong("id");
        long task = addTask(tag + "-1", processId);
        signIn("a" + tag);
        // Opened without a task, the page still contains the .writeReport(); call, so its absence
        // later is due to the task id alone.
        assertTrue(TestServer.get("reportlet=" + tag + ".cpt").contains(".writeReport();"));
        // __processtaskid__ carries the instance id, which opens the page for that workflow task.
        String page = TestServer.get("reportlet=" + tag + ".cpt&__processtaskid__=" + task);
        assertTrue(page, page.contains("data-session-id=\""));
        assertFalse(page, page.contains(".writeReport();"));
    }
}
