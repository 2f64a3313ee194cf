/*
 * Holds the settings for one scheduled report output and turns a computed workbook into files on
 * disk, registering them as platform file entries. Settings arrive through
 * createJSONConfig/analyzeJSON, through the OBJECT_MAPPER database mapping, or through
 * readXML/writeXML, and each path carries a different subset of the fields. exportReportFiles and
 * exportAnalyReportFiles always write a .cpr file first, then add .xls, .pdf and .doc files as the
 * OutputFileFormat flags select. The paged path can also add a .png when the email action allows
 * an attachment preview. Each file name comes from baseFileName rendered through a fresh
 * Calculator, and generateUnExsitFile keeps it from replacing a file already on disk.
 */
package com.fr.schedule.output;

import com.fr.base.TemplateUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FCValueMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.cache.EntryCache;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FRLogger;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.ImageExporter;
import com.fr.io.exporter.PDFExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.workbook.AnalyRWorkBook;
import com.fr.main.workbook.AnalyWorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.schedule.util.ScheduleConstants;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.platform.entry.FileEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * One configured output of a schedule; id and folderEntryId stay -1 until they are assigned.
 */
public class ScheduledOutput implements XMLable{
	
	public static final String XML_TAG = "ScheduleOutput";	
	public static final String TABLE_NAME = "fr_schedule_output";	
	public static final long HIDE_FILEENTRY_PARENTID = -1;
	
	private static FRLogger log = FRLogger.getLogger();	

	/**
	 * Maps the fields named in the mappers to the fr_schedule_output columns; fileRepository has
	 * no mapper, so it is never persisted through this table.
	 */
	public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduledOutput.class, new Table(TABLE_NAME), new FieldColumnMapper[]{
			new PrimaryKeyFCMapper("id", Types.INTEGER, "id", new ColumnSize(20), false, true), 
			new CommonFieldColumnMapper("baseFileName", Types.VARCHAR, "base_name", new ColumnSize(255), true), 
			new CommonFieldColumnMapper("description", Types.VARCHAR, "description", new ColumnSize(255), true),
			new CommonFieldColumnMapper("folderEntryId", Types.INTEGER, "folderEntryId", new ColumnSize(20), true),
			new CommonFieldColumnMapper("isCreateCPRByUsername", Types.BOOLEAN, "isCreateCPRByUsername", new ColumnSize(20), true),
			new CommonFieldColumnMapper("isSendEmailByUsername", Types.BOOLEAN, "isSendEmailByUsername", new ColumnSize(20), true),
			new CommonFieldColumnMapper("usernames", Types.VARCHAR, "usernames", new ColumnSize(1023), true),
			new CommonFieldColumnMapper("outputFileFormat", Types.INTEGER, "format", new ColumnSize(10), true, new FCValueMapper(){

				// Turns the stored integer into an OutputFileFormat; a null column gives a default
				// OutputFileFormat rather than null.
				@Override
				public Object value2Field(Object value) {
					if(value == null){
						return new OutputFileFormat();
					} else {
						OutputFileFormat outputFileFormat=new OutputFileFormat();
						outputFileFormat.setFormat(((Number)value).intValue());
						return outputFileFormat;
					}
				}

				// Stores the format as its integer; a null field is written as the default
				// format's integer.
				@Override
				public Object field2Value(Object field) {
					if(field == null){
						return new Integer(new OutputFileFormat().getFormat());
					} else {
						try {
							// Reads the private "format" field by reflection; if that throws, the
							// error is logged and null is stored.
							return StableUtils.getPrivateFieldValue(field, "format");
						} catch (Exception e) {
							ScheduleLogUtils.error(e);
						}
						return null;
					}
				}		
			}),
			new CompatiableIDFCMapper(FileActionList.class, "outputFileActionList", Types.BIGINT, "listId", new ColumnSize(20), true)
		}, 0);
	
	private static final long serialVersionUID = 1L;
	
	private long id = -1;
	
	private String baseFileName;

	private String description;
	
	/**
	 * -1 means no folder: exportReportFiles then neither saves the .cpr entry nor links it to this
	 * output.
	 */
	private long folderEntryId = -1;
	
	private OutputFileFormat outputFileFormat;
	
	private FileActionList outputFileActionList = null;
	
	private boolean isCreateCPRByUsername;
	
	private boolean isSendEmailByUsername;
	
	/**
	 * Starts as "" so createJSONConfig never puts a null here unless a setter or analyzeJSON
	 * supplied one.
	 */
	private String usernames = "";
	
	/**
	 * Set by both constructors and by readXML; not part of OBJECT_MAPPER or the JSON form.
	 */
	private FileRepository fileRepository;

	public ScheduledOutput() {
		this.fileRepository = new FileRepository();
	}
	
	/**
	 * The fileRepository argument replaces the instance built on the line before, so a null
	 * argument leaves the field null.
	 */
	public ScheduledOutput(String baseFileName, String description, FileRepository fileRepository, 
			OutputFileFormat outputFileFormat, FileActionList outputFileActionList) {
		this.fileRepository = new FileRepository();
		this.baseFileName = baseFileName;
		this.description = description;
		this.fileRepository = fileRepository;
		this.outputFileFormat = outputFileFormat;
		this.outputFileActionList = outputFileActionList;
	}
	
	/**
	 * Builds the JSON that analyzeJSON reads back, with nested objects for the format and for each
	 * action keyed by its JSON tag.
	 */
	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("id", this.getId());
		jo.put("baseFileName", this.getBaseFileName());
		jo.put("description", this.getDescription());
		jo.put("isCreateCPRByUsername", isCreateCPRByUsername);
		jo.put("isSendEmailByUsername", isSendEmailByUsername);
		jo.put("usernames", usernames);
		
		// The folder id is sent as a string with a leading "0", e.g. 12 becomes "012"; a -1 id
		// leaves the key out, and analyzeJSON then falls back to -1.
		if(this.getFolderEntryId() > -1 ){
			jo.put("folderEntryId", "0" + this.getFolderEntryId());			
		}
		
		// Throws NullPointerException if no format has been set.
		JSONObject outputFileFormatJo = this.getOutputFileFormat().createJSONConfig();
		jo.put("outputFileFormat", outputFileFormatJo);
		
		// synFileActionList runs first, so each typed action the list holds is appended to it
		// before the loop walks it by index.
		if(this.getOutputFileActionList() != null){
			synFileActionList();
			JSONObject actionListJo = new JSONObject();
			int len = this.getOutputFileActionList().size();
			for(int i = 0; i < len; i++){
				OutputFileAction action = (OutputFileAction)this.getOutputFileActionList().get(i);
				String tag = action.getJsonTag();
				JSONObject jsonObject = action.createJSONConfig();
				actionListJo.put(tag, jsonObject);
			}
			jo.put("outputFileActionList", actionListJo);
		}

		return jo;
	}

	/**
	 * Returns null for an empty object or on any JSONException, including a missing required key,
	 * since getString and getBoolean throw; the error is logged.
	 */
	public static ScheduledOutput analyzeJSON(JSONObject scheduledOutputJSON){
		try {
			ScheduledOutput scheduledOutput = null;
			if(scheduledOutputJSON.length() == 0) {
				return null;
			}

			// With an id, the stored row is loaded and updated in place; without one, a new
			// unsaved output is built.
			if(scheduledOutputJSON.has("id")){
				scheduledOutput = (ScheduledOutput) ScheduleContext.createDAOSession().load(ScheduledOutput.class, scheduledOutputJSON.getLong("id"));
			}else{
				scheduledOutput = new ScheduledOutput();
			}
			String baseFileName = scheduledOutputJSON.getString("baseFileName");
			String description = scheduledOutputJSON.getString("description");	
			boolean isCreateCPRByUsername = scheduledOutputJSON.getBoolean("isCreateCPRByUsername");
			String usernames = scheduledOutputJSON.getString("usernames");
			boolean isSendEmailByUsername = scheduledOutputJSON.getBoolean("isSendEmailByUsername");

			long folderEntryId = -1;
			if(scheduledOutputJSON.has("folderEntryId")){
				folderEntryId = scheduledOutputJSON.getLong("folderEntryId");				
			}
			
			JSONObject outputFileFormatJSON = scheduledOutputJSON.getJSONObject("outputFileFormat");
			OutputFileFormat outputFileFormat = OutputFileFormat.analyzeJSON(outputFileFormatJSON);

			// The list is always a fresh one, even if the JSON has no action key, so
			// setOutputFileActionList below always replaces the previous list.
			FileActionList outputFileActionList = new FileActionList(); 
			if(scheduledOutputJSON.has("outputFileActionList")){
				analysisOutputFileList(scheduledOutputJSON, outputFileActionList);				
			}

			scheduledOutput.setBaseFileName(baseFileName);
			scheduledOutput.setDescription(description);
			scheduledOutput.setFolderEntryId(folderEntryId);
			scheduledOutput.setOutputFileFormat(outputFileFormat);
			scheduledOutput.setOutputFileActionList(outputFileActionList);	
			
			scheduledOutput.setCreateCPRByUsername(isCreateCPRByUsername);
			scheduledOutput.setSendEmailByUsername(isSendEmailByUsername);
			scheduledOutput.setUsernames(usernames);
			
			return scheduledOutput;
		} catch (JSONException e) {
			ScheduleLogUtils.error(e);
		}
		
		return null;
	}

	/**
	 * Tries the four known action kinds in a fixed order: email, FTP, print, class. A tag absent
	 * from the JSON adds nothing.
	 */
	private static void analysisOutputFileList(JSONObject scheduledOutputJSON, FileActionList outputFileActionList) throws JSONException {
		EmailNotification emailNotification = new EmailNotification();
		FTPTransmission ftpTransmission = new FTPTransmission();
		PrintRWorkbookAction printRWorkbookAction = new PrintRWorkbookAction();
		ClassOutputFileAction classOutputFileAction = new ClassOutputFileAction();
		JSONObject actionListJSON = scheduledOutputJSON.getJSONObject("outputFileActionList");		
		dealWithOutputFileAction(actionListJSON, emailNotification, outputFileActionList);		
		dealWithOutputFileAction(actionListJSON, ftpTransmission, outputFileActionList);	
		dealWithOutputFileAction(actionListJSON, printRWorkbookAction, outputFileActionList);	
		dealWithOutputFileAction(actionListJSON, classOutputFileAction, outputFileActionList);
	}

	/**
	 * The passed instance serves only to give the tag and to parse; whatever its analyzeJSON
	 * returns is what gets added.
	 */
	private static void dealWithOutputFileAction(JSONObject actionListJSON, OutputFileAction fileAction, FileActionList outputFileActionList) throws JSONException {
		String tag = fileAction.getJsonTag();
		if(actionListJSON.has(tag)){
			JSONObject jsonObject = actionListJSON.getJSONObject(tag);
			outputFileActionList.addFileAction(fileAction.analyzeJSON(jsonObject));
		}
	}	
	
	/**
	 * Returns the written files in order: .cpr, then .xls, .pdf, .doc and .png as enabled. With no
	 * format set it writes nothing and returns an empty array.
	 */
	public File[] exportReportFiles(PageWorkBook result, String reportName, File saveDirectory) throws Exception {
		if (outputFileFormat == null) {
			return new File[0];
		}

		// The render result names the platform entry; the renderTpl result, cleaned of characters
		// Windows rejects, names the file on disk.
		String outputFileName = TemplateUtils.render(baseFileName, Calculator.createCalculator());
		List exported_files = new ArrayList();

		String name = fileNameForWindows(TemplateUtils.renderTpl(Calculator.createCalculator(), getBaseFileName()));
		File cprFile = generateUnExsitFile(saveDirectory, reportName, ".cpr", name);
		OutputStream cprOut = new FileOutputStream(cprFile);
		// The workbook must be a PageRWorkBook; any other PageWorkBook fails the cast with a
		// ClassCastException after the empty file is created.
		try {
			((PageRWorkBook)result).export(cprOut);
			cprOut.flush();
		} finally {
			cprOut.close();
		}
		exported_files.add(cprFile);

		// The entry points at the absolute path just written and sits in the configured folder.
		FileEntry cprFileEntry = new FileEntry(outputFileName + ".cpr", description, cprFile.getAbsolutePath());
		cprFileEntry.setParentId(folderEntryId);	
		// Must run before saveOrUpdate so an entry with the same name in that folder is updated
		// rather than duplicated.
		checkCPRExsists(cprFileEntry);
		
		// Only a successful save of a folder entry gets the link row from this output's id to the
		// entry id and is put in the entry cache.
		if (folderEntryId != -1 && ScheduleContext.createDAOSession().saveOrUpdate(cprFileEntry)) {
			ScheduleLinkOutput scheduleTaskLinkOutput = new ScheduleLinkOutput(id, cprFileEntry.getId());
			ScheduleContext.createDAOSession().saveOrUpdate(scheduleTaskLinkOutput);
			EntryCache.cache(cprFileEntry);
		}
		
		// The extra formats are appended to the same list after the .cpr file.
		dealWithOutputFiles(result, reportName, saveDirectory, exported_files);
		
		return (File[]) exported_files.toArray(new File[exported_files.size()]);
	}
	
	// Reuse the id of an existing entry with the same name and parent, so saving overwrites it
	private void checkCPRExsists(FileEntry cprFileEntry) {
		// Matches on display name and parent id; when several match, the last one in the returned
		// list gives its id.
		HashMap fvMap = new HashMap();
		fvMap.put("displayName", cprFileEntry.getDisplayName());
		fvMap.put("parentId",  new Long(cprFileEntry.getParentId()));
		List sameNameFiles = ScheduleContext.createDAOSession().listByFieldValues(FileEntry.class, fvMap);
		if(sameNameFiles.size() > 0){
			FileEntry lastEntry = (FileEntry)sameNameFiles.get(sameNameFiles.size() - 1);
			cprFileEntry.setId(lastEntry.getId());
		}
	}

	/**
	 * Each enabled format is written and registered the same way: a fresh file, an entry named
	 * after the rendered base name plus the extension, and a cache update when the save succeeds.
	 */
	private void dealWithOutputFiles(PageWorkBook result, String reportName, File saveDirectory, List exported_files) throws Exception {
		String outputFileName = TemplateUtils.render(baseFileName, Calculator.createCalculator());
		String name = fileNameForWindows(TemplateUtils.renderTpl(Calculator.createCalculator(), getBaseFileName()));
			
		if (outputFileFormat.isConvertToExcel()) {
			File file = generateUnExsitFile(saveDirectory, reportName, ".xls", name);
			OutputStream out = new FileOutputStream(file);
			try {
				new ExcelExporter().export(out, result);
				out.flush();
			} finally {
				out.close();
			}
			exported_files.add(file);

			FileEntry fileEntry = new FileEntry(outputFileName + ".xls", description, file.getAbsolutePath());
			// Parent -1, the same value as HIDE_FILEENTRY_PARENTID, so these entries are saved
			// outside the configured folder.
			fileEntry.setParentId(-1);				
			if (ScheduleContext.createDAOSession().saveOrUpdate(fileEntry)) {
	
				EntryCache.cache(fileEntry);
			}
		}

		if (outputFileFormat.isConvertToPdf()) {
			File file = generateUnExsitFile(saveDirectory, reportName, ".pdf", name);
			OutputStream out = new FileOutputStream(file);
			try {
				new PDFExporter().export(out, result);
				out.flush();
			} finally {
				out.close();
			}
			exported_files.add(file);

			FileEntry fileEntry = new FileEntry(outputFileName + ".pdf", description, file.getAbsolutePath());
			fileEntry.setParentId(-1);				
			if (ScheduleContext.createDAOSession().saveOrUpdate(fileEntry)) {
	
				EntryCache.cache(fileEntry);
			}
		}

		if (outputFileFormat.isConvertToWord()) {
			File file = generateUnExsitFile(saveDirectory, reportName, ".doc", name);
			OutputStream out = new FileOutputStream(file);
			try {
				new WordExporter().export(out, result);
				out.flush();
			} finally {
				out.close();
			}
			exported_files.add(file);

			FileEntry fileEntry = new FileEntry(outputFileName + ".doc", description, file.getAbsolutePath());
			fileEntry.setParentId(-1);				
			if (ScheduleContext.createDAOSession().saveOrUpdate(fileEntry)) {
	
				EntryCache.cache(fileEntry);
			}
		}
		
		// The .png preview needs an email action whose canPreviewAttach is Boolean.TRUE; a null
		// flag counts as false.
		EmailNotification emailNotification = null;
		if(outputFileActionList != null){
			emailNotification = outputFileActionList.getEmailNotification();
		}
		if (emailNotification != null && Boolean.TRUE.equals(emailNotification.getCanPreviewAttach())) {
			File file = generateUnExsitFile(saveDirectory, reportName, ".png", name);
			OutputStream out = new FileOutputStream(file);
			try {
				new ImageExporter("png").export(out, result);
				out.flush();
			} finally {
				out.close();
			}
			exported_files.add(file);

			FileEntry fileEntry = new FileEntry(outputFileName + ".png", description, file.getAbsolutePath());
			fileEntry.setParentId(-1);				
			if (ScheduleContext.createDAOSession().saveOrUpdate(fileEntry)) {
	
				EntryCache.cache(fileEntry);
			}
		}
	}

	/**
	 * Same flow as exportReportFiles for an AnalyWorkBook, which must be an AnalyRWorkBook. It
	 * skips the same-name check, so each run saves a new .cpr entry.
	 */
	public File[] exportAnalyReportFiles(AnalyWorkBook result, String reportName, File saveDirectory)
			throws Exception {
		if (outputFileFormat == null) {
			return new File[0];
		}

		String outputFileName = TemplateUtils.render(baseFileName, Calculator.createCalculator());
		List exported_files = new ArrayList();

		String name = fileNameForWindows(TemplateUtils.renderTpl(Calculator.createCalculator(), getBaseFileName()));
		File cprFile = generateUnExsitFile(saveDirectory, reportName, ".cpr", name);		
		OutputStream cprOut = new FileOutputStream(cprFile);
		try {
			((AnalyRWorkBook)result).export(cprOut);
			cprOut.flush();
		} finally {
			cprOut.close();
		}
		exported_files.add(cprFile);

		FileEntry cprFileEntry = new FileEntry(outputFileName + ".cpr", description, cprFile.getAbsolutePath());
		cprFileEntry.setParentId(folderEntryId);	
		
		if (folderEntryId != -1 && ScheduleContext.createDAOSession().saveOrUpdate(cprFileEntry)) {
			ScheduleLinkOutput scheduleTaskLinkOutput = new ScheduleLinkOutput(id, cprFileEntry.getId());
			ScheduleContext.createDAOSession().saveOrUpdate(scheduleTaskLinkOutput);
			EntryCache.cache(cprFileEntry);
		}

		dealWithAnalyOutputFiles(result, reportName, saveDirectory, exported_files);
		
		return (File[]) exported_files.toArray(new File[exported_files.size()]);
	}
	
	/**
	 * Covers .xls, .pdf and .doc only; this path never produces the .png preview.
	 */
	private void dealWithAnalyOutputFiles(AnalyWorkBook result,	String reportName, File saveDirectory, List exported_files) throws Exception {
		String outputFileName = TemplateUtils.render(baseFileName, Calculator.createCalculator());
		String name = fileNameForWindows(TemplateUtils.renderTpl(Calculator.createCalculator(), getBaseFileName()));
		if (outputFileFormat.isConvertToExcel()) {
			File file = generateUnExsitFile(saveDirectory, reportName, ".xls", name);
			OutputStream out = new FileOutputStream(file);
			try {
				new ExcelExporter().export(out, result);
				out.flush();
			} finally {
				out.close();
			}
			exported_files.add(file);

			FileEntry fileEntry = new FileEntry(outputFileName + ".xls", description, file.getAbsolutePath());
			fileEntry.setParentId(-1);				
			if (ScheduleContext.createDAOSession().saveOrUpdate(fileEntry)) {
	
				EntryCache.cache(fileEntry);
			}
		}

		if (outputFileFormat.isConvertToPdf()) {
			File file = generateUnExsitFile(saveDirectory, reportName, ".pdf", name);
			OutputStream out = new FileOutputStream(file);
			try {
				new PDFExporter().export(out, result);
				out.flush();
			} finally {
				out.close();
			}
			exported_files.add(file);

			FileEntry fileEntry = new FileEntry(outputFileName + ".pdf", description, file.getAbsolutePath());
			fileEntry.setParentId(-1);				
			if (ScheduleContext.createDAOSession().saveOrUpdate(fileEntry)) {
	
				EntryCache.cache(fileEntry);
			}
		}

		if (outputFileFormat.isConvertToWord()) {
			File file = generateUnExsitFile(saveDirectory, reportName, ".doc", name);
			OutputStream out = new FileOutputStream(file);
			try {
				new WordExporter().export(out, result);
				out.flush();
			} finally {
				out.close();
			}
			exported_files.add(file);

			FileEntry fileEntry = new FileEntry(outputFileName + ".doc", description, file.getAbsolutePath());
			fileEntry.setParentId(-1);				
			if (ScheduleContext.createDAOSession().saveOrUpdate(fileEntry)) {
	
				EntryCache.cache(fileEntry);
			}
		}
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public long getId() {
		return this.id;
	}
	
	public void setBaseFileName(String baseFileName) {
		this.baseFileName = baseFileName;
	}

	public String getBaseFileName() {
		return this.baseFileName;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}
	
	public void setFolderEntryId(long folderEntryId) {
		this.folderEntryId = folderEntryId;
	}

	public long getFolderEntryId() {
		return this.folderEntryId;
	}
	
	public void setFileRepository(FileRepository fileRepository) {
		this.fileRepository = fileRepository;
	}

	public FileRepository getFileRepository() {
		return this.fileRepository;
	}
	
	public void setOutputFileFormat(OutputFileFormat outputFileFormat) {
		this.outputFileFormat = outputFileFormat;
	}

	public OutputFileFormat getOutputFileFormat() {
		return this.outputFileFormat;
	}
	
	/**
	 * Before replacing the list, when id is not 0, deletes the stored row of each email, FTP,
	 * print or class action in the old list by its primary key. Other action types are left in
	 * place.
	 */
	public void setOutputFileActionList(FileActionList outputFileActionList) {
		if (id != 0 && this.outputFileActionList != null) {
			int len = this.outputFileActionList.size();
			for(int i = 0; i < len; i++){
				if(this.outputFileActionList.get(i) instanceof EmailNotification){
					EmailNotification emailNotification = (EmailNotification)this.outputFileActionList.get(i);
					ScheduleContext.createDAOSession().deleteByPrimaryKey(EmailNotification.class, emailNotification.getId());
				}else if(this.outputFileActionList.get(i) instanceof FTPTransmission){
					FTPTransmission ftpTransmission = (FTPTransmission)this.outputFileActionList.get(i);
					ScheduleContext.createDAOSession().deleteByPrimaryKey(FTPTransmission.class, ftpTransmission.getId());
				}else if(this.outputFileActionList.get(i) instanceof PrintRWorkbookAction) {
					PrintRWorkbookAction printRWorkbookAction = (PrintRWorkbookAction)this.outputFileActionList.get(i);
					ScheduleContext.createDAOSession().deleteByPrimaryKey(PrintRWorkbookAction.class, printRWorkbookAction.getId());
				} else if(this.outputFileActionList.get(i) instanceof ClassOutputFileAction) {
					ClassOutputFileAction classOutputFileAction = (ClassOutputFileAction)this.outputFileActionList.get(i);
					ScheduleContext.createDAOSession().deleteByPrimaryKey(ClassOutputFileAction.class, classOutputFileAction.getId());
				}
			}
		}		
		this.outputFileActionList = outputFileActionList;
	}
	
	public FileActionList getOutputFileActionList() {
		return this.outputFileActionList;
	}
	
	/**
	 * Appends the email, FTP, class and print actions that the list's typed getters return, in
	 * that order, skipping any that are null.
	 */
	public void synFileActionList() {
		if(outputFileActionList != null){
			if(outputFileActionList.getEmailNotification() != null){
				outputFileActionList.add(outputFileActionList.getEmailNotification());
			}
			if(outputFileActionList.getFtpTransmission() != null){
				outputFileActionList.add(outputFileActionList.getFtpTransmission());
			}	
			if(outputFileActionList.getClassOutputFileAction() != null){
				outputFileActionList.add(outputFileActionList.getClassOutputFileAction());
			}	
			if(outputFileActionList.getPrintRWorkbookAction() != null){
				outputFileActionList.add(outputFileActionList.getPrintRWorkbookAction());
			}	
		}		
	}
	
	/**
	 * Tries "<fileShowName><suffix>" first. While that exists, it tries "<prefix>_<date to
	 * milliseconds>_<0..999><suffix>" until it finds a free name. The file is only named here, not
	 * created.
	 */
	private static File generateUnExsitFile(File parent, String prefixFileName, String suffix, String fileShowName){
		File file = new File(parent, fileShowName + suffix);
		while(file.exists()){			
			file =  new File(parent, prefixFileName + "_" + DateUtils.getDate2AllIncludeSSS(new Date()) + "_" + ScheduleConstants.RANDOM.nextInt(1000) + suffix);
		}
		return file;
	} 

	/**
	 * Reads only baseFileName and description attributes and the FileRepository and
	 * OutputFileFormat child nodes. Ids, folder, user settings and actions do not take part in
	 * XML.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			String tmpVal = null;
			if ((tmpVal = reader.getAttrAsString("baseFileName", null)) != null) {
				this.setBaseFileName(tmpVal);
			}
			if ((tmpVal = reader.getAttrAsString("description", null)) != null) {
				this.setDescription(tmpVal);
			}
		} else if (reader.isChildNode()) {
			if ("FileRepository".equals(reader.getTagName())) {
				this.fileRepository = (FileRepository) reader.readXMLObject(new FileRepository());
			} else if ("OutputFileFormat".equals(reader.getTagName())) {
				this.outputFileFormat = (OutputFileFormat) reader.readXMLObject(new OutputFileFormat());
			}
		}
	}

	/**
	 * Writes the same four parts readXML reads, skipping a null repository or format.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("baseFileName", this.baseFileName).attr("description", this.description);
		
		if (this.fileRepository != null) {
			this.fileRepository.writeXML(writer);
		}
		if (this.outputFileFormat != null) {
			this.outputFileFormat.writeXML(writer);
		}

		writer.end();
	}

	/**
	 * Compares name, description, repository, format and action list only; id, folder and the user
	 * fields are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ScheduledOutput)) {
			return false;
		}

		ScheduledOutput scheduledOutput = (ScheduledOutput) obj;
		
		return ComparatorUtils.equals(baseFileName, scheduledOutput.baseFileName)
				&& ComparatorUtils.equals(description, scheduledOutput.description)
				&& ComparatorUtils.equals(fileRepository, scheduledOutput.fileRepository)
				&& ComparatorUtils.equals(outputFileFormat, scheduledOutput.outputFileFormat)
				&& ComparatorUtils.equals(outputFileActionList, scheduledOutput.outputFileActionList);
	}

	/**
	 * The three nested objects are cloned when present, so the copy does not share them with the
	 * original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		ScheduledOutput clonedScheduledOutput = (ScheduledOutput) super.clone();

		if (this.fileRepository != null) {
			clonedScheduledOutput.setFileRepository((FileRepository) this.fileRepository.clone());
		}
		if (this.outputFileFormat != null) {
			clonedScheduledOutput.setOutputFileFormat((OutputFileFormat) this.outputFileFormat.clone());
		}
		if (this.outputFileActionList != null) {
			clonedScheduledOutput.outputFileActionList = (FileActionList) this.outputFileActionList.clone();
		}
		
		return clonedScheduledOutput;
	}

	/**
	 * Changes ":" to a full-width colon and removes * " / \ > < ? |. For example, "a/b:c?" becomes
	 * "ab：c".
	 */
	private String fileNameForWindows(String name) {
		name = name.replaceAll(":", "：");
		// replaceAll takes a regex, so *, ?, | and the backslash must be escaped to match
		// literally.
		name = name.replaceAll("\\*", "");
		name = name.replaceAll("\"", "");
		name = name.replaceAll("/", "");
		name = name.replaceAll("\\\\", "");
		name = name.replaceAll(">", "");
		name = name.replaceAll("<", "");
		name = name.replaceAll("\\?", "");
		name = name.replaceAll("\\|", "");
		return name;
	}

	public String getUsernames() {
		return usernames;
	}

	public void setUsernames(String usernames) {
		this.usernames = usernames;
	}

	public boolean isSendEmailByUsername() {
		return isSendEmailByUsername;
	}

	public void setSendEmailByUsername(boolean sendEmailByUsername) {
		this.isSendEmailByUsername = sendEmailByUsername;
	}

	public boolean isCreateCPRByUsername() {
		return isCreateCPRByUsername;
	}

	public void setCreateCPRByUsername(boolean isCreateCPRByUsername) {
		this.isCreateCPRByUsername = isCreateCPRByUsername;
	}	
	
	
}
