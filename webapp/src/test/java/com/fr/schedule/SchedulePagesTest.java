package com.fr.schedule;

import com.fr.process.web.services.ProcessService;
import com.fr.process.web.services.ProcessTaskService;
import com.fr.schedule.web.ScheduleService;
import com.fr.web.TestServer;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The pages of scheduling and of the process engine, reached behind their licence checks through their services'
 * command lists.
 */
public class SchedulePagesTest {

    @Test
    public void pagesAreServed() throws Exception {
        String schedule = TestServer.behind(ScheduleService.class, "cmd=show_schedule_page");
        assertTrue(schedule, schedule.contains("id=\"fr-schedule-tasks\"") && schedule.contains("?op=fr_schedule&cmd=se_aoutask"));
        String myTask = TestServer.behind(ProcessTaskService.class, "cmd=mytask");
        assertTrue(myTask, myTask.contains("id=\"fr-process-mytask\"") && myTask.contains("cmd=usertask"));
        String demo = TestServer.behind(ProcessService.class, "cmd=ps_demo");
        assertTrue(demo, demo.contains("id=\"fr-process-demo\"") && demo.contains("cmd=userprocess"));
    }
}
