/*
 * Exposes a fixed list of VT4FR feature entries as a three-column table of name, support flag and
 * marker value. The constructor snapshots each listed entry once through as(), so later reads
 * return the values captured at construction. createDataModel hands back the instance itself, so
 * this object is both the table data and its data model, and the calculator argument is ignored.
 * The row count is the 31 entries listed in the constructor.
 */
package com.fr.web.console;

import com.fr.data.AbstractParameterTableData;
import com.fr.general.VT4FR;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;

import java.math.BigInteger;

/**
 * Functiont列表
 *
 */
public class FunctionListTableData extends AbstractParameterTableData implements DataModel {
	
	private static final class FunctionAndSupport{
		String name;
		boolean support;
		BigInteger v;
		
	}
	
	/**
	 * Calls toString(), support() and marker() once each and keeps the results, so a change in the
	 * feature state after construction is not seen by the table.
	 */
	private static FunctionAndSupport as(VT4FR.FUNC f){
		FunctionAndSupport fs = new FunctionAndSupport();
		fs.name = f.toString();
		fs.support = f.support();
		fs.v = f.marker();
		return fs;
	}
	
	private FunctionAndSupport[] datas;
	private String[] names = new String[]{
		"name","support","value"
	};
	
	public FunctionListTableData(){
		datas = new FunctionAndSupport[]{
			as(VT4FR.SOURCE_RELATION),
			as(VT4FR.WORK_BOOK),
			as(VT4FR.PARAMETER_INTERFACE),
			as(VT4FR.PRIVILIGE),
			as(VT4FR.ADVANCED_FORMULA),
			as(VT4FR.ONLINE_WRITE),
			as(VT4FR.FLASH_PRINT),
			as(VT4FR.DYNAMIC_CHART),
			as(VT4FR.SCHEDULE),
			as(VT4FR.REMOTE_DESIGN),
			as(VT4FR.PERFORMCE_OPTIMISE),
			as(VT4FR.ADVANCED_ONLINE_WRITE),
			as(VT4FR.MULTI_ENV),
			as(VT4FR.OVER_SHEET),
			as(VT4FR.POLY),
			as(VT4FR.INTERACTIVE_CHART),
			as(VT4FR.CHART_MAP),
			as(VT4FR.DATA_ANALYSIS),
			as(VT4FR.BS_DESIGNER),
			as(VT4FR.MOBILE_SHOW),
			as(VT4FR.MUITI_EXCEL_IMPORT),
			as(VT4FR.FS_BI),
			as(VT4FR.WORK_FLOW),
			as(VT4FR.MOBILE_BI),
			as(VT4FR.FORM),
			as(VT4FR.MULTI_DATA_REPORT),
			as(VT4FR.OFFLINE_WRITE),
			as(VT4FR.MULTI_PRIVILEGE),
			as(VT4FR.ESSBASE),
			as(VT4FR.SSAS),
			as(VT4FR.HANA)
		};
	}
	
	public DataModel createDataModel(Calculator cal) {
		return this;
	}

	public int getColumnCount() throws TableDataException {
		return names.length;
	}

	public String getColumnName(int column) throws TableDataException {
		return names[column];
	}

	public int getRowCount() throws TableDataException {
		return datas.length;
	}

	/**
	 * Column 0 gives the name, column 1 the boolean support flag, and any other column index, even
	 * one past the last column, falls through to the marker value. The row is not range checked,
	 * so callers should test hasRow first.
	 */
	public Object getValueAt(int row, int column) throws TableDataException {
		FunctionAndSupport fs = datas[row];
		if(column == 0){
			return fs.name;
		}
		
		if(column == 1){
			return fs.support;
		}
		
		return fs.v;
	}

	public boolean hasRow(int row) throws TableDataException {
		// Accepts rows 0 through length-1; with the 31 listed entries, hasRow(30) is true and
		// hasRow(31) and hasRow(-1) are false.
		return datas.length > row && row >= 0;
	}

	public void release() throws Exception {
	}

}
