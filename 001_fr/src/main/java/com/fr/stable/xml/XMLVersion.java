package com.fr.stable.xml;

/**
 * xml文件的版本: 根节点的xmlVersion属性(形如20120203的日期数)和releaseVersion属性(形如7.0.0)
 */
public class XMLVersion {

    public static final long REMOVE_COLUMN_ROW_FROM_FLOATELEMENT = 20090506L;
    public static final long REPORT_REFECT_FOR65_XML_VERSION = 20100201L;
    public static final long REPORT_REFECT_FOR65_4_XML_VERSION = 20110221L;
    public static final long WRITE_FROZEN_COLUMN_ROW = 20111212L;
    public static final long REPORT_REFECT_FOR7_0_XML_VERSION = 20120203L;
    public static final long PRIVILGE_FOR7_0_5_XML_VERSION = 20131022L;
    public static final long REPORT_REFECT_FOR7_1_XML_VERSION = 20140101L;

    /**
     * 当前写出的xml版本
     */
    public static final long CURRENT_XML_VERSION = PRIVILGE_FOR7_0_5_XML_VERSION;

    private long xmlVersion;
    private String releaseVersion;

    public XMLVersion(long xmlVersion, String releaseVersion) {
        this.xmlVersion = xmlVersion;
        this.releaseVersion = releaseVersion;
    }

    /**
     * 发布版本的主次版本号, 比如"6.5.4"为6.5; 没有发布版本时为0
     */
    public double getVersion() {
        if (releaseVersion == null) {
            return 0;
        }
        String[] parts = releaseVersion.trim().split("\\.");
        try {
            return Double.parseDouble(parts.length > 1 ? parts[0] + "." + parts[1] : parts[0]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isAfterREMOVE_COLUMN_ROW_FROM_FLOATELEMENT() {
        return xmlVersion >= REMOVE_COLUMN_ROW_FROM_FLOATELEMENT;
    }

    public boolean isAfterREPORT_REFECT_FOR65_XML_VERSION() {
        return xmlVersion >= REPORT_REFECT_FOR65_XML_VERSION;
    }

    public boolean isAfterREPORT_REFECT_FOR65_4_XML_VERSION() {
        return xmlVersion >= REPORT_REFECT_FOR65_4_XML_VERSION;
    }

    public boolean isAfterWRITE_FROZEN_COLUMN_ROW() {
        return xmlVersion >= WRITE_FROZEN_COLUMN_ROW;
    }

    public boolean isAfterREPORT_REFECT_FOR7_0_XML_VERSION() {
        return xmlVersion >= REPORT_REFECT_FOR7_0_XML_VERSION;
    }

    public boolean isAfterPRIVILGE_FOR7_0_5_XML_VERSION() {
        return xmlVersion >= PRIVILGE_FOR7_0_5_XML_VERSION;
    }

    public boolean isAfterREPORT_REFECT_FOR7_1_XML_VERSION() {
        return xmlVersion >= REPORT_REFECT_FOR7_1_XML_VERSION;
    }

    /**
     * 比当前版本旧, 需要升级
     */
    public boolean needVersionUpdate() {
        return xmlVersion < CURRENT_XML_VERSION;
    }

    public String toString() {
        return String.valueOf(xmlVersion);
    }
}
