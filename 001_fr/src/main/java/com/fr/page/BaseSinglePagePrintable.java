package com.fr.page;

import java.awt.print.Printable;

/**
 * 小程序打印中的一页: 打印时才从服务器取页的内容.
 */
public interface BaseSinglePagePrintable extends Printable, PaperSettingGetter {
    /**
     * 是否从这一页读报表设置(页眉页脚等). 打印到同一张纸时, 只有第一页读.
     */
    void setReadreportsettings(boolean readreportsettings);
}
