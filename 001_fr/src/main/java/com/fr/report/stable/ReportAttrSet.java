/*
 * Page attributes of a report: one settings object plus a header slot and a footer slot for each
 * page type, with lookups that fall back to slot 0 when a type has none. readXML is fed one child
 * element at a time and routes ReportSettings, Header and Footer elements into these fields.
 * writeXML emits the settings followed by every filled slot tagged with its type, and clone and
 * equals treat the slots element by element.
 */
package com.fr.report.stable;

import com.fr.general.ComparatorUtils;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.core.ReportHF;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import java.util.Arrays;

/**
 * 报表的页面属性集合: 报表设置, 以及每种页面类型(reportPageType 0 到 4)的页眉和页脚.
 */
public class ReportAttrSet implements XMLable {
    public static final String XML_TAG = "ReportAttrSet";
    /**
     * 页面类型的个数: 默认页, 首页, 末页, 奇数页, 偶数页.
     */
    private static final int PAGE_TYPE_COUNT = 5;

    /**
     * 模板没有设置时用默认的报表设置(默认纸张, 页边距).
     */
    private ReportSettingsProvider reportSettings = new ReportSettings();
    /**
     * Slots are indexed by reportPageType from 0 to 4; null means the type has no header or footer
     * of its own.
     */
    private ReportHFProvider[] headers = new ReportHFProvider[PAGE_TYPE_COUNT];
    private ReportHFProvider[] footers = new ReportHFProvider[PAGE_TYPE_COUNT];

    public ReportSettingsProvider getReportSettings() {
        return reportSettings;
    }

    public void setReportSettings(ReportSettingsProvider reportSettings) {
        this.reportSettings = reportSettings;
    }

    /**
     * 该页面类型没有设置页眉时, 用默认页(类型 0)的页眉.
     */
    public ReportHFProvider getHeader(int reportPageType) {
        return get(headers, reportPageType);
    }

    /**
     * Unlike the getters, this has no range check, so a type outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException; null clears the slot, so lookups fall back to type 0.
     */
    public void setHeader(int reportPageType, ReportHFProvider reportHF) {
        headers[reportPageType] = reportHF;
    }

    public ReportHFProvider getFooter(int reportPageType) {
        return get(footers, reportPageType);
    }

    public void setFooter(int reportPageType, ReportHFProvider reportHF) {
        footers[reportPageType] = reportHF;
    }

    /**
     * Out-of-range types give null; otherwise the type's own slot wins and an empty slot falls
     * back to slot 0. For example, type 3 with no header of its own returns headers[0], which may
     * itself be null.
     */
    private ReportHFProvider get(ReportHFProvider[] array, int reportPageType) {
        if (reportPageType < 0 || reportPageType >= PAGE_TYPE_COUNT) {
            return null;
        }
        return array[reportPageType] != null ? array[reportPageType] : array[0];
    }

    public void readXML(XMLableReader reader) {
        // Attribute passes carry nothing for this class, so only child elements are handled, and
        // unknown child tags are ignored.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if (ReportSettings.XML_TAG.equals(tagName)) {
            ReportSettings rs = new ReportSettings();
            reader.readXMLObject(rs);
            this.reportSettings = rs;
        } else if ("Header".equals(tagName) || "Footer".equals(tagName)) {
            // A Header or Footer without reportPageType is stored as type 0, the fallback slot.
            int type = reader.getAttrAsInt("reportPageType", 0);
            ReportHF reportHF = new ReportHF();
            reportHF.readXML(reader);
            if ("Header".equals(tagName)) {
                setHeader(type, reportHF);
            } else {
                setFooter(type, reportHF);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (reportSettings != null) {
            reportSettings.writeXML(writer);
        }
        for (int i = 0; i < PAGE_TYPE_COUNT; i++) {
            if (headers[i] != null) {
                // Each filled slot gets its own element carrying its index, so readXML can put it
                // back into the same slot; empty slots are skipped.
                writer.startTAG("Header").attr("reportPageType", i);
                headers[i].writeXML(writer);
                writer.end();
            }
            if (footers[i] != null) {
                writer.startTAG("Footer").attr("reportPageType", i);
                footers[i].writeXML(writer);
                writer.end();
            }
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ReportAttrSet cloned = (ReportAttrSet) super.clone();
        if (reportSettings != null) {
            cloned.reportSettings = (ReportSettingsProvider) reportSettings.clone();
        }
        // Fresh arrays keep the clone's slots independent; without them, both objects would share
        // arrays and setHeader on one would change the other.
        cloned.headers = new ReportHFProvider[PAGE_TYPE_COUNT];
        cloned.footers = new ReportHFProvider[PAGE_TYPE_COUNT];
        for (int i = 0; i < PAGE_TYPE_COUNT; i++) {
            cloned.headers[i] = headers[i] == null ? null : (ReportHFProvider) headers[i].clone();
            cloned.footers[i] = footers[i] == null ? null : (ReportHFProvider) footers[i].clone();
        }
        return cloned;
    }

    /**
     * Arrays.equals compares slot by slot, so two sets match only if every type holds equal
     * entries in the same slot, not merely equal fallback results.
     */
    public boolean equals(Object o) {
        return o instanceof ReportAttrSet
                && ComparatorUtils.equals(reportSettings, ((ReportAttrSet) o).reportSettings)
                && Arrays.equals(headers, ((ReportAttrSet) o).headers)
                && Arrays.equals(footers, ((ReportAttrSet) o).footers);
    }
}
