/*
 * Contract shared by cells and floating elements: accessors for value, style and named hyperlink
 * group, plus authority checks and updates that each take the selected role name.
 */
package com.fr.report.cell;

import com.fr.base.Style;
import com.fr.js.NameJavaScriptGroup;

/**
 * 报表中可放值和样式的元素: 单元格和悬浮元素.
 */
public interface Elem {
    Object getValue();

    void setValue(Object value);

    Style getStyle();

    void setStyle(Style style);

    NameJavaScriptGroup getNameHyperlinkGroup();

    void setNameHyperlinkGroup(NameJavaScriptGroup nameHyperlinkGroup);

    boolean isDoneAuthority(String selectedRole);

    boolean isDoneNewvalueAuthority(String selectedRole);

    void changeAuthorityState(String selectedRole, boolean isVisivle);

    void changeNewValueAuthorityState(String selectedRole, boolean isChooseNewValue, Object newValue);

    void cleanAuthority(String selectedRole);
}
