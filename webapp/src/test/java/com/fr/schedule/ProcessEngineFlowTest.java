/*
 * Exercises process definition, start, task hand-off and permission checks through the platform's
 * process services. Each test sets up the plate, signs in as root to create users and save a
 * process, then signs in as those users to move tasks along. saveProcess and task build the
 * process JSON (start, linked tasks through to-<next> transitions, end) that process_ob saves;
 * onlyTask reads task lists; signIn, addUser and enc wrap the login and user requests. Names carry
 * a nanoTime tag so each test's process and users are new in the shared platform database, and
 * stored values are read back from the process system's table directly.
 */
package com.fr.schedule;

import com.fr.fs.FSHelper;
import com.fr.fs.control.UserControl;
import com.fr.fs.PlatformTest;
import com.fr.fs.dao.FSDAOManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.process.ProcessPlate;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.engine.processexecutor.SystemCache;
import com.fr.process.pdl.user.FormulaUsers;
import com.fr.process.web.services.ProcessExecuteService;
import com.fr.process.web.services.ProcessOBService;
import com.fr.process.web.services.ProcessTaskService;
import com.fr.web.TestServer;
import com.fr.web.core.db.PlatformDB;
import org.junit.Test;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The process engine behind its licence check (ProcessPlate's initData, the services' own command lists): a
 * process defined through process_ob, started through process_task, filled by one user and checked by another
 * through process_execute.
 */
public class ProcessEngineFlowTest {

    @Test
    public void processIsStartedFilledAndChecked() throws Exception {
        // A request with an op no handler serves, sent so the server has handled a request before
        // the plate is set up.
        TestServer.get("op=no_such_op");
        // what the platform does for a supported plate: its tables, then its data
        ProcessPlate plate = new ProcessPlate();
        FSHelper.registerNecessaryMappers(plate.mappers4Register());
        FSDAOManager.release();
        // FSDAOManager is released between registering the plate's mappers and its initData, the
        // order saveProcess repeats.
        plate.initData();
        // nanoTime keeps the process name and both user names new in the platform database that
        // every test shares.
        String tag = "pe" + System.nanoTime();
        PlatformTest.signInRoot();
        addUser("a" + tag);
        addUser("b" + tag);
        // One Integer parameter amount; the tasks run start, fill (user a), check (user b), end,
        // each transition named to-<next task>.
        JSONObject process = new JSONObject().put("name", tag).put("descript", "").put("itemChanged", true)
                .put("parameters", new JSONArray().put(new JSONObject().put("name", "amount").put("type", "Integer")))
                .put("tasks", new JSONArray()
                        .put(task("starttask", "start", "fill", null))
                        .put(task("formtask", "fill", "check", "a" + tag))
                        .put(task("formtask", "check", "end", "b" + tag))
                        .put(new JSONObject().put("type", "endtask").put("name", "end")));
        String id = TestServer.behind(ProcessOBService.class, "cmd=save&process=" + enc(process.toString())).trim();
        // save answers with the new process id as bare digits.
        assertTrue(id, id.matches("\\d+"));

        signIn("a" + tag);
        // Started by a, the answer names the first form task and the processexecutorid of this
        // running instance, used by every later continue.
        JSONObject started = new JSONObject(TestServer.behind(ProcessTaskService.class, "cmd=start&id=" + id));
        assertEquals("fill", started.getString("name"));
        long executor = started.getLong("processexecutorid");
        // onlyTask also asserts this process has just one open task for a.
        assertEquals("fill", onlyTask(TestServer.behind(ProcessTaskService.class, "cmd=usertask"), tag));
        // Continuing fill along to-check with amount 7, its value passed as a string, hands the
        // process to b.
        assertEquals("success", TestServer.behind(ProcessExecuteService.class, "cmd=continue&id=" + executor
                + "&taskname=fill&branches=" + enc("[\"to-check\"]")
                + "&parameters=" + enc("[{\"name\":\"amount\",\"type\":\"Integer\",\"value\":\"7\"}]")).trim());
        assertEquals("fill", onlyTask(TestServer.behind(ProcessTaskService.class, "cmd=userfinishtask"), tag));

        signIn("b" + tag);
        assertEquals("check", onlyTask(TestServer.behind(ProcessTaskService.class, "cmd=usertask"), tag));
        assertEquals("success", TestServer.behind(ProcessExecuteService.class, "cmd=continue&id=" + executor
                + "&taskname=check&branches=" + enc("[\"to-end\"]")).trim());
        // After check goes to end, b has no open task of this process but sees check among
        // finished ones.
        assertEquals(null, onlyTask(TestServer.behind(ProcessTaskService.class, "cmd=usertask"), tag));
        assertEquals("check", onlyTask(TestServer.behind(ProcessTaskService.class, "cmd=userfinishtask"), tag));

        // the filled value is kept in the process system's table
        Connection cn = PlatformDB.getDB().createConnection();
        try {
            // The table is FR_T_ plus the upper-cased system name of the process, and each
            // instance's row is keyed by its executor id in FR_SYSTEM_ID.
            ResultSet rs = cn.createStatement().executeQuery("select amount from FR_T_" + SystemCache.getSystemNameOfProcess(tag).toUpperCase()
                    + " where FR_SYSTEM_ID = " + executor);
            assertTrue(rs.next());
            assertEquals(7, rs.getInt(1));
        } finally {
            // Closing the connection in finally, even when an assertion fails, leaves no
            // connection open on the platform database.
            cn.close();
        }
    }

    /**
     * A decimal process parameter keeps its fraction in the process system's table.
     */
    @Test
    public void decimalValueIsKeptWhole() throws Exception {
        String tag = "pd" + System.nanoTime();
        // One Double parameter price and a single fill task going straight to end.
        String id = saveFillProcess(tag, new JSONArray().put(new JSONObject().put("name", "price").put("type", "Double")));
        signIn("a" + tag);
        long executor = new JSONObject(TestServer.behind(ProcessTaskService.class, "cmd=start&id=" + id)).getLong("processexecutorid");
        assertEquals("success", TestServer.behind(ProcessExecuteService.class, "cmd=continue&id=" + executor
                + "&taskname=fill&branches=" + enc("[\"to-end\"]")
                + "&parameters=" + enc("[{\"name\":\"price\",\"type\":\"Double\",\"value\":\"7.5\"}]")).trim());
        Connection cn = PlatformDB.getDB().createConnection();
        try {
            ResultSet rs = cn.createStatement().executeQuery("select price from FR_T_" + SystemCache.getSystemNameOfProcess(tag).toUpperCase()
                    + " where FR_SYSTEM_ID = " + executor);
            assertTrue(rs.next());
            // Delta 0: 7.5 must come back exact, not rounded to 7 or 8.
            assertEquals(7.5, rs.getDouble(1), 0);
        } finally {
            cn.close();
        }
    }

    /**
     * Every user's task records are listed for the process manager only: signed out or signed in as a plain user,
     * alltask is refused.
     */
    @Test
    public void allTasksAreListedForTheManagerOnly() throws Exception {
        String tag = "pa" + System.nanoTime();
        String id = saveFillProcess(tag, new JSONArray());
        signIn("a" + tag);
        TestServer.behind(ProcessTaskService.class, "cmd=start&id=" + id);
        String denied = TestServer.behind(ProcessTaskService.class, "cmd=alltask");
        // Signed in as plain user a, alltask does not list this process's task records.
        assertFalse(denied, denied.contains("\"processname\":\"" + tag + "\""));
        // Both logouts are sent, the auth one and the platform's, so no session stays signed in.
        TestServer.get("op=auth_logout");
        TestServer.get("op=fs_load&cmd=logout");
        denied = TestServer.behind(ProcessTaskService.class, "cmd=alltask");
        // Signed out, alltask answers No Privilege!.
        assertTrue(denied, denied.contains("No Privilege!"));
        PlatformTest.signInRoot();
        // Root, as process manager, sees the one open fill task that a started.
        assertEquals("fill", onlyTask(TestServer.behind(ProcessTaskService.class, "cmd=alltask"), tag));
    }

    /**
     * A task is carried on and its form shown by a signed-in user only: signed out, continue is refused and the task
     * stays open, and showbook sets none of the values it is sent.
     */
    @Test
    public void taskIsNotCarriedOnWhenSignedOut() throws Exception {
        String tag = "pc" + System.nanoTime();
        String id = saveFillProcess(tag, new JSONArray());
        signIn("a" + tag);
        long executor = new JSONObject(TestServer.behind(ProcessTaskService.class, "cmd=start&id=" + id)).getLong("processexecutorid");
        TestServer.get("op=auth_logout");
        TestServer.get("op=fs_load&cmd=logout");
        String denied = TestServer.behind(ProcessExecuteService.class, "cmd=continue&id=" + executor
                + "&taskname=fill&branches=" + enc("[\"to-end\"]"));
        // Signed out, continue is not answered with success.
        assertFalse(denied, denied.contains("success"));
        TestServer.behind(ProcessExecuteService.class, "cmd=showbook&processexecutorid=" + executor
                + "&taskname=fill&paraMap=" + enc("{\"amount\":7}"));
        // The running executor, read from the cache, still has no amount although showbook was
        // sent 7.
        assertEquals(null, ProcessExecutorCache.getInstance().getProcessExecutorByID(executor).getVariableValue("amount"));
        signIn("a" + tag);
        // After signing in again, a still has fill open, so the refused continue moved nothing.
        assertEquals("fill", onlyTask(TestServer.behind(ProcessTaskService.class, "cmd=usertask"), tag));
    }

    /**
     * A process with a sub-process task that has no conditions is saved; when the sub-process can't be started, the
     * start fails and is not answered as started.
     */
    @Test
    public void processWithSubProcessTaskIsSaved() throws Exception {
        String tag = "ps" + System.nanoTime();
        // The middle task is a sub-process task with no users or form, naming a process that does
        // not exist and this process as its parent.
        String id = saveProcess(tag, new JSONArray(), null,
                task("subprotask", "sub", "end", null).put("subname", "missing" + tag).put("parentname", tag));
        assertTrue(id, id.matches("\\d+"));
        String started = TestServer.behind(ProcessTaskService.class, "cmd=start&id=" + id);
        // Root is still signed in; the start fails, so its answer has no processexecutorid.
        assertFalse(started, started.contains("processexecutorid"));
    }

    /**
     * The task users getUser with a department alone are the users of that department, whatever their post.
     */
    @Test
    public void departmentAloneGivesItsUsers() throws Exception {
        String tag = "pu" + System.nanoTime();
        TestServer.get("op=no_such_op");
        PlatformTest.signInRoot();
        addUser("a" + tag);
        // The user's numeric id, needed both for the employee record and for the expected result.
        long uid = UserControl.getInstance().getUser("a" + tag);
        String depart = TestServer.post("op=fs_set&cmd=auth_adddepart", "depart=" + enc("{\"text\":\"D" + tag + "\",\"parentID\":-1}"));
        // Keeps the digits right after "id": up to the first non-digit, e.g. an answer holding
        // "id":12,"text":… gives 12.
        String did = depart.substring(depart.indexOf("\"id\":") + 5).replaceAll("[^0-9].*", "");
        // The auth_addpost answer is used whole as the post id.
        String pid = TestServer.post("op=fs_set&cmd=auth_addpost", "post=" + enc("{\"text\":\"P" + tag + "\"}"));
        assertEquals("true", TestServer.post("op=fs_set&cmd=auth_addemployee",
                "employee=" + enc("{\"departid\":" + did + ",\"postid\":" + pid + ",\"userid\":\"" + uid + "\"}")));
        // getUser with only the department's name yields exactly the one user placed there,
        // evaluated against a fresh ProcessExecutor.
        assertArrayEquals(new long[]{uid}, new FormulaUsers("getUser(\"D" + tag + "\")").executeUserID(new ProcessExecutor()));
    }

    /**
     * Signed in as root, saves a process whose one task, fill, goes to user "a" + tag, and gives its id.
     */
    private static String saveFillProcess(String tag, JSONArray parameters) throws Exception {
        // The user given to saveProcess and the task's user are the same, so that user is created
        // and then named in the task's users formula.
        return saveProcess(tag, parameters, "a" + tag, task("formtask", "fill", "end", "a" + tag));
    }

    /**
     * Signed in as root, adds the user if one is given and saves a process from its start through the task to its
     * end, and gives its id.
     */
    private static String saveProcess(String tag, JSONArray parameters, String user, JSONObject middle) throws Exception {
        // Repeats the plate setup of the first test, so each test can run alone in any order.
        TestServer.get("op=no_such_op");
        ProcessPlate plate = new ProcessPlate();
        FSHelper.registerNecessaryMappers(plate.mappers4Register());
        FSDAOManager.release();
        plate.initData();
        PlatformTest.signInRoot();
        if (user != null) {
            addUser(user);
        }
        // The start task's transition points at whatever name the middle task has, so one middle
        // task links start to end.
        JSONObject process = new JSONObject().put("name", tag).put("descript", "").put("itemChanged", true)
                .put("parameters", parameters)
                .put("tasks", new JSONArray()
                        .put(task("starttask", "start", middle.getString("name"), null))
                        .put(middle)
                        .put(new JSONObject().put("type", "endtask").put("name", "end")));
        return TestServer.behind(ProcessOBService.class, "cmd=save&process=" + enc(process.toString())).trim();
    }

    /**
     * Each task gets one transition, named to-<next>, from this task to next. Only with a user
     * does it get the report_sales.cpt form and a users formula picking that user by name; start
     * and sub-process tasks are built with null.
     */
    private static JSONObject task(String type, String name, String next, String user) throws Exception {
        JSONObject task = new JSONObject().put("type", type).put("name", name)
                .put("transitions", new JSONArray().put(new JSONObject().put("name", "to-" + next)
                        .put("fromTask", name).put("toTask", next)));
        if (user != null) {
            task.put("form", "report_sales.cpt")
                    .put("users", new JSONObject().put("type", "formulausers").put("exp", "getUserByName(\"" + user + "\")"));
        }
        return task;
    }

    /**
     * The name of the task of this process in the list, null when none.
     */
    private static String onlyTask(String list, String process) throws Exception {
        // Returns the name of the one entry whose processname equals process, or null if none; a
        // second match fails the assertion, so it also checks there is at most one.
        JSONArray tasks = new JSONArray(list);
        String found = null;
        for (int i = 0; i < tasks.length(); i++) {
            if (tasks.getJSONObject(i).getString("processname").equals(process)) {
                assertEquals(null, found);
                found = tasks.getJSONObject(i).getString("name");
            }
        }
        return found;
    }

    private static void addUser(String name) throws Exception {
        // Every user is created with password pw, which signIn relies on.
        assertEquals("{\"success\":true}", TestServer.post("op=fs_set&cmd=auth_adduser",
                "user=" + enc("{\"username\":\"" + name + "\",\"password\":\"pw\",\"realname\":\"" + name + "\"}")));
    }

    private static void signIn(String name) throws Exception {
        // Any current session is logged out first, so the login is the only one in effect.
        TestServer.get("op=auth_logout");
        String login = TestServer.post("op=fs_load&cmd=login", "fsusername=" + name + "&isTemplate=true&fspassword=pw");
        // A successful login answers with a url to go to; without it the test fails, showing the
        // answer.
        assertTrue(login, login.contains("\"url\""));
    }

    private static String enc(String s) throws Exception {
        // Form-encodes once in UTF-8 for query and form values.
        return URLEncoder.encode(s, "UTF-8");
    }
}
