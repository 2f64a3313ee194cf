/*
 * Converts an Excel 2007 (XLSX) stream into a WorkBook, one report per sheet, and also lists the
 * workbook's pictures with the cells they are anchored to. generate parses the stream with POI,
 * copies each sheet's print setup into the report settings, then calls traverseByRows, which adds
 * a cell element for every stored cell that is not hidden under a merge. Each cell's style is
 * built by createStyle from the cell's own XSSF style plus the style of the merge's bottom-right
 * cell. An optional ESProgressPercent taken from the parameter map is updated per sheet and per
 * row as the work advances.
 */
package com.fr.io.importer;

import com.fr.base.ExcelUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Margin;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.main.FineBook;
import com.fr.main.impl.WorkBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ECReport;
import com.fr.stable.StableUtils;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.OLDPIX;
import com.fr.stable.unit.PT;
import com.fr.third.org.apache.poi.ddf.EscherClientAnchorRecord;
import com.fr.third.org.apache.poi.ddf.EscherRecord;
import com.fr.web.core.service.ESProgressPercent;

import java.awt.Color;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.POIXMLDocumentPart;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFPictureData;
import org.apache.poi.xssf.usermodel.XSSFPrintSetup;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFShape;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 *  Excel2007 模板导入，目前只考虑单元格的样式以及值
 */
public class Excel2007ReportImporter {
    //借鉴POI，在这里设置极值
    private final static int VERTICALROTATION = 255;
    /**
     * Added to a negative signed byte to recover its unsigned 0 to 255 channel value, e.g. byte -1
     * becomes 255 and byte -128 becomes 128.
     */
    private final static int EXCELRGB = 256;

    public Excel2007ReportImporter() {
    }

    /**
     * 把已有流转换成一个WorkBook
     *
     * @param in 已有流。
     * @return 一个WorkBook。
     */
    public WorkBook generateWorkBookByStream(InputStream in) throws Exception {
        // An empty parameter map means no progress object is found, so the import runs without
        // progress reporting.
        return generateWorkBookByStream(in, new HashMap());
    }

    /**
     * 把已有流转换成一个WorkBook
     *
     * @param in 已有流。
     * @param paraMap 参数。
     * @return 一个WorkBook。
     */
    public WorkBook generateWorkBookByStream(InputStream in, Map paraMap) throws Exception {
        ExcelUtils.checkPOI();
        // The cast holds because the adapter's getBookInstance is what generate returns as the
        // book.
        return (WorkBook) generate(in, new TemplateBookAdapter(), paraMap);
    }

    /**
     * Reports are created through the adapter, so sheets are added in the workbook's own sheet
     * order; the stream is closed only after every sheet has been read.
     */
    private FineBook generate(InputStream in, TemplateBookAdapter adapter, Map paraMap) throws Exception {
        XSSFWorkbook xssfWorkbook = new XSSFWorkbook(in);
        FineBook book = adapter.getBookInstance();
        int numberOfSheets = xssfWorkbook.getNumberOfSheets();

        // Read once and reused for every sheet and row; any non-null value under this key must be
        // an ESProgressPercent or the casts below throw ClassCastException.
        Object progressPercent = paraMap.get(ESProgressPercent.ES_PROCESS_TAG);
        if (progressPercent != null) {
            ((ESProgressPercent) progressPercent).setTotalSubmitter(numberOfSheets);
        }
        // Page settings are copied before traverseByRows so each report is complete once its cells
        // are filled.
        for (int sheetIdx = 0; sheetIdx < numberOfSheets; sheetIdx++) {
            if (progressPercent != null) {
                ((ESProgressPercent) progressPercent).setCurrentSubmitter(sheetIdx);
            }
            XSSFSheet xssfSheet = xssfWorkbook.getSheetAt(sheetIdx);
            ECReport report = adapter.getChildReportInstance(xssfWorkbook.getSheetName(sheetIdx));
            //页面设置
            ReportSettingsProvider reportSettings = report.getReportSettings();
            PaperSettingProvider psetting = reportSettings.getPaperSetting();
            XSSFPrintSetup xssfPrintSetup = xssfSheet.getPrintSetup();
            // POI gives header, footer and page margins in inches, so they are wrapped in INCH
            // without any conversion.
            reportSettings.setHeaderHeight(new INCH((float)xssfPrintSetup.getHeaderMargin()));
            reportSettings.setFooterHeight(new INCH((float)xssfPrintSetup.getFooterMargin()));
            //页面方向
            if (xssfPrintSetup.getLandscape()) {
                psetting.setOrientation(PaperSettingProvider.LANDSCAPE);
            } else {
                psetting.setOrientation(PaperSettingProvider.PORTRAIT);
            }
            //页顺序
            if (xssfPrintSetup.getLeftToRight()) {
                // A left-to-right page order maps to 1, any other order to 0.
                reportSettings.setPageOrder(1);
            } else {
                reportSettings.setPageOrder(0);
            }
            //页边距
            Margin margin = psetting.getMargin();
            //FIXME excel 模板导入页边距没有考虑居中
            margin.setTop(new INCH((float) xssfSheet.getMargin(XSSFSheet.TopMargin)));
            // Each side is read separately from the sheet; centring options are not taken into
            // account.
            margin.setLeft(new INCH((float) xssfSheet.getMargin(XSSFSheet.LeftMargin)));
            margin.setBottom(new INCH((float) xssfSheet.getMargin(XSSFSheet.BottomMargin)));
            margin.setRight(new INCH((float) xssfSheet.getMargin(XSSFSheet.RightMargin)));
            // The same progress object is passed on so row progress is reported inside the current
            // sheet.
            traverseByRows(report, xssfWorkbook, xssfSheet, adapter, progressPercent);
        }
        in.close();
        return book;
    }

    /**
     * Rows and cells are visited in ascending order; missing rows and cells are skipped, so only
     * cells POI actually stores produce cell elements, and each gets a value, span and style.
     */
    private void traverseByRows(ECReport report, XSSFWorkbook xssfWorkbook, XSSFSheet xssfSheet, TemplateBookAdapter adapter, Object progressPercent) {
        int lastRowNum = xssfSheet.getLastRowNum();
        int firstRowNum = xssfSheet.getFirstRowNum();
        // The total is last minus first, and the current value below runs from 0 up to that total
        // inclusive, e.g. rows 2 to 10 report a total of 8 and currents 0 to 8.
        if (progressPercent != null) {
            ((ESProgressPercent) progressPercent).setTotalRow((lastRowNum - firstRowNum));
        }
        // getFirstRowNum is called again here; it returns the same value as firstRowNum above.
        for (int i = xssfSheet.getFirstRowNum(); i <= lastRowNum; i++) {
            if (progressPercent != null) {
                ((ESProgressPercent) progressPercent).setCurrentRow(i - firstRowNum);
            }
            XSSFRow row = xssfSheet.getRow(i);
            if (row == null) {
                continue;
            }
            // POI reports row height in twentieths of a point; dividing by 20.1 gives e.g. 300
            // becoming about 14.93 pt.
            report.setRowHeight(i, new PT(row.getHeight()/20.1f));
            int lastCellNum = row.getLastCellNum();
            // POI returns -1 as the first cell number of a row with no cells, so the start is
            // clamped to 0; in that case the last cell number is also -1 and the loop does not
            // run.
            for (int j = Math.max(0, row.getFirstCellNum()); j <= lastCellNum; j++) {
                // Only columns whose width differs from the default get an explicit width, so
                // default columns keep the report's own default; the check repeats for each row
                // that reaches this column.
                if (xssfSheet.getColumnWidth((short) j) != ExcelReportImporter.DEFAULT_EXCEL_CELL_WIDTH) {
                    // POI widths are in 1/256 of a character; dividing by 32.15 and truncating
                    // gives e.g. 2560 becoming 79.
                    report.setColumnWidth(j, new OLDPIX((int) (xssfSheet.getColumnWidth((short) j)/32.15)));
               }
                XSSFCell cell = row.getCell((short) j);
                if (cell == null) {
                    continue;
                }
                //被合并隐藏单元格去掉
                if (isHiddenMergedCell(xssfSheet, j, i)) {
                    continue;
                }
                // An empty array means the cell is in no merged region, so the spans stay 1 by 1.
                int[] columnRow = getMergetColumnRow(xssfSheet, j, i);
                int columnSpan = 1;
                int rowSpan = 1;
                // Since hidden merged cells were skipped above, a non-empty result here belongs to
                // the top-left cell of its region, e.g. region B2:D3 yields column span 3 and row
                // span 2.
                if (columnRow != null && columnRow.length > 0) {
                    columnSpan = columnRow[0];
                    rowSpan = columnRow[1];
                }
                // The cell element is placed at column j, row i with the merge spans and the
                // converted value.
                CellElement cellElement = adapter.addNewCellElement(report, j, i, columnSpan, rowSpan, getXSSFCellValue(cell));
                // For region B2:D3 this gives column 3, row 2, the bottom-right corner; for an
                // unmerged cell it is the cell itself.
                int[] columnRowTo = getMergetColumnRowTo(xssfSheet, j, i);
                XSSFRow lastRow = xssfSheet.getRow(columnRowTo[1]);
                // The bottom-right row or cell may not exist in the sheet, in which case the
                // lookup yields null.
                XSSFCell lastCell = lastRow == null ? null : lastRow.getCell((short) columnRowTo[0]);
                //合并区域右下角单元格不存在时，用当前单元格的样式
                if (lastCell == null) {
                    lastCell = cell;
                }
                // The style is built from both cells so a merged block gets its top and left
                // borders from its first cell and its bottom and right borders from its last cell.
                Style style = createStyle(xssfWorkbook, cell, lastCell);
                cellElement.setStyle(style);
            }
        }
    }

    /**
     * Maps a POI cell to the report's value type by cell type; a type matching none of the
     * branches yields null.
     */
    public static Object getXSSFCellValue(XSSFCell cell) {
        Object value = null;
        if (cell.getCellType() == XSSFCell.CELL_TYPE_STRING) {
            value = cell.getStringCellValue();
        } else if (cell.getCellType() == XSSFCell.CELL_TYPE_NUMERIC) {
            // Date-formatted numbers return a Date at once and skip the numeric conversion below.
            if (DateUtil.isCellDateFormatted(cell)) {
                return cell.getDateCellValue();
            }
            // The double is turned into a number string and parsed back, so the stored value is
            // whatever number type string2Number produces rather than the raw Double.
            value = (StableUtils.string2Number(StableUtils.convertNumberStringToString(new Double(cell.getNumericCellValue()),true)));
        } else if (cell.getCellType() == XSSFCell.CELL_TYPE_BOOLEAN) {
            value = cell.getBooleanCellValue() ? Boolean.TRUE : Boolean.FALSE;
        } else if (cell.getCellType() == XSSFCell.CELL_TYPE_FORMULA) {
            String formulaString = cell.getCellFormula();
            value = new Formula(formulaString);
        } else if (cell.getCellType() == XSSFCell.CELL_TYPE_ERROR) {
            // Concatenating with an empty string stores the error code as text.
            value = "" + cell.getErrorCellValue();
        } else if (cell.getCellType() == XSSFCell.CELL_TYPE_BLANK) {
            value = "";
        }
        // Formula cells keep only their formula text, not their cached result.
        return value;
    }

    /**
     * Returns true only for a cell covered by a merged region that is not that region's top-left
     * cell; only the first region found that contains the cell is checked.
     */
    private boolean isHiddenMergedCell(XSSFSheet sheet, int column, int row) {
        for (int k = 0; k < sheet.getNumMergedRegions(); k++) {
            CellRangeAddress region = sheet.getMergedRegion(k);
            if (columnRowInRegion(region, column, row)) {
                // For region B2:D3, C2 and B3 return true, while B2 returns false and is kept.
                return region.getFirstColumn() != column || region.getFirstRow() != row;
            }
        }
        return false;
    }

    /**
     * Bounds are inclusive on all four sides, so a one-cell region contains exactly its own cell.
     */
    private boolean columnRowInRegion(CellRangeAddress region, int column, int row) {
        return (region.getFirstColumn() <= column && region.getLastColumn() >= column && region.getFirstRow() <= row && region.getLastRow() >= row);
    }

    /**
     * Returns column span then row span of the first merged region containing the cell, or an
     * empty array when none does.
     */
    private int[] getMergetColumnRow(XSSFSheet sheet, int column, int row) {
        for (int k = 0; k < sheet.getNumMergedRegions(); k++) {
            CellRangeAddress region = sheet.getMergedRegion(k);
            if (columnRowInRegion(region, column, row)) {
                return new int[]{(region.getLastColumn() - region.getFirstColumn() + 1), (region.getLastRow() - region.getFirstRow() + 1)};
            }
        }
        // Callers treat this empty array as a plain 1 by 1 cell.
        return new int[]{};
    }


    /**
     * Returns the last column then last row of the first merged region containing the cell.
     */
    private int[] getMergetColumnRowTo(XSSFSheet sheet, int column, int row) {
        for (int k = 0; k < sheet.getNumMergedRegions(); k++) {
            CellRangeAddress region = sheet.getMergedRegion(k);
            if (columnRowInRegion(region, column, row)) {
                return new int[]{region.getLastColumn(), region.getLastRow()};
            }
        }
        // With no merge the cell is its own bottom-right corner, so callers always receive a
        // two-element array.
        return new int[]{column, row};
    }

    /**
     * Starts from Style.DEFAULT_STYLE and applies number format, font, background, alignment,
     * wrapping, rotation and borders in turn; each derive call returns a new Style that replaces
     * the previous one.
     */
    private Style createStyle(XSSFWorkbook wb, XSSFCell xssfCell, XSSFCell xssfLastCell) {
        Style style = Style.DEFAULT_STYLE;
        XSSFCellStyle xssfCellStyle = xssfCell.getCellStyle();
        XSSFCellStyle xssfLastCellStyle = xssfLastCell.getCellStyle();

        //设置格式
        short dataFormatNr = xssfCellStyle.getDataFormat();
        // The style's format index is turned into its format string through the workbook's data
        // format table before being applied.
        String formatString = wb.createDataFormat().getFormat(dataFormatNr);
        style = ExcelReportImporter.format(formatString, style);

        //设置字体
        FRFont frFont = createFontStyle(wb, xssfCellStyle);
        style = style.deriveFRFont(frFont);

        //设置背景
        XSSFColor bgColor = xssfCellStyle.getFillForegroundColorColor();
        // Cells whose style has no fill foreground colour keep the default background.
        if (bgColor != null) {
            byte[] rgbByte = bgColor.getRgb();
            // When no plain RGB is stored the tinted RGB is used instead.
            if (rgbByte == null || rgbByte.length == 0) {
               rgbByte = bgColor.getRgbWithTint();
            }
            ColorBackground newColorBackground = ColorBackground.getInstance(getStyleColor(rgbByte));
            style = style.deriveBackground(newColorBackground);
        }

        //设置水平、垂直对齐
        short alignment = xssfCellStyle.getAlignment();
        short valignment = xssfCellStyle.getVerticalAlignment();
        style = ExcelReportImporter.getStyle(alignment, valignment, style);

        //设置自动换行
        if (xssfCellStyle.getWrapText()) {
            style = style.deriveTextStyle(Style.TEXTSTYLE_WRAPTEXT);
        } else {
            //否则设置为不自动换行
            style = style.deriveTextStyle(Style.TEXTSTYLE_SINGLELINE);
        }

        //设置旋转/垂直文本
        int rotation = xssfCellStyle.getRotation();
        // POI reports stacked vertical text as rotation 255; it becomes vertical text with
        // rotation and text direction reset to 0, while any other value is passed on as a rotation
        // angle.
        if (rotation == VERTICALROTATION) {
            style = style.deriveVerticalText(1);
            style = style.deriveRotation(0);
            style = style.deriveTextDirection(0);
        } else {
            style = style.deriveRotation(rotation);
        }

        //设置边框
        style = createBorderStyle(style, xssfCellStyle, xssfLastCellStyle);
        return style;
    }

    /**
     * Builds an FRFont from the cell's POI font: name, style bits and point size first, then
     * colour, strikethrough and underline applied one after another.
     */
    private FRFont createFontStyle(XSSFWorkbook wb, XSSFCellStyle xssfCellStyle) {
        XSSFFont xssfFont = wb.getFontAt(xssfCellStyle.getFontIndex());
        // Bold adds 1 and italic adds 2, giving 0 plain, 1 bold, 2 italic and 3 bold italic, the
        // same values as java.awt.Font's style constants.
        int fontType = 0;
        //是否加粗
        if (xssfFont.getBoldweight() == XSSFFont.BOLDWEIGHT_BOLD) {
            fontType++;
        }
        //是否倾斜
        if (xssfFont.getItalic()) {
            fontType += 2;
        }
        // POI's font height in points is passed unchanged as the size.
        int fontSize = xssfFont.getFontHeightInPoints();
        //中文处理
        FRFont frFont = FRFont.getInstance(xssfFont.getFontName(), fontType, fontSize);
        // Only under the China locale, a font that cannot display the character 宋 is replaced by
        // the font named by the localized text for key Song_TypeFace, keeping the same style and
        // size.
        if (ComparatorUtils.equals(FRContext.getLocale(), Locale.CHINA)) {
            if (!frFont.canDisplay('宋')) {
                frFont = FRFont.getInstance(Inter.getLocText("Song_TypeFace"), fontType, fontSize);

            }
        }
        // Font colour is applied after any font replacement so the replacement keeps the Excel
        // colour.
        frFont = getFontColor(xssfFont, frFont);
        //设置删除线
        if (xssfFont.getStrikeout()) {
            frFont = frFont.applyStrikethrough(true);
        }
        //设置下划线
        //XSSFFont.U_NONE -> no underline
        //XSSFFont.U_SINGLE, XSSFFont.U_SINGLE_ACCOUNTING -> single underline
        //XSSFFont.U_DOUBLE, XSSFFont.U_DOUBLE_ACCOUNTING -> double underline
        if (xssfFont.getUnderline() == XSSFFont.U_NONE) {
            frFont = frFont.applyUnderline(0);
        } else if (xssfFont.getUnderline() == XSSFFont.U_SINGLE || xssfFont.getUnderline() == XSSFFont.U_SINGLE_ACCOUNTING) {
            frFont = frFont.applyUnderline(1);
        } else if (xssfFont.getUnderline() == XSSFFont.U_DOUBLE || xssfFont.getUnderline() == XSSFFont.U_DOUBLE_ACCOUNTING) {
            // Double and double accounting underlines map to 6; any underline value outside these
            // checks leaves the font's underline unchanged.
            frFont = frFont.applyUnderline(6);
        }
        return frFont;
    }

    /**
     * Border line styles and colours are read from the first cell for top and left and from the
     * last cell for bottom and right; a missing border colour keeps the colour already on the
     * style.
     */
    private Style createBorderStyle(Style style, XSSFCellStyle xssfCellStyle, XSSFCellStyle xssfLastCellStyle) {
        Color topColor = null, bottomColor = null, leftColor = null, rightColor = null;
        if (xssfCellStyle.getTopBorderXSSFColor() != null ) {
            topColor = getStyleColor(xssfCellStyle.getTopBorderXSSFColor().getRgb());
        }
        if (xssfCellStyle.getLeftBorderXSSFColor() != null) {
            leftColor = getStyleColor(xssfCellStyle.getLeftBorderXSSFColor().getRgb());
        }
        // For an unmerged cell both styles are the same, so all four borders come from one style.
        if (xssfLastCellStyle.getBottomBorderXSSFColor() != null) {
            bottomColor = getStyleColor(xssfLastCellStyle.getBottomBorderXSSFColor().getRgb());
        }
        if (xssfLastCellStyle.getRightBorderXSSFColor() != null) {
            rightColor = getStyleColor(xssfLastCellStyle.getRightBorderXSSFColor().getRgb());
        }
        // deriveBorder takes each side as a line style followed by its colour, in the order top,
        // bottom, left, right.
        style = style.deriveBorder(
                ExcelReportImporter.getBorderStyle(xssfCellStyle.getBorderTop()),
                topColor == null ? style.getBorderTopColor() : topColor,
                ExcelReportImporter.getBorderStyle(xssfLastCellStyle.getBorderBottom()),
                bottomColor == null ? style.getBorderBottomColor() : bottomColor,
                ExcelReportImporter.getBorderStyle(xssfCellStyle.getBorderLeft()),
                leftColor == null ? style.getBorderLeftColor() : leftColor,
                ExcelReportImporter.getBorderStyle(xssfLastCellStyle.getBorderRight()),
                rightColor == null ? style.getBorderRightColor() : rightColor);
        
        return style;
    }

    /**
     * Converts POI's signed RGB bytes to a Color from the first three entries; a null array gives
     * black.
     */
    private Color getStyleColor(byte[] getByteRgb) {
        if (getByteRgb == null) {
            return Color.BLACK;
        }
        Color styleColor = null;
        int getIntRgb[] = new int[getByteRgb.length];
        for (int i = 0;i < getByteRgb.length;i++) {
             // Java bytes are signed, so values above 127 arrive negative and are shifted back by
             // adding 256.
             if (getByteRgb[i] < 0 ) {
                getIntRgb[i] = (getByteRgb[i]+EXCELRGB);
            } else {
                getIntRgb[i] = getByteRgb[i];
            }
        }
        // Only indexes 0, 1 and 2 are read as red, green and blue.
        styleColor = new Color(getIntRgb[0], getIntRgb[1], getIntRgb[2]);
        return styleColor;
    }

    /**
     * Applies the font's RGB colour as the foreground, and black when the font has no colour or no
     * RGB bytes.
     */
    private FRFont getFontColor(XSSFFont xssfFont, FRFont frFont) {
        XSSFColor xssfColor = xssfFont.getXSSFColor();
        if (xssfColor != null) {
            byte[] getByteRgb = xssfColor.getRgb();
            if (getByteRgb != null) {
                Color foreground = getStyleColor(getByteRgb);
                if (foreground != null){
                    frFont = frFont.applyForeground(foreground);
                }
            } else {
                // A colour object without plain RGB bytes falls back to black, the same as having
                // no colour at all.
                frFont = frFont.applyForeground(new Color(0, 0, 0));
            }
        } else {
            frFont = frFont.applyForeground(new Color(0, 0, 0));
        }
        return frFont;
    }


    /**
     * 为Excel2007提供的获取图片函数
     * @param workbook 工作簿
     * @return 图片列表
     */
    public static List<Excel2007Picture> getAllPictures(XSSFWorkbook workbook) {
        // Pictures come from the workbook's picture list and anchors from the sheets' drawings;
        // the two lists are paired by position.
        List<Excel2007Picture> list = new ArrayList<Excel2007Picture>();

        List pictureList = workbook.getAllPictures();
        // The anchor list is built by the no-sheet overload, which reads drawing shapes rather
        // than Escher records.
        List<ClientAnchorInfo> clientAnchorRecords = getClientAnchorRecords(workbook);

        // When the counts differ an error is logged before the pairing loop below runs.
        if (pictureList.size() != clientAnchorRecords.size()) {
            FRContext.getLogger().error("Error Happens On Picture Analysis");
        }

        // Picture i is given anchor i together with the sheet that anchor came from.
        for (int i = 0; i < pictureList.size(); i++) {
            XSSFPictureData pictureData = (XSSFPictureData) pictureList.get(i);
            ClientAnchorInfo anchor = clientAnchorRecords.get(i);

            XSSFSheet sheet = anchor.sheet;
            EscherClientAnchorRecord clientAnchorRecord = anchor.clientAnchorRecord;

            list.add(new Excel2007Picture(workbook, sheet, pictureData, clientAnchorRecord));
        }

        return list;
    }

    /**
     * Collects one anchor per picture shape, sheet by sheet in workbook order and in each
     * drawing's shape order; shapes that are not pictures are skipped.
     */
    private static List getClientAnchorRecords(XSSFWorkbook workbook) {
        List list = new ArrayList();

        int numSheets = workbook.getNumberOfSheets();
        for (int i = 0; i < numSheets; i++) {
            // Each picture of the sheet's drawing gives its anchor; only its cells are kept, as the
            // offsets are counted in other units.
            XSSFSheet sheet = workbook.getSheetAt(i);
            // Drawings are found among the sheet's related document parts; other related parts are
            // ignored.
            for (POIXMLDocumentPart part : sheet.getRelations()) {
                if (part instanceof XSSFDrawing) {
                    for (XSSFShape shape : ((XSSFDrawing) part).getShapes()) {
                        if (shape instanceof XSSFPicture) {
                            XSSFClientAnchor anchor = (XSSFClientAnchor) shape.getAnchor();
                            EscherClientAnchorRecord clientAnchorRecord = new EscherClientAnchorRecord();
                            clientAnchorRecord.setCol1(anchor.getCol1());
                            clientAnchorRecord.setRow1((short) anchor.getRow1());
                            clientAnchorRecord.setCol2(anchor.getCol2());
                            clientAnchorRecord.setRow2((short) anchor.getRow2());
                            list.add(new ClientAnchorInfo(sheet, clientAnchorRecord));
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Walks an Escher record tree depth first, appending every client anchor record found, with
     * its sheet, to the list in visiting order.
     */
    private static void getClientAnchorRecords(XSSFSheet sheet, EscherRecord escherRecord, int level, List list) {
        List recordList = escherRecord.getChildRecords();
        Iterator recordIter = recordList.iterator();
        while (recordIter.hasNext()) {
            EscherRecord childRecord = (EscherRecord) recordIter.next();
            if (childRecord instanceof EscherClientAnchorRecord) {
                ClientAnchorInfo anchorInfo = new ClientAnchorInfo(sheet, (EscherClientAnchorRecord) childRecord);
                list.add(anchorInfo);
            }
            // Children are visited recursively, so anchors nested at any depth are collected;
            // level is incremented at each step down.
            if (childRecord.getChildRecords().size() > 0) {
                getClientAnchorRecords(sheet, childRecord, level + 1, list);
            }
        }
    }

    /**
     * Pairs an anchor record with the sheet it was read from, since the record itself holds only
     * cell positions.
     */
    private static class ClientAnchorInfo {
        public XSSFSheet sheet;
        public EscherClientAnchorRecord clientAnchorRecord;

        public ClientAnchorInfo(XSSFSheet sheet, EscherClientAnchorRecord clientAnchorRecord) {
            this.sheet = sheet;
            this.clientAnchorRecord = clientAnchorRecord;
        }
    }

    /**
     * A picture tied to its workbook, sheet and picture data, with its anchor kept in the
     * inherited clientAnchor field.
     */
    public static class Excel2007Picture extends AbstractExcelPicture {
        private final XSSFWorkbook workbook;
        private final XSSFSheet sheet;
        private final XSSFPictureData pictureData;

        public Excel2007Picture(XSSFWorkbook workbook, XSSFSheet sheet, XSSFPictureData pictureData, EscherClientAnchorRecord clientAnchor) {
            this.workbook = workbook;
            this.sheet = sheet;
            this.pictureData = pictureData;
            // clientAnchor has no declaration here, so it is a field of AbstractExcelPicture that
            // this constructor fills in.
            this.clientAnchor = clientAnchor;
        }

        public XSSFSheet getSheet() {
            return sheet;
        }

        @Override
        public byte[] getData() {
            // Returns the bytes POI holds for the picture, read through the stored picture data on
            // each call.
            return pictureData.getData();
        }
    }
}
