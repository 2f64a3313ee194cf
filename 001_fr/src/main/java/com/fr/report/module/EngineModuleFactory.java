/*
 * Holds two static registries that engine modules fill at runtime. One holds ReportletGenerator
 * instances that turn a reportlet path into a Reportlet; the other holds TemplateWorkBookSearch
 * instances that may substitute a template before execution. Registration and snapshotting lock
 * the list, and lookups iterate over the snapshot. Extensions therefore run without the lock held,
 * and a registration made during a lookup affects only later lookups.
 */
package com.fr.report.module;

import com.fr.main.TemplateWorkBook;
import com.fr.stable.Actor;
import com.fr.web.core.Reportlet;
import com.fr.web.core.TemplateWorkBookSearch;
import com.fr.web.reportlet.ReportletGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 报表引擎中各模块注册的扩展: 由 reportlet 路径生成 Reportlet 的生成器, 执行前替换模板的查找.
 */
public final class EngineModuleFactory {
    private static final List REPORTLET_GENERATORS = new ArrayList();
    private static final List TEMPLATE_WORKBOOK_SEARCHES = new ArrayList();

    private EngineModuleFactory() {
    }

    public static void registerReportletGenerator(ReportletGenerator generator) {
        synchronized (REPORTLET_GENERATORS) {
            // A generator equal to one already registered is ignored, so registering it twice
            // leaves one entry.
            if (!REPORTLET_GENERATORS.contains(generator)) {
                REPORTLET_GENERATORS.add(generator);
            }
        }
    }

    public static void registerTemplateWorkBookSearch(TemplateWorkBookSearch search) {
        synchronized (TEMPLATE_WORKBOOK_SEARCHES) {
            if (!TEMPLATE_WORKBOOK_SEARCHES.contains(search)) {
                TEMPLATE_WORKBOOK_SEARCHES.add(search);
            }
        }
    }

    /**
     * 后注册的生成器先试, 第一个生成出来的 Reportlet 为准; 都不能生成时为 null.
     */
    public static Reportlet generateReportlet(String reportletPath) {
        Object[] generators;
        synchronized (REPORTLET_GENERATORS) {
            generators = REPORTLET_GENERATORS.toArray();
        }
        // Runs backwards: with A registered before B, B is asked first, and A only if B returns
        // null.
        for (int i = generators.length - 1; i >= 0; i--) {
            Reportlet reportlet = ((ReportletGenerator) generators[i]).generate(reportletPath);
            if (reportlet != null) {
                return reportlet;
            }
        }
        return null;
    }

    /**
     * 按注册顺序查找可以替代模板的模板, 没有找到时用原模板.
     */
    public static TemplateWorkBook searchTemplateWorkBook(TemplateWorkBook workBookDefine, Map map4Execute, Actor actor) {
        Object[] searches;
        synchronized (TEMPLATE_WORKBOOK_SEARCHES) {
            searches = TEMPLATE_WORKBOOK_SEARCHES.toArray();
        }
        // Runs forwards, unlike generateReportlet: the first registered search returning non-null
        // wins.
        for (int i = 0; i < searches.length; i++) {
            TemplateWorkBook found = ((TemplateWorkBookSearch) searches[i]).search(workBookDefine, map4Execute, actor);
            if (found != null) {
                return found;
            }
        }
        return workBookDefine;
    }
}
