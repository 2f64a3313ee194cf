package com.fr.report;

import com.fr.web.TestServer;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Floating elements placed below the last row of report_sales.cpt's table (rows of 723900 FU, 19 px): a text and
 * chart-sales.cpt's chart, in the page content, the image export, and on a later page.
 */
public class FloatBelowTableTest {

    /** report_sales.cpt (5 result rows) with the given floats after its cells, as reportlet NAME */
    private static String withFloats(String name, String floats) throws Exception {
        TestServer.url();
        Path dir = Paths.get("target/test-webapp/WEB-INF/reportlets");
        String sales = new String(Files.readAllBytes(dir.resolve("report_sales.cpt")), StandardCharsets.UTF_8);
        Files.write(dir.resolve(name), sales.replace("</CellElementList>", "</CellElementList><FloatElementList>"
                + floats + "</FloatElementList>").getBytes(StandardCharsets.UTF_8));
        return TestServer.session(TestServer.get("reportlet=" + name));
    }

    private static String text(String name, long top) {
        return "<FloatElement><FloatElementName name=\"" + name + "\"/><Location leftDistance=\"0\" topDistance=\"" + top
                + "\" width=\"2743200\" height=\"723900\"/><O>Below</O></FloatElement>";
    }

    private static int pixels(BufferedImage image, int rgb) {
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                n += (image.getRGB(x, y) & 0xFFFFFF) == rgb ? 1 : 0;
            }
        }
        return n;
    }

    private static BufferedImage png(String base64) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
    }

    @Test
    public void floatsBelowTheLastRowAreInThePageAndTheImageExport() throws Exception {
        String chart = new String(Files.readAllBytes(Paths.get("target/test-webapp/WEB-INF/reportlets/chart-sales.cpt")),
                StandardCharsets.UTF_8).replaceAll("(?s).*(<O t=\"CC\">.*</CC>\\s*</O>).*", "$1");
        // the text 6 rows down, the chart 8 rows down and 5 rows high
        String sid = withFloats("float-below.cpt", text("note", 723900L * 6) + "<FloatElement><FloatElementName name=\"sales\"/>"
                + "<Location leftDistance=\"0\" topDistance=\"5791200\" width=\"5486400\" height=\"3619500\"/>" + chart + "</FloatElement>");
        String page = TestServer.get("op=page_content&pn=1&sessionID=" + sid);
        Matcher note = Pattern.compile("<div name=\"note\" style=\"[^\"]*top:114px;[^\"]*\"><div [^>]*base64,([A-Za-z0-9+/=]+)").matcher(page);
        assertTrue(page, note.find());
        assertTrue(pixels(png(note.group(1)), 0x000000) > 20);
        Matcher chartImg = Pattern.compile("<div name=\"sales\" style=\"[^\"]*top:152px;.*?x-float-chart-table.*?<img src=\"data:image/png;base64,([A-Za-z0-9+/=]+)").matcher(page);
        assertTrue(page, chartImg.find());
        assertTrue(pixels(png(chartImg.group(1)), 0x63B2EE) > 300);
        // the exported page paints them too: the first series' bars
        BufferedImage exported = ImageIO.read(new ByteArrayInputStream(TestServer.getBytes("op=export&format=image&sessionID=" + sid)));
        assertTrue(pixels(exported, 0x63B2EE) > 1000);
    }

    @Test
    public void aFloatOnALaterPageIsPlacedInThatPage() throws Exception {
        // 80 rows down (1520 px): on the second A4 page, whose rows start at row 47 (893 px)
        String sid = withFloats("float-page2.cpt", text("far", 723900L * 80));
        assertTrue(TestServer.get("op=page_content&pn=1&sessionID=" + sid).indexOf("name=\"far\"") < 0);
        Matcher far = Pattern.compile("<div name=\"far\" style=\"[^\"]*top:(\\d+)px").matcher(
                TestServer.get("op=page_content&pn=2&sessionID=" + sid));
        assertTrue(far.find());
        assertEquals("627", far.group(1));
    }
}
