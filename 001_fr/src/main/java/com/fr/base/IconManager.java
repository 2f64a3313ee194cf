/*
 * Keeps a lazily created singleton registry of icons keyed by name in insertion order, preloaded
 * with VIEWPROCESS. Adding an icon replaces any icon of the same name and bumps a static timestamp
 * that callers can compare for caching. Lookups return clones so each caller gets its own copy,
 * and getCssFile emits one CSS class per icon whose background points at the servlet's resource
 * operation.
 */
package com.fr.base;

import com.fr.web.Browser;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图标管理: 按名字找图标, 生成网页上图标样式的css(每个图标一个同名的样式类).
 */
public class IconManager {

    private static final String IMAGE_FOLDER = "/com/fr/web/images/";

    /**
     * 流程中查看流程的图标
     */
    public static final Icon VIEWPROCESS = new Icon("viewprocess", IMAGE_FOLDER + "viewprocess.png");

    private static IconManager iconManager = null;
    /**
     * Static and first set at class load, then updated on each addIcon, including the one made in
     * the constructor.
     */
    private static long lastModified = System.currentTimeMillis();

    /**
     * A LinkedHashMap keeps first-insertion order, so the CSS lists icons in the order they were
     * first added; replacing an icon keeps its position.
     */
    private Map icons = new LinkedHashMap();

    private IconManager() {
        addIcon(VIEWPROCESS);
    }

    /**
     * 唯一实例
     *
     * @return 图标管理器
     */
    public static synchronized IconManager getIconManager() {
        if (iconManager == null) {
            iconManager = new IconManager();
        }
        return iconManager;
    }

    /**
     * 图标最后一次变化的时间, 用于网页缓存css
     *
     * @return 时间(毫秒)
     */
    public static long getLastModified() {
        return lastModified;
    }

    /**
     * 加一个图标, 同名的替换
     *
     * @param icon 图标
     */
    public synchronized void addIcon(Icon icon) {
        icons.put(icon.getName(), icon);
        lastModified = System.currentTimeMillis();
    }

    /**
     * 按名字取图标的副本
     *
     * @param name 名字
     * @return 图标, 没有时为null
     * @throws CloneNotSupportedException 复制出错
     */
    public synchronized Icon getIcon(String name) throws CloneNotSupportedException {
        Icon icon = (Icon) icons.get(name);
        return icon == null ? null : (Icon) icon.clone();
    }

    /**
     * 所有图标的css: 每个图标一个同名的样式类, 背景为图标图片(经resource服务取得)
     *
     * @param servletURL 报表servlet的地址
     * @param browser    浏览器
     * @return css
     */
    public synchronized String getCssFile(String servletURL, Browser browser) {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = icons.values().iterator(); it.hasNext(); ) {
            Icon icon = (Icon) it.next();
            // For example, the viewprocess icon yields a .viewprocess class whose url is the
            // servlet URL followed by ?op=resource&resource=/com/fr/web/images/viewprocess.png,
            // with no-repeat.
            sb.append('.').append(icon.getName()).append("{background-image:url(").append(servletURL)
                    .append("?op=resource&resource=").append(icon.getImagePath()).append(");background-repeat:no-repeat;}\n");
        }
        return sb.toString();
    }
}
