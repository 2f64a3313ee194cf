package com.fr.web.core;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Two nodes of a cluster on this machine: two copies of the web application, each in its own Jetty on a free
 * 127.0.0.1 port and with its own class loader (so each has its own settings and shares), both with a
 * cluster.xml naming node1 (the main node, which keeps the report shares), node2 and the node itself.
 */
public class ClusterTwoNodesTest {

    private static final Server[] NODES = new Server[2];
    private static final int[] PORTS = new int[2];
    private static final String[] URLS = new String[2];

    @BeforeClass
    public static void startNodes() throws Exception {
        ServerConnector[] connectors = new ServerConnector[2];
        for (int i = 0; i < 2; i++) {
            NODES[i] = new Server();
            connectors[i] = new ServerConnector(NODES[i]);
            connectors[i].setHost("127.0.0.1");
            connectors[i].setPort(0);
            connectors[i].open();
            NODES[i].addConnector(connectors[i]);
        }
        StringBuilder cluster = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            cluster.append("<ClusterService serviceName=\"node").append(i + 1).append("\" ip=\"127.0.0.1\" port=\"")
                    .append(connectors[i].getLocalPort()).append("\" webAppName=\"WebReport\"/>\n");
        }
        String classes = location(com.fr.web.ReportServlet.class) + "," + location(com.fr.bi.BIPlate.class);
        for (int i = 0; i < 2; i++) {
            Path to = copyWebApp(new File("target/cluster-node" + (i + 1)).toPath());
            Files.write(to.resolve("WEB-INF/resources/cluster.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<ClusterConfigManager useCluster=\"true\" useShare=\"true\" selfService=\"node" + (i + 1)
                    + "\" mainService=\"node1\">\n" + cluster + "</ClusterConfigManager>\n").getBytes(StandardCharsets.UTF_8));
            WebAppContext context = new WebAppContext(to.toString(), "/WebReport");
            // the program's classes come from the node's own loader: no static state is shared between nodes
            context.setParentLoaderPriority(false);
            context.setExtraClasspath(classes);
            context.setThrowUnavailableOnStartupException(true);
            NODES[i].setHandler(context);
            NODES[i].start();
            PORTS[i] = connectors[i].getLocalPort();
            URLS[i] = "http://127.0.0.1:" + PORTS[i] + "/WebReport/ReportServer?";
        }
    }

    @AfterClass
    public static void stopNodes() throws Exception {
        for (Server node : NODES) {
            if (node != null) {
                node.stop();
            }
        }
    }

    @Test
    public void nodesReachEachOtherAndTheMainNodeSharesAReport() throws Exception {
        // node1 asks node2 (test_c_success), which asks node1 in turn (re_cluster_test)
        String all = get(0, "op=fr_cluster&cmd=test_c_all");
        assertTrue(all, all.contains("Cluster is start<br/>") && all.contains("ServiceName:node2 = 127.0.0.1:")
                && all.contains("Cluster Share is start!") && all.contains("ServiceName:node1 = 127.0.0.1:"
                + PORTS[0] + "/WebReport - <font color='green'>OK</font>"));
        // node2 asks the main node for a report with its parameters first: node1 asking next is told node2's name
        // while the share is valid; other parameters are another share
        assertEquals("SN:node2", get(0, "op=cluster_share&CS_BOOKPATH=base-formula.cpt&CS_SN=node2&CS_VT=60000&p=1"));
        assertEquals("SN:node2", get(0, "op=cluster_share&CS_BOOKPATH=base-formula.cpt&CS_SN=node1&CS_VT=60000&p=1"));
        assertEquals("SN:node1", get(0, "op=cluster_share&CS_BOOKPATH=base-formula.cpt&CS_SN=node1&CS_VT=60000&p=2"));
        // the shares are the main node's: node2 keeps none of its own
        assertEquals("SN:node1", get(1, "op=cluster_share&CS_BOOKPATH=base-formula.cpt&CS_SN=node1&CS_VT=60000&p=1"));
    }

    @Test
    public void aReportSessionOfNode1IsReadThroughNode2() throws Exception {
        // the session id carries the name of the node that keeps the session
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("data-session-id=\"([^\"]+)\"")
                .matcher(get(0, "reportlet=report_sales.cpt&region=West"));
        assertTrue(m.find());
        assertTrue(m.group(1), m.group(1).startsWith("node1_"));
        String content = get(1, "op=page_content&pn=1&sessionID=" + m.group(1));
        assertTrue(content, content.contains(">West<") && content.contains(">150<"));
    }

    @Test
    public void aRequestTurnedToNode1KeepsItsChineseText() throws Exception {
        // node2 passes the request on to node1, which shows the message
        String page = get(1, "op=error&cluster_redirect=node1&message=" + java.net.URLEncoder.encode("\u9500\u552e\u62a5\u8868", "UTF-8"));
        assertTrue(page, page.contains("\u9500\u552e\u62a5\u8868"));
    }

    private static String location(Class<?> c) throws Exception {
        return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    private static Path copyWebApp(Path to) throws Exception {
        Path from = new File("src/main/webapp").toPath();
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
        return to;
    }

    /**
     * A request without the shared cookie jar of the other tests' server (the nodes are on the same host).
     */
    private static String get(int node, String query) throws Exception {
        CookieHandler jar = CookieHandler.getDefault();
        CookieHandler.setDefault(null);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(URLS[node] + query).openConnection();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                in.transferTo(out);
            }
            return out.toString("UTF-8");
        } finally {
            CookieHandler.setDefault(jar);
        }
    }
}
