package com.fr.exportform;

import com.fr.third.com.lowagie.text.pdf.PdfReader;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFSheet;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.PaperSize;
import com.fr.base.Style;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.impl.WorkBook;
import com.fr.page.PaperSetting;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.unit.FU;
import com.fr.web.TestServer;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Export of a calculated report: op=export&sessionID=...&format=... for a session of export-form.cpt opened with
 * qty=21 (its A4 is =$qty*2, B4 is =B2*B3+1, 13), or reportlet=...&format=... at once. Each file comes back with its
 * content type and is read back.
 */
public class ExportTest {

    private static String export;

    @BeforeClass
    public static void openReport() throws Exception {
        Matcher m = Pattern.compile("data-session-id=\"(\\d+)\"").matcher(TestServer.get("reportlet=export-form.cpt&qty=21"));
        assertTrue(m.find());
        export = "op=export&sessionID=" + m.group(1) + "&format=";
    }

    /** [content type, body] of a GET */
    private static Object[] fetch(String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.url() + "?" + query).openConnection();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new Object[]{c.getContentType(), in.readAllBytes()};
        }
    }

    @Test
    public void excelWithoutThePoi2007JarIsXlsThroughTheRelocatedPoi() throws Exception {
        Object[] r = fetch(export + "excel");
        assertEquals("application/x-excel", r[0]);
        HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream((byte[]) r[1])).getSheetAt(0);
        // every row keeps its cells (a later row once re-created the row before it)
        assertEquals("Name", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals("pears", sheet.getRow(2).getCell(0).getStringCellValue());
        assertEquals(42.0, sheet.getRow(3).getCell(0).getNumericCellValue(), 0);
        assertEquals(13.0, sheet.getRow(3).getCell(1).getNumericCellValue(), 0);
    }

    @Test
    public void excelWithThePoi2007JarIsXlsx() throws Exception {
        Path fat = addPoi2007Jar();
        try {
            Object[] r = fetch(export + "excel");
            assertEquals("application/x-excel", r[0]);
            XSSFSheet sheet = new XSSFWorkbook(new ByteArrayInputStream((byte[]) r[1])).getSheetAt(0);
            assertEquals("Amount", sheet.getRow(0).getCell(1).getStringCellValue());
            assertEquals(42.0, sheet.getRow(3).getCell(0).getNumericCellValue(), 0);
        } finally {
            Files.delete(fat);
        }
    }

    @Test
    public void excelLargeDataIsAZipOfXlsFiles() throws Exception {
        // the files go through a temporary book, where a first-commit exporter report refused its owner
        Object[] r = fetch(export + "excel&extype=ldpage");
        assertEquals("application/zip", r[0]);
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream((byte[]) r[1]));
        assertEquals("sheet1_1.xls", zip.getNextEntry().getName());
        assertEquals(13.0, new HSSFWorkbook(zip).getSheetAt(0).getRow(3).getCell(1).getNumericCellValue(), 0);
    }

    @Test
    public void pdfOpensInIText() throws Exception {
        Object[] r = fetch(export + "pdf");
        assertEquals("application/pdf", r[0]);
        PdfReader reader = new PdfReader((byte[]) r[1]);
        assertEquals(1, reader.getNumberOfPages());
        assertEquals(595, reader.getPageSize(1).getWidth(), 1);
        assertTrue(reader.getPageContent(1).length > 1000);
    }

    @Test
    public void textAndCsvCarryTheCalculatedValues() throws Exception {
        assertEquals("Name,Amount\napples,3\npears,4\n84,13\n",
                new String((byte[]) fetch("reportlet=export-form.cpt&qty=42&format=csv")[1], StandardCharsets.UTF_8)
                        .replace("\r", ""));
        assertTrue(new String((byte[]) fetch(export + "text")[1], StandardCharsets.UTF_8).contains("42\t13"));
    }

    @Test
    public void wordAndImageArePaintedPages() throws Exception {
        Object[] word = fetch(export + "word");
        assertEquals("application/msword", word[0]);
        assertTrue(new String((byte[]) word[1], StandardCharsets.ISO_8859_1).startsWith("{\\rtf1"));
        Object[] png = fetch(export + "image");
        assertEquals("image/png", png[0]);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream((byte[]) png[1]));
        // A4 at 192 dpi, with every cell painted, not only the first (the cell clip once stayed at the page origin)
        assertEquals(1587, image.getWidth());
        assertTrue(darkPixels(image, 140, 325, 330, 360) > 100);
        // WBMP is black and white only: the page is turned into such an image (ImageIO wrote nothing for a coloured one)
        Object[] wbmp = fetch(export + "image&extype=wbmp");
        assertEquals("image/wbmp", wbmp[0]);
        byte[] bits = (byte[]) wbmp[1];
        // type 0, header 0, width 1587 and height 2245 as 7-bit groups, then 199 bytes a row
        assertArrayEquals(new byte[]{0, 0, (byte) 0x8c, 0x33, (byte) 0x91, 0x45}, Arrays.copyOf(bits, 6));
        assertEquals(6 + 199 * 2245, bits.length);
    }

    @Test
    public void unknownFormatGetsTheErrorAnswerAndAnUnknownSessionNothing() throws Exception {
        assertTrue(TestServer.get(export + "nosuch").contains("Cannot recognize the specifed export format"));
        assertEquals("", TestServer.get("op=export&sessionID=1&format=pdf"));
    }

    /**
     * The query of an export of export-io.cpt, opened for viewing: export-form.cpt on Letter paper, with its second
     * row hidden, C4 =B3*10 kept as a formula in the result, the text 1.2.3 in a number-formatted A5, --x in B5 and
     * "last" in A6. Exported, the hidden row is left out: B3 is B2 there, A5 is A4, A6 is A5.
     */
    private static String exportIo() throws Exception {
        TestServer.url();
        WorkBook book = new WorkBook();
        try (InputStream in = new FileInputStream("src/main/webapp/WEB-INF/reportlets/export-form.cpt")) {
            book.readStream(in);
        }
        WorkSheet sheet = (WorkSheet) book.getReport(0);
        PaperSetting paper = new PaperSetting();
        paper.setPaperSize(PaperSize.PAPERSIZE_LETTER);
        ReportSettings settings = new ReportSettings();
        settings.setPaperSetting(paper);
        sheet.setReportSettings(settings);
        sheet.setRowHeight(1, FU.getInstance(0));
        Formula kept = new Formula("=B3*10");
        kept.setReserveInResult(true);
        sheet.addCellElement(new DefaultTemplateCellElement(2, 3, kept));
        DefaultTemplateCellElement number = new DefaultTemplateCellElement(0, 4, "1.2.3");
        number.setStyle(Style.getInstance().deriveFormat(new DecimalFormat("#0.00")));
        sheet.addCellElement(number);
        sheet.addCellElement(new DefaultTemplateCellElement(1, 4, "--x"));
        sheet.addCellElement(new DefaultTemplateCellElement(0, 5, "last"));
        TemplateWorkBookIO.writeTemplateWorkBook(FRContext.getCurrentEnv(), book, "export-io.cpt");
        return "op=export&sessionID=" + TestServer.session(TestServer.get("reportlet=export-io.cpt&op=view")) + "&format=";
    }

    @Test
    public void excelKeepsTheCellsAfterATextOfSeveralDotsInANumberFormat() throws Exception {
        HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream((byte[]) fetch(exportIo() + "excel&extype=simple")[1])).getSheetAt(0);
        assertEquals("1.2.3", sheet.getRow(3).getCell(0).getStringCellValue());
        assertEquals("last", sheet.getRow(4).getCell(0).getStringCellValue());
    }

    @Test
    public void excelOnLetterPaperPrintsOnLetter() throws Exception {
        HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream((byte[]) fetch(exportIo() + "excel&extype=simple")[1])).getSheetAt(0);
        assertEquals(1, sheet.getPrintSetup().getPaperSize());
    }

    @Test
    public void excelGivesATextStartingWithTwoDashesTheTextFormat() throws Exception {
        String export = exportIo();
        HSSFSheet xls = new HSSFWorkbook(new ByteArrayInputStream((byte[]) fetch(export + "excel&extype=simple")[1])).getSheetAt(0);
        assertEquals("@", xls.getRow(3).getCell(1).getCellStyle().getDataFormatString());
        Path fat = addPoi2007Jar();
        try {
            for (String extype : new String[]{"simple", "stream"}) {
                XSSFSheet sheet = new XSSFWorkbook(new ByteArrayInputStream((byte[]) fetch(export + "excel&extype=" + extype)[1])).getSheetAt(0);
                assertEquals(extype, "@", sheet.getRow(3).getCell(1).getCellStyle().getDataFormatString());
            }
        } finally {
            Files.delete(fat);
        }
    }

    @Test
    public void xlsxFormulaKeptInTheResultFollowsTheRowsAHiddenRowMoved() throws Exception {
        String export = exportIo();
        Path fat = addPoi2007Jar();
        try {
            for (String extype : new String[]{"simple", "stream"}) {
                XSSFSheet sheet = new XSSFWorkbook(new ByteArrayInputStream((byte[]) fetch(export + "excel&extype=" + extype)[1])).getSheetAt(0);
                assertEquals(extype, "B2 * 10", sheet.getRow(2).getCell(2).getCellFormula());
            }
        } finally {
            Files.delete(fat);
        }
    }

    /**
     * ExcelUtils.checkPOIJarExist looks for WEB-INF/lib/poi2007_fat.jar: give the test server POI 3.9's ooxml jar
     * under that name, as a deployment that writes and reads xlsx has it. The caller deletes it.
     */
    static Path addPoi2007Jar() throws Exception {
        Path jar = new File(XSSFWorkbook.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
        TestServer.url();
        Path lib = new File("target/test-webapp/WEB-INF/lib").toPath();
        Files.createDirectories(lib);
        return Files.copy(jar, lib.resolve("poi2007_fat.jar"));
    }

    private static int darkPixels(BufferedImage image, int x0, int y0, int x1, int y1) {
        int n = 0;
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                if ((image.getRGB(x, y) & 0xFF) < 128) {
                    n++;
                }
            }
        }
        return n;
    }
}
