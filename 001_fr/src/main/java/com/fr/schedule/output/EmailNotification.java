/*
 * Output action that emails generated files. getFilesToDealWith keeps the PDF, Word and Excel
 * files as attachments and, when allowed, picks a PNG preview. doFileAction sends them through the
 * EmailManager from ConfigManager. Placeholders in the subject and body are filled from the
 * parameter map, or from cells of the result workbook. setParameters, setBook and
 * getFilesToDealWith should run before doFileAction, which reads the map, the book and previewFile
 * that they set. Settings are stored through OBJECT_MAPPER, JSON and XML.
 */
package com.fr.schedule.output;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.TemplateUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.ResultReport;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;

import javax.mail.MessagingException;

public class EmailNotification extends AbstractOutputFileAction {
	public static final String XML_TAG = "EmailNotification";
	public static final String TABLE_NAME = "fr_schedule_email";
	/**
	 * Read by analysisSingleParameter; it stays null until setParameters is called.
	 */
	private Map parameterMap = null;
	// 用于解析邮件中单元格引用的结果工作簿
	private ResultWorkBook book;

	/**
	 * previewFile, parameterMap and book have no columns, so they are not stored.
	 */
	public static final ObjectTableMapper OBJECT_MAPPER =
			new ObjectTableMapper(
					EmailNotification.class,
					new Table(TABLE_NAME),
					new FieldColumnMapper[]{
							new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
							new CommonFieldColumnMapper("toAddress", Types.VARCHAR, "toAddress", new ColumnSize(255), true),
							new CommonFieldColumnMapper("ccAddress", Types.VARCHAR, "ccAddress", new ColumnSize(255), true),
							new CommonFieldColumnMapper("bccAddress", Types.VARCHAR, "bccAddress", new ColumnSize(255), true),
							new CommonFieldColumnMapper("subject", Types.VARCHAR, "subject", new ColumnSize(255), true),
							new CommonFieldColumnMapper("bodyContent", Types.VARCHAR, "bodyContent", new ColumnSize(255), true),
							new CommonFieldColumnMapper("canPreviewAttach", Types.BOOLEAN, "canPreviewAttach", new ColumnSize(20), true)
					});
	private static final long serialVersionUID = 1L;
	private long id = -1;
	private String toAddress = null;
	private String ccAddress = null;
	private String bccAddress = null;
	private String subject;
	private String bodyContent;
	private Boolean canPreviewAttach;
	private File previewFile = null;
	private static FRLogger log = FRLogger.getLogger();

	public EmailNotification() {

	}

	/**
	 * The id stays -1 until it is set.
	 */
	public EmailNotification(String toAddress, String ccAddress,
							 String bccAddress, String subject, String bodyContent, Boolean canPreviewAttach) {
		this.toAddress = toAddress;
		this.ccAddress = ccAddress;
		this.bccAddress = bccAddress;
		this.subject = subject;
		this.bodyContent = bodyContent;
		this.canPreviewAttach = canPreviewAttach;
	}

	/**
	 * Subject and body are written as stored, while analyzeJSON decodes them with
	 * CodeUtils.cjkDecode when reading them in.
	 */
	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = new JSONObject();

		jo.put("id", getId());
		jo.put("toAddress", getToAddress());
		jo.put("ccAddress", getCcAddress());
		jo.put("bccAddress", getBccAddress());
		jo.put("subject", getSubject());
		jo.put("bodyContent", getBodyContent());
		jo.put("canPreviewAttach", getCanPreviewAttach());

		return jo;
	}

	/**
	 * All six keys are required; a missing one throws JSONException, which is logged, and null is
	 * returned. With an id, the stored row is loaded and overwritten.
	 */
	public OutputFileAction analyzeJSON(JSONObject emailNotificationJSON) {
		try {
			EmailNotification emailNotification = null;
			if (emailNotificationJSON.has("id")) {
				//如果有id就load出来
				emailNotification = (EmailNotification) ScheduleContext.createDAOSession().load(EmailNotification.class, emailNotificationJSON.getLong("id"));
			} else {
				emailNotification = new EmailNotification();
			}
			String toAddress = emailNotificationJSON.getString("toAddress");
			String ccAddress = emailNotificationJSON.getString("ccAddress");
			String bccAddress = emailNotificationJSON.getString("bccAddress");
			String subject = emailNotificationJSON.getString("subject");
			String bodyContent = emailNotificationJSON.getString("bodyContent");
			Boolean canPreviewAttach = emailNotificationJSON.getBoolean("canPreviewAttach");
			// If decoding fails, both strings return to their raw values, even when the subject
			// had already been decoded.
			try {
				subject = CodeUtils.cjkDecode(subject);
				bodyContent = CodeUtils.cjkDecode(bodyContent);
			} catch (Exception e) {
				subject = emailNotificationJSON.getString("subject");
				bodyContent = emailNotificationJSON.getString("bodyContent");
			}

			emailNotification.setToAddress(toAddress);
			emailNotification.setCcAddress(ccAddress);
			emailNotification.setBccAddress(bccAddress);
			emailNotification.setSubject(subject);
			emailNotification.setBodyContent(bodyContent);
			emailNotification.setCanPreviewAttach(canPreviewAttach);
			return emailNotification;
		} catch (JSONException e) {
			ScheduleLogUtils.error(e);
		}
		return null;
	}

	/**
	 * Each file is tested alone in a one-element array and kept if any of the three getters
	 * returns a value for it. As a side effect, previewFile may be set.
	 */
	public File[] getFilesToDealWith(File[] files) {
		ArrayList attachments = new ArrayList();
		// every file of these kinds, one of each per parameter record
		for (int i = 0; files != null && i < files.length; i++) {
			File[] file = new File[]{files[i]};
			if (getPdfFromOutputFile(file) != null || getWordFromOutputFile(file) != null
					|| getExcelFromOutputFile(file) != null) {
				attachments.add(files[i]);
			}
		}
		// A null setting counts as false here.
		if (Boolean.TRUE.equals(getCanPreviewAttach())) {
			ArrayList previews = new ArrayList();
			// The PNG lookup gets the whole array and is called twice.
			if (getPngFromOutputFile(files) != null) {
				previews.add(getPngFromOutputFile(files));
			}
			// 只使用第一个预览文件
			if (!previews.isEmpty()) {
				// When no PNG is found, previewFile keeps its earlier value.
				setPreviewFile((File) previews.toArray(new File[previews.size()])[0]);
			}
		}
		
		return (File[]) attachments.toArray(new File[attachments.size()]);
	}

	/**
	 * Only EmailException is logged before it is rethrown; other exceptions pass on unlogged.
	 */
	public void doFileAction(File[] files) throws Exception {
		try {
			doFileAction(files, getToAddress());
		} catch (EmailException e) {
			ScheduleLogUtils.error(e);
			throw e;
		}
	}

	/**
	 * A blank address sends nothing and raises no error. A MessagingException is wrapped in an
	 * EmailException.
	 */
	public void doFileAction(File[] files, String toAddress) throws Exception {
		if (StringUtils.isNotBlank(toAddress)) {
			try {
				EmailManager emailManager = EmailNotification.getEmailManager();
				if (emailManager != null) {
					emailManager.send(toAddress, getCcAddress(), getBccAddress(), null, dealWithMailParameter(getSubject()),
							dealWithMailParameter(getBodyContent()), files, getPreviewFile());
				} else {
					throw new EmailException("Email Manager is not Configed!");
				}
			} catch (MessagingException e) {
				throw new EmailException(e);
			}
		}
	}

	/**
	 * Replaces each match of TemplateUtils.ParameterPattern with its resolved value.
	 * quoteReplacement keeps "$" and "\" in values literal. If the result is empty, the original
	 * text is returned, so a text made of a single placeholder that resolves to "" comes back
	 * unchanged.
	 */
	private String dealWithMailParameter(String text) throws Exception {
		StringBuffer result = new StringBuffer();
		Matcher matcher = TemplateUtils.ParameterPattern.matcher(text);
		while (matcher.find()) {
			String group = matcher.group();
			matcher.appendReplacement(result, Matcher.quoteReplacement(analysisSingleParameter(group)));
		}
		matcher.appendTail(result);
		if (StringUtils.isEmpty(result.toString())) {
			result.append(text);
		}
		return result.toString();
	}

	/**
	 * A non-empty result from rendering with parameterMap wins. Otherwise the text is read as a
	 * cell reference in the first element case of the first report: a cell out of range gives "",
	 * and anything else comes back unchanged.
	 */
	private String analysisSingleParameter(String parameter) throws Exception {
		String result = TemplateUtils.render(parameter, parameterMap, Calculator.createCalculator());
		if (StringUtils.isNotEmpty(result)) {
			return result;
		}
		// Drops the first two characters and the last one of the match; a match shorter than three
		// characters would throw here.
		ColumnRow columnRow = ColumnRow.valueOf(parameter.substring(2, parameter.length() - 1));
		// The cell is only looked up for a non-negative column and row and when a book has been
		// set.
		if (columnRow.getColumn() >= 0 && columnRow.getRow() >= 0 && book != null) {
			ResultReport rp = book.getResultReport(0);
			Iterator caseIt = rp.iteratorOfElementCase();
			if (caseIt.hasNext()) {
				ElementCase ec = (ElementCase) caseIt.next();
				try {
					Object cellResult = SimpleColumnRowNameSpace.resolveColumnRowRange(ColumnRowRange.columnRow2Range(columnRow), ec);
					return String.valueOf(CellElementValueConverter.cellElement2CellValue(cellResult));
				} catch (IndexOutOfBoundsException e) {
					return "";
				}
			}
		}
		return parameter;
	}

	/**
	 * When none is configured, a new EmailManager is created and registered, so later calls get
	 * that same instance.
	 */
	public static EmailManager getEmailManager() {
		EmailManager em = ConfigManager.getInstance().getEmailManager();
		if (em == null) {
			em = new EmailManager();
			ConfigManager.getInstance().setEmailManager(em);
		}
		return em;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return this.id;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getToAddress() {
		return this.toAddress;
	}

	public void setCcAddress(String ccAddress) {
		this.ccAddress = ccAddress;
	}

	public String getCcAddress() {
		return this.ccAddress;
	}

	public void setBccAddress(String bccAddress) {
		this.bccAddress = bccAddress;
	}

	public String getBccAddress() {
		return this.bccAddress;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return this.subject;
	}

	public void setBodyContent(String bodyContent) {
		this.bodyContent = bodyContent;
	}

	/**
	 * Null becomes "", so the body can go straight into the pattern matcher.
	 */
	public String getBodyContent() {
		if (bodyContent == null) {
			return "";
		} else {
			return this.bodyContent;
		}
	}

	public void setCanPreviewAttach(Boolean canPreviewAttach) {
		this.canPreviewAttach = canPreviewAttach;
	}

	public Boolean getCanPreviewAttach() {
		return canPreviewAttach;
	}

	public void setPreviewFile(File file) {
		this.previewFile = file;
	}

	public File getPreviewFile() {
		return this.previewFile;
	}

	/**
	 * Only attributes are read; an absent one leaves its field as it was, and the id is not read.
	 * Boolean.valueOf turns anything but "true", in any case, into false.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			String tmpVal = null;
			if ((tmpVal = reader.getAttrAsString("toAddress", null)) != null) {
				this.setToAddress(tmpVal);
			}
			if ((tmpVal = reader.getAttrAsString("ccAddress", null)) != null) {
				this.setCcAddress(tmpVal);
			}
			if ((tmpVal = reader.getAttrAsString("bccAddress", null)) != null) {
				this.setBccAddress(tmpVal);
			}
			if ((tmpVal = reader.getAttrAsString("subject", null)) != null) {
				this.setSubject(tmpVal);
			}
			if ((tmpVal = reader.getAttrAsString("bodyContent", null)) != null) {
				this.setBodyContent(tmpVal);
			}
			if ((tmpVal = reader.getAttrAsString("canPreviewAttach", null)) != null) {
				this.setCanPreviewAttach(Boolean.valueOf(tmpVal));
			}
		}
	}

	/**
	 * A null canPreviewAttach is written as false, and the id is not written.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG)
				.attr("toAddress", toAddress)
				.attr("ccAddress", ccAddress)
				.attr("bccAddress", bccAddress)
				.attr("subject", subject)
				.attr("bodyContent", bodyContent)
				.attr("canPreviewAttach", Boolean.TRUE.equals(canPreviewAttach))
				.end();
	}

	/**
	 * Only the three address fields are compared; subject, body, id and the preview setting are
	 * ignored.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof EmailNotification)) {
			return false;
		}
		EmailNotification emailNotification = (EmailNotification) obj;
		return ComparatorUtils.equals(emailNotification.getBccAddress(), this.getBccAddress())
				&& ComparatorUtils.equals(emailNotification.getCcAddress(), this.getCcAddress())
				&& ComparatorUtils.equals(emailNotification.getToAddress(), this.getToAddress());

	}

	public Object clone() throws CloneNotSupportedException {
		return (EmailNotification) super.clone();
	}

	public String getJsonTag() {
		return "emailNotification";
	}

	/**
	 * The map is kept by reference and read when placeholders are filled.
	 */
	public void setParameters(Map parameterMap) {
		this.parameterMap = parameterMap;
	}

	public boolean isEmailNotification() {
		return true;
	}

	public ResultWorkBook getBook() {
		return book;
	}

	/**
	 * Used only for the cell-reference fallback in analysisSingleParameter.
	 */
	public void setBook(ResultWorkBook book) {
		this.book = book;
	}
}
