/*
 * Serves "test_c_all" with an HTML page of the cluster's state. When clustering is on, it prints
 * this node's and the main share service's info through the inherited helpers. It then lists every
 * other configured service with its address and the reply to a "test_c_success" request, which is
 * ClusterTestIsStartAction's command. Each node therefore reports its own view of the peers.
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
public class ClusterTestAllAction extends AbstractClusterAction {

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
            writer.print("Cluster is start<br/>");
            printSelfServiceInfo(writer);
            printMainShareServiceInfo(writer);
            writer.print("Other Server List:<br/>");
            // The self service is passed in so that only the other nodes are listed and tested.
            List serviceList = ClusterConfigManager.getInstance().getOtherServices(ClusterUtilService.getInstance().getSelfService());
            for (int i = 0; i < serviceList.size(); i++) {
                ClusterService otherCS = (ClusterService) serviceList.get(i);
                writer.print("NO" + (i + 1) + ": ");
                writer.print("ServiceName:" + otherCS.getServiceName() + " = " + otherCS.getIp() + ":" + otherCS.getPort() + "/" + otherCS.getWebAppName() + "<br/>");
                writer.print("------------------------------------------<br/>");
                writer.print("Test it(op = cluster_test) - RE:<br/>");
                try {
                    // An IOException is printed in place, so one unreachable node does not stop
                    // the rest of the list.
                    writer.print(testOtherClusterService(otherCS, "test_c_success") + "<br/>");
                } catch (IOException e) {
                    writer.print(e.getMessage() + "<br/>");
                }
                writer.print("------------------------------------------<br/>");
                writer.print("<br/><br/><br/><br/>");
            }
        } else {
            writer.print("Cluster is close!<br/>");
        }
        writer.print("</html>");

    }

    public String getCMD() {
        return "test_c_all";
    }
}
