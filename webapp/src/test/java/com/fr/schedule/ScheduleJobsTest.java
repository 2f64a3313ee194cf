/*
 * Checks, through the test server, which schedule and workflow services are reachable while their
 * licence functions are absent, and exercises workflow classes directly. The direct tests cover
 * how saved tasks resume by their issue control, the weekly next issue date and the operators a
 * node still waits on. Tests that use the DAOs first send an unknown op to the test server before
 * any DAO call. Timers put in ProcessManager.ISSUE_TIMER_TABLE are cancelled so they do not fire
 * after the test.
 */
package com.fr.schedule;

import com.fr.json.JSONObject;
import com.fr.process.ProcessPlate;
import com.fr.web.TestServer;
import com.fr.json.JSONArray;
import com.fr.web.core.process.reportprocess.IssueControl;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessNode;
import com.fr.web.core.process.reportprocess.ProcessOperator;
import com.fr.web.core.process.reportprocess.ProcessTask;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.core.process.reportprocess.ReportProcess;
import com.fr.web.core.process.reportprocess.dao.ProcessNodeDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import org.junit.Test;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The schedule part's jobs: scheduling and the process engine are plates that register only with their licence
 * function, the report workflow refuses at its own check; what runs unlicensed is the workflow resume at start.
 */
public class ScheduleJobsTest {

    @Test
    public void scheduleServicesAreNotRegisteredWithoutTheScheduleLicence() throws Exception {
        // The plate reports itself unsupported, and each of its ops answers "Cannot find the op".
        assertFalse(new SchedulePlate().isSupport());
        for (String q : new String[]{"op=fr_schedule&cmd=se_getalltask", "op=timer", "op=sapsyn"}) {
            assertTrue(q, TestServer.get(q).contains("Cannot find the op"));
        }
    }

    @Test
    public void processServicesAreNotRegisteredWithoutTheWorkflowLicence() throws Exception {
        assertFalse(new ProcessPlate().isSupport());
        for (String q : new String[]{"op=fr_process&cmd=ps_demo", "op=process_ob&cmd=all",
                "op=process_task&cmd=alltask", "op=process_execute&cmd=seejob"}) {
            assertTrue(q, TestServer.get(q).contains("Cannot find the op"));
        }
    }

    @Test
    public void reportProcessRefusesAtItsLicenceCheck() throws Exception {
        // The report_process op answers, and its reply names the MULTI_DATA_REPORT function as not
        // registered.
        assertTrue(TestServer.get("op=report_process&cmd=get_all_process").contains("Function-Not_Registered: MULTI_DATA_REPORT"));
    }

    /**
     * What ProcessManager.init does at the start for each task not yet fully issued.
     */
    @Test
    public void unissuedWorkflowTaskResumesByItsIssueControl() throws Exception {
        TestServer.get("op=no_such_op");
        ProcessTaskDAO dao = ProcessTaskDAO.getInstance();
        // One issue window ended in 2021 and the other lies wholly in 2099, so only the second
        // still has issues ahead.
        ProcessTask ended = task("{\"startTime\":\"2020-01-01 00:00:00\",\"endTime\":\"2021-01-01 00:00:00\"}");
        ProcessTask later = task("{\"startTime\":\"2099-01-01 00:00:00\",\"endTime\":\"2099-06-01 00:00:00\"}");
        dao.save(ended);
        dao.save(later);
        // Resuming the ended task marks it issue over, while the later one gets a timer in
        // ISSUE_TIMER_TABLE and stays not over.
        ended.onResume();
        later.onResume();
        Timer timer = ProcessManager.ISSUE_TIMER_TABLE.get(later.getId());
        assertNotNull(timer);
        timer.cancel();
        assertTrue(dao.findByID(ended.getId()).isIssueOver());
        assertFalse(dao.findByID(later.getId()).isIssueOver());
    }

    @Test
    public void weeklyIssueFallsOnTheChosenWeekday() throws Exception {
        // weekDay counts from 0 = Sunday
        IssueControl ic = new IssueControl(new JSONObject("{\"startTime\":\"2020-01-01 00:00:00\",\"onlyOnce\":false,"
                + "\"frequency\":{\"executeHour\":9,\"executeDay\":{\"weekDay\":[1]},\"executeMonth\":[1,2,3,4,5,6,7,8,9,10,11,12]}}"));
        // nextDate is private and is reached by reflection, so renaming it makes this test fail
        // with NoSuchMethodException.
        Method next = IssueControl.class.getDeclaredMethod("nextDate");
        next.setAccessible(true);
        Calendar c = Calendar.getInstance();
        c.setTime((Date) next.invoke(ic));
        // weekDay 1 gives Monday, at executeHour 9.
        assertEquals(Calendar.MONDAY, c.get(Calendar.DAY_OF_WEEK));
        assertEquals(9, c.get(Calendar.HOUR_OF_DAY));
    }

    /**
     * On a node where everyone must finish, the task waits on the operators whose flag is still open.
     */
    @Test
    public void allMustCompleteNodeWaitsOnTheOperatorsNotYetDone() throws Exception {
        TestServer.get("op=no_such_op");
        ProcessNode node = new ProcessNode();
        node.setName("n");
        node.setAuthority("00000000000");
        // The operator value lists users 5 and 7 after its fixed prefix.
        node.setReportControl("[{\"reportPath\":\"a.cpt\",\"operator\":\"1-1-5-7\"}]");
        long nodeId = ProcessNodeDAO.getInstance().save(node);
        // The process holds this one node, its id given as a string.
        long processId = ReportProcessDAO.getInstance().save(new ReportProcess("p", 1, String.valueOf(nodeId), ""));
        ProcessTaskImpl impl = new ProcessTaskImpl(new ProcessTask("t", 1, processId, -1, null, -1, null, null), "1", -1, -1, true);
        // Completion flags are keyed by report path and then by user id: user 5 is still open,
        // user 7 is complete.
        impl.initCompleteState(new JSONArray().put(new JSONObject().put("a.cpt",
                new JSONObject().put("5", ProcessTaskImpl.NOT_COMPLETE).put("7", ProcessTaskImpl.COMPLETE)).toString()));
        // Node index 0 yields one user operator holding only id 5, the user whose flag is still
        // open.
        ProcessOperator[] waiting = impl.getNodeUnderTaker(0);
        assertEquals(1, waiting.length);
        assertTrue(waiting[0].isUser());
        assertArrayEquals(new String[]{"5"}, waiting[0].getIds());
    }

    /**
     * Makes a task with the given issue control JSON and a create time of now; the other
     * constructor arguments are fixed for both resume cases.
     */
    private static ProcessTask task(String issueControl) {
        ProcessTask t = new ProcessTask("t", 1, 1, -1, issueControl, 0, null, null);
        t.setCreateTime(new Date());
        return t;
    }
}
