/*
 * Plugs report write-back into the module system. service4Register adds five web services to those
 * of the base module, and start runs init, which registers the "write" actor, an XML description
 * for ReportWriteAttr and named object descriptions for the write classes. stop only cancels the
 * shared Excel submit timer.
 */
package com.fr.write.module;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.module.BaseModule;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.ReportWriteAttr;
import com.fr.report.write.ValueVerifier;
import com.fr.report.write.WClassSubmiter;
import com.fr.report.write.WClassVerifier;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.WriteActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.core.Service;
import com.fr.web.core.process.ProcessBridge;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.core.service.CustomEventService;
import com.fr.web.core.service.ExcelSubmitService;
import com.fr.web.core.service.ReportProcessService;
import com.fr.web.core.service.WriteOfflineService;
import com.fr.web.core.service.WriteService;
import com.fr.write.cal.WB;
import com.fr.write.io.exporter.WriteHTMLExporter;

 /**
 * Report Write 模块.
 */
public class WriteModule extends BaseModule {
    
	 /**
	  * 返回module要注册的java services
	  * @return module要注册的Java services
	  */
    public Service[] service4Register() {
        // The parent's services come first, followed by the five write services in this order.
        return (Service[])ArrayUtils.addAll(super.service4Register(), new Service[] {
                new WriteService(), 
                new WriteOfflineService(),
                new CustomEventService(),
                new ExcelSubmitService(),
                new ReportProcessService(),
        }
        );
    }
    
    /**
     * 启动模块
     */
    public void start() {
        // init runs after the base start each time the module is started.
        super.start();
        init();
    }
    
    /**
     * 停止模块
     */
    public void stop() {
    	try {
			// The timer is a static field that may never have been created, so it is checked for
			// null first.
			if(ExcelSubmitService.EXCEL_SUBMIT_TIMER != null) {
				ExcelSubmitService.EXCEL_SUBMIT_TIMER.cancel();
			}
		} catch (Throwable t) {
			// Any failure while cancelling is logged and swallowed, so stop never throws from this
			// step.
			FRContext.getLogger().error("cancel timer-2 failed"); 
		}
    }

    /**
     * 初始化填报模块
     */
    public void init(){
        //ActorFactory
        ActorFactory.registerActor("write", new WriteActor());
        
        //注册XML4Write
        registerXML4Write();
        //ObjectFactory
        registerData4Write();
    }
    
    @Override
    public String[] getFiles4WebClient() {
        // An empty array is added, so the result holds exactly the parent's files.
        return (String[])ArrayUtils.addAll(super.getFiles4WebClient(), new String[] {
        });
    }
    
    /**
     * 注册XML4Write相关的部分.
     */
    private void registerXML4Write(){
    	// The same "ReportWriteAttr" name is registered again as an object description in
    	// registerData4Write; the two calls fill different registries.
    	StableFactory.registerXMLDescription("ReportWriteAttr", new ReportWriteAttr());
    }
    
    /**
     * 注册填报相关的对象描述.
     */
    private void registerData4Write(){
        // Lookups must use these exact names, including "WriterHTMLExporter" for WriteHTMLExporter
        // and the lowercase "processBridge".
        StableFactory.registerObDescription("WB", WB.class);
        StableFactory.registerObDescription("WriterHTMLExporter", WriteHTMLExporter.class);
        StableFactory.registerObDescription("WebWriteByPageReportCase", WebWriteByPageReportCase.class);
        StableFactory.registerObDescription("ReportWriteAttr", ReportWriteAttr.class);
        StableFactory.registerObDescription("BuiltInSQLSubmiter", BuiltInSQLSubmiter.class);
        StableFactory.registerObDescription("WClassSubmiter", WClassSubmiter.class);
        StableFactory.registerObDescription("WClassVerifier", WClassVerifier.class);
        StableFactory.registerObDescription("ValueVerifier", ValueVerifier.class);
        StableFactory.registerObDescription("processBridge", ProcessBridge.class);
    }

    public String getInterNationalName() {
        // The module name is resolved from the "writeModule" localisation key on each call.
        return Inter.getLocText("writeModule");
    }

}
