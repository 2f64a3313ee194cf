/*
 * Runs a local check for a second process using the same license content, coordinated through a
 * fixed loopback port. A process that can bind the port listens and answers a matching license
 * with "failure". A process that cannot bind connects as a client and sends its own license
 * content. On a "failure" reply the client calls VT4FR.resetFunctions and logs an error.
 */
package com.fr.report.module;

import com.fr.base.FRContext;
import com.fr.file.ClusterConfigManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class CheckMultiLicThread extends Thread {

    public final static int LIC_CHECK_PORT = 51377;
    private static ServerSocket server;

    @Override
    public void run() {
        checkMultiLic();
    }

    /*
     * 服务端不允许相同的lic同时连接，客户端如果连接不上则说明没有占用license
     */
    private void checkMultiLic() {
        if (!ClusterConfigManager.getInstance().isUseCluster() && server == null) {
            try {
                // Binding throws when the port is already in use, which sends this process to the
                // client role.
                multiLicAsServer();
            } catch (Exception server_e) {
                try {
                    multiLicAsClient();
                } catch (Exception e) {

                }
            }
        }
    }


    private void multiLicAsServer() throws Exception {
        server = new ServerSocket(LIC_CHECK_PORT);
        Socket socket = server.accept();
        InputStream in = socket.getInputStream();
        byte[] buffer = new byte[32 * 1024];
        in.read(buffer);
        String client_content = new String(buffer, "UTF-8").trim();
        // A differing license gets no reply; closing the input stream closes the socket, so the
        // client's read ends and its trimmed text is not "failure".
        if (ComparatorUtils.equals(client_content, StableUtils.getLicContent())) {
            OutputStream os = socket.getOutputStream();
            os.write("failure".getBytes());
            os.close();
        }
        in.close();
    }


    private void multiLicAsClient() throws Exception {
        try {
            Socket socket = new Socket("127.0.0.1", LIC_CHECK_PORT);
            // This unbound ServerSocket is stored only so that server becomes non-null and later
            // calls to checkMultiLic skip the check.
            server = new ServerSocket();
            OutputStream os = socket.getOutputStream();
            os.write(StableUtils.getLicContent().getBytes("UTF-8"));
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[10];
            in.read(buffer);
            String returnValue = new String(buffer, "UTF-8").trim();
            if (ComparatorUtils.equals(returnValue, "failure")) {
                VT4FR.resetFunctions();
                FRContext.getLogger().error("lic-same-content");
            }
            in.close();
            os.close();
        } catch (Exception client_e) {

        }
    }
}
