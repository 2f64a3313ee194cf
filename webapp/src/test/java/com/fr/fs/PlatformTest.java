/*
 * Drives the platform's servlet commands end to end through TestServer's get and post helpers, and
 * checks the raw reply text rather than parsed objects. Sign-ins persist between calls, so most
 * tests first call signInRoot, and a test that switches to another user signs root back in before
 * any administrative call. Tests that change shared settings, such as the template privilege or
 * the login authentication type, put them back in finally blocks. Users, departments, folders and
 * roles get System.nanoTime suffixes so that repeated runs against the same tables never collide
 * on a name. Ids of new records are cut out of the JSON text by index and regex.
 */
package com.fr.fs;

import com.fr.fs.dao.ModuleDAO;
import com.fr.json.JSONObject;
import com.fr.web.TestServer;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The platform's jobs through the servlet: sign in and out, the portal pages, users, departments, posts, roles and
 * their privileges in the platform's tables, entries, management, external files and HTTP authentication. No licence
 * ships, so the jobs behind one refuse.
 */
public class PlatformTest {

    /** The system manager that these tests set on the first sign-in page (kept in WEB-INF/resources/privilege.xml). */
    public static final String ROOT = "admin";
    /**
     * Set as the manager's password by signInRoot; the remote design test also sends it.
     */
    public static final String ROOT_PW = "admin";

    /**
     * The first post fixes the manager's password; once one is set it answers failed (see
     * systemManagerSignsInAndOut), and its reply is ignored, so every test can call this whatever
     * the order. A successful login is recognised only by a "url" key in the reply.
     */
    public static void signInRoot() throws Exception {
        TestServer.post("op=fs_load&cmd=setsystem_manager_pw", "userName=" + ROOT + "&pw=" + ROOT_PW);
        assertTrue(TestServer.post("op=fs_load&cmd=login", "fsusername=" + ROOT + "&fspassword=" + ROOT_PW).contains("\"url\""));
    }

    static String enc(String s) throws Exception {
        // Every JSON form value and non-ASCII name goes through here as UTF-8, so that braces,
        // quotes and Chinese text survive the form body; for example a space becomes "+" and "{"
        // becomes "%7B".
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void licensedJobsRefuse() throws Exception {
        // With no licence, both the portal root and an ad hoc report command answer with the FS_BI
        // not-registered message instead of running.
        assertTrue(TestServer.get("op=fs").contains("Function-Not_Registered: FS_BI"));
        assertTrue(TestServer.get("op=fs_main&cmd=module_deleteadhocreport&id=1").contains("Function-Not_Registered: FS_BI"));
        // the mobile plate registers its services only where the licence supports mobile show
        assertTrue(TestServer.get("op=fs_mobile_main&cmd=isokformobile").contains("Cannot find the op"));
        // The qrcode op is unknown too, so it gets the same reply as the mobile op.
        assertTrue(TestServer.get("op=qrcode").contains("Cannot find the op"));
    }

    @Test
    public void systemManagerSignsInAndOut() throws Exception {
        signInRoot();
        // set once: a second setting without the verify number is refused
        assertEquals("{\"state\":\"failed\"}", TestServer.post("op=fs_load&cmd=setsystem_manager_pw", "userName=x&pw=y"));
        // The failed-login reply is compared exactly, including the spaces around its colon.
        assertEquals("{\"fail\" : true}", TestServer.post("op=fs_load&cmd=login", "fsusername=" + ROOT + "&fspassword=wrong"));
        // The touchfs login gives back the address of the fr_platform page.
        assertTrue(TestServer.post("op=touchfs&cmd=login", "fsusername=" + ROOT + "&fspassword=" + ROOT_PW).contains("op=fr_platform"));
        String page = TestServer.get("op=fr_platform");
        // The page names the signed-in user and embeds the modules as JSON, the first with id 1;
        // the page text serves as the assertion message.
        assertTrue(page, page.contains("<p id=\"fs-user\">" + ROOT + "</p>") && page.contains("{\"modules\":[{\"id\":1,"));
        // The "+" in the form body decodes to a space, which is why the title read back is
        // "Platform tests".
        TestServer.post("op=fs_load&cmd=setLoginTitle", "loginTitle=Platform+tests");
        assertEquals("Platform tests", TestServer.get("op=fs_load&cmd=getLoginTitle"));
        // The logout reply points the browser to the fs_signin command.
        assertTrue(TestServer.get("op=fs_load&cmd=logout").contains("cmd=fs_signin"));
        // signed out, the platform sends the browser to the login page
        assertTrue(TestServer.get("op=fr_platform").contains("<h3 id=\"fs-login-title\">Platform tests</h3>"));
    }

    @Test
    public void usersDepartmentsPostsAndRoles() throws Exception {
        signInRoot();
        // A unique name is needed because a second user with the same name is refused.
        String name = "u" + System.nanoTime();
        assertEquals("{\"success\":true}", TestServer.post("op=fs_set&cmd=auth_adduser",
                "user=" + enc("{\"username\":\"" + name + "\",\"password\":\"pw-" + name + "\",\"realname\":\"R\"}")));
        String users = TestServer.get("op=fs_set&cmd=auth_getalluser");
        int at = users.indexOf("\"username\":\"" + name + "\"");
        // Starting at the new user's name, the next "id": is found; the five characters of "id":
        // are skipped and everything from the first non-digit on is dropped, so "id":42,"realname"
        // gives "42". This relies on id coming after username in the object.
        String uid = users.substring(users.indexOf("\"id\":", at) + 5).replaceAll("[^0-9].*", "");
        String depart = TestServer.post("op=fs_set&cmd=auth_adddepart", "depart=" + enc("{\"text\":\"D" + name + "\",\"parentID\":-1}"));
        // Same cut as for the user id, on the first "id": of the new department's reply.
        String did = depart.substring(depart.indexOf("\"id\":") + 5).replaceAll("[^0-9].*", "");
        // The post's reply is used whole as its id.
        String pid = TestServer.post("op=fs_set&cmd=auth_addpost", "post=" + enc("{\"text\":\"P" + name + "\"}"));
        // The employee record ties the user to the department and post; the department and post
        // ids go in as JSON numbers, the user id as a string.
        assertEquals("true", TestServer.post("op=fs_set&cmd=auth_addemployee",
                "employee=" + enc("{\"departid\":" + did + ",\"postid\":" + pid + ",\"userid\":\"" + uid + "\"}")));
        assertTrue(TestServer.get("op=fs_set&cmd=auth_getalluserinfo&startIdx=0&count=5&keyword=" + name)
                .contains("\"total\":1,\"users\":[{\"username\":\"" + name + "\""));
        // The user's listing shows his department and post joined by a hyphen, e.g. "Du1-Pu1" for
        // a user named u1.
        assertTrue(TestServer.get("op=fs_set&cmd=auth_getalluserinfo&startIdx=0&count=5&keyword=" + name).contains("D" + name + "-P" + name));

        // the user signs in with the password kept in the platform's tables; without a role he manages nothing.
        // A root sign-in of the report server (fr_auth) in this session would let him pass: sign that out first.
        TestServer.get("op=auth_logout");
        // The password is appended per attempt, so the same form tests a wrong and a right one.
        String user = "fsusername=" + name + "&isTemplate=true&fspassword=";
        assertEquals("{\"fail\" : true}", TestServer.post("op=fs_load&cmd=login", user + "bad"));
        assertTrue(TestServer.post("op=fs_load&cmd=login", user + "pw-" + name).contains("\"url\""));
        // The whole reply is the assertion message, so a failure shows what came back instead of
        // the denial.
        String denied = TestServer.get("op=fs_entry&cmd=getfolder");
        assertTrue(denied, denied.contains("No Privilege!"));
        // This command checks for the super manager itself, and its refusal is a fixed text.
        assertEquals("Only Super Manager!", TestServer.get("op=fs_utils&cmd=dropentrytables"));

        // a role with the report-manager module (id 2) lets him see the folders
        signInRoot();
        // The role is posted with its users as a JSON array of id strings, module 2 to add with
        // view 1 and design 0, and empty lists for the rest; the reply body is the new role's id.
        String rid = TestServer.post("op=fs_set&cmd=auth_addsrole", "role=" + enc("{\"text\":\"R" + name + "\"}")
                + "&users=" + enc("[\"" + uid + "\"]") + "&modules_add=" + enc("[{\"id\":2,\"view\":1,\"design\":0}]")
                + "&modules_remove=[]&reports_add=[]&reports_remove=[]&depandcroles_add=[]");
        // The role's users list the user with his id as a number, even though it was sent as a
        // string.
        assertEquals("[{\"id\":" + uid + ",\"text\":\"" + name + "\"}]", TestServer.get("op=fs_set&cmd=auth_getsroleusers&id=" + rid));
        // The privileges come back with the module list as a JSON string nested inside JSON, hence
        // the escaped quotes.
        assertTrue(TestServer.get("op=fs_set&cmd=auth_getsroleauth&id=" + rid).contains("\\\"id\\\":2,\\\"view\\\":1"));
        // Signing in as the user again replaces the root sign-in, so the folder request below runs
        // under his role.
        assertTrue(TestServer.post("op=fs_load&cmd=login", user + "pw-" + name).contains("\"url\""));
        // With the role, the folder list now answers with entries, one of them with id "0-1",
        // instead of the denial.
        assertTrue(TestServer.get("op=fs_entry&cmd=getfolder").contains("\"id\":\"0-1\""));
    }

    @Test
    public void theSystemManagersPrivilegesAreListed() throws Exception {
        signInRoot();
        // the system manager holds the super custom role, whose entry privilege is the root entry -1
        String auth = TestServer.get("op=fs_set&cmd=auth_getUserAuth&userId=-999");
        // The reply is expected to open with the entries array.
        assertTrue(auth, auth.startsWith("{\"entries\":[") && auth.contains("\"id\":-1,\"view\":1"));
    }

    @Test
    public void aUserNameIsStoredOnce() throws Exception {
        signInRoot();
        // The same form is posted twice, so only the name decides the second reply.
        String user = "user=" + enc("{\"username\":\"once" + System.nanoTime() + "\",\"password\":\"p\"}");
        assertEquals("{\"success\":true}", TestServer.post("op=fs_set&cmd=auth_adduser", user));
        // The duplicate name is refused with success false rather than an error.
        assertEquals("{\"success\":false}", TestServer.post("op=fs_set&cmd=auth_adduser", user));
    }

    @Test
    public void entriesAreSavedListedAndExamined() throws Exception {
        signInRoot();
        String name = "F" + System.nanoTime();
        // The parameter is spelled folderJason; parentId -1 places the folder at the top, and its
        // description is required in the JSON.
        String folder = TestServer.post("op=fs_entry&cmd=addfolder",
                "folderJason=" + enc("{\"text\":\"" + name + "\",\"description\":\"d\",\"parentId\":-1}"));
        // The reply repeats the folder's text followed by its value.
        assertTrue(folder, folder.contains("\"text\":\"" + name + "\",\"value\":\""));
        assertTrue(TestServer.get("op=fs_entry&cmd=getfolder").contains("\"text\":\"" + name + "\""));
        // an entry whose template is missing is named by the system examination
        assertTrue(TestServer.post("op=fs_entry&cmd=addreport", "reportJason=" + enc("{\"text\":\"R\",\"description\":\"d\",\"parentId\":-1,\"path\":\"no/"
                + name + ".cpt\",\"showType\":1}")).contains("\"type\":\"2\""));
        // The report examination lists each entry path whose template file is absent.
        String exam = TestServer.get("op=fs_sysexam&cmd=report");
        assertTrue(exam, exam.contains("\"no/" + name + ".cpt\""));
    }

    @Test
    public void managementPages() throws Exception {
        signInRoot();
        // The home page address is stored as given, and the reply is the bare word success.
        assertEquals("success", TestServer.post("op=fs_manager&cmd=setHomePageURL", "url=" + enc("http://127.0.0.1/home")));
        // With notchecked=true the address comes back exactly as stored; without it, the reply
        // carries a fr_check_url parameter, which the next test relies on.
        assertEquals("http://127.0.0.1/home", TestServer.get("op=fs_manager&cmd=getHomePageURL&notchecked=true"));
        // Each management module answers with its own page description: the title page links to
        // fs_set_titleinfo, and the server page has label items.
        assertTrue(TestServer.get("op=fs_manager&cmd=module_title").contains("cmd=fs_set_titleinfo"));
        assertTrue(TestServer.get("op=fs_manager&cmd=module_server").contains("\"type\":\"label\""));
        // The configuration examination lists paths under WEB-INF.
        assertTrue(TestServer.get("op=fs_sysexam&cmd=configfile").contains("WEB-INF/\""));
        // The utilities page links to the command that drops the platform's tables.
        assertTrue(TestServer.get("op=fs_utils").contains("cmd=dropfstables"));
    }

    @Test
    public void aTemplateBehindTheSignInOpensWithTheCheckOfTheHomePageOnly() throws Exception {
        signInRoot();
        // rType=0 puts templates behind the sign-in; the finally block saves an empty rType to
        // undo it.
        assertEquals("success", TestServer.post("op=fs_set&cmd=auth_saveTemplatePrivilege", "rType=0"));
        try {
            // Without notchecked, the home page address carries the check value after
            // fr_check_url=; everything after that marker is taken as the value.
            String home = TestServer.get("op=fs_manager&cmd=getHomePageURL");
            String check = home.substring(home.indexOf("fr_check_url=") + "fr_check_url=".length());
            // Both sign-ins, the platform's and the report server's, are ended so the template
            // request below is anonymous.
            TestServer.get("op=fs_load&cmd=logout");
            TestServer.get("op=auth_logout");
            // signed out, the template sends the browser to sign in and keeps the address asked for in the session
            assertFalse(TestServer.get("reportlet=report_sales.cpt").contains("data-session-id"));
            // the name of that session attribute is no check
            assertFalse(TestServer.get("reportlet=report_sales.cpt&fr_check_url=fr_template_originalUrl").contains("data-session-id"));
            // A data-session-id in the reply means the template was opened; only the value taken
            // from the home page address lets it through.
            assertTrue(TestServer.get("reportlet=report_sales.cpt&fr_check_url=" + enc(check)).contains("data-session-id"));
        } finally {
            // Root must be signed in again, because saving the template privilege needs the
            // manager.
            signInRoot();
            TestServer.post("op=fs_set&cmd=auth_saveTemplatePrivilege", "rType=");
        }
    }

    @Test
    public void externalSourceStreamsFilesOfFshomeOnly() throws Exception {
        // Called before writing into target/test-webapp, as writeTemplate also does.
        TestServer.url();
        File file = new File("target/test-webapp/WEB-INF/fshome/platform-test.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "hello fshome".getBytes(StandardCharsets.UTF_8));
        // The reply is trimmed before comparing, so only the file's text counts.
        assertEquals("hello fshome", TestServer.get("op=ex_source&source=platform-test.txt").trim());
        // A source path that climbs out of fshome gives an empty body instead of the file.
        assertEquals("", TestServer.get("op=ex_source&source=../web.xml"));
    }

    @Test
    public void remoteDesignNeedsADesigner() throws Exception {
        // An unknown user has no roles, so the list is empty.
        assertEquals("[]", TestServer.get("op=fs_remote_design&cmd=env_get_role&currentUsername=nobody"));
        // a designer signs in through fr_remote_design, which is behind the licence
        assertTrue(TestServer.get("op=fr_remote_design&cmd=r_sign_in&user=" + ROOT + "&password=" + ROOT_PW).contains("REMOTE_DESIGN"));
        // An unknown uid gets the command's error text, not a permission result.
        assertTrue(TestServer.get("op=fs_remote_design&cmd=design_filefolder_allow&report_path=/a.cpt&current_uid=x").contains("design_filefolder_allow error"));
    }

    @Test
    public void httpAuthentication() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the authentication
        // address is built.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/auth", ex -> {
            // The body is URL-decoded as UTF-8, so the Chinese name and password posted encoded
            // compare as plain text.
            String form = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
            // Only these two name and password pairs are accepted; the stub answers "staff" for
            // them and "false" for anything else, always with status 200.
            boolean known = form.contains("fr_username=carol") && form.contains("fr_password=c-pw")
                    || form.contains("fr_username=张三") && form.contains("fr_password=密码");
            byte[] body = (known ? "staff" : "false").getBytes(StandardCharsets.UTF_8);
            // The exact length is sent before the body, so the response is not chunked.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        try {
            signInRoot();
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/auth";
            // The platform is pointed at the stub's address, and the next call switches login to
            // HTTP authentication.
            assertEquals("{\"success\":true}", TestServer.post("op=fs_set&cmd=sc_http_set", "httpurl=" + enc(url)));
            assertEquals("{\"success\":true}", TestServer.post("op=fs_load&cmd=installLoginAuthenticateType", "loginAuthenticateType=http"));
            // The stub answers "false" for a wrong password, and the platform turns that into the
            // fail reply.
            assertEquals("{\"fail\" : true}", TestServer.post("op=fs_load&cmd=login", "fsusername=carol&fspassword=bad&isTemplate=true"));
            assertTrue(TestServer.post("op=fs_load&cmd=login", "fsusername=carol&fspassword=c-pw&isTemplate=true").contains("\"url\""));
            // The encoded name and password reach the stub as the UTF-8 texts it checks for.
            assertTrue(TestServer.post("op=fs_load&cmd=login", "fsusername=" + enc("张三") + "&fspassword=" + enc("密码") + "&isTemplate=true").contains("\"url\""));
        } finally {
            // The default login type is restored and the stub stopped even if an assertion failed,
            // so later tests sign in against the platform's own tables.
            signInRoot();
            TestServer.post("op=fs_load&cmd=installLoginAuthenticateType", "loginAuthenticateType=default");
            http.stop(0);
        }
    }

    /** A new user of the platform's tables with a role holding the report-manager module (id 2); gives his sign-in form. */
    private static String newReportManager() throws Exception {
        // Root must be signed in to add the user and the role.
        signInRoot();
        String name = "rm" + System.nanoTime();
        TestServer.post("op=fs_set&cmd=auth_adduser", "user=" + enc("{\"username\":\"" + name + "\",\"password\":\"p-" + name + "\"}"));
        String users = TestServer.get("op=fs_set&cmd=auth_getalluser");
        // Same id cut as in usersDepartmentsPostsAndRoles: the first "id": after the user's name,
        // digits only.
        String uid = users.substring(users.indexOf("\"id\":", users.indexOf("\"username\":\"" + name + "\"")) + 5).replaceAll("[^0-9].*", "");
        TestServer.post("op=fs_set&cmd=auth_addsrole", "role=" + enc("{\"text\":\"R" + name + "\"}") + "&users=" + enc("[\"" + uid + "\"]")
                + "&modules_add=" + enc("[{\"id\":2,\"view\":1,\"design\":0}]") + "&modules_remove=[]&reports_add=[]&reports_remove=[]&depandcroles_add=[]");
        // Only the form is returned; the caller signs out of fr_auth and posts it, since a root
        // report-server sign-in would still hold.
        return "fsusername=" + name + "&isTemplate=true&fspassword=p-" + name;
    }

    /** A new user of the platform's tables without a role, signed in alone (the root sign-in of fr_auth signed out). */
    static void signInUserWithoutRole() throws Exception {
        signInRoot();
        String name = "plain" + System.nanoTime();
        TestServer.post("op=fs_set&cmd=auth_adduser", "user=" + enc("{\"username\":\"" + name + "\",\"password\":\"p-" + name + "\"}"));
        // Signed out of the report server so that root's sign-in there does not carry over to this
        // user.
        TestServer.get("op=auth_logout");
        assertTrue(TestServer.post("op=fs_load&cmd=login", "fsusername=" + name + "&isTemplate=true&fspassword=p-" + name).contains("\"url\""));
    }

    @Test
    public void aReportManagerRemovesAReport() throws Exception {
        signInRoot();
        String folder = TestServer.post("op=fs_entry&cmd=addfolder",
                "folderJason=" + enc("{\"text\":\"Rm" + System.nanoTime() + "\",\"description\":\"d\",\"parentId\":-1}"));
        // The part after the seven characters of "id":"0 is kept up to the first non-digit, so
        // "id":"07" gives 7.
        String fid = folder.substring(folder.indexOf("\"id\":\"0") + 7).replaceAll("[^0-9].*", "");
        String report = TestServer.post("op=fs_entry&cmd=addreport", "reportJason=" + enc("{\"text\":\"R\",\"description\":\"d\",\"parentId\":"
                + fid + ",\"path\":\"report_sales.cpt\",\"showType\":1}"));
        // Same cut with the prefix 2; the removal below puts the 2 back in front of the number to
        // name the entry.
        String rid = report.substring(report.indexOf("\"id\":\"2") + 7).replaceAll("[^0-9].*", "");
        String manager = newReportManager();
        // The report server sign-in is ended so the manager's own rights are the ones checked.
        TestServer.get("op=auth_logout");
        assertTrue(TestServer.post("op=fs_load&cmd=login", manager).contains("\"url\""));
        // without the report-edit authority (it needs the licence) any report manager removes entries
        assertEquals("", TestServer.post("op=fs_entry&cmd=removereport", "entryIds=2" + rid));
        signInRoot();
        // Root lists the folder, which is empty once its only report is gone.
        assertEquals("[]", TestServer.get("op=fs_entry&cmd=getfiles&folderID=" + fid));
    }

    @Test
    public void filesOfTheRootFolderAreAnEmptyList() throws Exception {
        signInRoot();
        // Listing files under the root folder -1 gives an empty array, not an error.
        assertEquals("[]", TestServer.get("op=fs_entry&cmd=getfiles&folderID=-1"));
    }

    @Test
    public void anEntryOfAFileThatIsNoTemplateIsNotSaved() throws Exception {
        signInRoot();
        // A path to a spreadsheet names no template, so nothing is saved and the reply is the text
        // null.
        assertEquals("null", TestServer.post("op=fs_entry&cmd=addreport", "reportJason=" + enc("{\"text\":\"X\",\"description\":\"d\",\"parentId\":-1,"
                + "\"path\":\"data/sales.xls\",\"showType\":1}")));
    }

    @Test
    public void aModuleIsLoadedByItsId() throws Exception {
        signInRoot();
        // The module is read straight from ModuleDAO, not through the servlet.
        assertEquals(1, ModuleDAO.getInstance().findByID(1).getId());
    }

    @Test
    public void aRoleIsSavedWithoutReportLists() throws Exception {
        signInRoot();
        // The reports_add, reports_remove and depandcroles_add parameters are left out, yet the
        // reply is still the role's id.
        String rid = TestServer.post("op=fs_set&cmd=auth_addsrole", "role=" + enc("{\"text\":\"NoReports" + System.nanoTime() + "\"}")
                + "&users=[]&modules_add=" + enc("[{\"id\":2,\"view\":1,\"design\":0}]") + "&modules_remove=[]");
        // The id may be negative, so the pattern allows a leading minus.
        assertTrue(rid, rid.matches("-?[0-9]+"));
        assertTrue(TestServer.get("op=fs_set&cmd=auth_getsroleauth&id=" + rid).contains("\\\"id\\\":2,\\\"view\\\":1"));
    }

    @Test
    public void savingPrivilegesGoesOnPastACompanyRoleThatIsNotThere() throws Exception {
        signInRoot();
        String name = "cr" + System.nanoTime();
        String depart = TestServer.post("op=fs_set&cmd=auth_adddepart", "depart=" + enc("{\"text\":\"D" + name + "\",\"parentID\":-1}"));
        String did = depart.substring(depart.indexOf("\"id\":") + 5).replaceAll("[^0-9].*", "");
        String pid = TestServer.post("op=fs_set&cmd=auth_addpost", "post=" + enc("{\"text\":\"P" + name + "\"}"));
        // none is an add/remove pair of empty JSON arrays held as strings; rest closes each
        // company role with empty entries, templates, department roles and data connections.
        String none = "{\"add\":\"[]\",\"remove\":\"[]\"}";
        String rest = ",\"entries\":" + none + ",\"templates\":" + none + ",\"depandcroles\":" + none + ",\"dataconnections\":" + none + "}";
        // the department with a post that has no company role, then the whole department (without a post), whose role is made
        String roles = "[{\"departmentId\":" + did + ",\"postId\":" + pid + ",\"modules\":" + none + rest
                + ",{\"departmentId\":" + did + ",\"modules\":{\"add\":\"[{\\\"id\\\":2,\\\"view\\\":1,\\\"design\\\":0}]\",\"remove\":\"[]\"}" + rest + "]";
        // Both company roles go in one save; success plus the department's privileges below show
        // the save did not stop at the first role.
        assertEquals("success", TestServer.post("op=fs_set&cmd=auth_save", "companyRole=" + enc(roles) + "&customRole=[]"));
        String auth = TestServer.get("op=fs_set&cmd=auth_getjroleauth&departmentId=" + did);
        // The department-only role holds module 2, in the same escaped form as the other privilege
        // replies.
        assertTrue(auth, auth.contains("\\\"id\\\":2,"));
    }

    @Test
    public void onlyATitleManagerStoresTheLoginPageImage() throws Exception {
        TestServer.url();
        File image = new File("target/test-webapp/WEB-INF/2009/000000003126754.jpg");
        // Deleted first, so the checks below see only what this test stores.
        image.delete();
        signInUserWithoutRole();
        // The denial is the assertion message, and the image must not be written by the refused
        // request.
        String denied = TestServer.post("op=fs_manager&cmd=storeLoginImage", "loginHtmlStr=" + enc("<p>Sign in</p>"));
        assertTrue(denied, denied.contains("No Privilege!"));
        assertFalse(image.exists());
        signInRoot();
        TestServer.post("op=fs_manager&cmd=storeLoginImage", "loginHtmlStr=" + enc("<p>Sign in</p>"));
        assertTrue(image.exists());
    }

    @Test
    public void onlyAPrivilegeManagerSavesTheTemplatePrivilege() throws Exception {
        signInRoot();
        // The current value is read so it can be put back afterwards.
        int rType = new JSONObject(TestServer.get("op=fs_set&cmd=auth_getTemplatePrivilege")).getInt("rType");
        // A negative value is saved back as an empty rType; for example -1 gives "rType=" and 2
        // gives "rType=2".
        String same = "rType=" + (rType < 0 ? "" : String.valueOf(rType));
        try {
            signInUserWithoutRole();
            // A value different from the current one is sent, 1 when it is 0 and 0 otherwise, so a
            // save that got through would show.
            String denied = TestServer.post("op=fs_set&cmd=auth_saveTemplatePrivilege", "rType=" + (rType == 0 ? 1 : 0));
            assertTrue(denied, denied.contains("No Privilege!"));
            signInRoot();
            // The value read as root is unchanged, proving the refused save wrote nothing.
            assertEquals(rType, new JSONObject(TestServer.get("op=fs_set&cmd=auth_getTemplatePrivilege")).getInt("rType"));
        } finally {
            signInRoot();
            // Restoring must itself succeed, otherwise other template tests run with a changed
            // privilege.
            assertEquals("success", TestServer.post("op=fs_set&cmd=auth_saveTemplatePrivilege", same));
        }
    }

    @Test
    public void onlyAMonitorManagerSeesTheVisitorsAndPools() throws Exception {
        signInUserWithoutRole();
        String denied = TestServer.get("op=fs_set&cmd=sc_get_monitorinfo");
        assertTrue(denied, denied.contains("No Privilege!"));
        // the access-info module is not in the platform's module table, so its check refuses all but the system manager
        assertFalse(TestServer.get("op=fs_manager&cmd=getVisitorInfo").contains("\"infos\""));
        signInRoot();
        // The system manager gets the monitor data with its visitinfo array and the visitor infos
        // array.
        assertTrue(TestServer.get("op=fs_set&cmd=sc_get_monitorinfo").contains("\"visitinfo\":["));
        assertTrue(TestServer.get("op=fs_manager&cmd=getVisitorInfo").contains("\"infos\":["));
    }

    @Test
    public void onlyAReportManagerListsTheUploadedClasses() throws Exception {
        signInUserWithoutRole();
        String denied = TestServer.get("op=fs_entry&cmd=getClasses");
        assertTrue(denied, denied.contains("No Privilege!"));
        String manager = newReportManager();
        TestServer.get("op=auth_logout");
        assertTrue(TestServer.post("op=fs_load&cmd=login", manager).contains("\"url\""));
        // A report manager gets a JSON array of the classes, which may be empty.
        assertTrue(TestServer.get("op=fs_entry&cmd=getClasses").startsWith("["));
    }

    @Test
    public void onlyASystemExamManagerSeesTheSystemExam() throws Exception {
        signInUserWithoutRole();
        // For a user without a role the configuration examination reply lacks resource_path, which
        // it shows to root.
        assertFalse(TestServer.get("op=fs_sysexam&cmd=configfile").contains("resource_path"));
        signInRoot();
        assertTrue(TestServer.get("op=fs_sysexam&cmd=configfile").contains("resource_path"));
    }
}
