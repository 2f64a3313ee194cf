/*
 * Toolbar button that goes to the next page, labelled from the i18n key ReportServerP-Next, with
 * icon name next.
 */
package com.fr.report.web.button.page;

import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * 工具栏按钮: 到下一页
 */
public class Next extends ToolBarButton {

    public Next() {
        super(TemplateUtils.i18nTpl("ReportServerP-Next"), "next");
    }

    /**
     * 报表内容面板翻页
     *
     * @param repo 资源库
     * @return 点击的脚本
     */
    public JavaScriptImpl clickAction(Repository repo) {
        // Builds the script by appending a gotoNextPage call to the content panel expression from
        // WebContentUtils.
        return new JavaScriptImpl(WebContentUtils.getContentPanel(repo) + ".gotoNextPage();");
    }
}
