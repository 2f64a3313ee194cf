/*
 * Drives the web part's services over HTTP through the shared test server, one servlet command per
 * request, and checks the text of each answer. The class setup gives the root manager its
 * password, so loginRoot can sign in as admin/admin, and each test ends by logging out because the
 * server's cookie jar is shared with the other test classes. Several tests take a report session
 * id from a rendered template page and pass it to later session-bound commands. Tests that change
 * server-wide state, such as the mail port or the extra class manager, put it back in finally
 * blocks.
 */
package com.fr.web.service;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.file.ExtraClassManager;
import com.fr.json.JSONObject;
import com.fr.web.TestServer;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.mail.internet.MimeMessage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The web part's services through the servlet: login, server settings, dialogs, attachments, resources,
 * email, and the services that stop at the licence check.
 */
public class WebJobsTest {

    @BeforeClass
    public static void rootManager() throws Exception {
        // the platform's first start: the root manager is set once (a second call is refused)
        TestServer.post("op=fs_load&cmd=setsystem_manager_pw", "userName=admin&pw=admin");
    }

    /**
     * Runs after every test, whether it passed or failed, so a login made inside one test never
     * changes what the next test sees.
     */
    @After
    public void logout() throws Exception {
        // the server and its cookie jar are shared with the other parts' tests: leave no login behind
        TestServer.get("op=auth_logout");
    }

    /**
     * Signs in as the root manager with the credentials rootManager set; the answer is the JSON
     * login result that loginVerifyAndLogout checks for success and the platform address.
     * WebServicesTest calls it too, so it is package-visible rather than private.
     */
    static String loginRoot() throws Exception {
        return TestServer.post("op=fr_auth&cmd=ah_login", "fr_username=admin&fr_password=admin&__redirect__=false");
    }

    /**
     * Renders base-formula.cpt and takes the numeric id from its data-session-id attribute. The
     * assertion fails the test when the page carries none, so callers can pass the id straight
     * into session-bound commands.
     */
    private static String reportSession() throws Exception {
        Matcher m = Pattern.compile("data-session-id=\"(\\d+)\"").matcher(TestServer.get("reportlet=base-formula.cpt"));
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void loginVerifyAndLogout() throws Exception {
        // a wrong root password is no root login: the platform page is refused
        assertTrue(TestServer.post("op=fr_auth&cmd=ah_login", "fr_username=admin&fr_password=bad").contains("showError"));
        String root = loginRoot();
        assertTrue(root, root.contains("\"status\":\"success\"") && root.contains("op=fr_platform"));
        // While signed in, the root password check answers true; after logout the same check
        // answers false, which shows that the logout really ended the session.
        assertTrue(TestServer.post("op=fr_auth&cmd=ah_verify_pw", "password=admin").contains("true"));
        // auth_login and touchpf take the same form fields as ah_login and also answer with the
        // platform address.
        assertTrue(TestServer.post("op=auth_login", "fr_username=admin&fr_password=admin&__redirect__=false").contains("op=fr_platform"));
        assertTrue(TestServer.post("op=touchpf", "fr_username=admin&fr_password=admin&__redirect__=false").contains("op=fr_platform"));
        // logout ends the session; the login page is the form with the user and password fields
        String page = TestServer.get("op=auth_logout");
        assertTrue(page, page.contains("FR_USERNAME") && page.contains("\"passwordText\":true"));
        assertTrue(TestServer.get("op=auth_loginui").contains("FR_PASSWORD"));
        assertTrue(TestServer.post("op=fr_auth&cmd=ah_verify_pw", "password=admin").contains("false"));
    }

    @Test
    public void serverSettingsAndUtilities() throws Exception {
        // The settings and utility commands below need the signed-in system manager;
        // utils_papersize, for one, answers empty without it.
        loginRoot();
        TestServer.post("op=fr_server&cmd=sc_email_set", "host=127.0.0.1&address=server@example.test&username=server@example.test&password=pw");
        assertTrue(TestServer.get("op=fr_server&cmd=sc_mail_info").contains("\"serverName\":\"127.0.0.1\""));
        // a stale settings version is refused
        assertEquals("-1", TestServer.post("op=fr_server&cmd=sc_email_attr", "fr_platform_version=1&serverName=x"));
        // Empty table data and empty columns are accepted and answered with the plain word
        // success.
        assertEquals("success", TestServer.post("op=fr_server&cmd=save_email_contacts", "tabledata=&name_col=&address_col="));
        // A4 is 210 mm wide, and 210 / 25.4 ≈ 8.2677 inches, which the answer shows as 8.267.
        assertTrue(TestServer.get("op=fr_utils&cmd=utils_papersize&paperSize=A4").contains("\"width\":\"8.267\""));
        assertTrue(TestServer.get("op=app_server&cmd=get_help_website").endsWith("/help/"));
        assertTrue(TestServer.get("op=fr_p_e&cmd=pe_login_option_get").contains("\"forwardUrl\":\"${servletURL}?op=fr_platform\""));
        assertEquals("OK", TestServer.get("op=fr_cluster&cmd=re_cluster_test"));
        // The encryption tree lists the web application's folders, WEB-INF among them.
        assertTrue(TestServer.get("op=ecp&cmd=ecp_tree").contains("\"text\":\"WEB-INF\""));
        // no key yet: encryption starts with the key form; a wrong old key is told
        assertTrue(TestServer.get("op=ecp&cmd=ecp_start").contains("cmd=ecp_encode"));
        assertTrue(TestServer.get("op=ecp&cmd=ecp_error&old_key=abcdef").length() > 0);
        // A report opened in this session must then appear in the session list that
        // pm_view_session answers.
        String session = reportSession();
        assertTrue(TestServer.get("op=fr_pm&cmd=pm_view_session").contains(session));
    }

    @Test
    public void logPagesListTheRecordedVisits() throws Exception {
        // Turns recording of executions and errors on and recording of exports and prints off;
        // fg_get_config reads the same flags back.
        TestServer.post("op=fr_log&cmd=fg_config", "exe=true&exp=false&prt=false&err=true");
        assertTrue(TestServer.get("op=fr_log&cmd=fg_get_config").contains("\"exe\":true"));
        assertTrue(TestServer.get("op=fr_log&cmd=fg_manager").contains("cmd=fg_config"));
        // a template shown with its parameter pane is executed (and recorded) when its page is read
        Matcher sales = Pattern.compile("data-session-id=\"(\\d+)\"").matcher(TestServer.get("reportlet=report_sales.cpt"));
        assertTrue(sales.find());
        TestServer.get("op=page_content&pn=1&sessionID=" + sales.group(1));
        // the records are written every 5 s
        String content = "";
        // Polls up to 30 times at 500 ms, about 15 s, which is three times the 5 s write interval.
        // Each round opens the execution log afresh and reads its first page, stopping as soon as
        // report_sales.cpt appears.
        for (int i = 0; i < 30 && !content.contains("report_sales.cpt"); i++) {
            Thread.sleep(500);
            Matcher m = Pattern.compile("data-session-id=\"(\\d+)\"").matcher(TestServer.get("op=fr_log&cmd=fg_exe"));
            assertTrue(m.find());
            content = TestServer.get("op=page_content&pn=1&sessionID=" + m.group(1));
        }
        assertTrue(content, content.contains("report_sales.cpt"));
    }

    @Test
    public void pageSetupDialogChangesTheReport() throws Exception {
        String session = reportSession();
        // Every dialog command addresses sheet 0 of the same session, so a change made by one
        // command is read back by the next.
        String q = "op=fr_dialog&sessionID=" + session + "&reportIndex=0&cmd=";
        assertTrue(TestServer.get(q + "page_setup_dialog").contains("sessionID=" + session));
        assertTrue(TestServer.get(q + "read_page_setup_tpl").contains("\"portrait\":true"));
        // Switches to landscape A4 with margins 1, 1, 1 and 2. read_page_setup_tpl then reports
        // landscape true and margin_right 2, which shows the change is kept in the session.
        TestServer.post(q + "change_page_setup", "portrait=false&predefined=true&paperSize=A4"
                + "&margin_top=1&margin_left=1&margin_bottom=1&margin_right=2");
        String setup = TestServer.get(q + "read_page_setup_tpl");
        assertTrue(setup, setup.contains("\"landscape\":true") && setup.contains("\"margin_right\":\"2\""));
    }

    @Test
    public void printingMobileAndRegistration() throws Exception {
        String session = reportSession();
        String q = "op=printer_offset&sessionID=" + session + "&cmd=";
        // Saves an offset of 3 and 4 under the name localOffset; pt_open lists it as name,x,y with
        // the numbers as doubles, localOffset,3.0,4.0.
        TestServer.post(q + "pt_submit", "type=2&offset_x=3&offset_y=4&copy_IP=localOffset");
        assertTrue(TestServer.get(q + "pt_open").contains("localOffset,3.0,4.0"));
        // The PDF print page points at the PDF export of the same session.
        assertTrue(TestServer.get("op=fr_pdfprint&cmd=pt_print&sessionID=" + session).contains("op=export&sessionID=" + session + "&format=pdf"));
        // printed straight from a reportlet address, the PDF comes from the session made for that request
        assertTrue(Pattern.compile("op=export&sessionID=\\d+&format=pdf").matcher(TestServer.get("reportlet=base-formula.cpt&format=pdfprint")).find());
        assertTrue(TestServer.get("op=mobile_reportshow&sessionID=" + session).contains("<title>base-formula</title>"));
        // The parameters arrive as URL-encoded JSON, and the answer holds the company name under a
        // lower-case key.
        assertTrue(TestServer.get("op=reg_intranet&__parameters__=%7B%22COMPANYNAME%22%3A%22acme%22%7D").contains("\"companyname\":\"acme\""));
        // another node asks for a report share; without its valid time the request is refused
        assertEquals("SN:node1", TestServer.get("op=cluster_share&CS_BOOKPATH=base-formula.cpt&CS_SN=node1&CS_VT=60000"));
        assertTrue(TestServer.get("op=cluster_share&CS_BOOKPATH=a.cpt&CS_SN=s").startsWith("Error:"));
    }

    @Test
    public void attachmentUploadDownloadRelease() throws Exception {
        // Posts a hand-built multipart body with one file part, whose file name carries a Windows
        // path. The answer must give only the last path segment, a.txt.
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.url() + "?op=fr_attach&cmd=ah_upload").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"C:\\dir\\a.txt\"\r\n\r\n"
                    + "hello attach\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole JSON answer, which names the file and carries the attachment's id.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        String answer = body.toString("UTF-8");
        assertTrue(answer, answer.contains("\"filename\":\"a.txt\""));
        // attach_id is the handle used for both download and release.
        Matcher m = Pattern.compile("\"attach_id\":\"([^\"]+)\"").matcher(answer);
        assertTrue(m.find());
        assertEquals("hello attach", TestServer.get("op=fr_attach&cmd=ah_download&id=" + m.group(1)));
        // After release the id no longer finds the attachment, so download answers empty.
        TestServer.get("op=fr_attach&cmd=ah_release&id=" + m.group(1));
        assertEquals("", TestServer.get("op=fr_attach&cmd=ah_download&id=" + m.group(1)));
    }

    @Test
    public void attachmentOpenedInAWindowIsSavedUnderItsId() throws Exception {
        TestServer.url();
        // the downloader that saves the attachment into the web application and answers its address
        File extra = new File(FRContext.getCurrentEnv().getPath(), "resources/extra.xml");
        Files.write(extra.toPath(), "<ExtraClassManager><AttachmentDownloader class=\"com.fr.web.fun.RailwayAttachmentDownloader\"/></ExtraClassManager>"
                .getBytes(StandardCharsets.UTF_8));
        // Clearing the static extraClassManager field makes the manager get built anew, now with
        // the new extra.xml. The finally block deletes the file and clears the field again, so
        // later tests build the manager without it.
        Field manager = ExtraClassManager.class.getDeclaredField("extraClassManager");
        manager.setAccessible(true);
        manager.set(null, null);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(TestServer.url() + "?op=fr_attach&cmd=ah_upload").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"notes.html\"\r\n\r\n"
                        + "hello page\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(body);
            }
            Matcher m = Pattern.compile("\"attach_id\":\"([^\"]+)\"").matcher(body.toString("UTF-8"));
            assertTrue(m.find());
            // With that downloader in place, ah_download answers JSON holding the saved file's
            // address instead of the file's content.
            String url = new JSONObject(TestServer.get("op=fr_attach&cmd=ah_download&id=" + m.group(1))).getString("url");
            // the file the server serves is named by the attachment's id, not by the name its sender gave it
            assertEquals("/WebReport/" + m.group(1), url);
            ByteArrayOutputStream served = new ByteArrayOutputStream();
            // Resolves the server-relative address against the server's URL and reads the saved
            // file from there.
            try (InputStream in = new URL(new URL(TestServer.url()), url).openStream()) {
                in.transferTo(served);
            }
            assertEquals("hello page", served.toString("UTF-8"));
        } finally {
            extra.delete();
            manager.set(null, null);
        }
    }

    @Test
    public void resourcesErrorAndUnitPages() throws Exception {
        // The script bundle sets servletURL to the server's path and holds the i18n table.
        String js = TestServer.get("op=emb&resource=finereport.js");
        assertTrue(js.contains("servletURL : '/WebReport/ReportServer'") && js.contains("FR.i18n = {"));
        assertTrue(TestServer.get("op=error&message=Broken").contains("Broken"));
        // The unit page refers to unit_resource, and unit_resource on its own answers empty.
        assertTrue(TestServer.get("op=unit").contains("op=unit_resource"));
        assertEquals("", TestServer.get("op=unit_resource"));
        // mobile_paramcache answers ok even for a parameter given outside __parameters__.
        assertEquals("ok", TestServer.get("op=mobile_paramcache&a=1"));
    }

    @Test
    public void mailGoesToTheConfiguredHost() throws Exception {
        // a free port: the settings have no port field, so the server's mail settings are given it here
        GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        // Port 0 lets the mail server take a free port, which getSmtp().getPort() reads back once
        // the server has started.
        mail.start();
        // The live mail settings object, kept so the finally block can put its port back and reset
        // its properties.
        EmailManager settings = ConfigManager.getInstance().getEmailManager();
        try {
            // the test mail goes from a fresh setting (port 25): a bad address is told before any connection
            String test = TestServer.post("op=fr_server&cmd=sc_test_mail", "serverName=127.0.0.1&userName=&passWord="
                    + "&fromAddress=server@example.test&toAddress=" + java.net.URLEncoder.encode("a b@@c", "UTF-8"));
            assertTrue(test, test.contains("\"status\":\"failure\"") && test.contains("AddressException"));
            // Points the port at the local mail server, then saves the host with an empty user
            // name, which that server accepts because its authentication is disabled.
            settings.setProt(String.valueOf(mail.getSmtp().getPort()));
            TestServer.post("op=fr_server&cmd=sc_email_set", "host=127.0.0.1&address=server@example.test&username=&password=");
            // Mails the report of a fresh base-formula session as Excel; the answer reports Send
            // successfully.
            String sent = TestServer.post("op=fr_email&cmd=deal_email&sessionID=" + reportSession(),
                    "FROM=server@example.test&TO=boss@example.test&SUBJECT=Sales&MESSAGE=see&FORMAT=Excel");
            assertTrue(sent, sent.contains("Send successfully"));
            // Waits up to 5 s for the one message to arrive before its recipient and subject are
            // checked.
            assertTrue(mail.waitForIncomingEmail(5000, 1));
            MimeMessage[] got = mail.getReceivedMessages();
            assertEquals("boss@example.test", got[0].getAllRecipients()[0].toString());
            assertEquals("Sales", got[0].getSubject());
            // the contacts of the email widget are the platform's users with an address
            TestServer.post("op=fs_load&cmd=login", "fsusername=admin&fspassword=admin");
            // nanoTime makes the user name unique, so the filter matches this user only and not
            // one left by an earlier run.
            String name = "mailer" + System.nanoTime();
            TestServer.post("op=fs_set&cmd=auth_adduser", "user=" + java.net.URLEncoder.encode("{\"username\":\"" + name
                    + "\",\"password\":\"pw\",\"realname\":\"M\",\"email\":\"" + name + "@example.test\"}", "UTF-8"));
            // The widget answers each match with the email as value and realname(username) as
            // text.
            assertEquals("[{\"value\":\"" + name + "@example.test\",\"text\":\"M(" + name + ")\"}]",
                    TestServer.get("op=email_widget&startIndex=0&limitIndex=10&filter=" + name));
            TestServer.get("op=fs_load&cmd=logout");
        } finally {
            // Puts back port 25 and resets the mail properties so that later tests send with the
            // defaults.
            settings.setProt("25");
            settings.resetMailProperties();
            mail.stop();
        }
    }

    @Test
    public void licensedServicesRefuse() throws Exception {
        // Remote design answers the unregistered-function message that names REMOTE_DESIGN.
        assertTrue(TestServer.get("op=fr_remote_design&cmd=test_server_connection").contains("Function-Not_Registered: REMOTE_DESIGN"));
        // Flash print needs a report session, and its refusal names FLASH_PRINT.
        assertTrue(TestServer.get("op=flash_print&cmd=get_fp_pageinfo&sessionID=" + reportSession()).contains("FLASH_PRINT"));
        // the ad hoc plate is not supported without BS_DESIGNER, so its services are never registered
        assertTrue(TestServer.get("op=fr_adhoc&cmd=ac_chart_type").contains("Cannot find the op"));
        assertTrue(TestServer.get("op=fr_analysis&cmd=get_cal_colNames").contains("Cannot find the op"));
    }
}
