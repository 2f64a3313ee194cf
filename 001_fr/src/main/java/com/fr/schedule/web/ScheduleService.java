/*
 * Entry service for op code fr_schedule. It starts the Quartz scheduler when constructed, then
 * routes schedule commands to its action objects after a privilege check. Construction only does
 * this when the schedule feature is supported and ScheduleContext holds no scheduler yet. In that
 * case it creates the Quartz and schedule tables in the platform database, builds a JDBC-backed
 * scheduler from the same database settings, stores it in ScheduleContext and starts it.
 * releaseSchedule shuts that shared scheduler down and clears it.
 */
package com.fr.schedule.web;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.FRLogger;
import com.fr.general.VT4FR;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.schedule.tables.ScheduleTables;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.third.org.quartz.impl.StdSchedulerFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.core.service.NoSessionIDService;
import com.fr.web.platform.tables.QuartzTables;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScheduleService extends NoSessionIDService {
	
	private FRLogger log = FRLogger.getLogger();
	
	public ScheduleService() {
		// The scheduler starts as a side effect of creating the service, before any request
		// arrives.
		initScheduleServer();
	}
	
	@Override
	public String actionOP() {
		return "fr_schedule";
	}
	
	/**
	 * The dispatcher selects an action by its getCMD value from this array, so a new schedule
	 * command must be listed here. These actions run only after process's privilege check, and
	 * some repeat the check with their own rules.
	 */
	private ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
		new ScheduleGetTaskAction(),
		new ScheduleGetAllTasksAction(),
		new ScheduleGetAllSAPTranTasksAction(),
		new ScheduleAouTaskAction(),
		new ScheduleAouSAPSynTaskAction(),
		new ScheduleDelTaskAction(),
		new ScheduleDelSAPSynTaskAction(),
		new ScheduleSetFileNameAction(),
		new ScheduleStateJobAction(),
		new ScheduleSAPSynStateAction(),
		new ScheduleShowPageAction(),
		new ScheduleMonitorQueryAction(),
		new ScheduleGetAllTransfersAction(),
		new ScheduleExecuteClassAction(),
	};

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String op)
			throws Exception {
		//权限认证
		Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
		long userid = ServiceUtils.getCurrentUserID(req);
		// Root users and holders of the schedule module privilege reach the dispatcher; anyone
		// else gets a NoPrivilegeException and no action runs.
		if((authentication != null && authentication.isRoot())
				|| ModuleControl.getInstance().hasScheduleModulePrivilege(userid)) {
			WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
			return;
		}
		throw new NoPrivilegeException();
	}
	
	private void initScheduleServer(){
		if(!VT4FR.SCHEDULE.support()) {
			return;
		}
		// An existing scheduler in ScheduleContext means startup already happened, so constructing
		// the service again does not start a second one.
		if(ScheduleContext.getScheduler() != null){
			return;
		}
		JDBCDatabaseConnection db = PlatformDB.getDB();
		Connection cn = null;
		try {
			// If no connection can be opened, a warning is logged and neither the tables nor the
			// scheduler are created.
			cn = db.createConnection();
		} catch (Exception e1) {
			log.log(Level.WARNING, e1.getMessage(), e1);
			return;
		}
		// The dialect is read from the live connection before it closes, because initProperties
		// needs it for the Quartz delegate class.
		Dialect dialect = DialectFactory.generateDialect(cn);
		createScheduleTables(cn);
		try {
			// The connection is only used for table creation and dialect detection; Quartz
			// connects through the data source set in the properties.
			cn.close();
		} catch (SQLException e1) {
			ScheduleLogUtils.error(e1);
		}
		try{
			// A SchedulerException is logged through ScheduleLogUtils and not rethrown, so
			// constructing the service still succeeds.
			StdSchedulerFactory factory = new StdSchedulerFactory(initProperties(db, dialect));
			ScheduleContext.setScheduler(factory.getScheduler());
			ScheduleContext.getScheduler().start();
			log.info("Scheduler has been started...");
		}catch(SchedulerException e){
			ScheduleLogUtils.error(e);
		}
	}
	
	/**
	 * Generates the Quartz tables first, then the schedule tables, both on the caller's
	 * connection, which this method leaves open.
	 */
	public static void createScheduleTables(Connection cn){
		QuartzTables qt = new QuartzTables();
		ScheduleTables st = new ScheduleTables();
		qt.generatorModuleTables(cn);
		st.generatorModuleTables(cn);
	}
	
	/**
	 * Configures a non-clustered JobStoreTX job store with table prefix QRTZ_. It uses a data
	 * source named myDS of at most 5 connections to the platform database and a SimpleThreadPool
	 * of 10 threads. The driver delegate comes from the dialect so Quartz issues SQL suited to
	 * that database.
	 */
	private Properties initProperties(JDBCDatabaseConnection db, Dialect dialect){
		Properties ps = new Properties();
		ps.put("com.fr.third.org.quartz.jobStore.class", "com.fr.third.org.quartz.impl.jdbcjobstore.JobStoreTX");
		ps.put("com.fr.third.org.quartz.jobStore.dataSource", "myDS");
		ps.put("com.fr.third.org.quartz.dataSource.myDS.maxConnections", "5");
		ps.put("com.fr.third.org.quartz.jobStore.isClustered", new Boolean(false));
		ps.put("com.fr.third.org.quartz.jobStore.tablePrefix", "QRTZ_");
		ps.put("com.fr.third.org.quartz.jobStore.useProperties", new Boolean(false));
		ps.put("com.fr.third.org.quartz.threadPool.class", "com.fr.third.org.quartz.simpl.SimpleThreadPool");
		ps.put("com.fr.third.org.quartz.threadPool.threadCount", "10");
		ps.put("com.fr.third.org.quartz.dataSource.myDS.URL", db.getURL());
		ps.put("com.fr.third.org.quartz.dataSource.myDS.driver", db.getDriver());
		ps.put("com.fr.third.org.quartz.dataSource.myDS.user", db.getUser());
		ps.put("com.fr.third.org.quartz.dataSource.myDS.password", db.getPassword());
		ps.put("com.fr.third.org.quartz.jobStore.driverDelegateClass", dialect.quartzDelegateClass());
		return ps;
	}
	
	/**
	 * Synchronized and null-checked, so a second call, or a call when no scheduler was started,
	 * does nothing. After the scheduler is cleared, constructing a new ScheduleService starts a
	 * fresh one.
	 */
	public static synchronized void releaseSchedule() throws Exception {
		if(ScheduleContext.getScheduler() != null) {
			ScheduleContext.getScheduler().shutdown();
			ScheduleContext.setScheduler(null);
			System.out.println("FineReport Scheduler has been shutdown successfully!");
		}
	}

}
