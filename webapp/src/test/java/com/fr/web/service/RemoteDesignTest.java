package com.fr.web.service;

import com.fr.base.FRContext;
import com.fr.form.ui.WidgetManager;
import com.fr.fs.FSConfig;
import com.fr.json.JSONObject;
import com.fr.stable.web.core.Service;
import com.fr.web.TestServer;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.service.RemoteDesignService;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Remote design (fr_remote_design) behind its REMOTE_DESIGN check: the service's own command loop, which
 * the service runs once its check has passed, reached through a test op in the server's JVM.
 */
public class RemoteDesignTest {

    private static final String PATHES = "pathes=" + enc("[\"reportlets/report_sales.cpt\"]");

    @BeforeClass
    public static void behindTheCheck() throws Exception {
        TestServer.url();
        TestServer.post("op=fs_load&cmd=setsystem_manager_pw", "userName=admin&pw=admin");
        ReportDispatcher.registerGroupService(new Service[]{new Behind()});
    }

    /**
     * The remote design commands as RemoteDesignService runs them after its licence check (its private
     * command loop; the check itself stays in force for op=fr_remote_design).
     */
    private static final class Behind implements Service {
        public String actionOP() {
            return "test_remote_design_behind";
        }

        public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
            Method loop = RemoteDesignService.class.getDeclaredMethod("_dealWithRequest", HttpServletRequest.class, HttpServletResponse.class);
            loop.setAccessible(true);
            try {
                loop.invoke(null, req, res);
            } catch (InvocationTargetException e) {
                throw (Exception) e.getCause();
            }
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String design(String query) throws Exception {
        return TestServer.get("op=test_remote_design_behind&" + query);
    }

    /**
     * The designer sends templates, connections and resources as the request body, its parameters in the query.
     */
    private static String designPost(String query, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.url() + "?op=test_remote_design_behind&" + query).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/octet-stream");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(got);
        }
        return got.toString("UTF-8");
    }

    private static String signIn() throws Exception {
        JSONObject jo = new JSONObject(design("cmd=r_sign_in&user=admin&password=admin").trim());
        assertTrue(jo.getBoolean("isRoot"));
        return jo.getString("id");
    }

    @Test
    public void aLockedTemplateIsLockedForTheOtherUser() throws Exception {
        assertTrue(TestServer.get("op=fr_remote_design&cmd=design_get_lock").contains("Function-Not_Registered: REMOTE_DESIGN"));
        assertTrue(design("cmd=r_sign_in&user=admin&password=bad").contains("invalid user or password."));
        String user1 = signIn();
        String user2 = signIn();
        String locked = "cmd=design_file_locked&file_path=reportlets/report_sales.cpt&id=";
        try {
            assertEquals("{\"res\":\"success.\"}", design("cmd=design_get_lock&id=" + user1 + "&" + PATHES));
            assertEquals("true", design(locked + user2));
            assertEquals("false", design(locked + user1));
            assertEquals("{\"exp\":\"some file is locked by others.\"}", design("cmd=design_get_lock&id=" + user2 + "&" + PATHES));
            assertEquals("{\"exp\":\"some file is locked by others.\"}", design("cmd=design_release_lock&id=" + user2 + "&" + PATHES));
            assertEquals("{\"res\":\"success.\"}", design("cmd=design_release_lock&id=" + user1 + "&" + PATHES));
            assertEquals("false", design(locked + user2));
        } finally {
            design("cmd=r_sign_out&id=" + user1);
            design("cmd=r_sign_out&id=" + user2);
        }
    }

    @Test
    public void filesResourcesTablesAndReports() throws Exception {
        String user = signIn();
        try {
            // a resource saved by the designer is what it opens next
            assertTrue(design("cmd=design_open_resource&resource=datasource.xml").contains("<Connection name=\"DataDemo\""));
            designPost("cmd=design_save_resource&id=" + user + "&resource=widgets.xml",
                    "<WidgetManager><WidgetConfigMap name=\"remoteWidget\"/></WidgetManager>".getBytes(StandardCharsets.UTF_8));
            assertTrue(design("cmd=design_open_resource&resource=widgets.xml").contains("<WidgetConfigMap name=\"remoteWidget\""));
            designPost("cmd=design_save_resource&id=" + user + "&resource=widgets.xml", "<WidgetManager/>".getBytes(StandardCharsets.UTF_8));
            assertFalse(WidgetManager.getInstance().getWidgetConfigNameIterator().hasNext());

            File created = new File(FRContext.getCurrentEnv().getPath(), "reportlets/remote_created.cpt");
            assertEquals("true", design("cmd=design_create_file&file_path=reportlets/remote_created.cpt"));
            assertTrue(created.isFile());
            assertEquals("true", design("cmd=delete_file&file_path=reportlets/remote_created.cpt"));
            assertFalse(created.exists());

            // the tables and columns of the sample connection
            String tables = designPost("cmd=design_get_tables&id=" + user + "&__type__=TABLE", ("<R><Connection class=\"com.fr.data.impl.NameDatabaseConnection\">"
                    + "<DatabaseName>DataDemo</DatabaseName></Connection></R>").getBytes(StandardCharsets.UTF_8));
            assertTrue(tables, tables.contains("SALES"));
            assertEquals("REGION.PRODUCT.AMOUNT", design("cmd=design_columns&dsName=DataDemo&tableName=SALES"));

            // a template the designer sends is executed with its parameters
            byte[] sales = Files.readAllBytes(new File(FRContext.getCurrentEnv().getPath(), "reportlets/report_sales.cpt").toPath());
            String result = designPost("cmd=design_execute_report&pars=" + enc("{\"region\":\"West\"}"), sales);
            assertTrue(result, result.contains("West") && result.contains("150") && !result.contains("East"));
        } finally {
            design("cmd=r_sign_out&id=" + user);
        }
    }

    @Test
    public void theSystemManagerSignedInToDesignSeesEveryConnection() throws Exception {
        String user = signIn();
        boolean authority = FSConfig.getInstance().isDataConnectionAuthority();
        FSConfig.getInstance().setDataConnectionAuthority(true);
        try {
            assertEquals("[]", TestServer.get("op=fs_remote_design&cmd=env_get_role&id=" + user));
            assertEquals("[]", design("cmd=env_get_role&id=" + user));
        } finally {
            FSConfig.getInstance().setDataConnectionAuthority(authority);
            design("cmd=r_sign_out&id=" + user);
        }
    }

    @Test
    public void onlyASignedInDesignerTestsAConnection() throws Exception {
        byte[] demo = ("<R><Connection class=\"com.fr.data.impl.NameDatabaseConnection\"><DatabaseName>DataDemo</DatabaseName></Connection></R>")
                .getBytes(StandardCharsets.UTF_8);
        for (String cmd : new String[]{"design_test_con", "design_get_tables", "design_get_schema", "design_get_isOracle"}) {
            String refused = designPost("cmd=" + cmd, demo);
            assertTrue(refused, refused.contains(cmd + " error"));
        }
        String user = signIn();
        try {
            assertEquals("true", designPost("cmd=design_test_con&id=" + user, demo));
        } finally {
            design("cmd=r_sign_out&id=" + user);
        }
    }
}
