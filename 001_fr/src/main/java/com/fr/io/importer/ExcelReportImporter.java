/*
 * Converts .xls workbooks read through POI's HSSF API into templates, and copies values from such
 * a converted template into a fill-in workbook. Conversion walks each sheet row by row and sets
 * row heights and non-default column widths. It creates one cell element per cell or merged region
 * through TemplateBookAdapter. It also translates each cell style's number format, font,
 * alignment, wrapping and border line types. The static helpers format, getStyle and
 * getBorderStyle are public and can be used on their own.
 */
package com.fr.io.importer;

import com.fr.base.ExcelUtils;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.report.ECReport;
import com.fr.report.report.WriteECReport;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.OLDPIX;
import com.fr.stable.unit.PT;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFCell;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFCellStyle;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFFont;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFRow;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFSheet;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import com.fr.third.org.apache.poi.ss.util.CellRangeAddress;
import com.fr.web.core.service.ESProgressPercent;

import java.awt.Font;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 导入Excel(.xls): 转成模板, 或者把数据填进填报报表
 */
public class ExcelReportImporter {

    /**
     * Excel默认的列宽(1/256个字符宽), 等于默认宽度的列导入时不设列宽
     */
    public static final int DEFAULT_EXCEL_CELL_WIDTH = 2048;

    public ExcelReportImporter() {
    }

    /**
     * 把流中的Excel转换成一个WorkBook
     *
     * @param in Excel的输入流
     * @return 模板
     * @throws Exception 读出错
     */
    public WorkBook generateWorkBookByStream(InputStream in) throws Exception {
        // An empty map means no progress object, so progress reporting is skipped.
        return generateWorkBookByStream(in, new HashMap());
    }

    /**
     * 把流中的Excel转换成一个WorkBook, 每个工作表一张报表
     *
     * @param in      Excel的输入流
     * @param paraMap 参数, 其中可以有导入的进度(ESProgressPercent)
     * @return 模板
     * @throws Exception 读出错
     */
    public WorkBook generateWorkBookByStream(InputStream in, Map paraMap) throws Exception {
        // getBookInstance must run before any getChildReportInstance call, since the adapter adds
        // each sheet's report to the book it created.
        TemplateBookAdapter adapter = new TemplateBookAdapter();
        HSSFWorkbook hssfWorkbook = new HSSFWorkbook(in);
        FineBook book = adapter.getBookInstance();
        ESProgressPercent progressPercent = (ESProgressPercent) paraMap.get(ESProgressPercent.ES_PROCESS_TAG);
        if (progressPercent != null) {
            // Progress counts sheets: the total is the sheet count, and the current value is the
            // 0-based index of the sheet about to be read.
            progressPercent.setTotalSubmitter(hssfWorkbook.getNumberOfSheets());
        }
        for (int sheetIdx = 0; sheetIdx < hssfWorkbook.getNumberOfSheets(); sheetIdx++) {
            if (progressPercent != null) {
                progressPercent.setCurrentSubmitter(sheetIdx);
            }
            HSSFSheet sheet = hssfWorkbook.getSheetAt(sheetIdx);
            ECReport report = adapter.getChildReportInstance(hssfWorkbook.getSheetName(sheetIdx));
            traverseByRows(report, hssfWorkbook, sheet, adapter);
        }
        return (WorkBook) book;
    }

    private void traverseByRows(ECReport report, HSSFWorkbook wb, HSSFSheet sheet, TemplateBookAdapter adapter) {
        // Math.max keeps the start at 0 should POI report a negative first index; rows absent from
        // the sheet come back null and are skipped.
        for (int i = Math.max(0, sheet.getFirstRowNum()); i <= sheet.getLastRowNum(); i++) {
            HSSFRow row = sheet.getRow(i);
            if (row == null) {
                continue;
            }
            // 行高是1/20磅
            report.setRowHeight(i, new PT(row.getHeight() / 20.1f));
            for (int j = Math.max(0, row.getFirstCellNum()); j <= row.getLastCellNum(); j++) {
                // Widths are written while visiting the cells of each row, so a column reached in
                // several rows gets the same width several times, and a column no row reaches
                // keeps the report default. For example, 2560 / 32.15 is 79.6, which is truncated
                // to 79.
                if (sheet.getColumnWidth(j) != DEFAULT_EXCEL_CELL_WIDTH) {
                    report.setColumnWidth(j, new OLDPIX((int) (sheet.getColumnWidth(j) / 32.15)));
                }
                HSSFCell cell = row.getCell(j);
                if (cell == null) {
                    continue;
                }
                // Every cell scans all merged regions, so the cost grows with cells times regions.
                CellRangeAddress region = findRegion(sheet, j, i);
                if (region != null && (region.getFirstColumn() != j || region.getFirstRow() != i)) {
                    // 合并区域中被隐藏的单元格
                    continue;
                }
                // Spans come from the inclusive region bounds: a region over columns 2 to 4 and
                // row 5 only gives columnSpan 3 and rowSpan 1, and a lone cell gets 1 by 1.
                int columnSpan = region == null ? 1 : region.getLastColumn() - region.getFirstColumn() + 1;
                int rowSpan = region == null ? 1 : region.getLastRow() - region.getFirstRow() + 1;
                CellElement cellElement = adapter.addNewCellElement(report, j, i, columnSpan, rowSpan, ExcelUtils.getHSSFCellValue(cell));
                // Each cell gets its own Style built from its HSSF style, even when several cells
                // share one.
                cellElement.setStyle(createStyle(wb, cell.getCellStyle()));
            }
        }
    }

    /**
     * Returns the first merged region whose inclusive bounds contain the cell, or null when none
     * does.
     */
    private static CellRangeAddress findRegion(HSSFSheet sheet, int column, int row) {
        for (int k = 0; k < sheet.getNumMergedRegions(); k++) {
            CellRangeAddress region = sheet.getMergedRegion(k);
            if (region.getFirstColumn() <= column && region.getLastColumn() >= column
                    && region.getFirstRow() <= row && region.getLastRow() >= row) {
                return region;
            }
        }
        return null;
    }

    private Style createStyle(HSSFWorkbook wb, HSSFCellStyle cellStyle) {
        // Starts from the default style and keeps each derive call's result by reassigning style
        // at every step.
        Style style = Style.DEFAULT_STYLE;
        style = format(cellStyle.getDataFormatString(), style);
        HSSFFont font = cellStyle.getFont(wb);
        // The bold and italic flags are added, so a bold italic font gives Font.BOLD + Font.ITALIC
        // = 3.
        int fontType = (font.getBoldweight() == HSSFFont.BOLDWEIGHT_BOLD ? Font.BOLD : 0) + (font.getItalic() ? Font.ITALIC : 0);
        FRFont frFont = FRFont.getInstance(font.getFontName(), fontType, font.getFontHeightInPoints());
        // If the named font cannot display the test character, the font named by the localized
        // Song_TypeFace text is used instead, with the same weight and size.
        if (!frFont.canDisplay('\u5b8b')) {
            frFont = FRFont.getInstance(Inter.getLocText("Song_TypeFace"), fontType, font.getFontHeightInPoints());
        }
        if (font.getStrikeout()) {
            frFont = frFont.applyStrikethrough(true);
        }
        if (font.getUnderline() != HSSFFont.U_NONE) {
            // Double and double-accounting underlines map to 6; every other underline kind maps to
            // 1.
            frFont = frFont.applyUnderline(font.getUnderline() == HSSFFont.U_DOUBLE || font.getUnderline() == HSSFFont.U_DOUBLE_ACCOUNTING ? 6 : 1);
        }
        style = style.deriveFRFont(frFont);
        style = getStyle(cellStyle.getAlignment(), cellStyle.getVerticalAlignment(), style);
        style = style.deriveTextStyle(cellStyle.getWrapText() ? Style.TEXTSTYLE_WRAPTEXT : Style.TEXTSTYLE_SINGLELINE);
        // Only line types come from Excel; each side keeps the border color the style already has.
        style = style.deriveBorder(getBorderStyle(cellStyle.getBorderTop()), style.getBorderTopColor(),
                getBorderStyle(cellStyle.getBorderBottom()), style.getBorderBottomColor(),
                getBorderStyle(cellStyle.getBorderLeft()), style.getBorderLeftColor(),
                getBorderStyle(cellStyle.getBorderRight()), style.getBorderRightColor());
        return style;
    }

    /**
     * Excel的格式字符串转成样式的格式: 文本(@), 日期, 数字; General和空的不设格式
     *
     * @param formatString Excel的格式
     * @param style        样式
     * @return 设了格式的样式
     */
    public static Style format(String formatString, Style style) {
        if (StringUtils.isBlank(formatString) || "General".equalsIgnoreCase(formatString)) {
            return style;
        }
        if ("@".equals(formatString)) {
            return style.deriveFormat(TextFormat.getInstance());
        }
        // 去掉颜色, 条件和转义, 只留模式
        String pattern = formatString.replaceAll("\\[[^\\]]*\\]", "").replaceAll("\"", "").replaceAll("\\\\", "");
        // Only the first ;-separated section is kept. In "[Red]#,##0.00;-#,##0.00" the bracket is
        // removed first, and the first section "#,##0.00" then becomes a DecimalFormat.
        int section = pattern.indexOf(';');
        if (section >= 0) {
            pattern = pattern.substring(0, section);
        }
        try {
            // A y, d, h or s in either case, or an m followed by no 0 or #, selects a date format.
            // D and Y are lowered for SimpleDateFormat, so YYYY-MM-DD becomes yyyy-MM-dd.
            if (pattern.matches(".*[yYdDhHsS].*") || pattern.matches(".*[^0#]*m+[^0#]*")) {
                return style.deriveFormat(new SimpleDateFormat(pattern.replace('D', 'd').replace('Y', 'y')));
            }
            return style.deriveFormat(new DecimalFormat(pattern));
        } catch (IllegalArgumentException e) {
            FRContext.getLogger().info("Unsupported Excel format: " + formatString);
            return style;
        }
    }

    /**
     * Excel的对齐转成样式的对齐. 水平: 1左 2中 3右 -> 2左 0中 4右; 垂直: 0上 1中 2下 -> 1上 0中 3下
     *
     * @param alignment  Excel的水平对齐
     * @param valignment Excel的垂直对齐
     * @param style      样式
     * @return 设了对齐的样式
     */
    public static Style getStyle(short alignment, short valignment, Style style) {
        // Alignment values other than the three handled here leave the style's current alignment
        // in place.
        if (alignment == HSSFCellStyle.ALIGN_LEFT) {
            style = style.deriveHorizontalAlignment(Style.LEFT);
        } else if (alignment == HSSFCellStyle.ALIGN_CENTER) {
            style = style.deriveHorizontalAlignment(Style.CENTER);
        } else if (alignment == HSSFCellStyle.ALIGN_RIGHT) {
            style = style.deriveHorizontalAlignment(Style.RIGHT);
        }
        if (valignment == HSSFCellStyle.VERTICAL_TOP) {
            style = style.deriveVerticalAlignment(Style.TOP);
        } else if (valignment == HSSFCellStyle.VERTICAL_CENTER) {
            style = style.deriveVerticalAlignment(Style.CENTER);
        } else if (valignment == HSSFCellStyle.VERTICAL_BOTTOM) {
            style = style.deriveVerticalAlignment(Style.BOTTOM);
        }
        return style;
    }

    /**
     * Excel的边框线型转成样式的线型, 两边的编号相同(0到13), 其它的为无边框
     *
     * @param border Excel的线型
     * @return 样式的线型
     */
    public static int getBorderStyle(short border) {
        // For example, 5 maps to 5, while 14 or -1 maps to 0.
        return border >= 0 && border <= 13 ? border : 0;
    }

    /**
     * 把导入的Excel(已转成模板)中的值填进填报报表: 同一序号的工作表, 同一位置的可填报单元格
     *
     * @param writeBook    填报报表
     * @param baseTemplate 填报报表的模板, 没有模板时不能导入
     * @param template     导入的Excel
     * @param parameterMap 参数
     * @param onlyWidget   为true时只填有控件的单元格, 否则所有在填报报表中的单元格都填
     * @throws WriteExcelImportException 导入的Excel与填报报表不对应
     */
    public static void importExcel2Book(WriteWorkBook writeBook, FineBook baseTemplate, TemplateWorkBook template,
                                        Map parameterMap, boolean onlyWidget) throws WriteExcelImportException {
        // The import is rejected before any value is written if the converted template is missing
        // or has no reports, or if there is no base template.
        if (template == null || template.getReportCount() == 0 || baseTemplate == null) {
            throw new WriteExcelImportException(Inter.getLocText("NS-exception_readExcelError"));
        }
        // Reports pair up by index; sheets beyond the shorter of the two workbooks are ignored.
        int count = Math.min(writeBook.getReportCount(), template.getReportCount());
        int imported = 0;
        for (int i = 0; i < count; i++) {
            WriteECReport writeReport = writeBook.getWriteReport(i);
            ECReport excelReport = template.getElementCaseReport(i);
            if (writeReport == null || excelReport == null) {
                continue;
            }
            Iterator it = excelReport.cellIterator();
            while (it.hasNext()) {
                CellElement excelCell = (CellElement) it.next();
                // Cells match by the same column and row, and only the value is copied, not the
                // style.
                WriteCellElement writeCell = writeReport.getWriteCellElement(excelCell.getColumn(), excelCell.getRow());
                if (writeCell == null || (onlyWidget && writeCell.getWidget() == null)) {
                    continue;
                }
                writeCell.setValue(excelCell.getValue());
                imported++;
            }
        }
        // If no fillable cell matched, the file is treated as not matching, unless the fill-in
        // workbook has no reports to compare.
        if (imported == 0 && count > 0) {
            throw new WriteExcelImportException(Inter.getLocText("NS-exception_readExcelError"));
        }
    }
}
