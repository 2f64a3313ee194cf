package com.fr.report;

import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.AnalyRWorkBook;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.web.TestServer;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * What a template read leaves to be joined after the read.
 */
public class ReportReadTest {

    /** A result book's expansion elements are joined to the cells their LN (left parent) names. */
    @Test
    public void resultBookJoinsItsBoxRelations() throws Exception {
        TestServer.url();
        String xml = "<VRWorkBook><Report class=\"" + AnalysisRWorkSheet.class.getName() + "\" name=\"s\"><CellElementList>"
                + "<C c=\"0\" r=\"1\"><O>East</O><BE col=\"0\" row=\"1\" idx=\"0\"/></C>"
                + "<C c=\"1\" r=\"1\"><O t=\"I\">200</O><BE col=\"1\" row=\"1\" idx=\"0\"/></C></CellElementList>"
                + "<BEBARRAY rc=\"2\" cc=\"2\"><BEBE col=\"1\" row=\"1\"><BEA len=\"1\"><BE><LN col=\"0\" row=\"1\"/></BE></BEA>"
                + "</BEBE></BEBARRAY></Report></VRWorkBook>";
        AnalyRWorkBook book = new AnalyRWorkBook(new HashMap());
        book.readStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        AnalysisRWorkSheet sheet = (AnalysisRWorkSheet) book.getReport(0);
        assertSame(sheet.getAnalyCellElement(0, 1), sheet.getBEB(1, 1).getSonBoxElement()[0].getLeftNE());
    }

    /** The write-frozen cell of the web attributes goes to the reports that have no write-frozen cell of their own. */
    @Test
    public void webFrozenCellReachesReportsWithoutOne() throws Exception {
        TestServer.url();
        String xml = "<WorkBook><ReportWebAttr><FrozenColumnRow FrozenColumnRow=\"B3\"/></ReportWebAttr>"
                + "<Report name=\"a\"/><Report name=\"b\"><ReportSettings writeFrozenColumnRow=\"A2\"/></Report></WorkBook>";
        WorkBook book = new WorkBook();
        book.readStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), false);
        assertEquals(ColumnRow.valueOf("B3"), book.getReport(0).getReportSettings().getWriteFrozenColumnRow());
        assertEquals(ColumnRow.valueOf("A2"), book.getReport(1).getReportSettings().getWriteFrozenColumnRow());
    }

    /** The settings a report without its own uses have the header and footer heights that new settings have. */
    @Test
    public void defaultSettingsEqualNewOnes() {
        assertEquals(new ReportSettings(), ReportSettings.DEFAULTSETTINGS);
    }
}
