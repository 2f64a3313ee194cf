/*
 * Converts spreadsheet cells read through POI into report values, and checks that the POI library
 * is available. Both cell readers branch on the cell type. Strings have each non-breaking space
 * (char 160) turned into a plain space, and numbers become dates or numbers. Formulas have their $
 * anchors stripped by a two-pass regex rewrite, then are wrapped in a FormulaProvider.
 * printWidth2Design converts a column width with fixed integer arithmetic, and checkPOI turns a
 * false result from checkPOIJarExist into an exception.
 */
package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFCell;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFDateUtil;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;

/**
 * 一些直接和Excel相关的工具类查询
 */
public class ExcelUtils {
	private static char ASCII_NORMAL = 32;
	private static char ASCII_LATIN = 160;

	/**
	 * Constants for printWidth2Design. The width is first scaled by rate, then reduced by n for
	 * each full block of colWidth_70, plus 1 to 3 more depending on the remainder.
	 */
	private static double rate = 0.75;
	private static int n = 4;
	private static int increase_30 = 30;
	private static int colWidth_20 = 20;
	private static int colWidth_40 = 40;
	private static int colWidth_50 = 50;
	private static int colWidth_70 = 70;
	private static int JDK_5 = 5;

	/**
	 * Non-positive widths give 0. Example: pw 100 scales to 75, and 75 + 30 = 105. One block of 70
	 * gives vd 4, and the remainder 35 falls in [20, 40), so vd becomes 5 and the result is 70.
	 * Remainders below 20 add nothing, 40 to 50 add 2, and 51 to 69 add 3.
	 */
	public static short printWidth2Design(short pw) {
		if (pw <= 0) {
			return 0;
		}
		pw = (short) (pw * rate);
		short vd = (short) ((pw + increase_30) / colWidth_70 * n);
		short mv = (short) ((pw + increase_30) % colWidth_70);
		if (mv < 0 || mv >= colWidth_20) {
			if (mv >= colWidth_20 && mv < colWidth_40) {
				vd++;
			} else if (mv >= colWidth_40 && mv <= colWidth_50) {
				vd += 2;
			} else if (mv > colWidth_50 && mv < colWidth_70) {
				vd += 3;
			}

		}
		return (short) (pw - vd);
	}

	/**
	 * A null cell gives an empty string. A cell type not matched below leaves the result null.
	 */
	public static Object getHSSFCellValue(HSSFCell cell) {
		if (cell == null) {
			return "";
		}
		Object value = null;
		if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
			char[] array = cell.getRichStringCellValue().getString()
					.toCharArray();
			for (int i = 0; i < array.length; i++) {
				int k = array[i];
				if (array[i] == ASCII_LATIN) {
					array[i] = ASCII_NORMAL;
				}
			}
			return String.valueOf(array);
		}
		if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
			if (HSSFDateUtil.isCellDateFormatted(cell)) {
				return cell.getDateCellValue();
			} else {
				value = StableUtils.string2Number(StableUtils.convertNumberStringToString(
						new Double(cell.getNumericCellValue()), true));
			}
		} else if (cell.getCellType() == Cell.CELL_TYPE_BOOLEAN) {
			value = cell.getBooleanCellValue() ? Boolean.TRUE : Boolean.FALSE;
		} else if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
			String formulaString = cell.getCellFormula();
			if (formulaString != null) {
				// A formula made only of '=' characters is kept as raw text instead of being
				// wrapped as a formula.
				if (formulaString.trim().matches("^[\\=]+$")) {
					value = formulaString;
				} else {
					formulaString = resolveDColumnRowFString(formulaString);
					value = string2formula(formulaString);
				}
			} else {
				value = string2formula(formulaString);
			}
		} else if (cell.getCellType() == Cell.CELL_TYPE_ERROR) {
			// Concatenating the error byte yields its numeric code as text.
			value = "" + cell.getErrorCellValue();
		} else if (cell.getCellType() == Cell.CELL_TYPE_BLANK) {
			// 空白单元格的返回处理
			value = "";
		}
		return value;
	}

	/**
	 * 获取CELL的值
	 * 
	 * @param cell
	 *            CELL
	 * @return 值
	 */
	public static Object getCellValue(Cell cell) {
		// Unlike getHSSFCellValue, cell must not be null, and a string cell is assigned rather
		// than returned early. The result for each type is otherwise the same.
		Object value = null;
		if (cell.getCellType() == Cell.CELL_TYPE_BLANK) {
			// 空白单元格的返回处理
			value = "";
		} else if (cell.getCellType() == Cell.CELL_TYPE_BOOLEAN) {
			value = cell.getBooleanCellValue() ? Boolean.TRUE : Boolean.FALSE;
		} else if (cell.getCellType() == Cell.CELL_TYPE_ERROR) {
			value = "" + cell.getErrorCellValue();
		} else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
			if (DateUtil.isCellDateFormatted(cell)) {
				value = cell.getDateCellValue();
			} else {
				value = StableUtils.string2Number(StableUtils.convertNumberStringToString(
						new Double(cell.getNumericCellValue()), true));
			}
		} else if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
			char[] array = cell.getRichStringCellValue().getString()
					.toCharArray();
			for (int i = 0; i < array.length; i++) {
				int k = array[i];
				if (array[i] == ASCII_LATIN) {
					array[i] = ASCII_NORMAL;
				}
			}
			value = String.valueOf(array);
		} else if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
			// 公式可能为null, 也可能只由'='组成
			String formulaString = cell.getCellFormula();
			if (formulaString != null) {
				if (formulaString.trim().matches("^[\\=]+$")) {
					value = formulaString;
				} else {
					formulaString = resolveDColumnRowFString(formulaString);
					value = string2formula(formulaString);

				}
			} else {
				value = string2formula(formulaString);
			}

		}
		return value;
	}

	/**
	 * Builds the formula object through StableFactory's "Formula" XML object and sets its text.
	 */
	private static FormulaProvider string2formula(String content) {
		FormulaProvider fp = (FormulaProvider) StableFactory
				.createXmlObject("Formula");
		fp.setContent(content);
		return fp;
	}

	/**
	 * The first pattern matches references starting with $, such as $B$544 or $B544. The second
	 * matches a $ only between column and row, such as BE$544.
	 */
	private static final Pattern PATTERN_$_COLUMNROW_1 = Pattern
			.compile("[\\$]{1}[a-zA-Z]+[\\$]?[1-9][0-9]*");
	private static final Pattern PATTERN_$_COLUMNROW_2 = Pattern
			.compile("[a-zA-Z]+[\\$]{1}[1-9][0-9]*");
	private static final Pattern PATTERN_$ = Pattern.compile("\\$");

	/**
	 * 去掉公式里形如$B$544,BE$544之类的单元格引用中的$, 变为B544,BE544的形式
	 * 
	 * @param str 公式
	 * @return 替换后的公式
	 */
	private static String resolveDColumnRowFString(String str) {
		// Running pattern 1 first removes both dollars of $B$544 in one match, so pattern 2 only
		// sees the remaining column$row forms.
		str = resolveDColumnRowFString(PATTERN_$_COLUMNROW_1, str);
		return resolveDColumnRowFString(PATTERN_$_COLUMNROW_2, str);
	}

	private static String resolveDColumnRowFString(Pattern pattern, String str) {
		Matcher matcher = pattern.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String match = matcher.group();
			// 替换所有
			match = PATTERN_$.matcher(match).replaceAll("");
			matcher.appendReplacement(sb, match);
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 检查需要写Excel的jar包是不是存在。
	 * 
	 * @return 存在则返回true
	 */
	public static boolean checkPOIJarExist() {
		//jdk版本不能低于5
		if(StableUtils.getMajorJavaVersion() < JDK_5){
			return false;
		}
		// Only the presence of the lib resource is tested, and the stream is closed right away. A
		// failure while reading or closing is logged, and the method still returns true.
		InputStream in = null;
		try {
			in = GeneralContext.getEnvProvider().readBean("poi2007_fat.jar",
					"lib");
			if (in == null) {
				return false;
			} else {
				in.close();
			}
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}

		return true;
	}
	
	public static void checkPOI() {
		if (!ExcelUtils.checkPOIJarExist()) {
			// The message is looked up by the localization key NS_excel_poi.
			throw new RuntimeException(Inter
					.getLocText("NS_excel_poi"));
		}
	}

}
