/*
 * Forced-submit button for data-entry toolbars, labelled from the i18n key Utils-Submit_Forcibly,
 * with icon name submitforcibly.
 */
package com.fr.report.web.button.write;

import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * 填报工具栏的强制提交按钮: 不做校验直接提交.
 */
public class SubmitForcibly extends ToolBarButton {

    public SubmitForcibly() {
        super(TemplateUtils.i18nTpl("Utils-Submit_Forcibly"), "submitforcibly");
    }

    /**
     * 点击时的脚本, 手机端的提交也用它
     *
     * @param repo 资源库
     * @return 脚本
     */
    public JavaScriptImpl clickAction(Repository repo) {
        // Calls writeReportIgnoreVerify on the content panel instead of the writeReport call used
        // by Submit.
        return new JavaScriptImpl(WebContentUtils.getContentPanel(repo) + ".writeReportIgnoreVerify();");
    }
}
