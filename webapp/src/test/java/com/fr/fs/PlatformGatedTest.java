/*
 * Drives the platform's HTTP commands through TestServer as different users. Root creates a user,
 * and the tests then sign in as that user to check user info, password changes, toasts, the portal
 * page, catalogue roles and favourites. Licence-gated services are reached with TestServer.behind,
 * given a service class such as FSMainService, FSMobileMainService or the PortalBehindItsCheck
 * subclass. Setting forms are opened first for their session id, and their fields are then written
 * with set_source_value. The tests that change the title, home page, login page or mail settings
 * put the old values back in a finally block, and user names carry System.nanoTime() so repeated
 * runs do not clash with users already stored.
 */
package com.fr.fs;

import com.fr.fs.base.ToastManager;
import com.fr.fs.web.service.FSMainService;
import com.fr.fs.web.service.FSOpenEntryService;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.json.JSONObject;
import com.fr.mobile.service.FSMobileMainService;
import com.fr.web.TestServer;
import com.fr.web.core.process.reportprocess.ProcessToastChecker;
import com.fr.web.core.process.reportprocess.RemindToast;
import com.fr.web.core.process.reportprocess.dao.RemindToastDAO;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.fr.fs.PlatformTest.enc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The platform's jobs behind their licence checks (fs_main and the mobile service, through their command lists), the
 * password change after saving a user's info, a report's empty parameter value, and the platform's setting forms
 * (fr_server's sc_loginboardsetting and fr_pm's pm_generate) whose fields are stored with fr_form's set_source_value.
 */
public class PlatformGatedTest {

    /** A new user of the platform's tables, signed in; gives his id. */
    private static String signInNewUser(String name, String pw) throws Exception {
        // Only root adds users, so root signs in first; once the user is created, root is logged
        // out and the new user signs in, so the caller carries on as that user.
        PlatformTest.signInRoot();
        assertEquals("{\"success\":true}", TestServer.post("op=fs_set&cmd=auth_adduser",
                "user=" + enc("{\"username\":\"" + name + "\",\"password\":\"" + pw + "\",\"realname\":\"R " + name + "\"}")));
        String users = TestServer.get("op=fs_set&cmd=auth_getalluser");
        int at = users.indexOf("\"username\":\"" + name + "\"");
        // The search for "id": starts from the user's own username, so the id has to come after
        // the username in that user's JSON; the +5 skips the five characters of "id":, and the
        // regex drops everything from the first non-digit, e.g. 17,"realname"... becomes 17.
        String uid = users.substring(users.indexOf("\"id\":", at) + 5).replaceAll("[^0-9].*", "");
        TestServer.get("op=auth_logout");
        assertTrue(TestServer.post("op=fs_load&cmd=login", "fsusername=" + name + "&isTemplate=true&fspassword=" + pw).contains("\"url\""));
        return uid;
    }

    private static String fsMain(String query) throws Exception {
        // The command runs for whoever signed in last, which is how the tests choose the acting
        // user.
        return TestServer.behind(FSMainService.class, query);
    }

    private static String formSession(String page) {
        // Same extraction as in the form tests: the first digits after "sessionID=", failing with
        // the whole page as the message.
        Matcher m = Pattern.compile("sessionID=(\\d+)").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    @Test
    public void passwordChangesAfterTheUserSavedHisInfo() throws Exception {
        // The time makes the name unique per run, since the users this class creates are never
        // removed.
        String name = "pw" + System.nanoTime();
        signInNewUser(name, "old-pw");
        assertEquals("{\"success\":true}", fsMain("cmd=user_saveinfo&email=" + name + "@mail.test&mobile=123"));
        // The change names the current password as oldp, here the one given at creation.
        assertEquals("{\"success\":true}", fsMain("cmd=user_changepw&oldp=old-pw&np=new-pw"));
        String user = "fsusername=" + name + "&isTemplate=true&fspassword=";
        // After the change, the old password gets the fixed fail JSON.
        assertEquals("{\"fail\" : true}", TestServer.post("op=fs_load&cmd=login", user + "old-pw"));
        assertTrue(TestServer.post("op=fs_load&cmd=login", user + "new-pw").contains("\"url\""));
        // a second change starts from the password of the first
        assertEquals("{\"success\":true}", fsMain("cmd=user_changepw&oldp=new-pw&np=third-pw"));
        assertTrue(TestServer.post("op=fs_load&cmd=login", user + "third-pw").contains("\"url\""));
        // The whole info is compared as a string, so its key order matters; mobile and email still
        // hold what user_saveinfo stored before the two password changes.
        assertEquals("{\"username\":\"" + name + "\",\"realname\":\"R " + name + "\",\"mobile\":\"123\",\"email\":\"" + name + "@mail.test\"}",
                fsMain("cmd=user_getinfo"));
    }

    /** The portal entry (op fs) as its process goes on once its FS_BI check has passed. */
    public static class PortalBehindItsCheck extends FSOpenEntryService {
        @Override
        public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
            FSContext.initData();
            req.getSession(true).removeAttribute("originalURL");
            // When the vote is not permitted, its own action writes the answer and init is
            // skipped; the test below relies on this to get the login page after a logout.
            PrivilegeVote vote = getFSVote(req, res);
            if (!vote.isPermitted()) {
                vote.action(req, res);
                return;
            }
            init(req, res, op);
        }
    }

    @Test
    public void aClickedToastIsDeletedOnlyForItsOwnUser() throws Exception {
        ToastManager.addToastChecker(ProcessToastChecker.getInstance());
        String name = "toast" + System.nanoTime();
        long owner = Long.parseLong(signInNewUser(name, "t-pw"));
        RemindToast toast = new RemindToast(-1, owner);
        // The click message is a URL-encoded JSON array holding the id that save returns and the
        // toast's own type.
        String click = "cmd=click_toast&clicked=true&msgs=" + enc("[{\"id\":" + RemindToastDAO.getInstance().save(toast) + ",\"type\":\"" + toast.getType() + "\"}]");
        // A second user signs in, so the first click comes from someone other than the owner and
        // must leave the toast; once the owner signs in again, the same click removes it.
        signInNewUser("o" + name, "o-pw");
        fsMain(click);
        assertEquals(1, RemindToastDAO.getInstance().listByFieldValue("userId", owner).size());
        assertTrue(TestServer.post("op=fs_load&cmd=login", "fsusername=" + name + "&isTemplate=true&fspassword=t-pw").contains("\"url\""));
        fsMain(click);
        assertEquals(0, RemindToastDAO.getInstance().listByFieldValue("userId", owner).size());
    }

    @Test
    public void portalPageShowsTheSignedInUserAndHisCatalogue() throws Exception {
        String name = "portal" + System.nanoTime();
        signInNewUser(name, "p-pw");
        String page = TestServer.behind(PortalBehindItsCheck.class, "");
        // The page names the user by the real name "R " + name that signInNewUser gave him, and
        // marks him as no admin.
        assertTrue(page, page.contains("<p id=\"fs-user\">R " + name + "</p>") && page.contains("var FS = {isAdmin: false"));
        TestServer.get("op=fs_load&cmd=logout");
        // After the logout, the vote in process fails and its action writes the login page instead
        // of the portal.
        page = TestServer.behind(PortalBehindItsCheck.class, "");
        assertTrue(page, page.contains("fs-login"));
    }

    @Test
    public void anEmptyParameterValueIsTheEmptyString() throws Exception {
        PlatformTest.signInRoot();
        // report_sales.cpt's parameter region has the value <O></O>
        assertEquals("[{\"name\":\"region\",\"value\":\"\",\"type\":\"String\"}]",
                TestServer.get("op=fs_entry&cmd=genparameters&reportPath=report_sales.cpt"));
    }

    @Test
    public void aUserSeesTheEntriesOfHisRoleAndKeepsFavourites() throws Exception {
        PlatformTest.signInRoot();
        String text = "Sales" + System.nanoTime();
        String folder = TestServer.post("op=fs_entry&cmd=addfolder",
                "folderJason=" + enc("{\"text\":\"F" + text + "\",\"description\":\"d\",\"parentId\":-1}"));
        // an entry's id is its type (0 a folder, 2 a report) followed by its number
        String fid = folder.substring(folder.indexOf("\"id\":\"0") + 7).replaceAll("[^0-9].*", "");
        String report = TestServer.post("op=fs_entry&cmd=addreport", "reportJason=" + enc("{\"text\":\"" + text
                + "\",\"description\":\"d\",\"parentId\":" + fid + ",\"path\":\"report_sales.cpt\",\"showType\":1}"));
        // The same cut with type 2, which marks a report entry.
        String rid = report.substring(report.indexOf("\"id\":\"2") + 7).replaceAll("[^0-9].*", "");
        String name = "fav" + System.nanoTime();
        String uid = signInNewUser(name, "f-pw");
        // without a role he sees nothing
        assertEquals("{\"reports\":[],\"favorite\":true,\"modules\":[]}", fsMain("cmd=module_getroots"));

        PlatformTest.signInRoot();
        // The role gives view rights (view 1) on the report entry of type 2 to the new user's id;
        // every other add and remove list is empty.
        TestServer.post("op=fs_set&cmd=auth_addsrole", "role=" + enc("{\"text\":\"V" + name + "\"}") + "&users=" + enc("[\"" + uid + "\"]")
                + "&modules_add=[]&modules_remove=[]&reports_add=" + enc("[{\"type\":2,\"id\":" + rid + ",\"view\":1}]")
                + "&reports_remove=[]&depandcroles_add=[]");
        // Root's session is ended, and the user signs in again so that module_getroots runs as him
        // with his new role.
        TestServer.get("op=auth_logout");
        assertTrue(TestServer.post("op=fs_load&cmd=login", "fsusername=" + name + "&isTemplate=true&fspassword=f-pw").contains("\"url\""));
        String roots = fsMain("cmd=module_getroots");
        // The folder now shows because it holds the report the role grants.
        assertTrue(roots, roots.contains("\"text\":\"F" + text + "\""));

        // The favourite is added by the entry id, type 2 followed by the report number; the answer
        // is the favourite node's id, which the next lines use to find and remove it.
        String node = fsMain("cmd=module_addfavorite&id=2" + rid);
        String favourites = fsMain("cmd=module_getfavorite");
        assertTrue(favourites, favourites.startsWith("[{\"id\":" + node + ",\"entry\":{") && favourites.contains("\"text\":\"" + text + "\""));
        fsMain("cmd=module_removefavorite&id=" + node);
        assertEquals("[]", fsMain("cmd=module_getfavorite"));
    }

    private static String param(JSONObject jo, String key, String name) throws Exception {
        // The parameter is added only when the key is present, so a setting that is not stored is
        // not sent back as an empty value.
        return jo.has(key) ? "&" + name + "=" + enc(jo.getString(key)) : "";
    }

    @Test
    public void titleSettingsWithANavigationImageWithoutItsClassKeepTheSettingsFileWhole() throws Exception {
        PlatformTest.signInRoot();
        // The keys in this answer are lower case while the request expects camel case, so param
        // maps each one by hand.
        JSONObject title = new JSONObject(TestServer.get("op=fs_manager&cmd=fs_get_titleinfo"));
        // the settings as they are, sent back unchanged
        String keep = "isLoginImg=" + title.optBoolean("isloginimg") + param(title, "loginimg", "loginImgId")
                + param(title, "loginurl", "loginUrl") + param(title, "logintitle", "loginTitle")
                + param(title, "homepageurl", "homepageURL") + param(title, "style", "style");
        // The stored settings file is parsed after the post to see what was actually written.
        File file = new File("target/test-webapp/WEB-INF/resources/fsconfig.xml");
        try {
            // Two navigation images are sent, and only the second one has a cls.
            TestServer.post("op=fs_manager&cmd=fs_set_titleinfo", keep + "&hasNavigation=true&navigationImages4FS="
                    + enc("[{\"id\":\"\",\"type\":\"top\"},{\"id\":\"\",\"type\":\"top\",\"cls\":\"nav-a\"}]"));
            // the image without its class is left out, and the other one is still a child of navigationImages
            Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            NodeList images = xml.getElementsByTagName("navigationImg");
            assertEquals(1, images.getLength());
            assertEquals("navigationImages", images.item(0).getParentNode().getNodeName());
        } finally {
            // The original navigation flag and image list are sent back together with the
            // unchanged settings in keep.
            TestServer.post("op=fs_manager&cmd=fs_set_titleinfo", keep + "&hasNavigation=" + title.optBoolean("hasnavigation")
                    + "&navigationImages4FS=" + enc(String.valueOf(title.optJSONArray("navigationimgs"))));
        }
    }

    @Test
    public void mobileHomePageAndDeviceBinding() throws Exception {
        PlatformTest.signInRoot();
        // The stored home page URL is read first so the finally block can put it back.
        String stored = TestServer.get("op=fs_manager&cmd=getHomePageURL&notchecked=true");
        try {
            // a home page without a scheme and without a slash is given http://
            assertEquals("success", TestServer.post("op=fs_manager&cmd=setHomePageURL", "url=mobile-home.test"));
            String home = TestServer.behind(FSMobileMainService.class, "cmd=getMobileHomePageURL");
            // The answer has a query string after the host, so only its start is compared.
            assertTrue(home, home.startsWith("http://mobile-home.test?"));
        } finally {
            TestServer.post("op=fs_manager&cmd=setHomePageURL", "url=" + enc(stored));
        }

        String mac = "mac-" + System.nanoTime();
        // The device is bound for root, who is still signed in, under a unique MAC so that earlier
        // runs cannot match.
        TestServer.behind(FSMobileMainService.class, "cmd=binddev&macaddress=" + mac + "&devname=pad");
        String devices = TestServer.behind(FSMobileMainService.class, "cmd=fs_mobile_userdev");
        // The device list comes as JSON inside a string, so its quotes appear escaped with
        // backslashes.
        assertTrue(devices, devices.contains("{\\\"macaddress\\\":\\\"" + mac + "\\\",\\\"devname\\\":\\\"pad\\\",\\\"ispassed\\\":true}"));
        TestServer.behind(FSMobileMainService.class, "cmd=deletedev&macaddress=" + mac);
        devices = TestServer.behind(FSMobileMainService.class, "cmd=fs_mobile_userdev");
        assertTrue(devices, !devices.contains(mac));
    }

    @Test
    public void loginBoardSettingFormStoresTheLoginPage() throws Exception {
        // The page holds the form's widgets as JSON along with the sessionID that set_source_value
        // needs later.
        String page = TestServer.get("op=fr_server&cmd=sc_loginboardsetting");
        // the form opens with the current settings: the embedded login page
        assertTrue(page, page.contains("\"widgetName\":\"LOGIN_USEEMB\",\"disabled\":false,\"invisible\":false,\"needSubmit\":true,\"value\":\"true\""));
        // The forward URL is read first and sent back unchanged with every write, along with
        // useEmb and customUrl.
        String forward = new JSONObject(TestServer.get("op=fr_p_e&cmd=pe_login_option_get")).getString("forwardUrl");
        String set = "op=fr_form&cmd=set_source_value&sessionID=" + formSession(page);
        try {
            // Each field is named as the data source name, a dot and the property; useEmb=false
            // together with customUrl switches to a custom login page.
            TestServer.post(set, "tableDataSourceName=LogIn&LogIn.forwardUrl=" + enc(forward) + "&LogIn.useEmb=false&LogIn.customUrl=" + enc("/login-i20.html"));
            String option = TestServer.get("op=fr_p_e&cmd=pe_login_option_get");
            assertTrue(option, option.contains("\"customUrl\":\"/login-i20.html\""));
        } finally {
            // Restores the embedded login page with an empty custom URL, which the form is then
            // checked to show.
            TestServer.post(set, "tableDataSourceName=LogIn&LogIn.forwardUrl=" + enc(forward) + "&LogIn.useEmb=true&LogIn.customUrl=");
        }
        assertTrue(TestServer.get("op=fr_server&cmd=sc_loginboardsetting").contains("\"widgetName\":\"LOGIN_CUSTOMURL\",\"disabled\":false,\"invisible\":false,\"needSubmit\":true,\"value\":\"\""));
    }

    @Test
    public void platformFormShowsTheUserAndStoresTheMailSettings() throws Exception {
        PlatformTest.signInRoot();
        String page = TestServer.get("op=fr_pm&cmd=pm_generate&fr_username=" + PlatformTest.ROOT);
        assertTrue(page, page.contains("\"widgetName\":\"USERNAME\",\"disabled\":false,\"invisible\":false,\"needSubmit\":true,\"value\":\"admin\""));
        assertTrue(page.contains("\"widgetName\":\"USERIP\",\"disabled\":false,\"invisible\":false,\"needSubmit\":true,\"value\":\"localhost\""));
        // The current mail settings are read first, both to compare against the form and to
        // restore them afterwards.
        JSONObject stored = new JSONObject(TestServer.get("op=fr_server&cmd=sc_mail_info"));
        String host = stored.optString("serverName");
        assertTrue(page, page.contains("\"widgetName\":\"MAILSET_SERVERNAME\",\"disabled\":false,\"invisible\":false,\"needSubmit\":true,\"value\":\"" + host + "\""));
        String set = "op=fr_form&cmd=set_source_value&sessionID=" + formSession(page);
        try {
            // only the fields sent are stored; the host is spelled with SMTP in capitals
            TestServer.post(set, "tableDataSourceName=MailSet&MailSet.serverName=smtp.i20.test&MailSet.fromAddress=" + enc("i20@mail.test"));
            String mail = TestServer.get("op=fr_server&cmd=sc_mail_info");
            assertTrue(mail, mail.contains("\"serverName\":\"SMTP.i20.test\"") && mail.contains("\"fromAddress\":\"i20@mail.test\""));
        } finally {
            // Puts back both the host and the sender address that were read before the change.
            TestServer.post(set, "tableDataSourceName=MailSet&MailSet.serverName=" + enc(host) + "&MailSet.fromAddress=" + enc(stored.optString("fromAddress")));
        }
    }
}
