package com.fr.web;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The web application in Jetty on a free localhost port, started once for all tests, as the README's start
 * does: a copy of src/main/webapp (so that what the server writes under WEB-INF stays out of the sources),
 * the servlet of web.xml, requests with a cookie jar so that a session carries from one request to the next.
 */
public final class TestServer {

    private static Server server;
    private static String url;

    private TestServer() {
    }

    /**
     * @return the servlet's URL, http://127.0.0.1:PORT/WebReport/ReportServer
     */
    public static synchronized String url() throws Exception {
        if (server == null) {
            Path from = new File("src/main/webapp").toPath();
            Path to = new File("target/test-webapp").toPath();
            try (Stream<Path> paths = Files.walk(from)) {
                for (Path p : (Iterable<Path>) paths::iterator) {
                    Path q = to.resolve(from.relativize(p).toString());
                    if (Files.isDirectory(p)) {
                        Files.createDirectories(q);
                    } else {
                        Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
            server = new Server(new InetSocketAddress("127.0.0.1", 0));
            WebAppContext context = new WebAppContext(to.toString(), "/WebReport");
            context.setParentLoaderPriority(true);
            context.setThrowUnavailableOnStartupException(true);
            server.setHandler(context);
            server.start();
            ReportDispatcher.registerGroupService(new Service[]{new Behind()});
            url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/WebReport/ReportServer";
        }
        return url;
    }

    /**
     * GET ReportServer?query and give back the body as text.
     */
    public static String get(String query) throws Exception {
        return read((HttpURLConnection) new URL(url() + "?" + query).openConnection());
    }

    /**
     * POST a form body (name=value&...) to ReportServer?query and give back the body as text.
     */
    public static String post(String query, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url() + "?" + query).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    /**
     * GET ReportServer?query and give back the body's bytes (exports, images).
     */
    public static byte[] getBytes(String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url() + "?" + query).openConnection();
        return readBytes(c);
    }

    /**
     * The sessionID of a report page (its data-session-id).
     */
    public static String session(String page) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("data-session-id=\"(\\d+)\"").matcher(page);
        if (!m.find()) {
            throw new AssertionError("no session in " + page);
        }
        return m.group(1);
    }

    /**
     * Behind a licence check: GET op=test_behind with the query, which hands the request to the command list of
     * the service class, as the service does once its check has passed (the check itself stays in force).
     */
    public static String behind(Class<?> service, String query) throws Exception {
        return get("op=test_behind&behind=" + URLEncoder.encode(service.getName(), "UTF-8") + "&" + query);
    }

    /**
     * Only the tests register it: finds the static ActionCMD[] of the class named by "behind" (or of its
     * instance, when the list is an instance field) and dispatches cmd through WebActionsDispatcher; a service
     * with no command list (a plate's page service, registered only for a supported plate) is handed the request.
     */
    private static final class Behind implements Service {
        public String actionOP() {
            return "test_behind";
        }

        public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
            Class<?> c = Class.forName(req.getParameter("behind"));
            Object instance = null;
            for (Field f : c.getDeclaredFields()) {
                if (f.getType().isArray() && ActionCMD.class.isAssignableFrom(f.getType().getComponentType())) {
                    f.setAccessible(true);
                    if (!Modifier.isStatic(f.getModifiers()) && instance == null) {
                        java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
                        k.setAccessible(true);
                        instance = k.newInstance();
                    }
                    WebActionsDispatcher.dealForActionCMD(req, res, sessionID, (ActionCMD[]) f.get(instance));
                    return;
                }
            }
            // a service without a command list of its own, which its plate registers only with the licence
            java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            Service s = (Service) k.newInstance();
            s.process(req, res, s.actionOP(), sessionID);
        }
    }

    private static String read(HttpURLConnection c) throws Exception {
        return new String(readBytes(c), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(HttpURLConnection c) throws Exception {
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(out);
        }
        return out.toByteArray();
    }
}
