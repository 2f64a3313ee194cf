/*
 * Starts the reporting engine as a module and stops the timers it leaves running. start first
 * starts dependent modules by class name. It then installs engine-wide hooks: the privilege
 * filter, value converter, and XML tokenizer and writer finder. Next it registers reportlet
 * generators, template searches, session filter parameters, a content writer and row and tree
 * widget classes, and starts DBRecordManager. The overridable methods supply what gets registered,
 * such as web services, the weblet creator and client script files. Each of these adds its entries
 * after whatever the parent module returns.
 */
package com.fr.report.module;

import com.fr.base.BaseFactory;
import com.fr.base.FRContext;
import com.fr.base.ModuleContext;
import com.fr.general.Inter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.module.BaseModule;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.filter.PrivilegeFilterManager;
import com.fr.record.DBRecordManager;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.core.FormContentWriter;
import com.fr.report.web.button.form.TreeNodeToogleButton;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.stable.ArrayUtils;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.StableUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.ValueConverter;
import com.fr.stable.web.WebletCreator;
import com.fr.stable.web.core.Service;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.TemplateWorkBookSearch;
import com.fr.web.core.service.AppServerConfigService;
import com.fr.web.core.service.AppletPrintService;
import com.fr.web.core.service.ChartAutoRefreshService;
import com.fr.web.core.service.ClusterUtilService;
import com.fr.web.core.service.DBCommitService;
import com.fr.web.core.service.DialogService;
import com.fr.web.core.service.EmailService;
import com.fr.web.core.service.EmailWidgetService;
import com.fr.web.core.service.EncryptionService;
import com.fr.web.core.service.ExportService;
import com.fr.web.core.service.FlashPrintService;
import com.fr.web.core.service.GeneralService;
import com.fr.web.core.service.LogService;
import com.fr.web.core.service.MobileParamCacheService;
import com.fr.web.core.service.MobileReportShowService;
import com.fr.web.core.service.PDFPrintService;
import com.fr.web.core.service.PlatformService;
import com.fr.web.core.service.PrivilegeService;
import com.fr.web.core.service.ReportRelateChartService;
import com.fr.web.core.service.ServerConfigService;
import com.fr.web.core.service.SetPrinterOffsetService;
import com.fr.web.reportlet.NormalReportletGenerator;
import com.fr.web.reportlet.ReportletCreator;
import com.fr.web.reportlet.ReportletGenerator;
import com.fr.xml.ReportXMLUtils;

/**
 * 引擎模块。
 *
 **/
public class EngineModule extends BaseModule {
    @Override
    public final void start() {
        // Parent module setup runs first; the dependent modules below are then started by fully
        // qualified class name in the listed order.
        super.start();
        // Only called for its effect; the returned instance is not kept.
        ModuleAuthFRAction.getInstance();
        ModuleContext.startModule("com.fr.chart.module.ChartModule");
        ModuleContext.startModule("com.fr.form.module.FormModule");
        ModuleContext.startModule("com.fr.page.module.PageModule");
        ModuleContext.startModule("com.fr.view.module.ViewModule");
        ModuleContext.startModule("com.fr.write.module.WriteModule");
        ModuleContext.startModule("com.fr.remote.module.RemoteModule");
        ModuleContext.startModule("com.fr.module.PluginModule");

        PrivilegeFilterRegister.registPrivilegeFilter(PrivilegeManager.getInstance().getPrivilegeFilter());
        // The converter comes from the overridable valueConverter(), so a subclass can change what
        // is installed in the static CalculatorProviderContext.
        CalculatorProviderContext.setValueConverter(valueConverter());

        // Overwrites two static GeneralXMLTools fields with the tokenizer and writer finder from
        // the overridable factory methods.
        GeneralXMLTools.Object_Tokenizer = startXMLReadObjectTokenizer();
        GeneralXMLTools.Object_XML_Writer_Finder = startObjectXMLWriterFinder();

        ReportletGenerator[] rgs = reportletGenerator4Register();
        for (int i = 0; i < rgs.length; i++) {
            EngineModuleFactory.registerReportletGenerator(rgs[i]);
        }

        // searchTpl4Register returns an empty array, so by default this loop registers nothing.
        TemplateWorkBookSearch[] searchs = searchTpl4Register();
        for (int i = 0; i < searchs.length; i++) {
            EngineModuleFactory.registerTemplateWorkBookSearch(searchs[i]);
        }

        // filterParameters4BaseSession returns an empty array unless a subclass overrides it.
        BaseSessionFilterParameterManager.putFilterParameters(filterParameters4BaseSession());
        //注册FormElementCase的content的reportletwriter
        BaseFactory.registerContentWriter(FormContentWriter.class);
        registerWidgetClass();
        // 访问记录的记录管理器, 定时写入的计时器在stop中取消
        DBRecordManager.start();
        // startFinish runs after DBRecordManager has started and before the license check thread
        // is created.
        startFinish();
        // The check runs only when StableUtils.getBytes() is non-null, and on its own thread
        // because its server role blocks in accept until a client connects.
        if (StableUtils.getBytes() != null) {
            new CheckMultiLicThread().start();
        }
    }

    /**
     * Registers the append-row, delete-row and tree-node toggle button classes with StableFactory.
     */
    private void registerWidgetClass() {
        StableFactory.registerAppendRowButtonClass(AppendRowButton.class);
        StableFactory.registerDeleteRowButtonClass(DeleteRowButton.class);
        StableFactory.registerTreeNodeButtonClass(TreeNodeToogleButton.class);
    }

    @Override
    public Service[] service4Register() {
        // The engine's services are appended after the parent's, so the parent's entries keep
        // their positions at the front.
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{
                new DBCommitService(),
                new ExportService(),
                new AppletPrintService(),
                new PDFPrintService(),
                new FlashPrintService(),
                new AppServerConfigService(),
                new ServerConfigService(),
                new ClusterUtilService(),
                new GeneralService(),
                new EmailService(),
                new PlatformService(),
                new PrivilegeService(),
                new ReportRelateChartService(),
                new ChartAutoRefreshService(),
                new SetPrinterOffsetService(),
                new LogService(),
                new DialogService(),
                new MobileReportShowService(),
                new MobileParamCacheService(),
                new EncryptionService(),
                new EmailWidgetService()
        });
    }

    @Override
    public String getInterNationalName() {
        return Inter.getLocText("engineModule");
    }


    @Override
    public WebletCreator[] webletCreator4Register() {
        // ReportletCreator is appended after the parent's weblet creators.
        return (WebletCreator[]) ArrayUtils.addAll(super.webletCreator4Register(), new WebletCreator[]{
                ReportletCreator.getInstance()
        });
    }

    @Override
    public ObjectTokenizer startXMLReadObjectTokenizer() {
        return new ReportXMLUtils.ReportObjectTokenizer();
    }

    @Override
    public ObjectXMLWriterFinder startObjectXMLWriterFinder() {
        return new ReportXMLUtils.ReportObjectXMLWriterFinder();
    }

    @Override
    public ValueConverter valueConverter() {
        return new CellElementValueConverter();
    }

    /**
     * 注册的报表块创建器.
     *
     * @return 报表块创建器
     */
    private ReportletGenerator[] reportletGenerator4Register() {
        // NormalReportletGenerator is the only generator registered by default; start registers
        // each entry with EngineModuleFactory.
        return new ReportletGenerator[]{
                NormalReportletGenerator.getInstance()
        };
    }

    /**
     * 注册的模板搜索器.
     *
     * @return 模板搜索器
     */
    private TemplateWorkBookSearch[] searchTpl4Register() {
        return new TemplateWorkBookSearch[0];
    }

    /**
     * 获得基本SESSION会话需过滤的参数列表
     *
     * @return 参数列表
     */
    public String[] filterParameters4BaseSession() {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    /**
     * 所有模块启动完毕后的工作.
     */
    public void startFinish() {
        // Empty hook that subclasses may override to run work at the end of start.
        ;
    }

    @Override
    public boolean isNeedReleaseResource() {
        // Returning true reports that this module has resources to release in stop.
        return true;
    }

    /**
     * 模块自己资源释放
     */
    @Override
    public void stop() {
        // Each timer is cancelled in its own try block that catches Throwable, so a failure on one
        // still lets the later timers be cancelled; the null checks cover timers that were never
        // created.
        try {
            if (SessionDealWith.SESSION_DEAL_WITH_TIMER != null) {
                SessionDealWith.SESSION_DEAL_WITH_TIMER.cancel();
            }
        } catch (Throwable e) {
            FRContext.getLogger().error("cancel timer-1 failed");
        }

        try {
            if (DBRecordManager.DB_RECORD_MANAGER_TIMER != null) {
                DBRecordManager.DB_RECORD_MANAGER_TIMER.cancel();
            }
        } catch (Throwable e) {
            FRContext.getLogger().error("cancel timer-3 failed");
        }

        try {
            if (PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER != null) {
                PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER.cancel();
            }
        } catch (Throwable e) {
            FRContext.getLogger().error("cancel timer-4 failed");
        }
    }

    @Override
    public String[] getFiles4WebClient() {
        // Appends three script paths after the parent's list; getFiles4MobileWebClient appends the
        // same three for mobile clients.
        return (String[]) ArrayUtils.addAll(super.getFiles4WebClient(), new String[]{
                "/com/fr/web/core/js/jquery.basepane.js",
                "/com/fr/web/core/js/print.js",
                "/com/fr/web/core/js/deployJava.js"
        });
    }

    @Override
    public String[] getFiles4MobileWebClient() {
        return (String[]) ArrayUtils.addAll(super.getFiles4MobileWebClient(), new String[]{
                "/com/fr/web/core/js/jquery.basepane.js",
                "/com/fr/web/core/js/print.js",
                "/com/fr/web/core/js/deployJava.js"
        });
    }
}
