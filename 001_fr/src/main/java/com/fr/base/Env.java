/*
 * Declares what a report environment offers: sign-in and sign-out, template and file handling,
 * file-node listing, database schema and procedure queries, table-data and procedure previews,
 * resource and bean streams, and user and privilege handling. As an XMLReadable and XMLWriter, an
 * environment is also read from and written to XML. Many methods declare Exception, so callers
 * must handle checked failures from whichever implementation is active.
 */
package com.fr.base;

import com.fr.dav.UserBaseEnv;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.filetree.FileNode;
import com.fr.general.data.TableDataException;
import com.fr.stable.ParameterProvider;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 运行环境: 模板, 资源文件和数据连接所在的地方. 服务器上是web应用的WEB-INF目录.
 */
public interface Env extends XMLReadable, XMLWriter {

    /**
     * 环境的路径, 服务器上是WEB-INF目录
     */
    public String getPath();

    public String getEnvDescription();

    /**
     * signIn returns nothing and signals failure only by throwing; signOut also returns a boolean
     * result.
     */
    public void signIn() throws Exception;

    public boolean signOut() throws Exception;

    public boolean isTemplateExist(String reportPath) throws Exception;

    public void unlockTemplate(String tplPath) throws Exception;

    public boolean createFolder(String folderPath);

    public boolean createFile(String filePath) throws Exception;

    public boolean fileExists(String filePath);

    public boolean fileLocked(String filePath) throws Exception;

    public FileNode[] listFile(String rootFilePath);

    public FileNode[] listReportPathFile(String rootFilePath) throws Exception;

    public FileNode[] listCpt(String rootFilePath);

    /**
     * Same as the single-argument listCpt plus a recurse flag.
     */
    public FileNode[] listCpt(String rootFilePath, boolean recurse);

    public boolean testConnection(Connection database);

    public String getUser();

    public String[] getTableSchema(Connection database) throws Exception;

    public TableProcedure[] getTableProcedure(Connection database, String type, String schema) throws Exception;

    public List getProcedures(Connection datasource, String[] schemas, boolean isOracle) throws Exception;

    public ParameterProvider[] getTableDataParameters(TableData tableData);

    public Parameter[] getStoreProcedureParameters(StoreProcedure storeProcedure) throws Exception;

    /**
     * Preview bounded by a row count; failures surface as TableDataException.
     */
    public EmbeddedTableData previewTableData(Object tableData, Map parameterMap, int rowCount) throws TableDataException;

    /**
     * Preview variant taking start and end positions together with column names and column indexes
     * instead of a single row count.
     */
    public EmbeddedTableData previewTableData(Object tableData, Map parameterMap, int start, int end, String[] cols, int[] colIdx) throws TableDataException;

    public void openContainerFolder(FileNode fn);

    /**
     * 把配置文件管理器写到resources目录下它的文件中
     */
    public boolean writeResource(XMLFileManagerProvider mgr) throws Exception;

    /**
     * 读resources目录下的文件, 没有时为null
     */
    public InputStream readResource(String resourceName) throws Exception;

    /**
     * Paired with writeBean: both take a bean path and a prefix, one giving an input stream and
     * the other an output stream.
     */
    public InputStream readBean(String beanPath, String prefix) throws Exception;

    public OutputStream writeBean(String beanPath, String prefix) throws Exception;

    public String[] getColumns(String selectedName, String schema, String tableName) throws Exception;

    /**
     * web应用的路径, 即WEB-INF的上级目录
     */
    public String getWebReportPath();

    public String getProcedureText(String connectionName, String databaseName) throws Exception;

    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(String connectionName, String databaseName, String parameterDefaultValue) throws Exception;

    /**
     * Unlike the table-data previews, declares no checked exception and returns one data model per
     * result.
     */
    public ProcedureDataModel[] previewProcedureDataModel(StoreProcedure storeProcedure, Map parameterMap, int rowCount);

    public String getAppName();

    public boolean isOracle(Connection database) throws Exception;

    public String[] getSupportedTypes();

    public boolean isRoot();

    public boolean deleteFile(String filePath);

    public boolean testServerConnectionWithOutShowMessagePane() throws Exception;

    public boolean isPackDeploy();

    public String getDesignerVersion();

    public InputStream getDataSourceInputStream(String filePath) throws Exception;

    public void printLogMessage() throws Exception;

    public String getUserID();

    public void removeNoPrivilegeConnection();

    public ArrayList getAllRole4Privilege(boolean isFS);

    /**
     * Registers a user environment; startUserCheckTimer and stopUserCheckTimer follow as a start
     * and stop pair.
     */
    public void registerUserEnv(UserBaseEnv env);

    public void startUserCheckTimer();

    public void stopUserCheckTimer();
}
