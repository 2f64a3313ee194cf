package com.fr.report.web.button.page;

import com.fr.form.ui.Widget;

/**
 * 工具栏上的页码导航: 显示当前页和总页数, 输入页码后跳到那一页. 由浏览器端的 pagenavi 控件绘制.
 */
public class PageNavi extends Widget {

    public PageNavi() {
        super();
    }

    public String getXType() {
        return "pagenavi";
    }

    public boolean isEditor() {
        return false;
    }

    // equal to a navigator only: Widget.equals compares no class, and ToolBar.addWidgetAhead skips an equal widget
    public boolean equals(Object obj) {
        return obj instanceof PageNavi && super.equals(obj);
    }
}
