/*
 * Single accessor for objects that can report the paper setting they use; ReportPageProvider
 * extends it.
 */
package com.fr.page;

/**
 * 可取得纸张设置的对象.
 */
public interface PaperSettingGetter {
    PaperSettingProvider getPaperSetting();
}
