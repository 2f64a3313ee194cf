/*
 * Builds small Excel workbooks with POI and writes them into the test webapp's reportlets folder.
 * It then reads them back through the server, either as CSV output or as a template cell's style.
 * This checks that cell values, formulas, border colours and picture anchors survive the import.
 * The .xlsx imports need the jar that ExportTest.addPoi2007Jar adds, and each test deletes that
 * jar again in a finally block. The last test only checks the licence messages of the two
 * write-mode imports.
 */
package com.fr.exportform;

import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.io.TemplateWorkBookIO;
import com.fr.io.importer.Excel2007ReportImporter;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFRow;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFSheet;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import com.fr.web.TestServer;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Import of Excel into a template (com.fr.io.importer): an .xls (relocated POI) or .xlsx (POI 3.9) under reportlets
 * is read as a template, and the write part's imports (fr_write imp_w_excel_data, excel_submit es_upload) stop at
 * their licence checks.
 */
public class ImportTest {

    @Test
    public void xlsUnderReportletsIsImportedAsATemplate() throws Exception {
        TestServer.url();
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet("in");
        HSSFRow row = sheet.createRow(0);
        row.createCell(0).setCellValue("city");
        row.createCell(1).setCellValue(7.5);
        sheet.createRow(2).createCell(1).setCellValue("town");
        // The workbook goes straight into the webapp's reportlets folder, so the reportlet
        // parameter below can name it by its path.
        try (OutputStream out = new FileOutputStream(new File("target/test-webapp/WEB-INF/reportlets/export-form-import.xls"))) {
            wb.write(out);
        }
        // Rows 0 and 2 have cells and row 1 is empty, so the CSV has three lines: "city,7.5", then
        // "," for the empty row spread over two columns, then ",town" with column 0 blank;
        // carriage returns are removed so the line ending does not matter.
        assertEquals("city,7.5\n,\n,town\n",
                TestServer.get("reportlet=/export-form-import.xls&format=csv").replace("\r", ""));
    }

    @Test
    public void xlsxIsImportedThroughPoi39WhenThePoi2007JarIsThere() throws Exception {
        TestServer.url();
        XSSFWorkbook wb = new XSSFWorkbook();
        XSSFRow row = wb.createSheet("in").createRow(0);
        row.createCell(0).setCellValue(7.5);
        // B1 is a formula, so the expected "7.5,15" shows that the importer evaluates it: 7.5
        // times 2 is 15.
        row.createCell(1).setCellFormula("A1*2");
        try (OutputStream out = new FileOutputStream(new File("target/test-webapp/WEB-INF/reportlets/export-form-import.xlsx"))) {
            wb.write(out);
        }
        // without it the importer refuses (ExcelUtils.checkPOI) and there is no template
        assertTrue(TestServer.get("reportlet=/export-form-import.xlsx&format=csv").contains("Cannot find the template"));
        // The jar is deleted in finally, so a failing assertion cannot leave it in place for other
        // tests.
        Path fat = ExportTest.addPoi2007Jar();
        try {
            // This is the same request that just answered "Cannot find the template"; with the jar
            // present it now yields the values.
            assertEquals("7.5,15\n", TestServer.get("reportlet=/export-form-import.xlsx&format=csv").replace("\r", ""));
        } finally {
            Files.delete(fat);
        }
    }

    @Test
    public void xlsxBordersKeepTheirOwnColours() throws Exception {
        TestServer.url();
        XSSFWorkbook wb = new XSSFWorkbook();
        XSSFCellStyle borders = wb.createCellStyle();
        borders.setBorderTop(CellStyle.BORDER_THIN);
        borders.setBorderLeft(CellStyle.BORDER_THIN);
        borders.setBorderBottom(CellStyle.BORDER_THIN);
        borders.setBorderRight(CellStyle.BORDER_THIN);
        // Each side gets a different colour, so a side read from the wrong place fails one of the
        // four equality checks below.
        borders.setTopBorderColor(new XSSFColor(Color.RED));
        borders.setLeftBorderColor(new XSSFColor(Color.GREEN));
        borders.setBottomBorderColor(new XSSFColor(Color.BLUE));
        borders.setRightBorderColor(new XSSFColor(Color.YELLOW));
        XSSFCell cell = wb.createSheet("in").createRow(0).createCell(0);
        cell.setCellValue("boxed");
        cell.setCellStyle(borders);
        try (OutputStream out = new FileOutputStream(new File("target/test-webapp/WEB-INF/reportlets/export-form-borders.xlsx"))) {
            wb.write(out);
        }
        Path fat = ExportTest.addPoi2007Jar();
        try {
            // The template is read directly rather than over HTTP; the first report is cast to an
            // element case so that cell (0, 0) and its style can be reached.
            Style style = ((TemplateElementCase) TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(),
                    "export-form-borders.xlsx").getReport(0)).getTemplateCellElement(0, 0).getStyle();
            assertEquals(Color.RED, style.getBorderTopColor());
            assertEquals(Color.GREEN, style.getBorderLeftColor());
            assertEquals(Color.BLUE, style.getBorderBottomColor());
            assertEquals(Color.YELLOW, style.getBorderRightColor());
        } finally {
            Files.delete(fat);
        }
    }

    @Test
    public void xlsxPictureComesWithTheCellItIsAnchoredAt() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", png);
        XSSFWorkbook wb = new XSSFWorkbook();
        int picture = wb.addPicture(png.toByteArray(), Workbook.PICTURE_TYPE_PNG);
        // The anchor's last four arguments are col1 2, row1 3, col2 4, row2 5, and the imported
        // picture is expected at its top-left cell, column 2 and row 3.
        wb.createSheet("in").createDrawingPatriarch().createPicture(new XSSFClientAnchor(0, 0, 0, 0, 2, 3, 4, 5), picture);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        // getAllPictures is given a workbook parsed again from the written bytes, so it sees the
        // picture as saved rather than the in-memory one.
        List<Excel2007ReportImporter.Excel2007Picture> pictures =
                Excel2007ReportImporter.getAllPictures(new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray())));
        assertEquals(1, pictures.size());
        assertEquals(2, pictures.get(0).getColumn());
        assertEquals(3, pictures.get(0).getRow());
    }

    @Test
    public void writeImportsRefuseWithoutALicence() throws Exception {
        // Both checks match the message that names the unregistered function, so that text,
        // spelling included, must stay exactly as it is.
        assertTrue(TestServer.get("op=fr_write&cmd=imp_w_excel_data&sessionID=1").contains("Function-Not_Registered: ONLINE_WRITE"));
        assertTrue(TestServer.get("op=excel_submit&cmd=es_upload").contains("Function-Not_Registered: MUITI_EXCEL_IMPORT"));
    }
}
