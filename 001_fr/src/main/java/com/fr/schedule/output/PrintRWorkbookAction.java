/*
 * Prints the cpr files a scheduled task produced on a named printer. getFilesToDealWith keeps the
 * files the inherited cpr lookup accepts, and doFileAction prints them one at a time through
 * doPrint. doPrint reads each file into a PageRWorkBook, builds a page set from the workbook's
 * paper settings and sends it to PrintUtils.print. The id and printer name are persisted through
 * OBJECT_MAPPER and exchanged as JSON.
 */
package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.print.PrintUtils;
import com.fr.report.core.ReportUtils;
import com.fr.schedule.util.ScheduleLogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Types;
import java.util.ArrayList;

/*
 * Prints the output file.
 */
public class PrintRWorkbookAction extends AbstractOutputFileAction {
	
	public static final String TABLE_NAME = "fr_schedule_print";
	/**
	 * Maps id and printerName to columns of fr_schedule_print.
	 */
	public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(PrintRWorkbookAction.class,
			new Table(TABLE_NAME),
			new FieldColumnMapper[] {
				new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
				new CommonFieldColumnMapper("printerName", Types.VARCHAR, "printerName", new ColumnSize(255), true)				
	});
	private static final long serialVersionUID = 1L;
	
	private long id = -1L;
	private String printerName = null;  
	private static FRLogger log = FRLogger.getLogger();

	/**
	 * 构造函数。
	 */

	public PrintRWorkbookAction() {
		super();
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}


	/**
	 * Each file is tested alone in a one-element array; order is kept, and a null or empty array
	 * gives an empty array.
	 */
	public File[] getFilesToDealWith(File[] files) {
		ArrayList al = new ArrayList();		
		// every cpr, one per parameter record
		for(int i = 0; files != null && i < files.length; i++){
			if(this.getCprFromOutputFile(new File[]{files[i]}) != null){
				al.add(files[i]);
			}
		}
		return (File[])al.toArray(new File[al.size()]);
	}
	
	//doPrint method will real complete the print
	public void doPrint(File file) throws Exception {
		PageRWorkBook rwb = new PageRWorkBook();
		// The stream opens before the try, so a file that cannot be opened throws before any
		// cleanup is due; once open, it is closed even if reading or printing fails.
		FileInputStream in = new FileInputStream(file);
		try {
			rwb.readStream(in);
			// printerName is passed exactly as stored, including null.
			PrintUtils.print(rwb.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(rwb)), false, this.printerName);
		} finally {
			in.close();
		}
	}

	/* (non-Javadoc)
	 * @see com.fr.schedule.output.OutputFileAction#doFileAction(java.io.File[])
	 */
	public void doFileAction(File[] files) {			
			// The first failing file ends the loop, so later files are not printed; the exception
			// is only logged, and callers see a normal return. A null array ends the same way.
			try { 
				for (int i=0;i<files.length;i++){
				  doPrint(files[i]);
				}
			}catch (Exception e) {
				ScheduleLogUtils.error(e);
			}	
	}

	/* (non-Javadoc).
	 * @see com.fr.schedule.output.OutputFileAction#createJSONConfig()
	 */
	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("id",this.getId());
		jo.put("printerName",this.getPrinterName());
		return jo;
	}


	/* (non-Javadoc)
	 * @see com.fr.schedule.output.OutputFileAction#analyzeJSON(com.fr.json.JSONObject)
	 */
	public OutputFileAction analyzeJSON(JSONObject printRWorkbookActionJO) {
		try{
			PrintRWorkbookAction printRWorkbookAction=null;			
			if(printRWorkbookActionJO.has("id")){
				// With an id, the stored record is loaded and only its printer name is replaced;
				// without one, a new action is made. A missing printerName key is logged and gives
				// null, leaving a loaded record unchanged.
				printRWorkbookAction=(PrintRWorkbookAction)ScheduleContext.createDAOSession().load(PrintRWorkbookAction.class,printRWorkbookActionJO.getLong("id"));
			}else{
				printRWorkbookAction=new PrintRWorkbookAction();
			}
			String printerName=printRWorkbookActionJO.getString("printerName");
			printRWorkbookAction.setPrinterName(printerName);
			return printRWorkbookAction;
		}catch(JSONException e){
			ScheduleLogUtils.error(e);
		}
		return null;
	}

	/**
	 * 克隆。
	 * @throws CloneNotSupportedException 错误
	 * @see Object#clone
	 * @return 克隆的对象
	 */
	public Object clone() throws CloneNotSupportedException {
		return (PrintRWorkbookAction)super.clone();
	}	
	
	/**
	 * Same string as the printRWorkbookAction property that FileActionList maps to its printId
	 * column.
	 */
	public String getJsonTag(){
		return "printRWorkbookAction";
	}


	/* (non-Javadoc)
	 * @see com.fr.schedule.output.OutputFileAction#isEmailNotification()
	 */
	@Override
	public boolean isEmailNotification() {
		return false;
	}
}
