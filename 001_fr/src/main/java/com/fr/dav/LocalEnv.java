/*
 * Provides the environment over a local directory that must be a WEB-INF folder. File and resource
 * calls resolve relative paths by joining them onto path. Database metadata calls open a JDBC
 * connection from the given Connection, choose a Dialect for it and close it in a finally block.
 * Table data previews clone the table data, push a namespace built from the parameter map onto a
 * fresh Calculator, and embed the result. A Timer, started by startUserCheckTimer and cleared by
 * stopUserCheckTimer, periodically asks the registered UserBaseEnv to check for timed-out users,
 * and isNoRemoteUser reads that same field.
 */
package com.fr.dav;

import com.fr.base.ConfigManager;
import com.fr.base.Env;
import com.fr.base.EnvException;
import com.fr.base.FRContext;
import com.fr.base.ModifiedTable;
import com.fr.base.ModuleContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.StoreProcedureParameter;
import com.fr.base.TableData;
import com.fr.base.Utils;
import com.fr.base.fservice.FServicePrivilegeProvider;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.DatasourceManager;
import com.fr.file.WebXmlConfigManager;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.TableDataException;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.J2EEContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public class LocalEnv implements Env {
    /**
     * A null value means no user check is running, and isNoRemoteUser answers from exactly this,
     * so start and stop must keep the field in step with the real timer.
     */
    private Timer userCheckTimer = null;
    /**
     * Set by registerUserEnv and read on every timer tick; while it is null the tick does nothing,
     * so registering after the timer has started still takes effect on the next tick.
     */
    private UserBaseEnv userBaseEnv = null;

    /**
     * Leaves path null until readXML finds a DIR element or the public field is assigned.
     */
    public LocalEnv(){
    }

    public void registerUserEnv(UserBaseEnv env){
        this.userBaseEnv = env;
    }

    /**
     * A second call while a timer exists returns without scheduling another. Delay and period are
     * both 1000 * 60 * 2 = 120000 ms, so the first check runs two minutes after the start and then
     * every two minutes. A plain java.util.Timer thread is not a daemon, so it keeps running until
     * stopUserCheckTimer cancels it.
     */
    public void startUserCheckTimer() {
        if (userCheckTimer != null) {
            return;
        }
        userCheckTimer = new Timer();
        userCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(userBaseEnv != null){
                    userBaseEnv.checkUserConnectedTimeOut();
                }
            }
        }, 1000 * 60 * 2, 1000 * 60 * 2);
    }

    /**
     * Expects a running timer. It cancels the timer and nulls the field, so a later start can
     * create a fresh one and isNoRemoteUser becomes true again.
     */
    public void stopUserCheckTimer() {
        userCheckTimer.cancel();
        userCheckTimer = null;
    }

    public boolean isNoRemoteUser() {
        return userCheckTimer == null;
    }

    public ModifiedTable getDataSourceModifiedTables(String type) {
        // Only the exact string CONNECTION selects the connection table; any other value, null
        // included, selects the table data table.
        if (ComparatorUtils.equals(type, "CONNECTION")) {
            return DatasourceManager.getInstance().getConnectionTotalModifiedtables();
        }
        return DatasourceManager.getInstance().getTableDataLocalModifyTable();
    }

    public boolean writeDataSourceModifiedTables(ModifiedTable modifiedTable, String type) {
        // The same type rule as the getter applies, and both updates are tagged with the source
        // name local.
        if (ComparatorUtils.equals(type, "CONNECTION")) {
            DatasourceManager.getInstance().updateSelfConnectionTotalModifiedTable(modifiedTable, "local");
        } else {
            DatasourceManager.getInstance().updateSelfTableDataTotalModifiedTable(modifiedTable, "local");
        }
        // Reports success unconditionally; any failure inside the update can only surface as an
        // exception.
        return true;
    }
    /**
     * getSupportedTypes returns this shared static array itself, so a caller that writes into the
     * result changes it for every caller.
     */
    public static final String[] FILE_TYPE = {"cpt", "frm", "form", "cht", "chart",
            "xls", "xlsx"};
    /**
     * 30 * 1000 = 30000 ms, the longest testConnection waits for a result.
     */
    public static final int TIMEOUT = 30 * 1000;
    /**
     * Root of every relative path in this class; checkValid requires it to be an existing
     * directory named WEB-INF.
     */
    public String path;

    public LocalEnv(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String getEnvDescription() {
        return Inter.getLocText("Env-Local_Directory");
    }

    @Override
    public void signIn() throws Exception {
        this.checkValid();
    }

    /**
     * The checks run in order. For example, .../webroot/WEB-INF passes both, while .../webroot is
     * a directory but fails the name check with the localized message.
     */
    private void checkValid() throws EnvException {
        File dir = new File(this.path);
        if (!dir.isDirectory()) {
            throw new EnvException(this.path + " is not a valid directory.");
        }
        if (!ComparatorUtils.equals(dir.getName(),"WEB-INF")) {
            throw new EnvException(Inter.getLocText("Env-Des1"));
        }
    }

    @Override
    public boolean signOut() throws Exception {
        return true;
    }

    @Override
    public boolean isTemplateExist(String reportPath) throws Exception {
        // A null path returns false without touching the file system; other paths are looked up
        // under the reportlets folder inside path.
        if (reportPath == null) {
            return false;
        }
        return new File(StableUtils.pathJoin(new String[]{this.path, "reportlets", reportPath})).exists();
    }

    @Override
    public void unlockTemplate(String tplPath) throws Exception {
    }

    @Override
    public boolean createFolder(String folderPath) {
        File file = new File(StableUtils.pathJoin(new String[]{this.path, folderPath}));
        // Any existing entry counts as success, even a regular file at that path.
        if (file.exists()) {
            return true;
        }
        return StableUtils.mkdirs(file);
    }

    @Override
    public boolean createFile(String filePath) throws Exception {
        File file = new File(StableUtils.pathJoin(new String[]{this.path, filePath}));
        // Short-circuits, so an existing file returns true without calling makesureFileExist.
        return (file.exists() || StableUtils.makesureFileExist(file));
    }

    @Override
    public boolean fileExists(String filePath) {
        return new File(StableUtils.pathJoin(new String[]{this.path, filePath})).exists();
    }

    @Override
    public boolean fileLocked(String filePath) throws Exception {
        return false;
    }

    @Override
    public FileNode[] listFile(String rootFilePath) {
        File file = new File(StableUtils.pathJoin(new String[]{this.path, rootFilePath}));
        return listFile(file, rootFilePath);
    }

    @Override
    public FileNode[] listReportPathFile(String rootFilePath) throws Exception {
        // Resolves against the web report path of whichever env FRContext reports as current,
        // which need not be this instance.
        File file = new File(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getWebReportPath(), rootFilePath}));
        return listFile(file, rootFilePath);
    }

    /**
     * A regular file yields one node carrying rootFilePath itself. Anything else is listed by its
     * children, each node path being rootFilePath joined with the child name, for example root a
     * and child b.cpt give a joined with b.cpt. listFiles returns null for a missing path or an
     * I/O error, which yields an empty array, and it promises no order.
     */
    private FileNode[] listFile(File file, String rootFilePath) {
        List fileNodeList = new ArrayList();
        if (file.isFile()) {
            fileNodeList.add(new FileNode(rootFilePath, file.isDirectory()));
        } else {
            File[] files = file.listFiles();
            int len = files == null ? 0 : files.length;
            for (int i = 0; i < len; i++) {
                File t_file = files[i];
                fileNodeList.add(new FileNode(StableUtils.pathJoin(new String[]{rootFilePath, t_file.getName()}), t_file.isDirectory()));
            }
        }
        return (FileNode[]) fileNodeList.toArray(new FileNode[fileNodeList.size()]);
    }

    @Override
    public FileNode[] listCpt(String rootFilePath) {
        return listCpt(rootFilePath, false);
    }

    @Override
    public FileNode[] listCpt(String rootFilePath, boolean recurse) {
        List fileNodeList = new ArrayList();
        // Any exception from listAll is logged, and the nodes collected before the failure are
        // still returned.
        try {
            this.listAll(rootFilePath, fileNodeList, recurse);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return (FileNode[]) fileNodeList.toArray(new FileNode[fileNodeList.size()]);
    }

    /**
     * Files of type cpt are added. Directories are either descended into when recurse is true or
     * added as nodes, and all other files are dropped. With recurse, root r and subdirectory d
     * lead to a listing of r + File.separator + d.
     */
    private void listAll(String rootFilePath, List nodeList, boolean recurse) throws Exception {
        FileNode[] fns = this.listFile(rootFilePath);
        for (int i = 0; i < fns.length; i++) {
            if (fns[i].isFileType("cpt")) {
                nodeList.add(fns[i]);
            } else if (fns[i].isDirectory()) {
                if (recurse) {
                    listAll(rootFilePath + File.separator + fns[i].getName(), nodeList, true);
                } else {
                    nodeList.add(fns[i]);
                }

            }
        }
    }

    /**
     * 测试连接
     *
     * @param database Connection
     * @return boolean
     */
    @Override
    public boolean testConnection(Connection database) {
        if (database == null) {
            return false;
        }
        // The test runs on its own single thread so that a hanging driver can be bounded. task.get
        // waits at most TIMEOUT, and a timeout, an interruption or any exception thrown by
        // testConnection, arriving wrapped in ExecutionException, is logged and gives false.
        ExecutorService service = Executors.newSingleThreadExecutor();
        try {
            FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    database.testConnection();
                    return null;
                }
            });
            // The FutureTask itself is submitted and later read, so the Future returned by submit
            // is not needed.
            service.submit(task);
            task.get(TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            FRContext.getLogger().errorWithServerLevel(e.getMessage(), e);
            return false;
        } finally {
            // shutdownNow interrupts the worker, so the executor thread is not kept after the wait
            // ends, whether it succeeded or timed out.
            service.shutdownNow();
        }
        return true;
    }

    @Override
    public String getUser() {
        return "";
    }

    @Override
    public String[] getTableSchema(Connection database) throws Exception {
        // A null Connection gives null rather than an empty array, while a null JDBC connection
        // throws.
        if (database == null) {
            return null;
        }
        java.sql.Connection conn = database.createConnection();
        if (conn == null) {
            throw new Exception("Cannot connect to database!");
        }
        Dialect dialect = DialectFactory.generateDialect(conn);
        try {
            return dialect.getSchemas(conn);
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    @Override
    public TableProcedure[] getTableProcedure(Connection database, String type, String schema) throws Exception {
        TableProcedure[] return_value = null;
        ResultSet result = null;
        String catalog = null;
        java.sql.Connection connection = database.createConnection();
        if (connection == null) {
            throw new Exception("Cannot connect to database!");
        }
        try {
            // The catalog is taken from the connection only when a schema is given. With null,
            // JDBC metadata does not narrow the search by catalog.
            if (schema != null) {
                catalog = connection.getCatalog();
            }
            Dialect dialect = DialectFactory.generateDialect(connection);
            if (ComparatorUtils.equals(type, "TABLE")) {
                return_value = dialect.getTableProcedure(connection, schema, true);
            } else if (ComparatorUtils.equals(type, "VIEW")) {
                List sqlTableList = new ArrayList();
                String[] tableTypeArray = null;
                DatabaseMetaData databaseMetaData = connection.getMetaData();
                tableTypeArray = new String[]{"VIEW"};
                try {
                    result = databaseMetaData.getTables(catalog, schema, "%", tableTypeArray);
                } catch (SQLException exp) {
                    result = databaseMetaData.getTables(catalog, schema, "%", tableTypeArray);
                }
                while (result.next()) {
                    // Columns 2, 3 and 4 of DatabaseMetaData.getTables are TABLE_SCHEM, TABLE_NAME
                    // and TABLE_TYPE.
                    sqlTableList.add(new TableProcedure(result.getString(2), result.getString(3), result.getString(4), dialect));
                }
                result.close();
                return_value = (TableProcedure[]) sqlTableList.toArray(new TableProcedure[sqlTableList.size()]);
            } else if (ComparatorUtils.equals(type, "PROCEDURE")) {
                // result is null at this point, and the helper assigns only its own parameter, so
                // it opens and closes its own result set; the finally below never sees it.
                List sqlTableList = getProcedureList(connection, result, catalog, schema);
                return_value = (TableProcedure[]) sqlTableList.toArray(new TableProcedure[sqlTableList.size()]);
            } else if (ComparatorUtils.equals(type, "ALLTABLE")) {
                return_value = dialect.getTableProcedure(connection, schema, true);
            }
            if (connection != null) {
                connection.close();
            }
            return return_value;
        } finally {
            // JDBC makes close on a closed ResultSet a no-op. This covers a VIEW loop that threw
            // before reaching its own close, and errors on close are ignored.
            if (result != null) {
                try {
                    result.close();
                } catch (SQLException e) {
                }
            }
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Uses JDBC getProcedures columns 3 PROCEDURE_NAME, 1 PROCEDURE_CAT and 2 PROCEDURE_SCHEM.
     * Text from the last semicolon on is cut when the semicolon is not the first character, so
     * proc;1 becomes proc. An SQLException is logged and the procedures gathered so far are
     * returned.
     */
    private List getProcedureList(java.sql.Connection connection, ResultSet result, String catalog, String schema) {
        List sqlTableList = new ArrayList();
        String procedureName;
        String packageName;
        try {
            DatabaseMetaData databaseMetaData = connection.getMetaData();
            Dialect dialect = DialectFactory.generateDialect(connection);
            result = databaseMetaData.getProcedures(catalog, schema, "%");
            while (result.next()) {
                procedureName = result.getString(3);
                int cIndex = procedureName.lastIndexOf(";");
                if (cIndex > 0) {
                    procedureName = procedureName.substring(0, cIndex);
                }
                packageName = result.getString(1);
                // Under an Oracle dialect a non-null catalog without a backslash is prefixed to
                // the name, so catalog PKG and name P become PKG.P.
                if (dialect instanceof OracleDialect) {
                    if (packageName != null && packageName.indexOf("\\") == -1) {
                        procedureName = packageName + "." + procedureName;
                    }
                }
                sqlTableList.add(new TableProcedure(result.getString(2), procedureName, "PROCEDURE", dialect));
            }
            result.close();
        } catch (SQLException e) {
            FRContext.getLogger().errorWithServerLevel(e.getMessage(), e);
        }
        return sqlTableList;
    }

    /**
     * Each schema produces one array, replaced by an empty one when the utility returns null. That
     * array goes into a map keyed by schema and into the list in schema order, so a duplicated
     * schema appears twice in the list but only once, as the last entry, in the map.
     */
    @Override
    public List getProcedures(Connection datasource, String[] schemas, boolean isOracle) throws Exception {
        HashMap schemaTableProcedureMap = new HashMap();
        List sqlTableObjs = new ArrayList();
        java.sql.Connection connection = datasource.createConnection();
        TableProcedure[] sqlTableObj = null;
        String catalog = null;
        try {
            DatabaseMetaData databaseMetaData = connection.getMetaData();
            int len = schemas.length;
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    String schema = schemas[i];
                    // catalog is never reset, so once a non-null schema has set it, later null
                    // schemas reuse it. For schemas {A, null}, both lookups get the connection's
                    // catalog.
                    if (schema != null) {
                        catalog = connection.getCatalog();
                    }
                    sqlTableObj = DataCoreUtils.getTableProcedureOfStoreProcedure(databaseMetaData, catalog, schema, isOracle);
                    if (sqlTableObj == null) {
                        sqlTableObj = new TableProcedure[0];
                    }
                    schemaTableProcedureMap.put(schema, sqlTableObj);
                    sqlTableObjs.add(sqlTableObj);
                }

            } else {
                // An empty schemas array triggers a single lookup with a null catalog and a null
                // schema, stored under the null key.
                sqlTableObj = DataCoreUtils.getTableProcedureOfStoreProcedure(databaseMetaData, catalog, null, isOracle);
                if (sqlTableObj == null) {
                    sqlTableObj = new TableProcedure[0];
                }
                schemaTableProcedureMap.put(null, sqlTableObj);
                sqlTableObjs.add(sqlTableObj);
            }
        } finally {
            DBUtils.closeConnection(connection);
        }
        // The map is registered for the datasource only after the connection is closed and only
        // when every lookup succeeded, since an exception leaves the method before this line.
        DataCoreUtils.putProcedureMap(datasource, schemaTableProcedureMap);
        return sqlTableObjs;
    }

    @Override
    public ParameterProvider[] getTableDataParameters(TableData tableData) {
        ParameterProvider[] res = null;
        if (tableData != null) {
            res = tableData.getParameters(Calculator.createCalculator());
        }

        // Never returns null: a null tableData or a null result from getParameters both give an
        // empty array.
        return res == null ? new ParameterProvider[0] : res;
    }

    @Override
    public Parameter[] getStoreProcedureParameters(StoreProcedure storeProcedure) throws Exception {
        return storeProcedure.get_IN_Parameters();
    }

    @Override
    public EmbeddedTableData previewTableData(Object tableData, Map parameterMap, int rowCount) throws TableDataException {
        // end is -1, which fails the end >= start test, so the ranged query rewrite is skipped and
        // rowCount goes straight to embedify.
        return previewTableData(tableData, parameterMap, rowCount, -1, new String[0], new int[0]);
    }

    @Override
    public EmbeddedTableData previewTableData(Object tableData, Map parameterMap, int start, int end, String[] cols, int[] colIdx) throws TableDataException {

        TableData data = null;
        EmbeddedTableData td = null;

        try {
            // The clone lets setQuery below change the copy and not the caller's table data. If
            // cloning fails, a dialog and a log entry follow, data stays null, and null is never a
            // DBTableData, so the rewrite is skipped.
            data = (TableData) ((TableData) tableData).clone();
        } catch (CloneNotSupportedException e) {
            JOptionPane.showMessageDialog(null, e.getMessage());
            FRContext.getLogger().error(e.getMessage(), e);
        }

        Calculator cal = Calculator.createCalculator();
        NameSpace ns = ParameterMapNameSpace.create(parameterMap);
        cal.pushNameSpace(ns);

        try {
            // For start 0, end 99 on a DBTableData, the dialect rewrites the query for rows 0 to
            // 99 and embedify gets -1. With end -1 the query is untouched and embedify gets 0. If
            // the rewrite throws, the query stays as cloned and rowCount stays at start.
            int rowCount = start;
            if (start >= 0 && end >= start && data instanceof DBTableData) {
                java.sql.Connection con = null;
                try {
                    DBTableData dbTB = (DBTableData) data;
                    con = dbTB.getDatabase().createConnection();
                    Dialect dialect = DialectFactory.generateDialect(con);
                    dbTB.setQuery(dialect.getRowRangeSql(dbTB.getQuery(), start, end, cols));
                    rowCount = -1;
                } catch (Exception e) {
                } finally {
                    DBUtils.closeConnection(con);
                }
            }
            td = EmbeddedTableData.embedify(data, cal, rowCount);
        } catch (TableDataException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage());
            throw new TableDataException(e.getMessage(), e);
        } finally {
            cal.removeNameSpace(ns);
        }

        // A null embed result becomes an empty EmbeddedTableData, so callers never get null.
        return td == null ? new EmbeddedTableData() : td;
    }

    @Override
    public void openContainerFolder(FileNode fn) {
        // A null node is ignored; otherwise the folder opened is path joined with the node's env
        // path.
        if (fn == null) {
            return;
        }
        Utils.openWindowsFolder(StableUtils.pathJoin(new String[]{this.path, fn.getEnvPath()}));
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only a child element named exactly DIR sets path, the same tag writeXML emits, so
        // written and read settings round-trip.
        if (reader.isChildNode()) {
            if ("DIR".equals(reader.getTagName())) {
                this.path = reader.getElementValue();
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DIR").textNode(this.path).end();
    }

    /**
     * 根据providerName写到Resource中
     *
     * @param mgr 提供者
     * @return 是否写成功
     * @throws Exception 写失败
     */
    @Override
    public final boolean writeResource(XMLFileManagerProvider mgr) throws Exception {
        // writeBean creates path/resources/fileName before opening it. The stream is closed in the
        // finally even when XML writing fails, and the method then either returns true or throws.
        OutputStream outputStream = writeBean(mgr.fileName(), "resources");
        try {
            XMLTools.writeOutputStreamXML(mgr, outputStream);
            outputStream.flush();
        } finally {
            outputStream.close();
        }
        // Only for a ConfigManager with a non-empty path is web.xml in the same directory updated
        // with the servlet mappings, after the resource file is written.
        if (mgr instanceof ConfigManager && StringUtils.isNotEmpty(this.path)) {
            File webXmlfile = new File(StableUtils.pathJoin(new String[]{this.path, "web.xml"}));
            WebXmlConfigManager webXmlConfigManager = new WebXmlConfigManager((ConfigManager) mgr, webXmlfile);
            webXmlConfigManager.saveServletMapping();
        }
        return true;
    }

    @Override
    public InputStream readResource(String resourceName) throws Exception {
        return readBean(resourceName, "resources");
    }

    @Override
    public InputStream readBean(String beanPath, String prefix) throws Exception {
        // A missing file returns null instead of throwing. An opened stream belongs to the caller,
        // who must close it.
        File file = new File(StableUtils.pathJoin(new String[]{this.getPath(), prefix, beanPath}));
        if (!file.exists()) {
            return null;
        }
        return new FileInputStream(file);
    }

    @Override
    public OutputStream writeBean(String beanPath, String prefix) throws Exception {
        File file = new File(StableUtils.pathJoin(new String[]{this.getPath(), prefix, beanPath}));
        // The file and its parent directories are made first, and FileOutputStream(File) then
        // truncates any existing content. The stream belongs to the caller.
        StableUtils.makesureFileExist(file);
        return new FileOutputStream(file);
    }

    @Override
    public String[] getColumns(String selectedName, String schema, String tableName) throws Exception {
        java.sql.Connection conn = null;

        try {
            // The connection is looked up by name, and the dialect is looked up by the same name
            // for building the select. The connection is closed in the finally.
            conn = new NameDatabaseConnection(selectedName).createConnection();
            return DBUtils.checkInColumnNames(conn,
                    DataCoreUtils.createSelectSQL(schema, tableName, DialectFactory.getDialectByName(selectedName)));
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    @Override
    public String getWebReportPath() {
        // The parent of the WEB-INF directory, for example .../app/WEB-INF gives .../app.
        return new File(this.getPath()).getParent();
    }

    @Override
    public String getProcedureText(String connectionName, String databaseName) throws Exception {
        // The named connection comes from DatasourceManager, and the JDBC connection is closed in
        // the finally once the text is read.
        Connection database = DatasourceManager.getInstance().getConnection(connectionName);
        java.sql.Connection conn = database.createConnection();
        String proceduretext;
        try {
            Dialect dialect = DialectFactory.generateDialect(conn);
            proceduretext = dialect.getStoreProcedureText(conn, databaseName);
        } finally {
            DBUtils.closeConnection(conn);
        }
        return proceduretext;
    }

    @Override
    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(String connectionName,
                                                                            String databaseName, String parameterDefaultValue) throws Exception {
        Connection database = DatasourceManager.getInstance().getConnection(connectionName);
        java.sql.Connection conn = database.createConnection();
        try {
            Dialect dialect = DialectFactory.generateDialect(conn);
            return dialect.getStoreProcedureDeclarationParameters(conn, databaseName,
                    parameterDefaultValue);
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    @Override
    public ProcedureDataModel[] previewProcedureDataModel(StoreProcedure storeProcedure, Map parameterMap,
                                                          int rowCount) {
        Calculator cal = Calculator.createCalculator();
        NameSpace ns = ParameterMapNameSpace.create(parameterMap);
        cal.pushNameSpace(ns);
        return storeProcedure.creatDataModel(cal);

    }

    @Override
    public String getAppName() {
        String webApplication = new File(this.getPath()).getParent();
        J2EEContainer j2eeContainer = null;
        // isPackDeploy returns false here, so this branch depends only on isJBoss7.
        if (J2EEContainer.isJBoss7() && !isPackDeploy()) {
            return ConfigManager.getInstance().getJbossWebappName();
        }
        // Every .war occurrence is removed from the web application directory name, so
        // .../report.war/WEB-INF gives report.
        return new File(webApplication).getName().replace(".war", "");
    }

    @Override
    public boolean isOracle(Connection database) throws Exception {
        java.sql.Connection cc = database.createConnection();
        // The connection is opened only to choose a dialect and is closed right after the check.
        boolean isOracle = DialectFactory.generateDialect(cc) instanceof OracleDialect;
        DBUtils.closeConnection(cc);
        return isOracle;
    }

    @Override
    public String[] getSupportedTypes() {
        return LocalEnv.FILE_TYPE;
    }

    public boolean isSupportLocalFileOperate() {
        return true;
    }

    /**
     * Returns true for any path in local mode, with no per-folder check.
     */
    public boolean hasFileFolderAllowcation(String path) {
        return true;
    }

    @Override
    public boolean isRoot() {
        return true;
    }

    @Override
    public boolean deleteFile(String filePath) {
        // path is joined with filePath, and the boolean comes straight from
        // StableUtils.deleteFile.
        return StableUtils.deleteFile(new File(StableUtils.pathJoin(new String[]{this.path, filePath})));
    }

    @Override
    public boolean testServerConnectionWithOutShowMessagePane() throws Exception {
        // Returns true without contacting any server.
        return true;
    }

    @Override
    public boolean isPackDeploy() {
        return false;
    }

    @Override
    public String getDesignerVersion() {
        return "HBA";
    }

    @Override
    public InputStream getDataSourceInputStream(String filePath) throws Exception {
        // Unlike readBean, a missing file throws FileNotFoundException from FileInputStream
        // instead of returning null.
        return new FileInputStream(StableUtils.pathJoin(new String[]{this.getPath(), filePath}));
    }

    @Override
    public void printLogMessage() throws Exception {
        // do nothing;
    }

    @Override
    public String getUserID() {
        return "";
    }

    @Override
    public void removeNoPrivilegeConnection() {
        // do nothing
    }

    /**
     * With isFS false, roles are the authority names of the allocations found through the control
     * filter, and a null filter gives an empty list. Otherwise the FS module is started before the
     * factory builds the provider under the key FServicePrivilege. In both cases exceptions are
     * logged by message only, the roles gathered so far are returned, and duplicates are kept.
     */
    @Override
    public ArrayList getAllRole4Privilege(boolean isFS) {
        ArrayList rolelist = new ArrayList();
        if (!isFS) {
            AuthorityControlFilter pf = AuthorityRoleDAOManager.getAuthControlFilter(false);

            if (pf != null) {
                try {
                    Iterator iterator = AuthorityRoleDAOManager.authorityAllocationIterator(pf);
                    while (iterator.hasNext()) {
                        AuthorityAllocation authorityAllocation = (AuthorityAllocation) ((Map.Entry) iterator.next()).getValue();
                        String roleName = authorityAllocation.getAuthority().getName();
                        rolelist.add(roleName);
                    }
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage());
                }

            }
        } else {
            ModuleContext.startModule("com.fr.fs.FSModule");
            FServicePrivilegeProvider fs = (FServicePrivilegeProvider) StableFactory.createNewObject("FServicePrivilege");
            try {
                String[] allRole = fs.getAllCompanyRole4Desinger();
                for (int i = 0; i < allRole.length; i++) {
                    rolelist.add(allRole[i]);
                }
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage());
            }
        }
        return rolelist;
    }
}
