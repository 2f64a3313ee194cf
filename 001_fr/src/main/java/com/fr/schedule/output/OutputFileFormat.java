/*
 * Records which formats a scheduled report is converted to, as bit flags in one int: Excel 1, PDF
 * 2, Word 4. XML stores the whole int, while JSON stores three booleans and rebuilds the object
 * through the three-argument constructor. A new instance starts with Excel only.
 */
package com.fr.schedule.output;

import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class OutputFileFormat implements XMLable{
	private static final long serialVersionUID = 1L;
	public static final String XML_TAG = "OutputFileFormat";

	/**
	 * Each flag is a separate bit, so any mix fits; Excel plus Word is 1 | 4 = 5.
	 */
	private static final int CONVERT_TO_EXCEL = 1 << 0;
	private static final int CONVERT_TO_PDF = 1 << 1;
	private static final int CONVERT_TO_WORD = 1 << 2;

    private static FRLogger log = FRLogger.getLogger();
	
	/**
	 * Default 1, Excel only, which is also the fallback in readXML.
	 */
	private int format = CONVERT_TO_EXCEL;

	/**
	 * 构造函数。
	 */
	public OutputFileFormat() {
	}

	/**
	 * Starts from the Excel default, then sets or clears each bit in turn, so the result depends
	 * only on the arguments: (false, true, true) goes 1, then 0, then 2, then 6.
	 */
	public OutputFileFormat(boolean isConvertToExcel, boolean isConvertToPdf, boolean isConvertToWord) {
		this.setConvertToExcel(isConvertToExcel);
		this.setConvertToPdf(isConvertToPdf);
		this.setConvertToWord(isConvertToWord);
	}

	/**
	 * Creates JSON object.
	 * @return JSON object.
	 */
	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = new JSONObject();

		jo.put("isConvertToExcel", this.isConvertToExcel());
		jo.put("isConvertToPdf", this.isConvertToPdf());
		jo.put("isConvertToWord", this.isConvertToWord());

		return jo;
	}

	/**
	 * All three keys are required, and a missing one is logged and gives null. Bits beyond the
	 * three flags do not survive this round trip, though they survive the XML one.
	 */
	public static OutputFileFormat analyzeJSON(JSONObject outputFileFormatJSON) {
		try {
			boolean isConvertToExcel = outputFileFormatJSON.getBoolean("isConvertToExcel");
			boolean isConvertToPdf= outputFileFormatJSON.getBoolean("isConvertToPdf");
            boolean isConvertToWord= outputFileFormatJSON.getBoolean("isConvertToWord");

			return new OutputFileFormat(isConvertToExcel, isConvertToPdf, isConvertToWord);
		} catch (JSONException e) {
            ScheduleLogUtils.error(e);

			return null;
		}
	}

	/**
	 * 设置格式。
	 * @param format 格式
	 */
	public void setFormat(int format) {
		// Takes any int without checking it; unknown bits are kept and count in equals.
		this.format = format;
	}

	/**
	 * 返回格式。
	 * @return 格式。
	 */
	public int getFormat() {
		return format;
	}

	/**
	 * 返回是否转换为Excel。
	 * @return 是否转换为Excel。
	 */
	public boolean isConvertToExcel() {
		return (getFormat() & CONVERT_TO_EXCEL) != 0;
	}

	/**
	 * 设置是否转换为Excel。
	 * @param convertToExcel 是否转换为Excel。
	 */
	public void setConvertToExcel(boolean convertToExcel) {
		if (convertToExcel) {
			setFormat(getFormat() | CONVERT_TO_EXCEL);
		} else {
			// Clears only the Excel bit and keeps the others, e.g. 7 & ~1 = 6.
			setFormat(getFormat() & ~CONVERT_TO_EXCEL);
		}
	}

	/**
	 * 返回是否转换为Pdf。
	 * @return 是否转换为Pdf。
	 */
	public boolean isConvertToPdf() {
		return (getFormat() & CONVERT_TO_PDF) != 0;
	}

	/**
	 * 设置是否转换为Pdf。
	 * @param convertToPdf 是否转换为Pdf。
	 */
	public void setConvertToPdf(boolean convertToPdf) {
		if (convertToPdf) {
			setFormat(getFormat() | CONVERT_TO_PDF);
		} else {
			setFormat(getFormat() & ~CONVERT_TO_PDF);
		}
	}
	
	/**
	 * 返回是否转换为Word。
	 * @return 是否转换为Word。
	 */
	public boolean isConvertToWord() {
		return (getFormat() & CONVERT_TO_WORD) != 0;
	}

	/**
	 * 设置是否转换为Word。
	 * @param convertToWord 是否转换为Word。
	 */
	public void setConvertToWord(boolean convertToWord) {
		if (convertToWord) {
			setFormat(getFormat() | CONVERT_TO_WORD);
		} else {
			setFormat(getFormat() & ~CONVERT_TO_WORD);
		}
	}
	
	/**
	 * 读取XML。
	 * <p>
	 * @param reader XML读取器 
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// A missing format attribute falls back to Excel only.
			setFormat(reader.getAttrAsInt("format", CONVERT_TO_EXCEL));
		}
	}

	/**
	 * 输出XML。
	 * @param writer XML输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("OutputFileFormat")
		.attr("format", getFormat())
		.end();
	}

	/**
	 * 和其它Object进行比较
	 * <p>
	 * @param obj 另一个Object
	 * @return 如果实例的内容相同，返回相等
	 * 
	 */
	public boolean equals(Object obj) {
        if (!(obj instanceof OutputFileFormat)) {
            return false;
        }

        OutputFileFormat outputFileFormat = (OutputFileFormat)obj;

        // Compares the raw int, so two formats with the same three flags but different extra bits
        // are unequal.
        return outputFileFormat.getFormat() == getFormat();
	}

	/**
	 * 克隆。
	 * @throws CloneNotSupportedException 错误
	 * @see Object#clone
	 * @return 克隆的对象
	 */
	public Object clone() throws CloneNotSupportedException {
		return (OutputFileFormat)super.clone();
	}
}
