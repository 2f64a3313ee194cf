/*
 * Serves "test_c_success" with an HTML status page. It shows whether clustering and cluster
 * sharing are on, prints this node's and the main share service's info, and lists each other
 * service. Each listed service is sent ClusterReTestAction's "re_cluster_test" command. Its reply
 * ("OK" from a working node) is shown in green, and an IOException message is shown in red.
 */
package com.fr.web.core.service;

import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 集群测试
 */
public class ClusterTestIsStartAction extends AbstractClusterAction {

    /**
     * 处理请求
     * @param req            请求
     * @param res           响应报文
     * @throws Exception 发生异常则抛出
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = res.getWriter();
        writer.print("<html>");
        if (ClusterConfigManager.getInstance().isUseCluster()) {
            writer.print("Cluster is start!<br/>");
            writer.print("Cluster Share is ");
            // Sharing is reported only inside the clustering branch, so a node with clustering off
            // never reports its share setting.
            if (!ClusterConfigManager.getInstance().isUseShare()) {
                writer.print("not ");
            }
            writer.print("start!<br/>");
            printSelfServiceInfo(writer);
            printMainShareServiceInfo(writer);
            writer.print("Other Server List:<br/>");
            // The self service is excluded, so a single-node cluster prints an empty list.
            List serviceList = ClusterConfigManager.getInstance().getOtherServices(ClusterUtilService.getInstance().getSelfService());
            for (int i = 0; i < serviceList.size(); i++) {
                ClusterService otherCS = (ClusterService) serviceList.get(i);
                writer.print("NO" + (i + 1) + ": ");
                writer.print("ServiceName:" + otherCS.getServiceName() + " = " + otherCS.getIp() + ":" + otherCS.getPort() + "/" + otherCS.getWebAppName() + " - ");
                try {
					writer.print("<font color='green'>" + testOtherClusterService(otherCS, ClusterReTestAction.actionCmd) + "</font><br/>");
                } catch (IOException e) {
					writer.print("<font color='red'>" + e.getMessage() + "</font><br/>");
                }
                writer.print("<br/><br/>");
            }
        } else {
            writer.print("Cluster is close!<br/>");
        }
        writer.print("</html>");
    }

    public String getCMD() {
        // ClusterTestAllAction requests this command from each peer.
        return "test_c_success";
    }
}
