/*
 * Chooses the paper setting for one report. The setting given at export time for that report's
 * index wins; if there is none, the report's own setting is used. The choice is made once, in the
 * constructor, and the getters only read from it.
 */
package com.fr.io.exporter.POIWrapper;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;

import java.util.List;

/**
 * 导出时一张报表用的页面设置: 导出时指定的(按报表序号), 没有指定时用报表自己的
 */
public class PaperSettingWrapper {

    /**
     * Never reassigned after the constructor.
     */
    private PaperSettingProvider paperSetting;

    /**
     * @param paperSettingList 导出时指定的页面设置, 可以为null
     * @param reportIndex      报表序号
     * @param reportSettings   报表自己的设置
     */
    public PaperSettingWrapper(List paperSettingList, int reportIndex, ReportSettingsProvider reportSettings) {
        // Falls back when the list is null, the index is out of range, or the entry is null. For
        // example, a list of two entries with index 2 uses the report's own setting, and in that
        // case reportSettings must not be null.
        if (paperSettingList != null && reportIndex >= 0 && reportIndex < paperSettingList.size()
                && paperSettingList.get(reportIndex) != null) {
            paperSetting = (PaperSettingProvider) paperSettingList.get(reportIndex);
        } else {
            paperSetting = reportSettings.getPaperSetting();
        }
    }

    public Margin getMargin() {
        return paperSetting.getMargin();
    }

    public PaperSize getPaperSize() {
        return paperSetting.getPaperSize();
    }

    public int getOrientation() {
        return paperSetting.getOrientation();
    }
}
