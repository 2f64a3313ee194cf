/*
 * Plugs the scheduling module into the platform and upgrades the schedule tables in place.
 * initData registers the schedule reportlet generator and the workbook search. mappers4Register
 * adds the schedule mappers to the shared ScheduleDAOProperties. refreshManager opens one
 * connection and, when scheduling is supported, checks for columns by reading the metadata of a
 * SELECT. Missing columns are added on separate connections, one transaction per table, and rows
 * keyed by groupid are rewritten with reportlet path, show type and parameters before that column
 * is dropped. release shuts the scheduler down and clears it from ScheduleContext.
 */
package com.fr.schedule;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.AbstractFSPlate;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.EntryDAO;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.dao.properties.ScheduleDAOProperties;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.schedule.trigger.CalendarITrigger;
import com.fr.fs.schedule.trigger.CronExpressionITrigger;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.fs.schedule.trigger.SimpleITrigger;
import com.fr.general.FRLogger;
import com.fr.general.VT4FR;
import com.fr.report.module.EngineModuleFactory;
import com.fr.schedule.output.ClassOutputFileAction;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FTPTransmission;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.PrintRWorkbookAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.SAPSynTask;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.web.SAPTransferTimerService;
import com.fr.schedule.web.ScheduleReportletGenerator;
import com.fr.schedule.web.ScheduleService;
import com.fr.schedule.web.TimerService;
import com.fr.stable.web.core.Service;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.web.platform.entry.FileEntry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class SchedulePlate extends AbstractFSPlate {

    private static FRLogger log = FRLogger.getLogger();


    /**
     * Public and static, so every plate instance shares this one array; mappers4Register hands the
     * mappers to ScheduleDAOProperties in this order.
     */
    public static ObjectTableMapper[] scheduleTableMappers = new ObjectTableMapper[]{
            ScheduleTask.OBJECT_MAPPER,
            ScheduledOutput.OBJECT_MAPPER,
            FileActionList.OBJECT_MAPPER,
            EmailNotification.OBJECT_MAPPER,
            FTPTransmission.OBJECT_MAPPER,
            PrintRWorkbookAction.OBJECT_MAPPER,
            ClassOutputFileAction.OBJECT_MAPPER,
            OnceITrigger.OBJECT_MAPPER,
            SimpleITrigger.OBJECT_MAPPER,
            CalendarITrigger.OBJECT_MAPPER,
            CronExpressionITrigger.OBJECT_MAPPER,
            ScheduleLinkOutput.OBJECT_MAPPER,
            ReportletEntry.TABLE_MAPPER,
            FileEntry.TABLE_MAPPER,
            SAPSynTask.OBJECT_MAPPER};


    public SchedulePlate() {
        super();
    }

    /**
     * Lets report rendering produce schedule reportlets and swap a requested template for a stored
     * schedule output (see ScheduleSearch.search); both registered objects are singletons.
     */
    public void initData() {
        EngineModuleFactory.registerReportletGenerator(ScheduleReportletGenerator.getInstance());
        EngineModuleFactory.registerTemplateWorkBookSearch(ScheduleSearch.getInstance());
    }


    public Service[] service4Register() {
        return new Service[]{
                new ScheduleService(),
                new TimerService(),
                new SAPTransferTimerService()
        };
    }


    /**
     * Adds each schedule mapper to the singleton properties object, then returns every mapper that
     * object holds, which can include mappers added by other callers; a second call adds the same
     * mappers again.
     */
    public ObjectTableMapper[] mappers4Register() {
        ScheduleDAOProperties daoP = ScheduleDAOProperties.getInstance();

        for(int i = 0, len = scheduleTableMappers.length; i<len; i++){
            daoP.addTableMapper(scheduleTableMappers[i]);
        }

        return daoP.getAllObjTableMappers();
    }

    public Class getRelationClass() {
        return null;
    }

    public TableDataDAOControl.ColumnColumn[] getTableDataColumns() {
        return new TableDataDAOControl.ColumnColumn[]{};
    }


    /**
     * Returns null rather than an empty array as getTableDataColumns does, so no company or custom
     * field mappers are supplied.
     */
    public FieldColumnMapper[] columnMappers4Company() {
        return null;
    }

    public FieldColumnMapper[] columnMappers4Custom() {
        return null;
    }

    public RelationFCMapper getRelationFCMapper4Custom() {
        return null;
    }

    public RelationFCMapper getRelationFCMapper4Company() {
        return null;
    }

    public Object createPrivilegeObject(long privilegeID) {
        return null;
    }

    public List getAllPrivilegesID() {
        return null;
    }

    /**
     * 获取EntryDao的默认访问类
     *
     * @return EntryDAO list
     */
    public List<EntryDAO> getEntryDaoAccess() {
        return null;
    }

    public void release() {
        // A shutdown failure is only logged; the scheduler is cleared from ScheduleContext either
        // way, so the context no longer holds the shut-down instance.
        if (ScheduleContext.getScheduler() != null) {
            try {
                ScheduleContext.getScheduler().shutdown();
            } catch (SchedulerException e) {
                log.error(e.getMessage());
            }
            ScheduleContext.setScheduler(null);
            System.out.println("FineReport Scheduler has been shutdown successfully!");
        }
    }

    public void refreshManager() {
        // This connection serves the column checks and the groupid migration query; column
        // additions and the drop open connections of their own. Any exception is logged by message
        // only, and the connection is closed in finally.
        Connection cn = null;
        try {
            cn = ScheduleDAOProperties.getInstance().createDataBaseConnection().createConnection();
            if (VT4FR.SCHEDULE.support()) {
                dealWithScheduleTable(cn);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        } finally {
            DBUtils.closeConnection(cn);
        }
    }

    // 处理schedule表
    private void dealWithScheduleTable(Connection cn){
        // 为fr_schedule_output表添加column
        if (!findColumnInTable("fr_schedule_output", "isCreateCPRByUsername", cn)) {
            // The isCreateCPRByUsername column stands for all three output columns: if it exists,
            // the other two are taken as present and none are added.
            List<Column> columns = getColumns4ScheduledOutputTable();
            addColumns4NewConnection(columns, "fr_schedule_output");
        }

        // 为fr_schedule_task表添加column
        if (!findColumnInTable("fr_schedule_task", "executeType", cn)) {
            // executeType likewise stands for the three execute-condition columns.
            List<Column> columns = getColumns4ExecuteCondition();
            addColumns4NewConnection(columns, "fr_schedule_task");
        }

        // 为fr_schedule_task表添加column,并转换groupId -> reportletPath
        if (findColumnInTable("fr_schedule_task", "groupid", cn)) {
            // A groupid column marks the old layout. The new task columns must be added before the
            // migration so it can write reportletPath, showType and transmitParameters. A failed
            // addition is only logged inside addColumns4NewConnection, so the migration still
            // runs.
            List<Column> columns = getColumns4ScheduleTaskTable();
            addColumns4NewConnection(columns, "fr_schedule_task");

            dealWithScheduleTaskTable(cn);
        }
    }

    /*
     *  将groupId -> reportletPath,并删除表中groupId字段.
     */
    private void dealWithScheduleTaskTable(Connection cn){
        // Reads every row of fr_schedule_task through a dialect-aware Select. If the query cannot
        // be prepared or run, the method returns silently and groupid stays, so the next
        // refreshManager finds it and tries again.
        Table scheduleTaskTable = new Table("fr_schedule_task");
        Select select = new Select(scheduleTaskTable, DialectFactory.generateDialect(cn));
        PreparedStatement ps;
        try {
            ps = select.createPreparedStatement(cn);
        } catch (SQLException e) {
            return;
        }
        ResultSet rs;
        try {
            rs = ps.executeQuery();
        } catch (SQLException e) {
            try {
                ps.close();
            } catch (SQLException ignore) {
            }
            return;
        }

        try{
            while(rs.next()){
                long groupId = rs.getLong("groupId");
                long id = rs.getLong("id");
                // A row whose groupId matches no reportlet entry is skipped and keeps its new
                // columns empty, yet the drop below still runs once the loop ends.
                ReportletEntry reportletEntry = ReportletEntryDAO.getInstance().findByID(groupId);
                if(reportletEntry == null){
                    continue;
                }
                // Each task is loaded and saved through a DAO session from ScheduleContext, apart
                // from the JDBC cursor being read. For example, a row with id 7 and groupId 3
                // whose entry has weblet path a/b.cpt ends up with reportletPath a/b.cpt.
                ScheduleTask scheduleTask = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, id);
                scheduleTask.setReportletPath(reportletEntry.getWebletPath());
                scheduleTask.setShowType(reportletEntry.getShowType());
                scheduleTask.setTaskParameters(reportletEntry.getTransmitParameters());
                ScheduleContext.createDAOSession().saveOrUpdate(scheduleTask);
            }
            // Reached only if every row was handled without an exception; any error leaves groupid
            // in place, so the migration repeats on the next refresh.
            deleteScheduleTaskTableColumn4NewConnection();
        }  catch (SQLException e) {
            log.log(Level.WARNING, e.getMessage());
        }  catch (Exception e) {
            log.log(Level.WARNING, e.getMessage());
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(ps);
        }
    }

    // 在SQL库中tableName表中一个columnName字段的列是否存在
    private boolean findColumnInTable(String tableName, String columnName, Connection cn) {
        // Runs a full-table SELECT only to read column names from the result metadata, compared
        // without case, so a column reported as GROUPID matches groupid. Any SQL failure,
        // including a table that does not exist, gives false, which makes dealWithScheduleTable
        // try to add the columns.
        Table table = new Table(tableName);
        Select select = new Select(table, DialectFactory.generateDialect(cn));
        PreparedStatement ps;
        try {
            ps = select.createPreparedStatement(cn);
        } catch (SQLException e) {
            return false;
        }

        ResultSet rs = null;
        try {
            rs = ps.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            int columnCount = md.getColumnCount();
            for (int i = 1; i <= columnCount; i++) {
                if (columnName.equalsIgnoreCase(md.getColumnName(i))) {
                    return true;
                }
            }
            return false;
        } catch (SQLException e) {
            try {
                ps.close();
            } catch (SQLException ignore) {
            }
            return false;
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(ps);
        }
    }


    // 在表中添加指定Column
    private void addColumns4NewConnection(List<Column> columns, String table_name) {
        Connection cn = null;

        String tableName = table_name;
        try {
            cn = ScheduleDAOProperties.getInstance().createDataBaseConnection().createConnection();
            // With autocommit off, the columns of one list are committed or rolled back together,
            // as far as the database treats DDL as transactional.
            cn.setAutoCommit(false);
            Dialect dialect = DialectFactory.generateDialect(cn);

            for (Column column : columns) {
                FSDAOManager.addTableColumn(cn, dialect, column, tableName);
            }

            cn.commit();
        } catch (Exception e) {
            if (cn != null) {
                try {
                    cn.rollback();
                } catch (SQLException ignore) {
                }
            }
            // Failures are logged, not thrown, so dealWithScheduleTable goes on to its next check.
            log.error("Add" + tableName + "Column Action Failed!");
            ScheduleLogUtils.error(e);
        } finally {
            DBUtils.closeConnection(cn);
        }
    }

    // 定时设定执行方式的相关列
    private List<Column> getColumns4ExecuteCondition() {
        List<Column> res = new ArrayList<Column>();
        // executeType comes first because dealWithScheduleTable uses it to decide whether this
        // whole list is needed.
        res.add(new Column("executeType", Types.INTEGER, new ColumnSize(5)));
        res.add(new Column("executeFormula", Types.VARCHAR, new ColumnSize(255)));
        res.add(new Column("executeClass", Types.VARCHAR, new ColumnSize(255)));
        return res;
    }

    // 添加新列: 按权限创建报表的CPR,按权限发邮件
    private List<Column> getColumns4ScheduledOutputTable() {
        List<Column> res = new ArrayList<Column>();
        // isCreateCPRByUsername is the column dealWithScheduleTable looks for; the two after it
        // are added only together with it.
        res.add(new Column("isCreateCPRByUsername", Types.BOOLEAN, new ColumnSize(20)));
        res.add(new Column("isSendEmailByUsername", Types.BOOLEAN, new ColumnSize(20)));
        res.add(new Column("usernames", Types.VARCHAR, new ColumnSize(2047)));
        return res;
    }

    // 添加新列:直接保存报表的文件路径ReportletPath,展现方式showType
    private List<Column> getColumns4ScheduleTaskTable() {
        List<Column> res = new ArrayList<Column>();
        // None of these columns is looked for directly; they are added only when groupid is found,
        // so a task table that has no groupid never gets them from here.
        res.add(new Column("reportletPath", Types.VARCHAR, new ColumnSize(255)));

        // 展现方式列
        res.add(new Column("showType", Types.INTEGER, new ColumnSize(5)));

        // 报表参数列
        res.add(new Column("transmitParameters", Types.VARCHAR, new ColumnSize(1023)));

        // 重复执行时间
        res.add(new Column("repeatTime", Types.VARCHAR, new ColumnSize(20)));
        res.add(new Column("repeatTimes", Types.VARCHAR, new ColumnSize(20)));
        res.add(new Column("counts", Types.INTEGER, new ColumnSize(5)));
        return res;
    }

    // 删除旧列:分组ID，GroupID
    private void deleteScheduleTaskTableColumn4NewConnection(){
        Connection cn = null;

        String tableName = "fr_schedule_task";
        try {
            cn = ScheduleDAOProperties.getInstance().createDataBaseConnection().createConnection();
            cn.setAutoCommit(false);
            // Plain SQL is used here rather than a dialect helper, so the target database must
            // accept ALTER TABLE ... DROP COLUMN in this form.
            String dropColumnSQL = "alter table " + tableName + " drop column groupid";
            Statement statement = cn.createStatement();
            statement.execute(dropColumnSQL);
            cn.commit();
        } catch (Exception e) {
            if (cn != null) {
                try {
                    cn.rollback();
                } catch (SQLException ignore) {
                }
            }
            log.error("Drop" + tableName + "Column Action Failed!");
            ScheduleLogUtils.error(e);
        } finally {
            DBUtils.closeConnection(cn);
        }
    }


    public boolean isSupport() {
        // The same support check that refreshManager makes before touching any table.
        return VT4FR.SCHEDULE.support();
    }

    /**
     * @return true, 如果需要权限
     */
    public boolean needPrivilege() {
        return false;
    }
}
