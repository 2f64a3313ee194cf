/*
 * Keeps the cluster settings from cluster.xml: the two on/off flags, the list of services, and the
 * names of this node's service and of the main service. A shared instance is built lazily, reads
 * the file on first use and is dropped when the environment changes. Lookups search the service
 * list in order. The self and main services are looked up by name on each call, so renaming or
 * removing a service changes what they return. readXML fills the list one child at a time, and
 * writeXML writes it back in the same order.
 */
package com.fr.file;

import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 集群的配置(cluster.xml): 是否启用集群和共享, 所有服务, 本机服务名和主服务名.
 */
public class ClusterConfigManager extends XMLFileManager {

    private static ClusterConfigManager clusterConfigManager = null;

    private boolean useCluster = false;
    private boolean useShare = false;
    private String selfServiceName = null;
    private String mainServiceName = null;
    /**
     * Services in file order; getService returns the first match, so a repeated name hides the
     * later entries.
     */
    private List serviceList = new ArrayList();

    static {
        // Clears the instance whenever the environment changes, so the next getInstance reads the
        // new cluster.xml.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                ClusterConfigManager.envChanged();
            }
        });
    }

    private ClusterConfigManager() {
    }

    /**
     * 唯一实例, 第一次取时读配置文件
     *
     * @return 集群配置
     */
    public static synchronized ClusterConfigManager getInstance() {
        if (clusterConfigManager == null) {
            clusterConfigManager = new ClusterConfigManager();
            clusterConfigManager.readXMLFile();
        }
        return clusterConfigManager;
    }

    private static synchronized void envChanged() {
        clusterConfigManager = null;
    }

    public String fileName() {
        return "cluster.xml";
    }

    public boolean isUseCluster() {
        return useCluster;
    }

    public void setUseCluster(boolean useCluster) {
        this.useCluster = useCluster;
    }

    public boolean isUseShare() {
        return useShare;
    }

    public void setUseShare(boolean useShare) {
        this.useShare = useShare;
    }

    /**
     * 按名字找服务
     *
     * @param serviceName 服务名
     * @return 服务, 没有时为null
     */
    public ClusterService getService(String serviceName) {
        for (int i = 0; i < serviceList.size(); i++) {
            ClusterService cs = (ClusterService) serviceList.get(i);
            if (ComparatorUtils.equals(cs.getServiceName(), serviceName)) {
                return cs;
            }
        }
        return null;
    }

    /**
     * 除了self以外的所有服务
     *
     * @param self 本机服务, 可以为null
     * @return 服务
     */
    public List getOtherServices(ClusterService self) {
        List list = new ArrayList();
        for (int i = 0; i < serviceList.size(); i++) {
            ClusterService cs = (ClusterService) serviceList.get(i);
            // Services are compared by name only, so a self with the same name but a different ip
            // is still left out; a null self returns every service.
            if (self == null || !ComparatorUtils.equals(cs.getServiceName(), self.getServiceName())) {
                list.add(cs);
            }
        }
        return list;
    }

    /**
     * 配置里指定的本机服务
     *
     * @return 服务, 没有指定时为null
     */
    public ClusterService resolveSelfServices() {
        // Null when no selfService attribute was read or when no service has that name.
        return selfServiceName == null ? null : getService(selfServiceName);
    }

    /**
     * 按地址和端口找本机服务
     *
     * @param ip   地址
     * @param port 端口
     * @return 服务, 没有时为null
     */
    public ClusterService resolveSelfServicesByIPAndPort(String ip, String port) {
        for (int i = 0; i < serviceList.size(); i++) {
            ClusterService cs = (ClusterService) serviceList.get(i);
            // Both ip and port must match, and the port is compared as a string, so "8080" and
            // "08080" don't match.
            if (ComparatorUtils.equals(cs.getIp(), ip) && ComparatorUtils.equals(cs.getPort(), port)) {
                return cs;
            }
        }
        return null;
    }

    /**
     * 主服务(共享数据所在的服务)
     *
     * @return 服务, 没有指定时为null
     */
    public ClusterService resolveMainServices() {
        return mainServiceName == null ? null : getService(mainServiceName);
    }

    public void readXML(XMLableReader reader) {
        // The root tag's attributes hold the flags and names, and each ClusterService child
        // becomes one list entry.
        if (reader.isAttr()) {
            if ("ClusterConfigManager".equals(reader.getTagName())) {
                // Missing flags read as false and missing names as null.
                useCluster = reader.getAttrAsBoolean("useCluster", false);
                useShare = reader.getAttrAsBoolean("useShare", false);
                selfServiceName = reader.getAttrAsString("selfService", null);
                mainServiceName = reader.getAttrAsString("mainService", null);
            }
        } else if (reader.isChildNode() && ClusterService.XML_TAG.equals(reader.getTagName())) {
            // A fresh object for each child, so list entries never share state.
            ClusterService cs = new ClusterService();
            reader.readXMLObject(cs);
            // Added without a duplicate check, and readXML never clears the list, so reading twice
            // into one instance doubles the entries.
            serviceList.add(cs);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ClusterConfigManager").attr("useCluster", useCluster).attr("useShare", useShare);
        // The names are written only when set, matching the null defaults in readXML.
        if (selfServiceName != null) {
            writer.attr("selfService", selfServiceName);
        }
        if (mainServiceName != null) {
            writer.attr("mainService", mainServiceName);
        }
        for (int i = 0; i < serviceList.size(); i++) {
            ((ClusterService) serviceList.get(i)).writeXML(writer);
        }
        writer.end();
    }
}
