package com.fr.web.service;

import com.fr.base.FRContext;
import com.fr.fs.PlatformTest;
import com.fr.mobile.FMobileConfig;
import com.fr.mobile.service.FSMobileMainService;
import com.fr.web.TestServer;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A report viewed from the mobile app (__mobileapp__=true): a phone's browser gets the app's page,
 * any other client gets the session and the parameters as JSON.
 */
public class MobilePageTest {

    private static String getAsPhone(String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.url() + "?" + query).openConnection();
        c.setRequestProperty("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X) Mobile/15E148");
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void mobileAppPageAndJson() throws Exception {
        TestServer.url();
        // the app's mark stays in the HTTP session: a session of its own keeps it from the other tests
        CookieHandler shared = CookieHandler.getDefault();
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        try {
            check();
        } finally {
            CookieHandler.setDefault(shared);
        }
    }

    private static void check() throws Exception {
        String page = getAsPhone("reportlet=report_sales.cpt&__mobileapp__=true");
        // the app's page, with its rendered script (not the browser-only page, whose script differs)
        assertTrue(page, page.matches("(?s).*data-session-id=\"\\d+\".*FR_MOBILE_APP = true.*op=page_content.*"));
        assertTrue(page, !page.contains("${"));
        String json = TestServer.get("reportlet=report_sales.cpt&__mobileapp__=true");
        assertTrue(json, json.matches("(?s)\\{.*\"sessionid\":\"?\\d+.*"));
    }

    /** A signed-in user whose devices are all unbound is shown an empty list of devices. */
    @Test
    public void userWithoutDevicesIsShownAnEmptyList() throws Exception {
        PlatformTest.signInRoot();
        TestServer.behind(FSMobileMainService.class, "cmd=deletedev&ispassed=true");
        TestServer.behind(FSMobileMainService.class, "cmd=deletedev&ispassed=false");
        assertEquals("[]", TestServer.behind(FSMobileMainService.class, "cmd=fs_mobile_userdev"));
    }

    /** The app's launch image is set by the signed-in manager; the same request without a login changes nothing. */
    @Test
    public void launchImageIsSetOnlyWithTheManagersLogin() throws Exception {
        FMobileConfig config = FMobileConfig.getInstance();
        String stored = config.getPhoneLaunchImageID();
        String id = "launch-" + System.nanoTime();
        try {
            TestServer.get("op=fs_load&cmd=logout");
            TestServer.get("op=auth_logout");
            TestServer.behind(FSMobileMainService.class, "cmd=savelaunchimage&phoneid=" + id);
            assertEquals(stored, config.getPhoneLaunchImageID());
            PlatformTest.signInRoot();
            TestServer.behind(FSMobileMainService.class, "cmd=savelaunchimage&phoneid=" + id);
            assertEquals(id, config.getPhoneLaunchImageID());
        } finally {
            config.setPhoneLaunchImageID(stored);
            FRContext.getCurrentEnv().writeResource(config);
        }
    }
}
