/*
 * Ready-made JavaScript for widget events; the one here disables the widget and re-enables it
 * after 1000 ms.
 */
package com.fr.form.event;

/**
 * 控件事件中常用的脚本
 */
public class WidgetActionUtils {

    private WidgetActionUtils() {
    }

    /**
     * 点击后先禁用控件, 防止重复提交; 一段时间后恢复可用
     *
     * @return 脚本
     */
    public static String getDisableAction() {
        return "var self = this; self.disable(); setTimeout(function(){self.enable();}, 1000);";
    }
}
