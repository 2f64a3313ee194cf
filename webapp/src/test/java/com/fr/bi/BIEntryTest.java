/*
 * Tests of the BI entry service, run against the test server. The first test checks that op fbi is
 * refused when no licence is present. The second checks that the command table holds no repeated
 * names. The other three call single commands (user search, the my-report list with a callback,
 * and the main page's report list) and look for data they create first. Those three sign in as
 * root before they post, and they make their names unique with System.nanoTime. Only the
 * report-list test deletes what it created.
 */
package com.fr.bi;

import com.fr.bi.fs.BIReportNode;
import com.fr.bi.web.actions.FBIEntryService;
import com.fr.fs.PlateFactory;
import com.fr.fs.PlatformTest;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.fs.web.FSConstants;
import com.fr.general.RegistEditionException;
import com.fr.json.JSONArray;
import com.fr.web.TestServer;
import com.fr.web.core.ActionCMD;
import org.junit.Test;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * BI joins the program through its plate, which the platform takes only where the licence supports FS_BI; no
 * licence ships, so op fbi (data configuration, cube building and analysis commands) is refused.
 */
public class BIEntryTest {

    @Test
    public void fbiIsRefusedWithoutTheLicence() throws Exception {
        // The refusal comes back as HTML with the op name entity-escaped, so the check looks for
        // the quote entities rather than plain quotes.
        String page = TestServer.get("op=fbi&cmd=get_cube_path");
        assertTrue(page.contains("Cannot find the op &quot;fbi&quot;"));
        // The plate is neither registered with the platform nor able to report support on its own.
        assertFalse(PlateFactory.containsPlate(FSConstants.PLATE.BIS));
        assertFalse(new BIPlate().isSupport());
        try {
            // Null request and response are passed on purpose: the licence check must throw before
            // either is touched, otherwise a NullPointerException would escape and fail the test.
            new FBIEntryService().process(null, null, "fbi");
            fail("fbi served without the licence");
        } catch (RegistEditionException e) {
            // the entry's own check refuses before any command runs
        }
    }

    @Test
    public void everyCommandOfFbiHasItsOwnName() throws Exception {
        // The commands field is private and static, so it is read by reflection and f.get(null)
        // needs no instance.
        Field f = FBIEntryService.class.getDeclaredField("commands");
        f.setAccessible(true);
        ActionCMD[] commands = (ActionCMD[]) f.get(null);
        Set<String> names = new HashSet<String>();
        for (ActionCMD c : commands) {
            // HashSet.add returns false for a name already seen, so the assertion message names
            // the first repeated command.
            assertTrue("two commands named " + c.getCMD(), names.add(c.getCMD()));
        }
        assertTrue(names.contains("login") && names.contains("get_resource") && names.contains("add_mining_table"));
        // The table must hold exactly 33 distinct names, so adding or removing a command means
        // updating this count.
        assertEquals(33, names.size());
    }

    @Test
    public void searchWithoutAKeywordListsEveryUser() throws Exception {
        PlatformTest.signInRoot();
        // The nanoTime suffix keeps the name from clashing with users left over from earlier runs.
        String name = "u" + System.nanoTime();
        // The user is sent as JSON inside a URL-encoded form field, and the reply must be exactly
        // the success object.
        assertEquals("{\"success\":true}", TestServer.post("op=fs_set&cmd=auth_adduser",
                "user=" + URLEncoder.encode("{\"username\":\"" + name + "\",\"password\":\"pw\",\"realname\":\"" + name + "\"}", "UTF-8")));
        String users = TestServer.behind(FBIEntryService.class, "cmd=search_users_by_keyword&templateId=1");
        // The JSONArray constructor throws if the reply is not a JSON array, so the parse is part
        // of the check.
        assertTrue(users, new JSONArray(users).toString().contains("\"username\":\"" + name + "\""));
    }

    @Test
    public void myReportListWithACallbackKeepsAnApostropheInAReportName() throws Exception {
        PlatformTest.signInRoot();
        BIReportNode node = new BIReportNode(-1);
        // The apostrophe matters because the reply wraps the list in a single-quoted JS literal,
        // which an unescaped quote would break.
        node.setReportName("Ann's sales");
        node.setCreateTime(new Date());
        node.setLastModifyTime(node.getCreateTime());
        SystemManagerFavoriteAndADHOC.getInstance().saveOrUpdateBINode(node);
        try {
            String reply = TestServer.behind(FBIEntryService.class, "cmd=get_my_report_list&callback=show");
            // one well-formed JS string literal in single quotes, which reads back as the list
            assertTrue(reply, reply.matches("show\\('([^'\\\\]|\\\\.)*'\\)"));
            // The 6 and 2 strip "show('" and "')". The replaceAll then keeps the second character
            // of each backslash pair, so \' reads back as '.
            String list = reply.substring(6, reply.length() - 2).replaceAll("\\\\(.)", "$1");
            assertTrue(list, list.contains("\"text\":\"Ann's sales\""));
        } finally {
            // Deletion sits in finally so a failed assertion still removes the saved node.
            SystemManagerFavoriteAndADHOC.getInstance().deleteBIReportById(node.getId());
        }
    }

    @Test
    public void mainPageListsTheReportsOfTheLastFolder() throws Exception {
        PlatformTest.signInRoot();
        String text = "Last" + System.nanoTime();
        String folder = TestServer.post("op=fs_entry&cmd=addfolder",
                "folderJason=" + URLEncoder.encode("{\"text\":\"F" + text + "\",\"description\":\"d\",\"parentId\":-1}", "UTF-8"));
        // The marker "id":"0 is 7 characters long, so the cut starts just after that leading 0,
        // and everything from the first non-digit is dropped; for example "id":"042", yields 42.
        String fid = folder.substring(folder.indexOf("\"id\":\"0") + 7).replaceAll("[^0-9].*", "");
        // The report is parented to the folder just created, which makes that folder the last one
        // the main page sees.
        TestServer.post("op=fs_entry&cmd=addreport", "reportJason=" + URLEncoder.encode("{\"text\":\"" + text
                + "\",\"description\":\"d\",\"parentId\":" + fid + ",\"path\":\"report_sales.cpt\",\"showType\":1}", "UTF-8"));
        String page = TestServer.behind(BICubeTest.MainPageBehindItsCheck.class, "");
        // Only the text between the bi-reports pre tag and its closing tag is searched, so the
        // name appearing elsewhere on the page does not count.
        String reports = page.substring(page.indexOf("<pre id=\"bi-reports\">"));
        assertTrue(page, reports.substring(0, reports.indexOf("</pre>")).contains(text));
    }
}
