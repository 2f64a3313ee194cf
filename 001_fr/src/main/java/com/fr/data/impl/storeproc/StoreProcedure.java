/*
 * Runs a database stored procedure as a report data set and turns its outputs into in-memory or
 * disk-cached data models. A caller such as getProcedureDataModel or creatCacheableDataModel goes
 * through prepareCall, which opens a fresh connection, builds a JDBC call escape with one
 * placeholder per parameter, binds the inputs, registers the outputs and executes. creatDataModels
 * then drains the returned result sets and out parameters into dataModelList and closes the
 * connection. The connection, statement and first result live in instance fields between those two
 * steps, so both run inside synchronized(this) on the same object. readXML and writeXML persist
 * the connection, procedure name, parameter list and result names.
 */
package com.fr.data.impl.storeproc;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.base.StoreProcedureParameter;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.Oracle10gDialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandler;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.VT4FR;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 通过存储过程返回数据的数据集
 *
 */
public final class StoreProcedure extends AbstractParameterTableData implements XMLable {
    
    
	/**
	 * 每个参数在参数列表串中占用的属性个数: name, type, schema, value
	 */
	private final static int PARAMETER_PROPERTY_COUNT = 4;
	public final static String XML_TAG = "StoreProcedure";
    public final static String SPLIT = "_";
	
    /**
     * Computed once when the class loads from the VT4FR checks; isShareTableData needs both this
     * and the per-instance share flag to be true.
     */
    private static boolean shareAvailable = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.PERFORMCE_OPTIMISE.support();
    
	/**
	 * Holds the models built by the latest run; prepareCall clears it just after executing,
	 * creatDataModels refills it, and creatLazyDataModel hands back its current contents without
	 * running the procedure again.
	 */
	private List dataModelList = new ArrayList();
    
    private boolean share = false;
    /**
     * Row threshold above which a result set goes to a disk-cached model; the default -1, or any
     * value of zero or less, keeps every result set in memory.
     */
    private int maxMemRowCount = -1;
	/**
	 * 存储过程名称
	 * ex: fql.sum
	 */
	private String query; //存储过程名
	/**
	 * 参数表
	 */
	private StoreProcedureParameter[] parameters = new StoreProcedureParameter[0];
    
	/**
	 * Names of the result sets seen so far ("Table", "Table1", ..., or an out parameter's name);
	 * they are written to XML and restored by readXML.
	 */
	private ArrayList resultNames;
	private transient Connection connection;
	private transient CallableStatement statement;
	// 调用返回的第一个结果集(有的驱动, 如HSQLDB, 只在executeQuery的返回值中给出它)
	private transient ResultSet callResult;
	
	/**
	 * Connection definition used to open a new JDBC connection on each run; clone shares this
	 * reference with the copy.
	 */
	private com.fr.data.impl.Connection database;
    private boolean isCalculating;
	
    private boolean isFirstExpand = true;

    private static final long serialVersionUID = 1L;
    
    public StoreProcedure() {
        resultNames = new ArrayList();
    }
    
	/**
	 * Returns a new array ordered by parameter name under the Chinese-locale collator, leaving the
	 * input array untouched. Each sorted name is matched back with a linear scan, so the cost is
	 * quadratic in the parameter count, and when two parameters share a name, both slots receive
	 * the first parameter with that name.
	 */
	public static StoreProcedureParameter[] getSortPara(StoreProcedureParameter[] parameters) {
	    int size = parameters.length;
	    StoreProcedureParameter[] para = new StoreProcedureParameter[size];
        String[] names = new String[size];
        for(int i = 0; i < size; i++) {
        	names[i] = parameters[i].getName();
        }
        Arrays.sort(names, Collator.getInstance(Locale.CHINA));
        for(int i = 0; i < size; i++) {
        	String name = names[i];
        	for(int j = 0; j < size; j++ ) {
        		if (ComparatorUtils.equals(name, parameters[j].getName())) {
        			para[i] = parameters[j];
        			break;
        		}
        	}
        }
        return para;
	}
	
    public void setCalculating(boolean flag) {
        this.isCalculating = flag;
    }
    
    public boolean isCalculating() {
        
        return isCalculating;
    }
    
	/**
	 * 带计算上下文的获取数据列名
	 * @param calculator
	 * @param dataModelName
	 * @return 返回数据列名称数组
	 */
	public String[] getStoreProcedureColumnNames(Calculator calculator, String dataModelName) {
        // This runs the procedure against the database, so asking only for column names still
        // opens a connection and executes the call.
        ProcedureDataModel procedureDataModel = this.getProcedureDataModel(calculator, dataModelName);
        if(procedureDataModel != null){
        	return procedureDataModel.getColumnName();
        }
		return ArrayUtils.EMPTY_STRING_ARRAY;
	}
	
	public ArrayList getResultNames() {
		return resultNames;
	}
    
    public ProcedureDataModel getProcedureDataModel(Calculator calculator, String name) {
        // Drops everything up to and including the first underscore, so "ds1_Table1" becomes
        // "Table1"; a name without an underscore is kept whole, because indexOf returns -1 and the
        // substring starts at 0.
        name = name.substring(name.indexOf("_") + 1);
        // Executes the procedure on every call; no earlier result is reused.
        ProcedureDataModel[] procedureDatas = creatDataModel(calculator);
        int len = procedureDatas.length;
        if(len == 0){
            return null;
        }
        for(int i = 0; i < len; i++){
            if(ComparatorUtils.equals(name, procedureDatas[i].getName())){
                return procedureDatas[i];
            }
        }
        // An unmatched name falls back to the first model, while a run that produced no models
        // returns null.
        return procedureDatas[0];
    }
    
    public int getDataModelSize() {
        return this.dataModelList.size();
    }
    
    public void resetDataModelList() {
        this.dataModelList.clear();
    }
    
    public ProcedureDataModel[] creatLazyDataModel() {
        return (ProcedureDataModel[])this.dataModelList.toArray(new ProcedureDataModel[this.dataModelList.size()]);
    }
    
	public ProcedureDataModel[] creatDataModel(Calculator calculator) {
		return creatCacheableDataModel(calculator);
	}

	/**
	 * Never throws for database failures: SQL and table-data errors are logged, the statement and
	 * connection are released, and an empty array is returned.
	 */
	public ProcedureDataModel[] creatCacheableDataModel(CalculatorProvider calculator) {
	    try {
            prepareCall(calculator);
            return creatDataModels();
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        } catch (TableDataException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        release();
        return new ProcedureDataModel[0];
	}
    
	/**
	 * Each call opens a new connection. It throws when the connection cannot be opened, and returns
	 * early, without building a statement, when no procedure name is set.
	 */
	private void prepareCall(CalculatorProvider calculator) throws SQLException, TableDataException {
        // Locks the instance because the connection, statement and callResult fields written here
        // are read afterwards by creatDataModels.
        synchronized (this) {
            try {
                connection = database.createConnection();
            } catch (Exception e1) {
                throw new TableDataException(e1.getMessage(), e1);
            }
            // 没有存储过程名时不执行调用
            if(query == null){
                // With no procedure name, the connection is closed and statement set to null,
                // which makes creatDataModels return an empty array.
                DBUtils.closeConnection(connection);
                statement = null;
                return;
            }
            Dialect dialect = DialectFactory.generateDialect(connection);            
            // Parameter values are resolved through the calculator first, and ps[i] is later read
            // at the same index as parameters[i], so the processed array must keep that order and
            // length.
            Parameter[] ps = Parameter.providers2Parameter(Calculator.processParameters(calculator, this.parameters));
            String sql = getNewQuery(dialect, ps);
            statement = connection.prepareCall(sql);
            for(int i = 0; i < parameters.length; i++) {
                StoreProcedureParameter spp = parameters[i];
                // The dialect supplies a handler for the parameter's JDBC type code, and that
                // handler converts and binds the value.
                SQLTypeHandler handler = dialect.buildSQLTypeHandlerFactory().getTypeHandler(new Integer(spp.getType()));
                // Any parameter whose schema is not 2147483645 gets an input value bound at its
                // 1-based position.
                if(spp.getSchema() != 2147483645) {//in和in/out类型的参数
                    try {
						handler.setValue(statement, i + 1, calculateHandlerValue(ps[i].getValue(), calculator), spp.getType());
					} catch (UtilEvalError e) {
						throw new TableDataException(e.getMessage(), e);
					}
                } 
                // Any parameter whose schema is not 2147483646 is registered as an output; a
                // schema equal to neither constant is both bound and registered.
                if(spp.getSchema() != 2147483646) {//out和in/out类型的参数
                    statement.registerOutParameter(i + 1, spp.getType());
                }
            }
            // Under JDBC, execute returns true when the first result is a ResultSet, so that first
            // result is captured here before later calls can move past it.
            callResult = statement.execute() ? statement.getResultSet() : null;
            FRLogger.getLogger().info("SQL:\n" + sql);
            // Cleared only after a successful execute, so the models built by creatDataModels
            // belong to this run alone.
            this.dataModelList.clear();
        }	    
	}
    
    // 公式求值为Primitive.NULL时按null传入, 日期按固定格式转成字符串
    private Object calculateHandlerValue(Object value, CalculatorProvider calculator) throws UtilEvalError {
		if (value instanceof FormulaProvider) {
			// A formula that evaluates to Primitive.NULL is bound as SQL null; any other result is
			// bound as evaluated.
			return ComparatorUtils.equals(calculator.eval((FormulaProvider)value), Primitive.NULL) ? null : calculator.eval((FormulaProvider)value);
		} else if (value instanceof Date) {
			// Dates are bound as text in the "yyyy-MM-dd HH:mm:ss" pattern rather than as date
			// objects.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
		}
		return value;
	}
	
	private String getNewQuery(Dialect dialect, Parameter[] ps) {        
        // Passes the placeholder call text and the evaluated parameters to ParameterHelper, which
        // returns the final SQL text that gets prepared.
        return ParameterHelper.analyzeCurrentContextTableData4Templatee(getCallQuery(dialect, ps.length), ps);
    }
	
	@SuppressWarnings("unchecked")
		private ProcedureDataModel[] creatDataModels() throws TableDataException, SQLException {
        synchronized (this) {
	        if(statement == null){
	            return new ProcedureDataModel[0];
	        }
            // The dialect check decides how DATE columns are read and whether result names are
            // recorded.
            boolean isOra10g = DialectFactory.generateDialect(connection) instanceof Oracle10gDialect;
	        ResultSet rs = callResult != null ? callResult : statement.getResultSet();
			if (rs != null) {
				// The first result set is named "Table" and later ones "Table1", "Table2" and so
				// on, in the order getMoreResults yields them.
				dataModelList.add(createDataModeByResultSet(rs, isOra10g,"Table"));
	            int i = 0;
	            while (statement.getMoreResults()) {
	                i++;
	                rs = statement.getResultSet();
					dataModelList.add(createDataModeByResultSet(rs, isOra10g,"Table" + i));
	            }
	        }

	        for(int j = 0; j < parameters.length; j++){
	            StoreProcedureParameter spp = parameters[j];
	            // Reads back every registered output: a returned cursor becomes a full model, and
	            // any other value becomes a one-row, one-column model named after the parameter.
	            if(spp.getSchema() != 2147483646){
	            	Object value = statement.getObject(j+1);
	            	if(value instanceof ResultSet){
	            		rs = (ResultSet)value;
						dataModelList.add(createDataModeByResultSet(rs, isOra10g,spp.getName()));
	            	}else{
	            		List oneObjectList = new ArrayList(1);
	            		oneObjectList.add(new Object[]{value});
						dataModelList.add(new MemCachedProcedureDataModel(oneObjectList, new String[]{spp.getName()},spp.getName()));
	            	}
	            }
	        }
	        
	        // Closes the connection and statement once all outputs are read, so the models must
	        // already hold their rows by this point.
	        DBUtils.closeResultSet(rs);
	        DBUtils.closeConnection(connection);
	        DBUtils.closeStatement(statement);

			return (ProcedureDataModel[])dataModelList.toArray(new ProcedureDataModel[dataModelList.size()]);
        }
	}
    
	private ProcedureDataModel createDataModeByResultSet(ResultSet resultSet, boolean isOra10g, String name) throws SQLException, TableDataException {
        synchronized (this){
            // Names are recorded once each and never for the Oracle 10g dialect, so resultNames
            // keeps no duplicates.
            if(!this.resultNames.contains(name) && !isOra10g){
                this.resultNames.add(name);
            }
            ResultSetMetaData metadata = resultSet.getMetaData();  
            List rowList = createRowList(resultSet, metadata, isOra10g);
            // Every row is read into memory first; for example, with maxMemRowCount 1000, a
            // 1500-row result goes to a disk-cached model and an 800-row result stays in memory.
            if(maxMemRowCount > 0 && rowList.size() > maxMemRowCount) {
                return new DiskCacheProcereDataModel(rowList, creatColumnName(metadata), name);
            } else {
                return new MemCachedProcedureDataModel(rowList, creatColumnName(metadata), name);
            }
            
	    }
	}
	
	private List createRowList(ResultSet rs, ResultSetMetaData metadata, boolean isOra10g) throws TableDataException, SQLException {
		List row_list;
		synchronized (this) {
			row_list = new ArrayList();
			int columnCount = metadata.getColumnCount();
			try {
				// Column type codes are fetched once per result set so that the per-row loop only
				// compares integers.
				int[] ct = new int[columnCount];
				if (metadata != null) {
					for (int j = 0; j < columnCount; j++) {
						ct[j] = metadata.getColumnType(j + 1);
					}
				}

				while (rs.next()) {
					Object[] rObjectArray = new Object[columnCount];
					for (int i = 0; i < columnCount; i++) {
						try {
							if (isOra10g) {
								// With the Oracle 10g dialect, DATE columns are read with
								// getTimestamp rather than getObject.
								if (ct[i] == Types.DATE) {
									rObjectArray[i] = rs.getTimestamp(i + 1);
								} else {
									rObjectArray[i] = rs.getObject(i + 1);
								}
							} else {
								rObjectArray[i] = rs.getObject(i + 1);
							}
						} catch (SQLException sqle) {
							// A cell that fails to read becomes null instead of aborting the whole
							// row.
							rObjectArray[i] = null;
						}
					}
					row_list.add(rObjectArray);
				}
			} catch (Exception exp) {
				try {
					// Any other failure while reading rows releases the statement and connection
					// before it is rethrown as a TableDataException.
					release();
				} catch (Exception exp1) {
					FRLogger.getLogger().error("Error happens while releaseConnection");
				}
				if (exp.getCause() != null) {
					FRLogger.getLogger().error("Caused By:" + exp.getCause().getMessage(), exp.getCause());
				}
				throw new TableDataException(exp.getMessage(), exp);
			}
		}
		return row_list;
	}
    
    /**
     * return first Expand
     * @return boolean value
     */
    public boolean isFirstExpand() {
        return isFirstExpand;
    }
    
    /**
     * 设定是否扩展
     * @param isFirstExpand isFirstExpand
     */
    public void setFirstExpand(boolean isFirstExpand) {
        this.isFirstExpand = isFirstExpand;
    }
    
	private String[] creatColumnName(ResultSetMetaData metadata) throws SQLException {
        String[] columnName = null;
        
	    int n = metadata.getColumnCount();
        
        columnName = new String[n];
        for(int j = 0; j < n; j++){
            String tmpName = metadata.getColumnName(j+1);
            // Blank column names are filled by position, so three unnamed columns become "Column",
            // "Column1", "Column2"; a named column keeps its name.
            columnName[j] = ComparatorUtils.equals(tmpName, "") ? "Column" + (j == 0 ? "" : String.valueOf(j)) : tmpName;
            columnName[j] = ComparatorUtils.equals(tmpName, "") ? "Column" + (j == 0 ? "" : String.valueOf(j)) : tmpName;
        }
        return columnName;
    }
	
	/**
	 * Closes the statement and the connection; it is also called on error paths, after failed
	 * reads and after failed runs.
	 */
	public void release() {
	    DBUtils.closeStatement(statement);
		DBUtils.closeConnection(connection);
	}
	
	public com.fr.data.impl.Connection getDatabaseConnection() {
		return database;
	}
	
	public void setDatabaseConnection(com.fr.data.impl.Connection c) {
		this.database = c;
	}
	
	private String getCallQuery(Dialect dialect, int ParameterSize) {
		StringBuffer rt = new StringBuffer();
		rt.append("{call ");
        // Only the last two dot-separated parts are used as schema and name, so "a.b.c" becomes
        // schema "b" with name "c", and "fql.sum" becomes schema "fql" with name "sum".
        String[] tableName = query.split("\\.");
        Table table;
        if (tableName.length > 1) {
            table = new Table(tableName[tableName.length - 2], tableName[tableName.length - 1]);
        }else{
            table = new Table(tableName[0]);
        }
		rt.append(dialect.table2SQL(table) + "(");
		// Emits one placeholder per parameter, so two parameters give "{call <name>(?,?)}" and
		// zero parameters give "()".
		for (int i = 0; i < ParameterSize; i++) {
			rt.append('?');
			if (i != ParameterSize - 1)
				rt.append(',');
		}
		rt.append(')');
		rt.append("}");
		return rt.toString();
	}
	
	public String getQuery() {
		return query;
	}
	
	public void setQuery(String query) {
		this.query = query;
	}
	
	public StoreProcedureParameter[] getParameters() {
		return parameters;
	}
	
	public void setParameters(StoreProcedureParameter[] parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * 数据集用到的参数: 输入和输入输出参数, 调用时按名字从计算器取值.
	 */
	public ParameterProvider[] getParameters(Calculator calculator) {
		// The calculator is not used; the result is the same filtered list that get_IN_Parameters
		// returns.
		return get_IN_Parameters();
	}
	
	public StoreProcedureParameter[] get_IN_Parameters() {
	    StoreProcedureParameter[] outparameters = new StoreProcedureParameter[0];
	    for(int i = 0, len = this.parameters.length; i < len; i++){
	        // Keeps, in their original order, every parameter whose schema is not 2147483645.
	        if(this.parameters[i].getSchema() != 2147483645){
	            outparameters = (StoreProcedureParameter[])ArrayUtils.add(outparameters, this.parameters[i]);
	        }
	    }
	    return outparameters;
	}
	
	private String getParameterListString() {
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < parameters.length; i++) {
			// setParameterList parses this text back, so StoreProcedureParameter.toString must
			// produce the bracketed name, type, schema and value fields in that order.
			String parameterString = parameters[i].toString();
			buffer.append(parameterString);
		}
		return buffer.toString();
	}
	
	private void setParameterList(String formatString) {
		// Splits on "][" and then strips the outer brackets, so
		// "[name:a][type:4][schema:1][value:x]" yields the four fields "name:a", "type:4",
		// "schema:1" and "value:x".
		String[] array = formatString.split("\\]\\[");
		array[0] = array[0].substring(1);
		String last = array[array.length - 1];
		last = last.substring(0, last.length() - 1);
		array[array.length - 1] = last;
		StoreProcedureParameter[] parameters = new StoreProcedureParameter[array.length / PARAMETER_PROPERTY_COUNT];
		// Fields are consumed four at a time as name, type, schema and value; the text up to the
		// first colon is dropped, and a non-numeric type or schema throws NumberFormatException.
		for(int i = 0; i < array.length; i+= PARAMETER_PROPERTY_COUNT) {
			StoreProcedureParameter spp = new StoreProcedureParameter();
			String name = array[i], type = array[i + 1], schema = array[i + 2], value = array[i + 3];
			spp.setName(name.substring(name.indexOf(':') + 1));
			spp.setSchema(Integer.parseInt(schema.substring(schema.indexOf(':') + 1)));
			spp.setType(Integer.parseInt(type.substring(type.indexOf(':') + 1)));
			spp.setValue(value.substring(value.indexOf(':') + 1));
			parameters[i/ PARAMETER_PROPERTY_COUNT] = spp;
		}
		this.setParameters(parameters);
	}
    
    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public boolean isShareTableData() {
        return shareAvailable && share;
    }
    
    public int getMaxMemRowCount() {
        return maxMemRowCount;
    }

    public void setMaxMemRowCount(int maxMemRowCount) {
        this.maxMemRowCount = maxMemRowCount;
    }

    @Override
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tmpName = reader.getTagName();
            // A missing share attribute reads as false and a missing maxMemRowCount reads as -1,
            // which matches writeXML, since it writes share only when it is true.
            if("Attributes".equals(tmpName)) {
                this.setShare(reader.getAttrAsBoolean("share", false));
                this.setMaxMemRowCount(reader.getAttrAsInt("maxMemRowCount", -1));
            }
			if ("Connection".equals(tmpName)) {
				if (reader.getAttrAsString("class", null) != null) {
					com.fr.data.impl.Connection con = DataCoreXmlUtils.readXMLConnection(reader);
					this.setDatabaseConnection(con);
				}
			} else if ("Query".equals(tmpName)) {
				String  tmpVal;
				if((tmpVal = reader.getElementValue()) != null){
					this.setQuery(tmpVal);
				}
			} else if ("ParamterList".equals(tmpName)){
				String tmpVal;
				if((tmpVal = reader.getElementValue()) != null){
					this.setParameterList(tmpVal);
				}
			}else if("ResultNames".equals(tmpName)){
			    reader.readXMLObject(new XMLReadable() {
		            public void readXML(XMLableReader reader) {
		                // The attribute event of the ResultNames element clears the list, so the
		                // Name children that follow replace the old names rather than adding to
		                // them.
		                if (reader.isAttr()) {
		                    StoreProcedure.this.resultNames.clear();
		                }
		                if (reader.isChildNode()) {
		                    String name = reader.getTagName(); 
		                    String tmpVal;
		                    if("Name".equals(name)){
		                        if((tmpVal = reader.getElementValue()) != null){
		                            StoreProcedure.this.resultNames.add(tmpVal);
		                        }
		                    }
		                }
		            }				
				});
			}
		}
	}
	
	@Override
	public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes");
        if(this.share){
            writer.attr("share", this.share);
        }
        writer.attr("maxMemRowCount", this.getMaxMemRowCount()).end();
		if (this.database != null) {
			DataCoreXmlUtils.writeXMLConnection(writer, this.database);
		}
		// <Query>
		writer.startTAG("Query").textNode(this.getQuery()).end();
		// <ParamterList>
		writer.startTAG("ParamterList").textNode(this.getParameterListString()).end();
		// <ResultNames>
		writer.startTAG("ResultNames");
		// Only the first twelve result names are saved, so any later names are lost after a write
		// and read.
		int c = Math.min(12, resultNames.size());
		for(int i = 0; i < c; i++) {
			writer.startTAG("Name").textNode((String)resultNames.get(i)).end();
		}
		writer.end();
	}

    
    public String toString(){
        return "StoreProcedure";
    }

    /**
     * Returns the empty model without running the procedure; only the overload with a name
     * executes the call.
     */
    public DataModel createDataModel(Calculator calculator) {
        // 不执行存储过程, 直接返回空的数据模型
        return DataModel.EMPTY_DATAMODEL;
    }
    
    @Override
    public DataModel createDataModel(Calculator calculator, String name) {
        return this.getProcedureDataModel(calculator, name);
    }

    public Object clone() throws CloneNotSupportedException {
        StoreProcedure cloned = (StoreProcedure)super.clone();
        // 连接只共享引用, 不做克隆
        cloned.setDatabaseConnection(this.getDatabaseConnection());
        // The copy gets the same parameters array object, so any in-place change to one array is
        // seen by both instances.
        cloned.setParameters(this.getParameters());
        cloned.setQuery(this.getQuery());
        cloned.setMaxMemRowCount(this.getMaxMemRowCount());
        // New lists are built for the copy, but they hold the same model objects and name strings
        // as the original.
        cloned.dataModelList = new ArrayList();
        for(int i = 0; i < this.dataModelList.size(); i++) {
            cloned.dataModelList.add(this.dataModelList.get(i));
        }
        cloned.resultNames = new ArrayList();
        for(int i = 0; i < this.resultNames.size(); i++) {
            cloned.resultNames.add(this.resultNames.get(i));
        }
        return cloned;
    }

    public boolean equals(Object obj){
        // Two instances are equal when they share the same connection definition, procedure name
        // and parameters; sharing, row limits and result names are not compared.
        return obj instanceof StoreProcedure 
            && ComparatorUtils.equals(this.database, ((StoreProcedure)obj).getDatabaseConnection())
            && ComparatorUtils.equals(this.query, ((StoreProcedure)obj).getQuery())
            && ComparatorUtils.equals(this.parameters, ((StoreProcedure)obj).getParameters());
    }
}
