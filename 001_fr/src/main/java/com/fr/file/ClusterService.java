/*
 * Holds one node of the cluster: service name, address, port and web application name, all kept as
 * strings. It reads and writes itself as a single ClusterService tag with four attributes, and two
 * instances are equal only when all four fields match.
 */
package com.fr.file;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 集群里的一个服务(节点): 名字, 地址, 端口和web应用名.
 */
public class ClusterService implements XMLable {

    /**
     * Tag name shared with ClusterConfigManager, which uses it to pick out service children.
     */
    public static final String XML_TAG = "ClusterService";

    private String serviceName;
    private String ip;
    private String port;
    private String webAppName;

    public ClusterService() {
    }

    public ClusterService(String serviceName, String ip, String port, String webAppName) {
        this.serviceName = serviceName;
        this.ip = ip;
        this.port = port;
        this.webAppName = webAppName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getWebAppName() {
        return webAppName;
    }

    public void setWebAppName(String webAppName) {
        this.webAppName = webAppName;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Only attributes are read, and any missing one becomes null.
            serviceName = reader.getAttrAsString("serviceName", null);
            ip = reader.getAttrAsString("ip", null);
            port = reader.getAttrAsString("port", null);
            webAppName = reader.getAttrAsString("webAppName", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes the same four attributes that readXML expects, then ends the tag.
        writer.startTAG(XML_TAG).attr("serviceName", serviceName).attr("ip", ip).attr("port", port)
                .attr("webAppName", webAppName).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof ClusterService && ComparatorUtils.equals(serviceName, ((ClusterService) obj).serviceName)
                && ComparatorUtils.equals(ip, ((ClusterService) obj).ip)
                && ComparatorUtils.equals(port, ((ClusterService) obj).port)
                && ComparatorUtils.equals(webAppName, ((ClusterService) obj).webAppName);
    }

    public int hashCode() {
        // Hashes the name only; equal objects always have equal names, so this stays consistent
        // with equals.
        return serviceName == null ? 0 : serviceName.hashCode();
    }

    /**
     * A shallow copy; the fields are strings, so nothing mutable is shared.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return serviceName + "(" + ip + ":" + port + "/" + webAppName + ")";
    }
}
