/*
 * Provides shared helpers for cluster-test actions. Two methods print HTML fragments about this
 * node and, when sharing is enabled, the main node. testOtherClusterService posts a cluster
 * command to another node and returns its reply. The print methods read from the
 * ClusterUtilService and ClusterConfigManager singletons and write into the caller's PrintWriter
 * without flushing or closing it, so the calling action decides when the page is complete.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.web.core.ActionNoSessionCMD;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 测试连接集群
 */
public abstract class AbstractClusterAction extends ActionNoSessionCMD {

    /**
     * Writes the name, IP, port and web app of this node when ClusterUtilService knows it.
     * Otherwise it prints a red warning with the locally detected IP and port, so the two can be
     * compared.
     */
    protected static void printSelfServiceInfo(PrintWriter writer) {
        ClusterService selfCS = ClusterUtilService.getInstance().getSelfService();
        if (selfCS != null) {
            writer.print("SELF:<br/>");
            writer.print("ServiceName:" + selfCS.getServiceName() + "<br/>");
            writer.print("IP:" + selfCS.getIp() + "<br/>");
            writer.print("PORT:" + selfCS.getPort() + "<br/>");
            writer.print("WebAppName:" + selfCS.getWebAppName() + "<br/>");
            writer.print("<br/>");
        } else {
            writer.print("<font color='red'>");
            writer.print("Can not find Own Service Info. <br/>" +
                    "LocalIP:" + ClusterUtilService.getInstance().getLocalIp() + "<br/>" +
                    "LocalPort:" + ClusterUtilService.getInstance().getLocalPort() + "<br/>");
            writer.print("</font><br/>");
        }

    }

    protected static void printMainShareServiceInfo(PrintWriter writer) {
        if (ClusterConfigManager.getInstance().isUseShare()) {
            ClusterService mainService = ClusterUtilService.getInstance().getMainService();
            // When no main service is found, string concatenation prints the text null.
            writer.print("<font color='blue'>Main Service Name: " + (mainService == null ? null : mainService.getServiceName()) + "<br/></font>");
        }
    }

    protected static String testOtherClusterService(ClusterService cs, String cmd) throws IOException {
        String remoteUrl = "http://" + cs.getIp() + ":" + cs.getPort() + "/" + cs.getWebAppName() +
                "/" + ConfigManager.getInstance().getServletMapping();
        CloseableHttpClient hc = HttpClients.createDefault();

        HttpPost post = new HttpPost(remoteUrl);
        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        pairs.add(new BasicNameValuePair("op", "fr_cluster"));
        pairs.add(new BasicNameValuePair("cmd", cmd));
        post.setEntity(new UrlEncodedFormEntity(pairs));


        // A new client is created for each call. The finally block closes the response, resets the
        // request and closes the client even when execute throws, and the IOException still
        // reaches the caller.
        CloseableHttpResponse response = null;
        try {
            response = hc.execute(post);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();

                return EntityUtils.toString(entity);
            }
            return "" + response.getStatusLine().getStatusCode();
        } finally {
            if (response != null) {
                response.close();
            }
            post.reset();
            hc.close();
        }
    }

}
