package com.fr.bi.web.actions;

import com.fr.base.ConfigManager;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.general.GeneralContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.painter.barcode.qrcode.QRCode;
import com.fr.web.core.ActionNoSessionCMD;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class QRCodeAction extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        return "get_two_dimension_code_action";
    }


    /**
     * Walks every network interface and collects the text form of each IPv4 address except
     * 127.0.0.1. IPv6 addresses are skipped, and a machine with no other IPv4 address yields an
     * empty list.
     */
    private static List<String> getLocalIpAddresses() throws SocketException {
        Enumeration allNetInterfaces = NetworkInterface.getNetworkInterfaces();
        List<String> ips = new ArrayList<String>();
        while (allNetInterfaces.hasMoreElements()) {
            NetworkInterface netInterface = (NetworkInterface) allNetInterfaces.nextElement();
            Enumeration addresses = netInterface.getInetAddresses();
            while (addresses.hasMoreElements()) {
                InetAddress ip = (InetAddress) addresses.nextElement();
                if (ip != null
                        && ip instanceof Inet4Address
                        && !ip.getHostAddress().equals("127.0.0.1")) {
                    ips.add(ip.getHostAddress());
                }
            }
        }
        return ips;
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        QRCode codeHandler = new QRCode();
        codeHandler.setQrcodeErrorCorrect('Q');
        codeHandler.setQrcodeEncodeMode('B');
        // Error correction level Q, byte mode and a fixed version 12, which is 65×65 modules; only
        // payloads of 1 to 199 bytes are drawn below.
        codeHandler.setQrcodeVersion(12);

        String url = req.getRequestURL().toString();
        String project = GeneralContext.getCurrentAppNameOfEnv();
        String servlet = ConfigManager.getInstance().getServletMapping();
        int port = req.getLocalPort();
        String ip = url.split(":" + String.valueOf(port))[0];
        if (ip.equals(url)) {
            ip = req.getScheme() + "://" + req.getServerName();
        }
        List<String> ips;
        if (ip.contains("localhost") || ip.contains("127.0.0.1")) {
            ips = getLocalIpAddresses();
        } else {
            ips = new ArrayList<String>();
            ips.add(ip);
        }
        JSONArray ipArray = new JSONArray();
        for (String i : ips) {
            ipArray.put(i);
        }
        JSONObject jo = new JSONObject();
        jo.put("ip", ipArray);
        jo.put("port", port);
        jo.put("project", project);
        jo.put("servlet", servlet);
        jo.put("name", StyleConfig.getInstance().getLoginTitle4FS());
        jo.put("user", FSAuthenticationManager.exAuth4FineServer(req).getUserInfo().getUsername());
        byte[] content = jo.toString().getBytes("UTF-8");

        int width = 280, height = 280;
        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D gr = bi.createGraphics();
        gr.setBackground(StyleConfig.getInstance().isDark() ? new Color(120, 120, 120) : Color.WHITE);
        gr.clearRect(0, 0, width, height);
        gr.setColor(Color.BLACK);

        // A payload of 0 bytes, or of 200 bytes or more, leaves the image as background only and
        // just logs to stderr.
        if ((content.length > 0) && (content.length < 200)) {
            boolean[][] bf = codeHandler.calQrcode(content);
            int margin = 40, px = 3;
            // The matrix is treated as square, with bf.length used for both axes. Each module is a
            // 3 px square, shifted 40 px down and 42 px right, so 65 modules span 195 px and stay
            // inside the 280 px image.
            for (int y = 0; y < bf.length; y++) {
                for (int x = 0; x < bf.length; x++) {
                    if (bf[x][y]) {
                        gr.fillRect(x * px + margin + 2, y * px + margin, px, px);
                    }
                }
            }
        } else {
            System.err.println("QRCode content bytes length = " + content.length + " not in [ 0,120 ]. ");
        }
        gr.dispose();
        bi.flush();

        ImageIO.write(bi, "jpg", res.getOutputStream());
    }
}
