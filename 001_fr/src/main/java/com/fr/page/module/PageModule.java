/*
 * Starts the page module. It registers the ReportPageAttr XML description and the page classes by
 * name in StableFactory, so other modules can create them from those names. It also adds the page
 * web service to the services the base module exposes. Registration happens in init, which start
 * calls after the base module's start.
 */
package com.fr.page.module;

import com.fr.general.Inter;
import com.fr.module.BaseModule;
import com.fr.page.ArrayPageSet;
import com.fr.page.ClippedECPage;
import com.fr.page.PagePainter;
import com.fr.page.PageXmlOperator;
import com.fr.page.PaginateReportPageGenerator;
import com.fr.page.PaperSetting;
import com.fr.page.PolyReportPageGenerator;
import com.fr.page.ReportPage;
import com.fr.page.SheetPage;
import com.fr.page.SheetPageGenerator;
import com.fr.page.SinglePagePrintable;
import com.fr.page.SingleReportCache;
import com.fr.page.stable.ReportPageAttr;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.core.Service;
import com.fr.web.core.service.PageService;

/**
 * 分页模块: 分页预览的执行方式, 分页, 页面绘制与打印用的对象.
 * <p/>
 * 引擎模块按类名启动它. 其它模块不直接引用分页的类, 而是通过 StableFactory 按名字创建,
 * 名字在这里登记.
 */
public class PageModule extends BaseModule {

    /**
     * 模块开始
     */
    public void start() {
        super.start();
        // init runs after super.start(), so registration follows the base module's setup. Being
        // public, init can also be called on its own.
        init();
    }

    /**
     * 初始化: 登记XML描述和对象描述. 分页的执行方式("page", "nopage")ActorFactory自己就有.
     */
    public void init() {
        registerXML4Page();
        registerData4Page();
    }

    private void registerXML4Page() {
        // Registers a prototype instance, not a class, under the ReportPageAttr XML name.
        StableFactory.registerXMLDescription("ReportPageAttr", new ReportPageAttr());
    }

    /**
     * 对象描述, 调用处按这里的名字创建对象.
     */
    private void registerData4Page() {
        // Each name is a simple class name, and callers create objects by passing exactly these
        // strings. Renaming an entry here without changing the callers breaks creation by name.
        StableFactory.registerObDescription("ArrayPageSet", ArrayPageSet.class);
        StableFactory.registerObDescription("SheetPageGenerator", SheetPageGenerator.class);
        StableFactory.registerObDescription("PaginateReportPageGenerator", PaginateReportPageGenerator.class);
        StableFactory.registerObDescription("PolyReportPageGenerator", PolyReportPageGenerator.class);
        StableFactory.registerObDescription("ReportPage", ReportPage.class);
        StableFactory.registerObDescription("SheetPage", SheetPage.class);
        StableFactory.registerObDescription("ClippedECPage", ClippedECPage.class);
        StableFactory.registerObDescription("PagePainter", PagePainter.class);
        StableFactory.registerObDescription("PaperSetting", PaperSetting.class);
        StableFactory.registerObDescription("PageXmlOperator", PageXmlOperator.class);
        StableFactory.registerObDescription("SinglePagePrintable", SinglePagePrintable.class);
        StableFactory.registerObDescription("SingleReportCache", SingleReportCache.class);
    }

    /**
     * 分页内容的WEB服务
     * @return 服务
     */
    public Service[] service4Register() {
        // Appends PageService to whatever the base module registers, rather than replacing that
        // list.
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{new PageService()});
    }

    /**
     * 返回WEB客户端的文件
     * @return 客户端文件
     */
    public String[] getFiles4WebClient() {
        // Adds no client files of its own, so the returned list holds only the base module's
        // files.
        return (String[]) ArrayUtils.addAll(super.getFiles4WebClient(), new String[]{});
    }

    public String getInterNationalName() {
        return Inter.getLocText("pageModule");
    }
}
