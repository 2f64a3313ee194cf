/*
 * Runs more servlet commands end to end through the shared test server: encrypting and re-keying
 * the templates, sending report mail through a local SMTP server, saving log settings, reading the
 * error log, checking the root password, the mobile page, flash print past its licence check,
 * filtering and sizing rendered sheets, session renewal on login, and who may use the utilities.
 * It reuses WebJobsTest's loginRoot and the same one-time root setup, and logs out after each
 * test. Tests that write templates, keys or settings into the test web application undo them in
 * finally blocks, so the shared reportlets folder and configuration stay as other tests expect.
 */
package com.fr.web.service;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.general.GeneralUtils;
import com.fr.io.exporter.SWFExporter;
import com.fr.js.EmailJavaScript;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.TestServer;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.service.FlashPrintService;
import com.fr.web.core.service.ViewService;
import com.fr.web.core.service.WriteService;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The web part's services through the servlet: template encryption, mail, log settings, the error log,
 * the root's password check and the mobile micro site's page.
 */
public class WebServicesTest {

    /**
     * Whichever test class runs first sets the root password; the other class's call is refused,
     * and its answer is ignored.
     */
    @BeforeClass
    public static void rootManager() throws Exception {
        // the platform's first start: the root manager is set once (a second call is refused)
        TestServer.post("op=fs_load&cmd=setsystem_manager_pw", "userName=admin&pw=admin");
    }

    /**
     * Ends any login so the shared cookie jar carries none into the next test.
     */
    @After
    public void logout() throws Exception {
        TestServer.get("op=auth_logout");
    }

    /**
     * Opens report_sales.cpt for region West and returns the content of its first page; the
     * encryption test checks this content for West and 150.
     */
    private static String salesWest() throws Exception {
        String session = TestServer.session(TestServer.get("reportlet=report_sales.cpt&region=West"));
        return TestServer.get("op=page_content&pn=1&sessionID=" + session);
    }

    @Test
    public void encryptedTemplatesOpenAndDecodeToTheirBytes() throws Exception {
        WebJobsTest.loginRoot();
        // Keeps the plain bytes so the end of the test can show that encoding, re-keying and
        // decoding leave the file exactly as it was.
        File sales = new File(FRContext.getCurrentEnv().getPath(), "reportlets/report_sales.cpt");
        byte[] plain = Files.readAllBytes(sales.toPath());
        try {
            // Encodes the templates with key abc12345; the file on disk then starts with
            // <FREncrypted>, yet the report still renders.
            assertEquals("success", TestServer.post("op=ecp&cmd=ecp_encode", "pwd=abc12345"));
            assertTrue(new String(Files.readAllBytes(sales.toPath()), "UTF-8").startsWith("<FREncrypted>"));
            String content = salesWest();
            assertTrue(content, content.contains("West") && content.contains("150"));
            // a new key: the templates are decoded with the old one and encoded with the new one
            assertEquals("success", TestServer.post("op=ecp&cmd=ecp_re", "old_key=abc12345&new_key=xyz67890"));
            content = salesWest();
            assertTrue(content, content.contains("West") && content.contains("150"));
            // decoding all takes the current key: sent without it, nothing is decoded
            TestServer.post("op=ecp&cmd=ecp_de", "");
            assertTrue(new String(Files.readAllBytes(sales.toPath()), "UTF-8").startsWith("<FREncrypted>"));
        } finally {
            // Decodes with whatever key is in force after the steps above, taken from
            // XMLEncryptUtils.getKEY(), so the templates are restored even when a step failed part
            // way.
            TestServer.post("op=ecp&cmd=ecp_de", "old_key=" + XMLEncryptUtils.getKEY());
        }
        // The byte-for-byte match shows that the round trip adds nothing to the file and drops
        // nothing from it.
        assertArrayEquals(plain, Files.readAllBytes(sales.toPath()));
    }

    @Test
    public void mailWithoutFormatCarriesNoEarlierAttachment() throws Exception {
        // Port 0 lets the mail server pick a free port, which the settings are then pointed at.
        GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        mail.start();
        EmailManager settings = ConfigManager.getInstance().getEmailManager();
        try {
            // sc_email_set needs the signed-in root, so sign in before saving the host.
            WebJobsTest.loginRoot();
            settings.setProt(String.valueOf(mail.getSmtp().getPort()));
            TestServer.post("op=fr_server&cmd=sc_email_set", "host=127.0.0.1&address=server@example.test&username=&password=");
            String session = TestServer.session(TestServer.get("reportlet=base-formula.cpt"));
            String q = "op=fr_email&cmd=deal_email&sessionID=" + session;
            // The first mail asks for Excel and the second names no FORMAT. The second must arrive
            // with no attachment, which shows the earlier format is not carried over within the
            // session.
            assertTrue(TestServer.post(q, "FROM=server@example.test&TO=a@example.test&SUBJECT=One&MESSAGE=m&FORMAT=Excel&ISSHOWTPL=false")
                    .contains("Send successfully"));
            assertTrue(TestServer.post(q, "FROM=server@example.test&TO=a@example.test&SUBJECT=Two&MESSAGE=m&ISSHOWTPL=false")
                    .contains("Send successfully"));
            assertTrue(mail.waitForIncomingEmail(5000, 2));
            MimeMessage[] got = mail.getReceivedMessages();
            assertEquals("One", got[0].getSubject());
            // The Excel export of base-formula is attached under the name base-formula.xls.
            assertEquals(Arrays.asList("base-formula.xls"), attachments(got[0], new ArrayList<String>()));
            assertEquals("Two", got[1].getSubject());
            assertEquals(Arrays.asList(), attachments(got[1], new ArrayList<String>()));

            // a hyperlink that mails: its script posts the mail's XML to sent_email, encoded as the script does
            EmailJavaScript link = new EmailJavaScript();
            link.setMailTo("boss@example.test");
            link.setTitle("Linked");
            link.setMainText("100% sure");
            // createJS(null) builds the hyperlink's script; the pattern picks out the quoted
            // JavaScript string that the script passes as mailXML.
            String script = link.createJS(null);
            Matcher m = Pattern.compile("cmd=sent_email.*\\}\\)\\(\\{mailXML:(\".*\")\\}\\)", Pattern.DOTALL).matcher(script);
            assertTrue(script, m.find());
            // Wrapping that string as a JSON value unescapes it into the mail's XML text.
            String xml = new JSONObject("{x:" + m.group(1) + "}").getString("x");
            TestServer.post("op=fr_email&cmd=sent_email&sessionID=" + session,
                    "mailXML=" + URLEncoder.encode(URLEncoder.encode(xml, "UTF-8"), "UTF-8"));
            // The title and recipient set on the link become the subject and recipient of this
            // third message.
            assertTrue(mail.waitForIncomingEmail(5000, 3));
            MimeMessage linked = mail.getReceivedMessages()[2];
            assertEquals("Linked", linked.getSubject());
            assertEquals("boss@example.test", linked.getAllRecipients()[0].toString());

            // the settings saved with the user name but without the sender's address
            TestServer.post("op=fr_server&cmd=sc_email_set", "host=127.0.0.1&username=server&password=pw");
            // Mail still goes out, with the sender taken from the FROM field.
            String sent = TestServer.post(q, "FROM=server@example.test&TO=a@example.test&SUBJECT=Plain&MESSAGE=m&ISSHOWTPL=false");
            assertTrue(sent, sent.contains("Send successfully"));
            assertTrue(mail.waitForIncomingEmail(5000, 4));
            // Finds the message by its subject among all messages received, rather than by its
            // position in the list.
            List<String> subjects = new ArrayList<String>();
            for (MimeMessage one : mail.getReceivedMessages()) {
                subjects.add(one.getSubject());
            }
            assertTrue(subjects.toString(), subjects.contains("Plain"));
        } finally {
            settings.setProt("25");
            settings.resetMailProperties();
            mail.stop();
        }
    }

    /**
     * Collects attachment names depth first into the given list and returns that same list. A part
     * that has a file name counts as an attachment, and each body part of a multipart is walked
     * the same way, so a message with only a text body adds nothing.
     */
    private static List<String> attachments(Part part, List<String> names) throws Exception {
        if (part.getFileName() != null) {
            names.add(part.getFileName());
        }
        if (part.getContent() instanceof Multipart) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                attachments(multipart.getBodyPart(i), names);
            }
        }
        return names;
    }

    @Test
    public void logSettingsAreKeptInTheConfiguration() throws Exception {
        WebJobsTest.loginRoot();
        // Keeps the current level and error flag so that the finally block can put them back.
        Level before = ConfigManager.getInstance().getServerLogLevel();
        boolean recordErr = ConfigManager.getInstance().getLogConfig().isRecordErr();
        try {
            // Flips the error-record flag and sets the level to FINE, so both changes can be told
            // apart from the starting values.
            TestServer.post("op=fr_server&cmd=sc_log_set", "iserrorrecord=" + !recordErr + "&loglevel=FINE");
            // as after a restart: the configuration read again from its file
            ConfigManager.readInputStream(FRContext.getCurrentEnv().readResource(ConfigManager.getInstance().fileName()));
            assertEquals(Level.FINE, ConfigManager.getInstance().getServerLogLevel());
            assertEquals(!recordErr, ConfigManager.getInstance().getLogConfig().isRecordErr());
        } finally {
            // Puts the old values back through the same command, so the saved configuration is
            // restored as well.
            TestServer.post("op=fr_server&cmd=sc_log_set", "iserrorrecord=" + recordErr + "&loglevel=" + before.getName());
        }
    }

    @Test
    public void aReportErrorIsInTheErrorLog() throws Exception {
        // err=true makes the failed request get recorded in the error log.
        TestServer.post("op=fr_log&cmd=fg_config", "exe=true&exp=false&prt=false&err=true");
        // nanoTime keeps the name unique, so a record left by an earlier run cannot satisfy the
        // check.
        String name = "missing" + System.nanoTime() + ".cpt";
        assertTrue(TestServer.get("reportlet=" + name).contains("Cannot find the template"));
        // the records are written every 5 s
        String content = "";
        // Polls up to 30 times at 500 ms, about 15 s. Each round reopens the error log, since a
        // log page read before the records are written would not hold the new record.
        for (int i = 0; i < 30 && !content.contains(name); i++) {
            Thread.sleep(500);
            content = TestServer.get("op=page_content&pn=1&sessionID=" + TestServer.session(TestServer.get("op=fr_log&cmd=fg_err")));
        }
        assertTrue(content, content.contains(name) && content.contains("Cannot find the template"));
    }

    @Test
    public void rootPasswordIsVerified() throws Exception {
        WebJobsTest.loginRoot();
        // The answer is JSON whose success field is true for the right password and false for a
        // wrong one.
        assertTrue(TestServer.post("op=fr_auth&cmd=ah_verify_pw", "password=admin").contains("\"success\":true"));
        assertTrue(TestServer.post("op=fr_auth&cmd=ah_verify_pw", "password=wrong").contains("\"success\":false"));
    }

    @Test
    public void mobileMicroSitePageRunsItsAction() throws Exception {
        String session = TestServer.session(TestServer.get("reportlet=report_sales.cpt"));
        String page = TestServer.get("op=mobile_reportshow&sessionID=" + session);
        // The mobile page runs the mini bar's action and sets noClossSession on its content pane.
        assertTrue(page, page.contains("this._createMobileMiniDown(); contentPane.noClossSession = true;")
                && page.contains("_createMobileMiniDown: function"));
        // the bar's link: the report of the session as PDF
        assertTrue(page.contains("/WebReport/ReportServer?op=export&format=pdf&sessionID=\" + FR_SESSION_ID"));
        // The linked export is a real PDF: its first bytes read %PDF, and ISO-8859-1 maps each
        // byte to exactly one character.
        assertTrue(new String(TestServer.getBytes("op=export&format=pdf&sessionID=" + session), "ISO-8859-1").startsWith("%PDF"));
        // a report's own page has no such action
        assertFalse(TestServer.get("reportlet=report_sales.cpt").contains("_createMobileMiniDown();"));
    }

    @Test
    public void flashPrintBehindItsCheck() throws Exception {
        String session = TestServer.session(TestServer.get("reportlet=report_sales.cpt"));
        // behind the service: each command checks FLASH_PRINT itself first, which stays in force
        for (String cmd : new String[]{"get_fp_pageinfo", "fs_png", "fs_print"}) {
            assertTrue(cmd, TestServer.behind(FlashPrintService.class, "cmd=" + cmd + "&sessionID=" + session).contains("FLASH_PRINT"));
        }
        // what the commands do past their check, on the same session: its printed pages, a page as PNG and as SWF
        ReportSessionIDInfor info = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(session);
        assertEquals(1, info.getPrintPageCount());
        assertEquals(1, info.getPrintPageSetChainPageInfo().size());
        ReportPageProvider page = info.getPrintPreviewReportPage(1);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The PNG's width is the page's paper width in pixels at 96 dpi, as toPixI(96) gives it.
        GeneralUtils.writeImage(page.toImage(), "png", png);
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(png.toByteArray()));
        assertEquals(page.getPaperWidth().toPixI(96), image.getWidth());
        ByteArrayOutputStream swf = new ByteArrayOutputStream();
        // ArrayPageSet wraps the one page. Bytes 1 and 2 of the SWF header are WS in both the FWS
        // and CWS signatures.
        new SWFExporter(false).export(swf, (PageSetProvider) StableFactory.createNewObject("ArrayPageSet",
                new Object[]{new ReportPageProvider[]{page}, Boolean.FALSE}));
        assertEquals("WS", new String(swf.toByteArray(), 1, 2, "ISO-8859-1"));
    }

    /**
     * The timeout makes the test fail instead of hanging if filtering does not finish within 60 s.
     */
    @Test(timeout = 60000)
    public void aConditionOnAFormulaColumnFiltersTheView() throws Exception {
        TestServer.url();
        // A template whose three fruit names expand down column 0, with =ROW() in column 1, so the
        // rows hold the row numbers 1, 2 and 3.
        Files.write(new File("target/test-webapp/WEB-INF/reportlets/filter-row.cpt").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<WorkBook xmlVersion=\"20131022\" releaseVersion=\"7.0.5\"><TableDataMap>"
                + "<TableData name=\"fruit\" class=\"com.fr.data.impl.EmbeddedTableData\"><ColumnNames>"
                + "<Column name=\"product\" class=\"java.lang.String\"/></ColumnNames><RowData>"
                + "<Row><O>Apples</O></Row><Row><O>Pears</O></Row><Row><O>Plums</O></Row></RowData></TableData></TableDataMap>"
                + "<Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"sheet1\"><CellElementList>"
                + "<C c=\"0\" r=\"0\"><O t=\"DSColumn\"><Attributes dsName=\"fruit\" columnName=\"product\"/>"
                + "<RG class=\"com.fr.report.cell.cellattr.core.group.FunctionGrouper\" divideMode=\"1\"/></O><Expand dir=\"0\"/></C>"
                + "<C c=\"1\" r=\"0\"><O t=\"Formula\" class=\"Formula\"><Attributes>=ROW()</Attributes></O></C>"
                + "</CellElementList></Report></WorkBook>").getBytes("UTF-8"));
        String sid = TestServer.session(TestServer.get("reportlet=filter-row.cpt&op=view"));
        // Each filter command targets the cell at col 1 and row 0, which is the ROW() cell.
        String q = "reportIndex=0&sessionID=" + sid + "&col=1&row=0&cmd=";
        TestServer.behind(ViewService.class, q + "view_get_filter_info");
        // the rows whose ROW() is greater than 1
        String info = URLEncoder.encode("{\"compare\":{\"op\":2,\"type\":\"number\",\"value\":1}}", "UTF-8");
        // sidxs [0] means only row index 0 (ROW() = 1) is hidden, so Pears and Plums stay visible
        // and row 1 is not hidden.
        assertEquals("{\"success\":true,\"sidxs\":[0]}", TestServer.behind(ViewService.class, q + "view_dofilter&islist=false&info=" + info));
        String content = TestServer.behind(ViewService.class, q + "read_v_content");
        assertTrue(content, content.contains("tridx=\"0\" style=\"height:0px;display:none;\"")
                && content.contains(">Pears<") && !content.contains("tridx=\"1\" style=\"height:0px;display:none;\""));
    }

    @Test
    public void aBackupOutsideTheServerSetsNoKey() throws Exception {
        WebJobsTest.loginRoot();
        File outside = Files.createTempDirectory("ecp-bak").toFile();
        try {
            // Asks for a backup into a temporary folder outside the server, together with key
            // abc12345.
            TestServer.post("op=ecp&cmd=ecp_bak", "pwd=abc12345&path=" + URLEncoder.encode(outside.getPath(), "UTF-8"));
            // nothing was backed up or encoded: encryption still starts with the key form
            assertTrue(TestServer.get("op=ecp&cmd=ecp_start").contains("cmd=ecp_encode"));
        } finally {
            // Decodes with the current key in case the backup did encode the templates, so later
            // tests get plain templates.
            TestServer.post("op=ecp&cmd=ecp_de", "old_key=" + XMLEncryptUtils.getKEY());
            outside.delete();
        }
    }

    @Test
    public void aFloatBelowTheTableIsInsideTheEditAndTheWriteContent() throws Exception {
        TestServer.url();
        // three rows of 19 px, and a text 10 rows down (190 px) and 19 px high
        Files.write(new File("target/test-webapp/WEB-INF/reportlets/float-rows.cpt").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<WorkBook xmlVersion=\"20131022\" releaseVersion=\"7.0.5\"><TableDataMap>"
                + "<TableData name=\"fruit\" class=\"com.fr.data.impl.EmbeddedTableData\"><ColumnNames>"
                + "<Column name=\"product\" class=\"java.lang.String\"/></ColumnNames><RowData>"
                + "<Row><O>Apples</O></Row><Row><O>Pears</O></Row><Row><O>Plums</O></Row></RowData></TableData></TableDataMap>"
                + "<Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"sheet1\"><RowHeight defaultValue=\"723900\"></RowHeight>"
                + "<CellElementList><C c=\"0\" r=\"0\"><O t=\"DSColumn\"><Attributes dsName=\"fruit\" columnName=\"product\"/>"
                + "<RG class=\"com.fr.report.cell.cellattr.core.group.FunctionGrouper\" divideMode=\"1\"/></O><Expand dir=\"0\"/></C>"
                + "</CellElementList><FloatElementList><FloatElement><FloatElementName name=\"note\"/><Location leftDistance=\"0\""
                + " topDistance=\"7239000\" width=\"2743200\" height=\"723900\"/><O>Below</O></FloatElement></FloatElementList>"
                + "</Report></WorkBook>").getBytes("UTF-8"));
        // The same template is opened once in edit mode and once in write mode, and each content
        // is read for sheet 0 of its own session.
        String edit = TestServer.get("op=fr_edit&cmd=read_e_content&reportIndex=0&sessionID="
                + TestServer.session(TestServer.get("reportlet=float-rows.cpt&op=edit")));
        String write = TestServer.behind(WriteService.class, "cmd=read_w_content&reportIndex=0&sessionID="
                + TestServer.session(TestServer.get("reportlet=float-rows.cpt&op=write")));
        for (String content : new String[]{edit, write}) {
            // The sheet container must be at least as tall as the float's bottom, 190 + 19 = 209
            // px, although the three rows take only 57 px.
            Matcher m = Pattern.compile("<div class=\"sheet-container\"><div style=\"width:\\d+px;height:(\\d+)px;").matcher(content);
            assertTrue(content, m.find());
            assertTrue(content, Integer.parseInt(m.group(1)) >= 190 + 19);
        }
    }

    /**
     * Returns JSESSIONID from the default cookie handler, which must be a CookieManager for the
     * cast to work; answers null when the jar holds no such cookie.
     */
    private static String sessionCookie() {
        for (HttpCookie cookie : ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies()) {
            if ("JSESSIONID".equals(cookie.getName())) {
                return cookie.getValue();
            }
        }
        return null;
    }

    @Test
    public void aLoginStartsANewSessionThatKeepsWhatTheOldOneHeld() throws Exception {
        // the mobile page keeps its parameters in the session for the next report
        assertEquals("ok", TestServer.get("op=mobile_paramcache&__parameters__=" + URLEncoder.encode("{\"region\":\"East\"}", "UTF-8")));
        // Remembers the session cookie before login, to show that the login hands out a new one.
        String before = sessionCookie();
        String back = TestServer.url() + "?reportlet=report_sales.cpt";
        // fr_from names the page to return to, and the login answer gives it back as url.
        String login = TestServer.post("op=fr_auth&cmd=ah_login", "fr_username=admin&fr_password=admin&__redirect__=false&fr_from="
                + URLEncoder.encode(back, "UTF-8"));
        assertEquals(back, new JSONObject(login).getString("url"));
        assertFalse(before.equals(sessionCookie()));
        // The new session still holds region East from the cached parameters, so the report shows
        // East rows only and no West rows.
        String content = TestServer.get("op=page_content&pn=1&sessionID=" + TestServer.session(TestServer.get("reportlet=report_sales.cpt")));
        assertTrue(content, content.contains("East") && !content.contains("West"));
    }

    @Test
    public void theServerUtilitiesAnswerTheSignedInSystemManagerOnly() throws Exception {
        // Makes sure no login is left from earlier in the run before the unsigned request.
        TestServer.get("op=auth_logout");
        // naming the system manager in the request is no sign-in
        assertEquals("", TestServer.get("op=fr_utils&cmd=utils_papersize&paperSize=A4&fr_username=admin"));
        WebJobsTest.loginRoot();
        // Once signed in, the same request answers the A4 width.
        assertTrue(TestServer.get("op=fr_utils&cmd=utils_papersize&paperSize=A4").contains("\"width\":\"8.267\""));
    }

    @Test
    public void aReportletWhoseNameHasAnApostropheIsListedByItsName() throws Exception {
        WebJobsTest.loginRoot();
        // An apostrophe in the file name; the listing must give the name unchanged.
        File file = new File("target/test-webapp/WEB-INF/reportlets/o'clock.cpt");
        Files.write(file.toPath(), "<WorkBook/>".getBytes("UTF-8"));
        try {
            // utils_reportlets answers comma-separated objects without enclosing brackets, so
            // brackets are added to parse the answer as an array.
            JSONArray list = new JSONArray("[" + TestServer.get("op=fr_utils&cmd=utils_reportlets") + "]");
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < list.length(); i++) {
                names.add(list.getJSONObject(i).getString("text"));
            }
            assertTrue(names.toString(), names.contains("o'clock.cpt"));
        } finally {
            // Removes the file so the reportlets folder is left as it was.
            file.delete();
        }
    }
}
