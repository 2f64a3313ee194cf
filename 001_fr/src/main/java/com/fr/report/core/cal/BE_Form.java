/*
 * An expansion element for forms that overrides createBoxCE_Extends, so data-column results become
 * BCE_Extend_Form cells.
 */
package com.fr.report.core.cal;

/**
 * 表单中的扩展元素, 扩展出表单结果格.
 */
public class BE_Form extends BE {
    public BE_Form(PE left, PE up) {
        super(left, up);
    }

    protected BoxCE_Extend createBoxCE_Extends(int[] rows, Object obj, BE be) {
        return new BCE_Extend_Form(rows, obj, be);
    }
}
