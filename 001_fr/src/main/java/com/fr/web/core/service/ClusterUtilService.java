/*
 * Forwards web requests between the nodes of a server cluster, and reports on this node's cluster
 * identity. On the first call to CheckClusterDispatch, initClusterServiceConfig resolves which
 * configured service is this server and which is the main one, then keeps the result in the shared
 * singleton. Each request is then matched to a target service name, taken from the
 * cluster_redirect parameter, from the prefix of the session ID, or from the prefix of an
 * attachment ID. If that name is a different known node, doRedirect re-posts the request there and
 * streams the reply back. clusterHelp writes the prefixes that this routing reads back later.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ClusterUtilService extends NoSessionIDService{
    /**
     * Op name this service answers to; process hands every such request to the three actions
     * below.
     */
    public static final String actionOP = "fr_cluster";
    /**
     * Read and set only on the shared instance. Once true it is never cleared here, so cluster
     * configuration is resolved only once per process.
     */
    private boolean isInit = false;
    /**
     * Filled only when no self service is configured, and then used for the IP and port lookup;
     * otherwise it stays null.
     */
    private String localIp = null;
    private String localPort = null;
    /**
     * This server's own node. It stays null when neither the configuration nor the IP and port
     * lookup identifies it.
     */
    private ClusterService selfService = null;
    private ClusterService mainService = null;
    /**
     * Eager singleton; the static helpers read its fields directly.
     */
    private static ClusterUtilService CLUSTERUTIL_SERVICE = new ClusterUtilService();

    private static ActionNoSessionCMD[] actions = {
            new ClusterTestAllAction(),
            new ClusterTestIsStartAction(),
            new ClusterReTestAction()
    };

    public static ClusterUtilService getInstance() {
        return CLUSTERUTIL_SERVICE;
    }

    public String actionOP() {
        return actionOP;
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // The op argument is not used; the dispatcher chooses among the actions array from the
        // request itself.
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }

    public ClusterService getSelfService() {
        return selfService;
    }

    /**
     * 得到本机的当前的IP地址
     */
    public String getLocalIp() {
        return localIp;
    }

    /**
     * 得到服务端口
     */
    public String getLocalPort() {
        return localPort;
    }

    /**
     * 得到主资源服务
     */
    public ClusterService getMainService() {
        return mainService;
    }

    /**
     * Posts the current request to toCs and copies that node's headers and body into res. The
     * status code is not copied, and a non-200 reply is only logged, so its body is still streamed
     * to the client.
     */
    private static void doRedirect(HttpServletRequest req, HttpServletResponse res, ClusterService toCs, ClusterService fromCs) throws IOException {
        HttpPost method = createMethod(req, toCs, fromCs);
        CloseableHttpClient client = HttpClients.createDefault();
        CloseableHttpResponse response;
        try {
            response = client.execute(method);
        } catch (IOException e) {
            // The client is closed here because the finally block below is reached only after a
            // response exists.
            client.close();
            throw e;
        }
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            FRContext.getLogger().error("Cluster Redirect Method failed: " + response.getStatusLine());
        }
        try {
            //设置header
            Header[] headers = response.getAllHeaders();
            for(Header header : headers) {
                // Framing headers are dropped because the body is copied again into this response,
                // and the container sets its own length or chunking for it.
                if ((!header.getName().equalsIgnoreCase("transfer-encoding"))
                        && !header.getName().equalsIgnoreCase("content-length")) {
                    res.setHeader(header.getName(), header.getValue());
                }
            }

            //设置ResponseBody
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream in = response.getEntity().getContent();
                if(in != null){
                    OutputStream out = res.getOutputStream();
                    Utils.copyBinaryTo(in, out);
                    // Consuming the entity after the copy releases it before the response is
                    // closed in finally.
                    EntityUtils.consume(entity);
                }
            }
        } finally {
            response.close();
            method.reset();
            client.close();
        }
    }

    /**
     * Builds the forwarded form body: first a fixed "gizp"=false pair, then every request
     * parameter, then __redirect_from with the sender's name, or "unknown" when this node has no
     * self service. Request headers are copied except host, refer and content-length. Host comes
     * from the new URL, and the length changes because the body is re-encoded.
     */
    private static HttpPost createMethod(HttpServletRequest req, ClusterService toCs, ClusterService fromCs) throws UnsupportedEncodingException {
        HttpPost method = createDefaultMethod(req, toCs);

        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        pairs.add(new BasicNameValuePair("gizp", "false"));

        Enumeration enums = req.getParameterNames();
        while (enums.hasMoreElements()) {
            String name = (String) enums.nextElement();
            pairs.add(new BasicNameValuePair(name, WebUtils.getHTTPRequestParameter(req, name)));
        }

        // The receiving node sees this parameter and returns false from CheckClusterDispatch, so a
        // request is forwarded at most one hop.
        pairs.add(new BasicNameValuePair("__redirect_from", fromCs == null ? "unknown" : fromCs.getServiceName()));
        method.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));

        enums = req.getHeaderNames();
        while (enums.hasMoreElements()) {
            String headerName = (String) enums.nextElement();
            if (!headerName.equalsIgnoreCase("host") && !headerName.equalsIgnoreCase("refer")
                    && !headerName.equalsIgnoreCase("content-length")) {
                method.addHeader(headerName, req.getHeader(headerName));
            }
        }

        return method;
    }

    private static HttpPost createDefaultMethod(HttpServletRequest req, ClusterService toCs) {
        return new HttpPost("http://" + toCs.getIp() + ":" + toCs.getPort() +
                "/" + toCs.getWebAppName() + "/" + ConfigManager.getInstance().getServletMapping());
    }

    /**
     * Synchronized so that concurrent first requests cannot resolve the configuration twice. The
     * configured self service is tried first; only when it is missing are the IP and port worked
     * out and used for a second lookup.
     */
    public synchronized void initClusterServiceConfig(HttpServletRequest req) {
        if (!CLUSTERUTIL_SERVICE.isInit) {
            selfService = ClusterConfigManager.getInstance().resolveSelfServices();
            //如果未配置自身的集群服务：
            if (selfService == null) {
                //获得访问地址
                try {
                    // A site-local IPv4 address from the network interfaces is preferred; the
                    // request's local address is used only when none is found.
                    localIp = getLocalIP();
                    if (localIp != null) {
                        localIp = localIp.trim();
                    } else {
                        localIp = req.getLocalAddr();
                    }
                } catch (Exception e) {
                    // On failure localIp may stay null; the lookup below is then skipped and
                    // selfService stays null.
                    FRContext.getLogger().error(e.getMessage(), e);
                }

                //获得访问端口
                localPort = String.valueOf(req.getLocalPort()).trim();

                //按ip和端口查找本机的集群服务
                if(StringUtils.isNotEmpty(localIp) && StringUtils.isNotEmpty(localPort)){
                    selfService = ClusterConfigManager.getInstance().resolveSelfServicesByIPAndPort(localIp, localPort);
                }
            }
            // The main service is resolved whether or not this node was identified.
            mainService = ClusterConfigManager.getInstance().resolveMainServices();
            CLUSTERUTIL_SERVICE.isInit = true;
        }
    }

    /**
     * 实现转向
     *
     * @param req    请求
     * @param res    返回
     * @param op     操作
     * @return 是否重向
     */
    public static boolean CheckClusterDispatch(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws IOException {
        // The first call also initializes the configuration; later calls return at once.
        CLUSTERUTIL_SERVICE.initClusterServiceConfig(req);

        //如果是转向至此服务时，则不判断
        if (req.getParameter("__redirect_from") != null) {
            // The request was already forwarded once, so it is handled here.
            return false;
        }

        String serviceName = null;
        // An explicit cluster_redirect takes priority over the session ID, and the session ID
        // takes priority over an attachment ID.
        String cr = req.getParameter("cluster_redirect");
        if (cr != null) {
            //如果是预览等方法发起时需要转向
            serviceName = cr;
        } else {
            if (sessionID != null) {
                //如果是从sessionID中找到的操作其负责的集群服务器
                String[] spl = sessionID.split("_");
                if (spl.length > 0) {
                    serviceName = spl[0];
                }
            } else if (op != null && op.startsWith("attach")) {
                //如果是获取附件的操作，从attachID中取得
                String id = WebUtils.getHTTPRequestParameter(req, "id");
                if (id != null) {
                    String[] spl = id.split("_");
                    if (spl.length > 0) {
                        serviceName = spl[0];
                    }
                }
            }
        }

        ClusterService selfCS = CLUSTERUTIL_SERVICE.selfService;
        if (serviceName != null) {
            // When this node is unknown (selfCS null), any name that resolves to a service is
            // forwarded.
            if (selfCS == null || !selfCS.getServiceName().equals(serviceName)) {
                ClusterService thisCS = ClusterConfigManager.getInstance().getService(serviceName);
                if (thisCS != null) {
                    doRedirect(req, res, thisCS, selfCS);
                    // True tells the caller that the response has already been written by the
                    // other node.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 写本机集群的信息出来
     */
    private static void printSelfServiceInfo(PrintWriter writer){
        // Writes this node's details as HTML. When it is unknown, it writes in red the local IP
        // and port that the lookup used.
        ClusterService selfCS = CLUSTERUTIL_SERVICE.selfService;
        if(selfCS != null){
            writer.print("SELF:<br/>");
            writer.print("ServiceName:" + selfCS.getServiceName() + "<br/>");
            writer.print("IP:" + selfCS.getIp() + "<br/>");
            writer.print("PORT:" + selfCS.getPort() + "<br/>");
            writer.print("WebAppName:" + selfCS.getWebAppName() + "<br/>");
            writer.print("<br/>");
        }else{
            writer.print("<font color='red'>");
            writer.print("Can not find Own Service Info. <br/>" +
                    "LocalIP:"+CLUSTERUTIL_SERVICE.getLocalIp()+"<br/>" +
                    "LocalPort:"+CLUSTERUTIL_SERVICE.getLocalPort()+"<br/>");
            writer.print("</font><br/>");
        }
    }


    private static void printMainShareServiceInfo(PrintWriter writer){
        //添加集群共享配置信息
        if (ClusterConfigManager.getInstance().isUseShare()) {
            ClusterService mainService = CLUSTERUTIL_SERVICE.getMainService();
            writer.print("<font color='blue'>Main Service Name: " + (mainService == null? null : mainService.getServiceName()
                    + "<br/><font>"));
        }
    }

    /**
     * Posts only the given op to another node and returns its reply text. A non-200 reply returns
     * the status code as text, for example "404".
     */
    private static String testOtherClusterService(ClusterService cs, String op) throws IOException {
        CloseableHttpClient client = HttpClients.createDefault();
        HttpPost post = new HttpPost("http://" + cs.getIp() + ":" + cs.getPort() + "/" +
                cs.getWebAppName() + "/" + ConfigManager.getInstance().getServletMapping());
        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        pairs.add(new BasicNameValuePair("op", op));
        post.setEntity(new UrlEncodedFormEntity(pairs));

        CloseableHttpResponse response = client.execute(post);
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            return "" + response.getStatusLine().getStatusCode();
        }
        try {
            HttpEntity entity = response.getEntity();
            return EntityUtils.toString(entity);
        } finally {
            response.close();
            post.reset();
            client.close();
        }
    }

    /**
     * 获取主机IP
     *
     * @return 主机ip
     */
    public static String getLocalIP() throws Exception {
        Enumeration netInterfaces = NetworkInterface.getNetworkInterfaces();
        InetAddress ip = null;
        while (netInterfaces.hasMoreElements()) {
            NetworkInterface ni = (NetworkInterface) netInterfaces.nextElement();
            Enumeration inetadds = ni.getInetAddresses();
            while (inetadds.hasMoreElements()) {
                ip = (InetAddress) inetadds.nextElement();
                // Accepts the first address that is site-local, not loopback, and has no colon,
                // which rules out IPv6. The result depends on the order in which interfaces are
                // enumerated.
                if (ip.isSiteLocalAddress() && !ip.isLoopbackAddress()
                        && ip.getHostAddress().indexOf(":") == -1) {
                    return ip.getHostAddress();
                }
            }
        }
        // Null makes initClusterServiceConfig fall back to the request's local address.
        return null;
    }

    /**
     * 组织企业集群支持的sessionID。
     *
     * @param target 目标内容
     * @return sessionID
     */
    public static String clusterHelp(String target) {
        // For example, self service "node1" and target "abc" give "node1_abc", which
        // CheckClusterDispatch splits back to "node1". Without a named self service the target is
        // returned unchanged.
        ClusterService cs = ClusterUtilService.getInstance().getSelfService();
        if (cs != null && cs.getServiceName() != null) {
            return cs.getServiceName() + "_" + target;
        }
        return target;
    }
}
