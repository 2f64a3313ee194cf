/*
 * Starts a server-side module by pushing what a concrete subclass supplies into shared static
 * registries: group services, weblet creators, an attachment ID creator, web and mobile script and
 * stylesheet lists, unit-test files and an optional login UI executor. The parent start runs
 * first, and the module is recorded as started only after every registration has run. When
 * ExtraClassManager supplies a web file importer, its script and stylesheet lists are registered
 * right after the module's own lists.
 */
package com.fr.module;

import com.fr.base.DefaultNameSpace;
import com.fr.base.ModuleContext;
import com.fr.file.ExtraClassManager;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.WebFileImporter;
import com.fr.stable.web.WebletCreator;
import com.fr.stable.web.core.Service;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.service.DefaultAttachmentIDCreator;
import com.fr.web.core.service.LoginUIExecutor;
import com.fr.web.core.service.LoginUIFactory;
import com.fr.web.factory.WebUnitManager;
import com.fr.web.factory.WebletFactory;

public abstract class ServerModule extends TopModule {

    /**
     * 启动模块.
     * <p/>
     * 该方法在加载模块后被调用.
     */
    public void start() {

        // The parent start runs before any registration here, so whatever it sets up is in place
        // first.
        super.start();

        //把一些基本的东西放入到StableFactory里面
        StableFactory.registerDefaultNameSpace(DefaultNameSpace.getInstance());

        // 注册组处理器
        ReportDispatcher.registerGroupService(service4Register());

        WebletCreator[] creators = webletCreator4Register();
        // Each creator is registered in array order; a null array from the subclass would throw
        // here, while an empty one registers nothing.
        for (int i = 0, len = creators.length; i < len; i++) {
            WebletFactory.registerWebletCreator(creators[i]);
        }
        //注册AttachmentIDCreator
        StableFactory.registerAttachmentIDCreator(new DefaultAttachmentIDCreator());

        // 从ExtraClassManager中取出WebFileImporter，利用它增加要导入的内容
        WebFileImporter webFileImporter = ExtraClassManager.getInstance().getWebFileImporter();
        

        // 注册前端js
        StableFactory.registerFiles4WebClient(getFiles4WebClient());
        // The importer is optional; when present, its scripts go in a second call after the
        // module's own list.
        if(null != webFileImporter){
        	StableFactory.registerFiles4WebClient(webFileImporter.getFiles4WebClient());
        }
        
        StableFactory.registerChartFiles4WebClient(getChartFiles4WebClient());
        StableFactory.registerChartFiles4IEWebClient(getChartFiles4IEWebClient());
        
        StableFactory.registerFiles4MobileWebClient(getFiles4MobileWebClient());
        
        // 注册前端css
        StableFactory.registerCssFiles4WebClient(getCssFiles4WebClient());
        // The same optional importer adds stylesheets here; the chart and mobile lists get no
        // importer additions.
        if(null != webFileImporter){
        	StableFactory.registerCssFiles4WebClient(webFileImporter.getCssFiles4WebClient());
        }
        
        StableFactory.registerCssFiles4MobileWebClient(getCssFiles4MobileWebClient());
        
        // 注册JUNIT测试文件
        WebUnitManager.getInstance().registerFiles4WebUnitTest(getFiles4WebUnitTest());
        
        // 注册自定义的登陆界面显示，如果注册了就用自定义的，没注册就用默认的登陆页面
        if (loginUIExecutor4Register() != null) {
        	// The method is called a second time here, so the executor registered is the one this
        	// call returns, not the one tested above.
        	LoginUIFactory.registerUIExecuter(loginUIExecutor4Register());
        }
        
        // The name recorded is that of ServerModule itself, not the runtime subclass, so every
        // subclass marks the same name as started.
        ModuleContext.registerStartedModule(ServerModule.class.getName());
    }

    /**
     * 返回模块中服务业务处理类数组.
     *
     * @return 服务处理类数组.
     */
    public abstract Service[] service4Register();

    /**
     * 注册webletCreator数组.
     *
     * @return 需要注册的WebletCreate数组
     */
    public abstract WebletCreator[] webletCreator4Register();
    
    /**
     * js的web unit test 文件
     *
     * @return 描述测试文件的字符串
     */
    public abstract String[] getFiles4WebUnitTest();
    
    /**
     * 服务器web端js文件
     *
     * @return 放置文件名字符串数组
     */
    public abstract String[] getFiles4WebClient();
    
    /**
     * 服务器web端图表js文件
     *
     * @return 放置文件名字符串数组
     */
    public abstract String[] getChartFiles4WebClient();
    
    /**
     * 服务器IE web端图表js文件
     *
     * @return 放置文件名字符串数组
     */
    public abstract String[] getChartFiles4IEWebClient();
    
    /**
     * 服务器移动端web端js文件
     *
     * @return 放置文件名字符串数组
     */
    public abstract String[] getFiles4MobileWebClient();
    
    /**
     * 服务器web端css文件
     *
     * @return 放置文件名字符串数组
     */
    public abstract String[] getCssFiles4WebClient();
    
    /**
     * 服务器移动端web端css文件
     *
     * @return 放置文件名字符串数组
     */
    public abstract String[] getCssFiles4MobileWebClient();
    
    /**
     * 定制登录界面，返回LoginUIExecutor或者其子类可以自定义登陆界面，默认返回null
     * 
     */
    public LoginUIExecutor loginUIExecutor4Register(){
    	// Returning null makes start skip the login registration, leaving the default login page
    	// in use.
    	return null;
    }
}
