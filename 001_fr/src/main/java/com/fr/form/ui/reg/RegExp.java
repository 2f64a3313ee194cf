package com.fr.form.ui.reg;

import com.fr.stable.xml.XMLable;

/**
 * 文本控件的输入校验规则
 */
public interface RegExp extends XMLable {

    /**
     * 规则的正则表达式文字, 网页上用它校验输入
     *
     * @return 正则表达式
     */
    public String toRegText();
}
