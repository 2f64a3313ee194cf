/*
 * Holds the shared helpers that Excel exporters use to turn a calculated report book into a POI
 * workbook; subclasses supply the format, font, rotation and anchor-scaling details. exportBook
 * unwraps packed reports and hands each element-case report to innerExportReports. Subclasses then
 * call the helpers here: executeCellStyle with createSimpleFont for styles, dealWithFormula for
 * formulas, locateFloatElementInExcel with loadPicture for floating images, and the print, margin
 * and header or footer helpers for page setup. Converted fonts are cached in hssfFontHash across
 * calls. setAttr4ECReportSIL must run before formulas are converted, because the EXT instance
 * ex_tool reads the hidden row and column lists it stores.
 */
package com.fr.io.exporter;

import com.fr.base.BaseUtils;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.base.headerfooter.DateHFElement;
import com.fr.base.headerfooter.HFElement;
import com.fr.base.headerfooter.NewLineHFElement;
import com.fr.base.headerfooter.NumberOfPageHFElement;
import com.fr.base.headerfooter.PageNumberHFElement;
import com.fr.base.headerfooter.TextHFElement;
import com.fr.base.headerfooter.TimeHFElement;
import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.io.attr.ReportExportAttr;
import com.fr.io.core.ExcelExporterReport;
import com.fr.io.exporter.POIWrapper.POICellAction;
import com.fr.io.exporter.POIWrapper.POICellStyleAction;
import com.fr.io.exporter.POIWrapper.POIClientAnchorAction;
import com.fr.io.exporter.POIWrapper.POIFontAction;
import com.fr.io.exporter.POIWrapper.POIHeaderFooterAction;
import com.fr.io.exporter.POIWrapper.POIPatriarchAction;
import com.fr.io.exporter.POIWrapper.POIPrintSetupAction;
import com.fr.io.exporter.POIWrapper.POISheetAction;
import com.fr.io.exporter.POIWrapper.POIWorkbookAction;
import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.parser.FRLexer;
import com.fr.parser.FRParser;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.core.PackedReport;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ExportConstants;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.Expression;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFFooter;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFHeader;

import java.awt.Font;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * This class provides support methods for all exporters which is to Excel.
 *
 */
public abstract class AbstractExcelExporter extends AbstractAppExporter {
    /**
     * Point size written by setDefaultFont into the workbook's first font.
     */
    protected static final short DEFAULT_FONT = 11;
    protected static final short DEFAULT_COL_WIDTH = 9;
    protected static final int PICTURE_TYPE_PNG = 6;
    /**
     * Dots per inch used for every unit-to-pixel conversion in this class, so text wrapping, float
     * offsets and cell sizes share one pixel scale.
     */
    protected static final int EXCEL_EXPORT_RESOLUTION = 96;
    protected static final String FORMULA_ERROR =
            "\"FR(" + Inter.getLocText("Excel_formula_error") + "!)\"";
    //大于14的字号缩小到95%导出
    protected static final int MAX_PROPER_FONT = 14;
    /**
     * Multiplier for fonts larger than MAX_PROPER_FONT; adjustProperFontSize truncates the product
     * to an int, so 20 becomes 19.
     */
    protected static final double FONT_SCALE = 0.95;
    /**
     * List of PageSetup.
     */
    protected List paperSettingList = null;
    //hash table for font cache
    protected Hashtable hssfFontHash = new Hashtable();

    //hash table for Excel HSSFCellStyle cache
    protected Hashtable hssfCellStyleHash = new Hashtable();
    /**
     * The shown code never reads this list.
     */
    protected IntList colorList = new IntList();

    /**
     * maps for row and cell to key the postil info.
     */
    protected Map[] columnRowPostileMaps = null;


    //prepared for the 'X-Y' conversion.
    protected EXT ex_tool = new EXT();
    /**
     * Number of cells whose page-break attributes setColumnRowBreak has applied. Once it exceeds
     * 1000, no more breaks are written. Nothing in this class resets it.
     */
    protected int totalBreak;

    /**
     * Called by exportBook once for each element-case report, with i being that report's index in
     * both the book and calReportList.
     */
    protected abstract void innerExportReports(ResultECReport ecr, ResultWorkBook frb,
                                               POIWorkbookAction hssfWorkbook, List cellList,
                                               List<String> allCellFormula, List<Report> calReportList, int i);

    /**
     * Export a book to outputStream.
     *
     * @param paperToWrite  outputStream to write.
     * @param frb           The calculated book
     */
    public abstract void export(OutputStream paperToWrite, ResultWorkBook frb) throws Exception;

    /**
     * Get the subclass's getFormat method through POIWorkbookAction.
     * @param wb POIWorkbookAction
     * @param str String
     * @return short
     */
    protected abstract short getFormat(POIWorkbookAction wb, String str);

    /**
     * Used by executeCellStyle; a null result leaves the style's font unset.
     */
    protected abstract POIFontAction createFont(POIWorkbookAction workbook, Font font);

    protected abstract short getRotation(Style style);

    /**
     * Gives the anchor-unit width of a cell this many pixels wide. locateFloatElementInExcel
     * scales pixel offsets against it and caps them at it.
     */
    protected abstract int getFloatLeftMax(double columnWidth);

    protected abstract int getFloatTopMax(double rowHeight);

    protected String checkValueVertical(int r, int row_span, int c, int col_span, Object cv, Style cStyle,
                                        DynamicUnitList rhList, DynamicUnitList cwList) {
        // Both sizes cover the whole merged block: rows r to r + row_span and columns c to c +
        // col_span, converted to pixels at the export resolution.
        int row_height = rhList.getRangeValue(r, r + row_span).toPixI(EXCEL_EXPORT_RESOLUTION);
        int column_width = cwList.getRangeValue(c, c + col_span).toPixI(EXCEL_EXPORT_RESOLUTION);
        // The font is scaled to the same resolution as the block, so the line breaks match the
        // exported cell size. cv must be a String, or the cast fails.
        List list = BaseUtils.getLineTextList(
                (String) cv,
                cStyle,
                cStyle.getFRFont().applyResolutionNP(EXCEL_EXPORT_RESOLUTION),
                row_height, column_width, EXCEL_EXPORT_RESOLUTION);
        StringBuffer sb = new StringBuffer();
        String linkChar;
        // Lines are joined with '\n' and no trailing newline; for lines "ab" and "cd" the result
        // is "ab\ncd", and an empty list gives "".
        for (int i = 0; i < list.size(); i++) {
            linkChar = (i == list.size() - 1) ? "" : "\n";
            sb.append(list.get(i)).append(linkChar);
        }
        return sb.toString();
    }

    // text styles 2 and 3 are exported as images
    protected boolean isShowAsImage(int ts, CellGUIAttr cg) {
        return ts == 2 || ts == 3 || cg.isShowAsImage();
    }

    /**
     * Shifts a start index and span so they skip hidden rows or columns. Hidden indices before
     * start move the start back, and hidden indices inside the span shorten it. Example: start 5,
     * span 3, hidden {2, 6, 9} gives {4, 2}, because 2 is before the range, 6 is inside [5, 8) and
     * 9 is after it.
     */
    protected int[] dealWithHiddenCR(int start, int span, IntList hiddenList) {
        int[] rec = new int[2];
        rec[0] = start;
        rec[1] = span;
        for (int i = 0; i < hiddenList.size(); i++) {
            int index = hiddenList.get(i);
            if (index >= start && index < start + span) {
                rec[1]--;
            } else if (index < start) {
                rec[0]--;
            }
        }
        return rec;
    }

    /**
     * Builds one Excel header or footer section. The date, time, page and page-count arguments are
     * the codes Excel expands when it prints.
     */
    protected String createHFString(List list, String date, String time, String pageNumber, String numberOfPages) {
        StringBuffer hfBuf = new StringBuffer();
        HFElement hfElement = null;
        for (int i = 0; i < list.size(); i++) {
            hfElement = (HFElement) list.get(i);
            // Only elements that are TextHFElement instances produce output; anything else in the
            // list is skipped.
            if (hfElement instanceof TextHFElement) {
                FRFont frFont = ((TextHFElement) hfElement).getFRFont();
                String fontStyle = "";
                // A style outside these four combinations leaves fontStyle empty, and an empty
                // name is still passed to the font code.
                if (frFont.getStyle() == Font.PLAIN) {
                    fontStyle = "Plain";
                } else if (frFont.getStyle() == Font.BOLD) {
                    fontStyle = "Bold";
                } else if (frFont.getStyle() == Font.ITALIC) {
                    fontStyle = "Italic";
                } else if (frFont.getStyle() == (Font.BOLD | Font.ITALIC)) {
                    fontStyle = "Bold Italic";
                }
                hfBuf.append(HSSFHeader.font(frFont.getName(), fontStyle));
                hfBuf.append(HSSFHeader.fontSize((short) frFont.getSize()));
                hfBuf.append(' ');
                // Exact class comparison rather than instanceof picks the content, so each element
                // type gets its own placeholder even if it extends TextHFElement.
                if (hfElement.getClass().equals(TextHFElement.class)) {
                    hfBuf.append(((TextHFElement) hfElement).getText());
                } else if (hfElement.getClass().equals(DateHFElement.class)) {
                    hfBuf.append(date);
                } else if (hfElement.getClass().equals(TimeHFElement.class)) {
                    hfBuf.append(time);
                } else if (hfElement.getClass().equals(PageNumberHFElement.class)) {
                    hfBuf.append(pageNumber);
                } else if (hfElement.getClass().equals(NumberOfPageHFElement.class)) {
                    hfBuf.append(numberOfPages);
                } else if (hfElement.getClass().equals(NewLineHFElement.class)) {
                }
            }
        }

        return hfBuf.toString();
    }

    /**
     * Picks the formula text written for a formula cell. When re-conversion is requested or the
     * SUM check fails, the converted text is used, falling back to the original formula if the
     * converted text is just "=". Otherwise the converted comma list is folded back into a range
     * of its first and last parts, for example "SUM(A1,A2,A3)" becomes "SUM(A1:A3)".
     */
    protected String dealWithSumFormula(String content, Object value, Formula formula, boolean needReExFormula) {
        String transferContent = ((ResultFormula)value).getTransferContent();
        if (needReExFormula || !checkSumValid(content, transferContent)) {
            content = transferContent;
            content = ComparatorUtils.equals(content, "=") ? formula.getContent() : content;
        } else {
            String[] parts = transferContent.split(",");
            content = parts[0] + ":" + parts[parts.length - 1];
        }
        return content;
    }

    /**
     * 检查带连续单元格公式合法性
     * @param content 原公式
     * @param transferContent 转换后的公式
     * @return boolean
     */
    private boolean checkSumValid(String content, String transferContent) {
        // Requires the source to contain "=SUM(" (spaces ignored, any case) and a colon, and to
        // split on the characters ( : , ) into exactly three pieces, as "=SUM(A1:A3)" does into
        // "=SUM", "A1" and "A3". The converted text must also contain a comma. Any exception
        // during the check counts as invalid.
        try {
            String tempContent = StringUtils.perfectStart(content, "=").replaceAll(" ", "").toUpperCase();
            return tempContent.indexOf("=SUM(") != -1 && content.indexOf(":") != -1 &&
                    content.split("[(:,)]").length == 3 && transferContent.indexOf(",") != -1;
        } catch (Exception e) {
            return false;
        }
    }

    protected Object checkNumberFormat(Format cFormat, Object value) {
        // Only strings made of digits and at most one dot become a Double, so "12.5" becomes 12.5 while "-3"
        // and "1e3" stay text.
        if (cFormat instanceof NumberFormat && value instanceof String) { // 判断要转换的值是否是数字
            if (Pattern.matches("\\d+\\.?\\d*|\\.\\d+", (String) value)) {
                value = Double.valueOf((String) value);
            }
        }
        return value;
    }

    /**
     * @param cal calculator
     * @param rhl row hidden list
     * @param chl column hidden list
     * @param report current report
     */
    protected void setAttr4ECReportSIL(Calculator cal, IntList rhl, IntList chl,
                                       ElementCase report) {
        //Set from_to '-'  cross_sheet '!' convert attrs to the calulator.
        cal.setAttribute(ExTool.TAG, ex_tool);
        // These fields are read by EXT.ex when cell references are rewritten.
        ex_tool.rowHiddenList = rhl;
        ex_tool.colHiddenList = chl;
        ex_tool.report = (Report) report;
        // Clearing the cache makes exSIL rebuild the hidden row and column lists of referenced
        // sheets for this report instead of reusing lists built for an earlier one.
        ex_tool.hhMap = null;
    }

    /**
     * Set Column and row postil Maps array.
     * @param columnRowPostileMaps the maps map.
     */
    public void setPostilMap(Map[] columnRowPostileMaps) {
        // The array is stored as given, not copied.
        this.columnRowPostileMaps = columnRowPostileMaps;
    }

    // cell types: 0 numeric, 1 string, 2 formula
    protected void dealWithFormula(POICellAction pc, String contentFormula) {
        // Text that the report formula parser cannot parse is written as a plain string starting
        // with "=", so the value is still visible in the sheet.
        if (!checkInvalidFormula(contentFormula)) {
            pc.setCellType(1);
            pc.setCellValue("=" + contentFormula);
            return;
        }
        try {
            pc.setCellType(2);
            pc.setCellFormula(contentFormula);
            // POI并不能检验出公式的合法性，所以这样简单点吧。
            if (!contentFormula.equalsIgnoreCase(pc.getCellFormula())
                    && !contentFormula.matches(".+![\\w&&[\\D]]+\\d+.*")) {
                pc.setCellType(1);
                pc.setCellValue("=" + contentFormula);
                FRContext.getLogger().error(Inter.getLocText("NS_export_excelFormula") + contentFormula);
            }
        } catch (Exception exp) {
            FRContext.getLogger().error(Inter.getLocText("NS_export_excelFormula") + contentFormula);
            // Formulas containing "[!0" become the number 0; every other failing formula is kept
            // as text.
            if (contentFormula.indexOf("[!0") != -1) {
                pc.setCellType(0);
                pc.setCellValue(0.0);
            } else {
                pc.setCellType(1);
                pc.setCellValue("=" + contentFormula);
            }
        }
    }

    /**
     * Returns null when the book has no export attributes or no Excel export attributes.
     */
    protected String getPassword(ResultWorkBook frb) {
        String pwd = null;
        ReportExportAttr rea = frb.getReportExportAttr();
        if (rea != null && rea.getExcelExportAttr() != null){
            pwd = rea.getExcelExportAttr().getPassword();
        }
        return pwd;
    }

    protected void setSheetName(POIWorkbookAction wb, String name4Sheet) {
        // Renames the most recently added sheet. If the wanted name is taken, it tries "Sheet1",
        // "Sheet2" and so on until one is free. For the book "a", "b", "a", the third sheet tries
        // "Sheet1".
        int exist = 1;
        /*
           there may be two sheets with the same name in wb. example: * "a", "b", "a".
           Such a name is replaced by an unused "Sheet" + number.
         */
        while (wb.getSheet(name4Sheet) != null) {
            name4Sheet = "Sheet" + exist;
            exist++;
        }
        wb.setSheetName(wb.getNumberOfSheets() - 1, name4Sheet);
    }

    /**
     * Do the printSetup stuffs.
     *
     * @param printSetup The printSetup.
     * @param paperSize the paperSize.
     * @param orientation the orientation
     * @param reportSettings the report settings
     */
    protected void dealWithPrintSetUp(POIPrintSetupAction printSetup, PaperSize paperSize,
                                      int orientation, ReportSettingsProvider reportSettings) {
        // Each known paper size is mapped to a short POI code; any size not listed gets the same
        // code as A4.
        if (paperSize.equals(PaperSize.PAPERSIZE_A4)) {
            printSetup.setPaperSize((short) 9);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_LETTER)) {
            printSetup.setPaperSize((short) 1);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_HALFLETTER)) {
            printSetup.setPaperSize((short) 2);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_TABLOID)) {
            printSetup.setPaperSize((short) 3);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_LEDGER)) {
            printSetup.setPaperSize((short) 4);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_LEGAL)) {
            printSetup.setPaperSize((short) 5);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_A3)) {
            printSetup.setPaperSize((short) 8);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_A5)) {
            printSetup.setPaperSize((short) 11);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_A6)) {
            printSetup.setPaperSize((short) 70);

        } else if (paperSize.equals(PaperSize.PAPERSIZE_B4)) {
            printSetup.setPaperSize((short) 12);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_B5_JIS)) {
            printSetup.setPaperSize((short) 13);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_NOTE)) {
            printSetup.setPaperSize((short) 18);
        } else { //use a4 for default.
            printSetup.setPaperSize((short) 9);
        }
        // Orientation 1 means landscape, and page order 1 sets left-to-right printing. Header and
        // footer heights are passed to POI in inches.
        printSetup.setLandscape(orientation == 1);
        printSetup.setLeftToRight(reportSettings.getPageOrder() == 1);
        printSetup.setHeaderMargin(reportSettings.getHeaderHeight().toINCHValue4Scale3());
        printSetup.setFooterMargin(reportSettings.getFooterHeight().toINCHValue4Scale3());
    }

    protected void dealWithAlignAndMargin(POISheetAction poiSheet,
                                          ReportSettingsProvider reportSettings, Margin mx) {
        poiSheet.setVerticallyCenter(reportSettings.isVerticalCenterOnPage());
        // The index paired with each side is 2 for top, 0 for left, 3 for bottom and 1 for right.
        poiSheet.setMargin((short) 2, mx.getTop().toINCHValue4Scale3());
        poiSheet.setMargin((short) 0, mx.getLeft().toINCHValue4Scale3());
        poiSheet.setMargin((short) 3, mx.getBottom().toINCHValue4Scale3());
        poiSheet.setMargin((short) 1, mx.getRight().toINCHValue4Scale3());

    }

    /**
     * If the cell has image.
     **/
    protected void dealWithBufferImage(
            Object cv, POIClientAnchorAction ca, POIPatriarchAction pl,
            Style style, int cWidth, int cHeight, BufferedImage buffImg, POIWorkbookAction wb) {
        // Nothing is drawn when the cell value is null. If the PNG cannot be written, the error is
        // logged and the picture is skipped instead of failing the export.
        if (cv != null) {
            // anchor type 2: move with cells, don't resize
            ca.setAnchorType(2);
            try {
                int picIndex = loadPicture(buffImg, wb);
                pl.createPicture(ca, picIndex);
            } catch (IOException e) {
                FRContext.getLogger().error(e.getMessage());
            }
        }
    }

    /**
     * Reuses a POI font from hssfFontHash when a cached key equals the wrapped font; otherwise
     * creates a new one and caches it under the wrapped font. hssfFont must arrive with no font
     * set, or creation is skipped.
     */
    protected POIFontAction createSimpleFont(POIWorkbookAction wb, FontAdapter font, POIFontAction hssfFont, String cellFontName) {
        Enumeration keys = hssfFontHash.keys();

        // The search is linear over all cached keys. The adapter's equals delegates to the wrapped
        // font, so keys match by font equality.
        while (keys.hasMoreElements()) {
            Object nextObj = keys.nextElement();
            if (font.equals(nextObj)) {
                hssfFont.setFont(hssfFontHash.get(nextObj));
                break;
            }
        }

        if (hssfFont.getFont() == null) {
            hssfFont.setFont(wb.createFont());
            hssfFontHash.put(font.getPackee(), hssfFont.getFont());
        }

        // POI font height is in twentieths of a point; size 12 gives 240, and the float size is
        // truncated by the short cast.
        hssfFont.setFontHeight((short) (font.getSize() * 20));

        // Fonts whose name is "unknown" take the cell's font name instead.
        hssfFont.setFontName(ComparatorUtils.equals(font.getName(), "unknown") ?
                cellFontName :
                font.getName());

        // 700 bold, 400 normal
        if (font.isBold()) {
            hssfFont.setBoldweight((short) 700);
        } else {
            hssfFont.setBoldweight((short) 400);
        }

        if (font.isItalic()) {
            hssfFont.setItalic(true);
        } else {
            hssfFont.setItalic(false);
        }

        return hssfFont;
    }

    /**
     * Create font for complex text element.
     *
     * @param font        font
     * @param attributes  attribur map
     * @param hssfFont    hssf font
     */
    protected void createComplexFont4Itext (com.fr.third.com.lowagie.text.Font font, Map attributes, POIFontAction hssfFont) {
        // Strikeout and underline are only switched on here, never off, so the caller's starting
        // state decides the remaining cases.
        if (font.isStrikethru()) {
            hssfFont.setStrikeout(true);
        }

        if (font.isUnderlined()) {
            hssfFont.setUnderline((byte) 1);
        }

        // type offset: 1 superscript, 2 subscript
        if (attributes != null && attributes.containsKey("SUBSUPSCRIPT")) {
            // A positive SUBSUPSCRIPT value means superscript; zero or a negative value means
            // subscript.
            float subsupscript = ((Number) attributes.get("SUBSUPSCRIPT")).floatValue();
            if (subsupscript > 0)
                hssfFont.setTypeOffset((short) 1);
            else
                hssfFont.setTypeOffset((short) 2);
        }
    }

    /**
     * Create font for simple text element in menu/report.
     *
     * @param frFont      FRFont
     * @param font        hssf font
     */
    protected void createComplexFont4FR(FRFont frFont, POIFontAction font) {
        if (frFont.isStrikethrough()) {
            font.setStrikeout(true);
        }
        // Superscript is checked last, so a font flagged as both ends up superscript.
        if (frFont.isSubscript()) {
            font.setTypeOffset((short) 2);
        }
        if (frFont.isSuperscript()) {
            font.setTypeOffset((short) 1);
        }
        // underline: 0 none, 1 single, 2 double
        int underLineSize = GraphHelper.getLineStyleSize(frFont.getUnderline());
        // Underline sizes other than 0, 1 or 2 leave the underline as it was.
        if (underLineSize == 0) {
            font.setUnderline((byte) 0);
        } else if (underLineSize == 1) {
            font.setUnderline((byte) 1);
        } else if (underLineSize == 2) {
            font.setUnderline((byte) 2);
        }
    }


    /**
     * Transform SimpleCellStyle into POICellStyle applicable for POI.
     *
     * @param style    SimpleCellStyle
     * @param wb       POIWorkbookAction
     * @param hssfCellStyle hssfCellStyle which need to be modified.
     */
    protected void executeCellStyle(POIWorkbookAction wb, POICellStyleAction hssfCellStyle, Style style) {
        // Fills a POI cell style from a report style in this order: data format, font, the four
        // borders, wrapping, rotation and then alignment.
        Format format = style.getFormat();

        if (format != null) {
            // Number and date formats are registered through the subclass's getFormat using their
            // pattern text; any other format class leaves the data format untouched.
            if (format instanceof DecimalFormat) {
                String pattern = ((DecimalFormat) format).toPattern();
                // 货币符号替换为￥
                pattern = pattern.replace('\u00A4', '￥');
                hssfCellStyle.setDataFormat(getFormat(wb, pattern));
            } else if (format instanceof SimpleDateFormat) {
                hssfCellStyle.setDataFormat(getFormat(wb, ((SimpleDateFormat) format).toPattern()));
            } else if (format instanceof TextFormat) {
                // 49 is Excel's text data format
                hssfCellStyle.setDataFormat((short) 49);
            }
        }

        // Fonts come from the subclass, which may return null; in that case the style keeps its
        // existing font.
        POIFontAction font = createFont(wb, style.getFRFont());
        if (font != null) {
            hssfCellStyle.setFont(font);
        }
        hssfCellStyle.setBorderTop(getMapBorder(style.getBorderTop()));
        hssfCellStyle.setBorderLeft(getMapBorder(style.getBorderLeft()));
        hssfCellStyle.setBorderBottom(getMapBorder(style.getBorderBottom()));
        hssfCellStyle.setBorderRight(getMapBorder(style.getBorderRight()));
        // Only the wrap text style turns wrapping on; every other text style turns it off.
        hssfCellStyle.setWrapText(style.getTextStyle() == Style.TEXTSTYLE_WRAPTEXT);

        hssfCellStyle.setRotation(getRotation(style));

        // FineReport center 0, left 2, right 4 -> Excel left 1, center 2, right 3
        int HorizontalAlignment = BaseUtils.getAlignment4Horizontal(style);
        if (HorizontalAlignment == Style.CENTER) {
            hssfCellStyle.setAlignment((short) 2);
        } else if (HorizontalAlignment == Style.LEFT) {
            hssfCellStyle.setAlignment((short) 1);
        } else if (HorizontalAlignment == Style.RIGHT) {
            hssfCellStyle.setAlignment((short) 3);
        }

        // FineReport top 1, center 0, bottom 3 -> Excel top 0, center 1, bottom 2
        int verticalAlignment = style.getVerticalAlignment();
        if (verticalAlignment == Style.TOP) {
            hssfCellStyle.setVerticalAlignment((short) 0);
        } else if (verticalAlignment == Style.CENTER) {
            hssfCellStyle.setVerticalAlignment((short) 1);
        } else if (verticalAlignment == Style.BOTTOM) {
            hssfCellStyle.setVerticalAlignment((short) 2);
        } else if (verticalAlignment == 6) {
            // justify is not mapped
        }

    }

    /**
     * Mapping the border constants of FineReport with the border constants of Excel.
     *
     * @param border The FineReport border-type.
     * @return The Excel border-style.
     */
    protected short getMapBorder(int border) {
        // Border codes 1 through 13 are passed through unchanged; any other value, including 0 and
        // negatives, becomes 0.
        if (border == 1) {
            return 1;
        } else if (border == 2) {
            return 2;
        } else if (border == 3) {
            return 3;
        } else if (border == 4) {
            return 4;
        } else if (border == 5) {
            return 5;
        } else if (border == 6) {
            return 6;
        } else if (border == 7) {
            return 7;
        } else if (border == 8) {
            return 8;
        } else if (border == 9) {
            return 9;
        } else if (border == 10) {
            return 10;
        } else if (border == 11) {
            return 11;
        } else if (border == 12) {
            return 12;
        } else if (border == 13) {
            return 13;
        }
        return 0;
    }


    /**
     * Encodes the image as PNG and adds it to the workbook. The returned index is what
     * POIPatriarchAction.createPicture takes in dealWithBufferImage.
     */
    protected int loadPicture(BufferedImage bufferedImage, POIWorkbookAction wb) throws IOException {
        int pictureIndex;
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            GeneralUtils.writeImage(bufferedImage, "png", bos);
            // PICTURE_TYPE_PNG must match the "png" encoding written above.
            pictureIndex = wb.addPicture(bos.toByteArray(), PICTURE_TYPE_PNG);
        } finally {
            // The stream is flushed and closed even when encoding fails; the IOException still
            // reaches the caller.
            if (bos != null) {
                bos.flush();
                bos.close();
            }
        }
        return pictureIndex;
    }

    /**
     * A null provider leaves the POI header untouched. Otherwise the left, center and right
     * sections are each rebuilt from their element lists, using the header's own field codes.
     */
    protected void applyReportHFHeader(ReportHFProvider reportHF, POIHeaderFooterAction poiHF) {
        if (reportHF == null) {
            return;
        }
        poiHF.setLeft(createHFString(reportHF.getLeftList(),
                HSSFHeader.date(),
                HSSFHeader.time(),
                HSSFHeader.page(),
                HSSFHeader.numPages()));

        poiHF.setCenter(createHFString(reportHF.getCenterList(),
                HSSFHeader.date(),
                HSSFHeader.time(),
                HSSFHeader.page(),
                HSSFHeader.numPages()));

        poiHF.setRight(createHFString(reportHF.getRightList(),
                HSSFHeader.date(),
                HSSFHeader.time(),
                HSSFHeader.page(),
                HSSFHeader.numPages()));
    }

    /**
     * Mirrors applyReportHFHeader but takes its date, time and page codes from HSSFFooter.
     */
    protected void applyReportHFFooter(ReportHFProvider reportHF, POIHeaderFooterAction poiHF) {
        if (reportHF == null) {
            return;
        }
        poiHF.setLeft(createHFString(reportHF.getLeftList(),
                HSSFFooter.date(),
                HSSFFooter.time(),
                HSSFFooter.page(),
                HSSFFooter.numPages()));

        poiHF.setCenter(createHFString(reportHF.getCenterList(),
                HSSFFooter.date(),
                HSSFFooter.time(),
                HSSFFooter.page(),
                HSSFFooter.numPages()));

        poiHF.setRight(createHFString(reportHF.getRightList(),
                HSSFFooter.date(),
                HSSFFooter.time(),
                HSSFFooter.page(),
                HSSFFooter.numPages()));
    }

    /**
     * Returns true when the report formula parser produces an expression, that is, when the text
     * is parseable. Any parse exception leaves the expression null and gives false.
     */
    protected boolean checkInvalidFormula(String formulaText) {
        StringReader in = new StringReader(formulaText);
        FRLexer lexer = new FRLexer(in);
        FRParser parser = new FRParser(lexer);
        Expression expression = null;

        try {
            expression = parser.parse();
        } catch (Exception ignore) {
            // unparsable formula, expression stays null
        }
        return expression != null;
    }

    protected void setDefaultFont(POIWorkbookAction w) {
        // Changes the workbook's font at index 0 rather than adding a new one.
        POIFontAction fa = w.getFontAt((short) 0);
        fa.setCharSet((byte) 1);
        fa.setFontHeightInPoints(DEFAULT_FONT);
        fa.setFontName(Inter.getLocText("Song_TypeFace"));
    }

    protected void exportBook(ResultWorkBook frb, POIWorkbookAction hssfWorkbook,
                              List cellList, List<String> allCellFormula, List<Report> calReportList, boolean reUse)
            throws Exception {
        int reportCount = frb.getReportCount();
        // First pass: each report is unwrapped through any chain of PackedReport wrappers, and the
        // innermost report is stored at index i. calReportList must start empty, or add and set(i)
        // would refer to different slots.
        for (int i = 0; i < reportCount; i++) {
            Report report = frb.getReport(i);
            calReportList.add(report);
            while (report instanceof PackedReport) {
                report = ((PackedReport) report).getPackee();
                calReportList.set(i, report);
            }
        }
        // Second pass: reports that are not element-case results are skipped, but their index i
        // still counts, so indices keep matching the book.
        for (int i = 0; i < reportCount; i++) {
            Object report = calReportList.get(i);
            if (!(report instanceof ResultECReport)) {
                continue;
            }
            ResultECReport ecr = (ResultECReport) report;
            // A report with no cells is replaced by a fresh sheet holding only its floating
            // elements and one blank cell at (0, 0), so innerExportReports always receives at
            // least one cell.
            if (!ecr.cellIterator().hasNext()) {
                PageRWorkSheet cloneReport = new PageRWorkSheet();
                Iterator<FloatElement> floatIt = ecr.floatIterator();
                while (floatIt.hasNext()) {
                    cloneReport.addFloatElement(floatIt.next());
                }
                DefaultPageCellElement ce = new DefaultPageCellElement(0, 0, "");
                cloneReport.addCellElement(ce);
                ecr = cloneReport;
            }
            innerExportReports(ecr, frb, hssfWorkbook, cellList, allCellFormula, calReportList, i);
        }
    }


    /**
     * 大于14的字号缩小到95%导出
     * @param style style
     * @return style
     */
    protected Style adjustProperFontSize(Style style) {
        FRFont font = style.getFRFont();
        int fontSize = font.getSize();
        // Only fonts above 14 in text style 0 shrink; sizes 16 and 20 become 15 and 19. A new
        // style is derived even when the font is unchanged.
        if (fontSize > MAX_PROPER_FONT && style.getTextStyle() == 0) {
            font = font.applySize((int) (fontSize * FONT_SCALE));
        }
        return style.deriveFRFont(font);
    }

    /**
     * Rewrites cell references for Excel so that they skip hidden rows and columns. Fields are
     * filled by setAttr4ECReportSIL, and hhMap caches each referenced sheet's hidden lists by
     * report index.
     */
    protected class EXT implements ExTool {
        IntList rowHiddenList = null;
        IntList colHiddenList = null;
        Report report = null;
        Map hhMap = null;
        /**
         * 是否有交叉sheet引用
         * @param hs 是否建立关联
         */
        public void setCreateRelation(boolean hs) {
        }

        /**
         * Turns a reference into another sheet into "'name'!" followed by the cell with hidden
         * rows and columns removed. It returns null for a blank name, a null range, a current
         * report that is not an ExcelExporterReport, a missing book, an unmatched name, a non
         * element-case target, or a target larger than the 2007 row or column limits.
         */
        public String exSIL(CalculatorProvider calculator, String reportName,
                            ColumnRowRange cr) {
            if (StringUtils.isBlank(reportName) || cr == null) {
                return null;
            }
            if (report == null || !(report instanceof ExcelExporterReport)) {
                return null;
            }
            FineBook workBook = report.getBook();
            if (workBook == null) {
                return null;
            }
            for (int ri = 0; ri < workBook.getReportCount(); ri++) {
                if (ComparatorUtils.equals(reportName, (workBook.getReportName(ri)))) {
                    Report rr = workBook.getReport(ri);
                    if (rr == null || !(rr instanceof ECReport)) {
                        return null;
                    }
                    ECReport ecr = (ECReport) rr;
                    if(ecr.getRowCount() > ExportConstants.MAX_ROWS_2007 || ecr.getColumnCount() > ExportConstants.MAX_COLS_2007){
                        return null;
                    }
                    if (hhMap == null) {
                        hhMap = new HashMap();
                    }
                    // Hidden rows and columns are those with zero height or width. They are
                    // collected once per report index and reused for later references to the same
                    // sheet.
                    IntList[] lists = (IntList[]) hhMap.get(new Integer(ri));
                    if (lists == null) {
                        IntList hiddenRowList = new IntList();
                        DynamicUnitList rowHeightList = ReportHelper.getRowHeightList(ecr);
                        for (int i = rowHeightList.size() - 1; i >= 0; i--) {
                            if (ecr.getRowHeight(i).equal_zero()) {
                                hiddenRowList.add(i);
                            }
                        }
                        IntList hiddenColList = new IntList();
                        DynamicUnitList columnWidthList = ReportHelper.getColumnWidthList(ecr);
                        for (int i = columnWidthList.size() - 1; i >= 0; i--) {
                            if (ecr.getColumnWidth(i).equal_zero()) {
                                hiddenColList.add(i);
                            }
                        }
                        lists = new IntList[2];
                        lists[0] = hiddenRowList;
                        lists[1] = hiddenColList;
                        hhMap.put(new Integer(ri), lists);
                    }

                    return "'" + reportName + "'!" +
                            deleteFromHiddenList(cr, lists[0], lists[1]).toString();
                } else {
                    continue;
                }
            }
            return null;
        }

        public List exBoxes(ColumnRowRange cr) {
            return null;
        }

        /**
         * Only a single cell, with no end of range, is handled; a range reaches the
         * RuntimeException below.
         */
        public ColumnRow deleteFromHiddenList(ColumnRowRange cr, IntList rhl, IntList chl) {
            if (cr == null) {
                return null;
            }
            ColumnRowLiteral from = cr.getFrom();
            ColumnRowLiteral to = cr.getTo();

            ColumnRow crFrom = from.getTargetColumnRow();
            ColumnRow crTo = to == null ? null : to.getTargetColumnRow();
            List lrows = new ArrayList();

            if (to == null) {
                return getHiddenColumnRow(crFrom.getColumn(), crFrom.getRow(), rhl, chl);
            }
            throw new RuntimeException();
        }

        /**
         * 去掉隐藏行列后的位置
         * @param c 列
         * @param r 行
         * @param rHList 隐藏行
         * @param cWList 隐藏列
         * @return columnRow
         */
        private ColumnRow getHiddenColumnRow(int c, int r, IntList rHList, IntList cWList) {
            // Moves a cell left and up by the number of hidden columns and rows before it. With
            // column 5 and hidden columns {1, 3, 7}, the column becomes 3, since only 1 and 3 lie
            // before it; the cell's own index is not counted.
            int cc = c;
            int rr = r;
            for (int i = 0; i < c; i++) {
                if (cWList.contain(i)) {
                    cc--;
                }
            }
            for (int i = 0; i < r; i++) {
                if (rHList.contain(i)) {
                    rr--;
                }
            }
            return ColumnRow.valueOf(cc, rr);
        }

        /**
         * Uses the lists stored by setAttr4ECReportSIL. A null range produces null, which is
         * returned as an empty string.
         */
        public String ex(CalculatorProvider cal, ColumnRowRange cr) {

            ColumnRow cx = deleteFromHiddenList(cr, rowHiddenList, colHiddenList);
            if (cx != null) {
                return cx.toString();
            } else {
                return "";
            }

        }
    }

    /**
     * Lets createSimpleFont cache and convert both AWT fonts and text-library fonts. equals
     * compares the wrapped font, and getPackee supplies the cache key.
     */
    protected interface FontAdapter {
        boolean equals(Object obj);

        Object getPackee();

        boolean isBold();

        boolean isItalic();

        float getSize();

        String getName();
    }

    /**
     * Wraps a java.awt.Font; its integer point size is returned as a float.
     */
    protected static class JavaFontAdapter implements FontAdapter {
        private Font packee;

        protected JavaFontAdapter(Font font) {
            this.packee = font;
        }

        public float getSize() {
            return packee.getSize();
        }

        public boolean isBold() {
            return packee.isBold();
        }

        public boolean isItalic() {
            return packee.isItalic();
        }

        public boolean equals(Object obj) {
            return packee.equals(obj);
        }

        public String getName() {
            return packee.getName();
        }

        public Object getPackee() {
            return packee;
        }
    }

    /**
     * Wraps a text-library font; its family name serves as the font name.
     */
    protected static class TextFontAdapter implements FontAdapter {
        private com.fr.third.com.lowagie.text.Font packee;

        protected TextFontAdapter(com.fr.third.com.lowagie.text.Font font) {
            this.packee = font;
        }

        public boolean equals(Object obj) {
            return packee.equals(obj);
        }

        public String getName() {
            return packee.getFamilyname();
        }

        public Object getPackee() {
            return packee;
        }

        public float getSize() {
            return packee.getSize();
        }

        public boolean isBold() {
            return packee.isBold();
        }

        public boolean isItalic() {
            return packee.isItalic();
        }
    }

    /**
     * This method replaces the String "\\n" to "\n"
     * @param allString 原字符串
     * @return 替换后的字符串
     */
    protected String replaceNewLineChar(String allString) {
        // Turns each two-character sequence backslash-n into a real line break, so the text a\nb
        // becomes "a", a newline, then "b". Null or empty input is returned as is.
        if (allString != null && allString.length() > 0) {
            return allString.replaceAll("\\\\n", "\n");
        }
        return allString;
    }

    /**
     * 过滤由htmlParser和RichTextParser识别生成的字符串,去除字符串中含有<br/>、<Parser>、</Parser>或&nbsp;等字符
     *
     * @param input 所要过滤的字符串
     * @return 所返回的拆分后的字符串
     */
    protected String splitAndFilterString(String input) {
        // Null or blank input gives "". Opening tags go first, then closing tags. Next every
        // remaining '(', ')', '/', '<' and '>' character is deleted, so parentheses in the text
        // are removed as well. Last, &nbsp; becomes a space: "<p>a (b)</p>" gives "a b".
        if (input == null || input.trim().equals("")) {
            return "";
        }
        String str = input.replaceAll("<[a-zA-Z]+[1-9]?[^><]*>", "");
        str = str.replaceAll("</[a-zA-Z]+[1-9]?>", "");
        str = str.replaceAll("[(/>)<]", "").replaceAll("&nbsp;", " ");
        return str;
    }

    protected POIPictureLocation locateFloatElementInExcel(FloatElement fe, DynamicUnitList rhList,
                                                           DynamicUnitList cwList, ElementCase report, Object cellValue) {
        // The helper returns the end cell's column and row as a Point, plus the float's offsets
        // from that end cell's edges.
        Object[] endColumnRowInfo = ReportHelper.calculateLastColumnAndRowOfFloatElement(report, fe);

        long leftDistance_fu = 0;
        long topDistance_fu = 0;
        long lastLeftDistance_fu = 0;
        long lastTopDistance_fu = 0;

        leftDistance_fu = fe.getLeftDistance().toFU();
        topDistance_fu = fe.getTopDistance().toFU();
        lastLeftDistance_fu = ((UNIT) endColumnRowInfo[1]).toFU();
        lastTopDistance_fu = ((UNIT) endColumnRowInfo[2]).toFU();

        // 计算浮动元素所在的座标点
        Point startPoint = ReportHelper.calculateStartColumnAndRowOfFloatElement(report, fe);
        int offColumn = startPoint.x;
        int offRow = startPoint.y;

        int lastOffColumn = ((Point)endColumnRowInfo[0]).x;
        int lastOffRow = ((Point)endColumnRowInfo[0]).y;
        // POI座标点位置的整数化
        int leftDistance = FU.getInstance(leftDistance_fu).toPixI(EXCEL_EXPORT_RESOLUTION);
        int topDistance = FU.getInstance(topDistance_fu).toPixI(EXCEL_EXPORT_RESOLUTION);
        int lastLeftDistance = FU.getInstance(lastLeftDistance_fu).toPixI(EXCEL_EXPORT_RESOLUTION);
        int lastTopDistance = FU.getInstance(lastTopDistance_fu).toPixI(EXCEL_EXPORT_RESOLUTION);

        int ex_left_distance = 0;
        int ex_top_distance = 0;

        // Adds up the pixel widths of the columns before the start column, truncating to an int
        // after each one. Subtracting this sum below leaves the offset inside the start cell.
        for (int i = offColumn; i > 0; i--) {
            ex_left_distance = (int) (ex_left_distance + cwList.get(i - 1).toPixD(EXCEL_EXPORT_RESOLUTION));
        }
        for (int i = offRow; i > 0; i--) {
            ex_top_distance = (int) (ex_top_distance + rhList.get(i - 1).toPixD(EXCEL_EXPORT_RESOLUTION));
        }
        // An offset that falls before the start cell's edge is clamped to 0.
        leftDistance = (leftDistance > ex_left_distance) ? (leftDistance - ex_left_distance) : 0;
        topDistance = (topDistance > ex_top_distance) ? (topDistance - ex_top_distance) : 0;

        // 在EXCEL里，某些属性是比例的形态，因此需要进行转换
        double columnWidth = cwList.get(offColumn).toPixD(EXCEL_EXPORT_RESOLUTION);
        double rowHeight = rhList.get(offRow).toPixD(EXCEL_EXPORT_RESOLUTION);
        double lastColumnWidth = cwList.get(lastOffColumn).toPixD(EXCEL_EXPORT_RESOLUTION);
        double lastRowHeight = rhList.get(lastOffRow).toPixD(EXCEL_EXPORT_RESOLUTION);

        int float_left_max = getFloatLeftMax(columnWidth);
        int float_top_max = getFloatTopMax(rowHeight);
        int last_float_left_max = getFloatLeftMax(lastColumnWidth);
        int last_float_top_max = getFloatTopMax(lastRowHeight);

        // Pixel offsets become anchor units in proportion to the cell's size. Example: an offset
        // of 22 px in a 64 px column whose maximum is 1000 gives 343. The end offsets are scaled
        // against the end cell in the same way, without subtracting preceding columns.
        leftDistance = (int) (new Double(leftDistance) / columnWidth * float_left_max);
        topDistance = (int) (new Double(topDistance) / rowHeight * float_top_max);
        lastLeftDistance = (int) (new Double(lastLeftDistance) / lastColumnWidth * last_float_left_max);
        lastTopDistance = (int) (new Double(lastTopDistance) / lastRowHeight * last_float_top_max);

        // 最大值设定
        leftDistance = leftDistance < float_left_max ? leftDistance : float_left_max;
        topDistance = topDistance < float_top_max ? topDistance : float_top_max;
        lastLeftDistance = lastLeftDistance < last_float_left_max ? lastLeftDistance : last_float_left_max;
        lastTopDistance = lastTopDistance < last_float_top_max ? lastTopDistance : last_float_top_max;

        return new POIPictureLocation(leftDistance, topDistance, lastLeftDistance, lastTopDistance, (short)offColumn, offRow, (short)((Point)endColumnRowInfo[0]).x, ((Point)endColumnRowInfo[0]).y);
    }

    /**
     * 如果CellElement中有分页信息，设置POI Sheet的分页符
     * @param cellElement 单元格
     * @param sheet POI sheet
     * @param column 列
     * @param row 行
     * @param lastColumn 最后一列
     * @param lastRow 最后一行
     */
    protected void setColumnRowBreak(CellElement cellElement, POISheetAction sheet, int column, int row, int lastColumn, int lastRow) {
        // 分页符数量上限
        if (totalBreak > 1000) {
            // The cap counts cells that carry page attributes, not single breaks; a cell can add
            // up to four breaks.
            return;
        }
        CellPageAttr cellPageAttr = cellElement.getCellPageAttr();

        if (cellPageAttr != null) {
            // A break before a column is set at column - 1 and only when column > 1; a break after
            // is set at the last spanned column unless that is the sheet's final column. Rows
            // follow the same rule.
            if (cellPageAttr.isPageBeforeColumn() && column > 1) {
                sheet.setColumnBreak((short)(column - 1));
            }
            if (cellPageAttr.isPageAfterColumn() && lastColumn < ExportConstants.MAX_COLS - 1) {
                sheet.setColumnBreak((short)lastColumn);
            }
            if (cellPageAttr.isPageBeforeRow() && row > 1) {
                sheet.setRowBreak(row - 1);
            }
            if (cellPageAttr.isPageAfterRow() && lastRow < ExportConstants.MAX_ROWS - 1) {
                sheet.setRowBreak(lastRow);
            }
            totalBreak ++;
        }
    }
}
