/*
 * Submit button for data-entry toolbars. Its click script calls writeReport on the content panel,
 * and the protected constructor lets subclasses keep that script with their own label and icon.
 */
package com.fr.report.web.button.write;

import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * 填报工具栏的提交按钮: 先校验, 校验通过后提交.
 */
public class Submit extends ToolBarButton {

    public Submit() {
        // The default label comes from the i18n key Utils-Submit, with icon name submit.
        this(TemplateUtils.i18nTpl("Utils-Submit"), "submit");
    }

    protected Submit(String text, String iconName) {
        super(text, iconName);
    }

    /**
     * 点击时的脚本, 手机端的提交也用它
     *
     * @param repo 资源库
     * @return 脚本
     */
    public JavaScriptImpl clickAction(Repository repo) {
        return new JavaScriptImpl(WebContentUtils.getContentPanel(repo) + ".writeReport();");
    }
}
