/*
 * Contract for elements that carry a replaceable widget.
 */
package com.fr.report.cell;

import com.fr.form.ui.Widget;

/**
 * 带控件的元素.
 */
public interface WidgetAttrElem {
    Widget getWidget();

    void setWidget(Widget widget);
}
