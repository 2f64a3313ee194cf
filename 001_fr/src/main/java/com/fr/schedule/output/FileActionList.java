/*
 * Holds a schedule's output actions both as list entries and in four typed slots, one each for
 * e-mail, FTP, printing and the class-based action. OBJECT_MAPPER names only the id and the four
 * slots, storing each slot as its action's id in emailId, ftpId, printId or classId, so the list
 * entries are not part of this mapping. addFileAction keeps the list and the slots in step, but
 * the inherited add leaves the slots untouched.
 */
package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;
import java.util.ArrayList;

/*
 * 输出文件动作的一个ArrayList
 */
public class FileActionList extends ArrayList{
	
	public static final String TABLE_NAME = "fr_schedule_actionlist";	
	/**
	 * Each CompatiableIDFCMapper ties a slot property to a BIGINT id column of
	 * fr_schedule_actionlist, and each property name matches the JSON tag of its action class.
	 */
	public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(FileActionList.class,
			new Table(TABLE_NAME),
			new FieldColumnMapper[] {
				new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),		
				new CompatiableIDFCMapper(EmailNotification.class, "emailNotification", Types.BIGINT, "emailId", new ColumnSize(255), true),
				new CompatiableIDFCMapper(FTPTransmission.class, "ftpTransmission", Types.BIGINT, "ftpId", new ColumnSize(255), true),
				new CompatiableIDFCMapper(PrintRWorkbookAction.class, "printRWorkbookAction", Types.BIGINT, "printId", new ColumnSize(255), true),
				new CompatiableIDFCMapper(ClassOutputFileAction.class, "classOutputFileAction", Types.BIGINT, "classId", new ColumnSize(255), true)
	});
	private static final long serialVersionUID = 1L;
	  
	private long id = -1L;
	// 邮件
	private EmailNotification emailNotification = null;
	// FTP
	private FTPTransmission ftpTransmission = null;
	// 打印机
	private PrintRWorkbookAction printRWorkbookAction = null;
	// FR的兼容出来的类
	private ClassOutputFileAction classOutputFileAction = null;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}

	public EmailNotification getEmailNotification() {
		return emailNotification;
	}
	public void setEmailNotification(EmailNotification emailNotification) {
		this.emailNotification = emailNotification;
	}
	public FTPTransmission getFtpTransmission() {
		return ftpTransmission;
	}
	public void setFtpTransmission(FTPTransmission ftpTransmission) {
		this.ftpTransmission = ftpTransmission;
	}
	public PrintRWorkbookAction getPrintRWorkbookAction() {
		return printRWorkbookAction;
	}
	public void setPrintRWorkbookAction(PrintRWorkbookAction printRWorkbookAction) {
		this.printRWorkbookAction = printRWorkbookAction;
	}
	public ClassOutputFileAction getClassOutputFileAction() {
		return classOutputFileAction;
	}
	public void setClassOutputFileAction(ClassOutputFileAction classOutputFileAction) {
		this.classOutputFileAction = classOutputFileAction;
	}
	/**
	 * Appends to the list, then fills the slot for the object's type. A second action of the same
	 * type replaces the slot while both stay in the list, and an object of any other type is only
	 * appended. The result is whatever the list add returns, which for an ArrayList is true.
	 */
	public boolean addFileAction(Object o){
		boolean bl = super.add(o);
		if(o instanceof EmailNotification){
			emailNotification = (EmailNotification)o;
		}else if(o instanceof FTPTransmission){
			ftpTransmission = (FTPTransmission)o;
		}else if(o instanceof PrintRWorkbookAction){
			printRWorkbookAction = (PrintRWorkbookAction)o;
		}else if(o instanceof ClassOutputFileAction){
			classOutputFileAction = (ClassOutputFileAction)o;
		}
		return bl;
	}
}
