/*
 * Toolbar button that goes to the last page, labelled from the i18n key ReportServerP-Last, with
 * icon name last.
 */
package com.fr.report.web.button.page;

import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * 工具栏按钮: 到最后一页
 */
public class Last extends ToolBarButton {

    public Last() {
        super(TemplateUtils.i18nTpl("ReportServerP-Last"), "last");
    }

    /**
     * 报表内容面板翻页
     *
     * @param repo 资源库
     * @return 点击的脚本
     */
    public JavaScriptImpl clickAction(Repository repo) {
        // Builds the script by appending a gotoLastPage call to the content panel expression from
        // WebContentUtils.
        return new JavaScriptImpl(WebContentUtils.getContentPanel(repo) + ".gotoLastPage();");
    }
}
