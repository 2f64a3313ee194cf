/*
 * Engine module that plugs the permission platform into the report engine. It adds its web
 * services to the inherited ones, names a session parameter to filter, and supplies the form login
 * UI. When startup finishes, it loads permission data if the system is on, registers the bridge
 * object and remote design authentication, and upgrades old config once. It then registers the
 * base and per-plate script and style files and lets each registered plate load its data. stop
 * releases the config and the plates.
 */
package com.fr.fs;

import com.fr.base.BaseFactory;
import com.fr.base.FRContext;
import com.fr.fs.privilege.auth.UserNamePassWordFSAuthenticationProvider;
import com.fr.fs.web.service.ExternalSourceService;
import com.fr.fs.web.service.FSEntryService;
import com.fr.fs.web.service.FSLoadService;
import com.fr.fs.web.service.FSMainService;
import com.fr.fs.web.service.FSManagerService;
import com.fr.fs.web.service.FSOpenEntryService;
import com.fr.fs.web.service.FSSetService;
import com.fr.fs.web.service.FSSystemExamineService;
import com.fr.fs.web.service.FSTouchService;
import com.fr.fs.web.service.FSUtilService;
import com.fr.fs.web.service.PlatformEntryService;
import com.fr.fs.web.service.remotedesign.FSRemoteDesignService;
import com.fr.general.FRLogger;
import com.fr.general.VT4FR;
import com.fr.remote.module.RemoteDesignUserAuthorityProvider;
import com.fr.report.module.EngineModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.core.Service;
import com.fr.web.core.service.LoginUIExecutor;
import com.fr.write.ProcessProvider;

import java.util.Iterator;

public class FSModule extends EngineModule {
    // 是否已做过旧数据兼容
    private boolean hasUpdated = false;

    public Service[] service4Register() {
        // The twelve services here are appended after the ones from the parent module, so the
        // parent's services come first.
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{
                new FSOpenEntryService(), // FS开放的与条目相关的服务
                new FSEntryService(), // FS内的与条目相关的服务
                new FSMainService(), // 首页
                new FSSetService(), // 设置弹出框[系统运营]
                new FSManagerService(), // 权限管理
                new FSUtilService(),
                new FSSystemExamineService(), // 系统审核
                new FSLoadService(),
                new FSTouchService(),
                new PlatformEntryService(),
                new ExternalSourceService(),
                new FSRemoteDesignService()
        });
    }

    public void registerData() {
        StableFactory.registerObDescription("FServicePrivilege", FSBridge.class);

        //远程设计使用FS用户名密码认证。
        RemoteDesignUserAuthorityProvider.setAuthentication(UserNamePassWordFSAuthenticationProvider.getInstance());
    }

    public String[] filterParameters4BaseSession() {
        return new String[]{"fr_fs_auth_key"};
    }

    public void startFinish() {
        // Permission caches load only when the platform switch is on; otherwise isDataOn stays
        // false until a later initData call.
        if (FSContext.isUseFS()) {
            FSContext.initData();
        }

        registerData();
        compatible();

        // The base files are registered before any plate's files, so plate scripts and styles
        // follow the shared ones in registration order.
        StableFactory.registerFSJavaScriptFiles4WebClient(getFSJavaScriptFiles4WebClient());
        StableFactory.registerFSCssFiles4WebClient(getFSCssFiles4WebClient());

        // Walks the plate names in the factory's map order. Each name comes from PlateFactory
        // itself, and the looked-up plate is used directly.
        Iterator iterator = PlateFactory.plateNameIterator();
        while (iterator.hasNext()) {
            String plateName = (String) iterator.next();
            FSPlate plate = PlateFactory.getPlateWithPlateName(plateName);
            StableFactory.registerFSJavaScriptFiles4WebClient(plate.getPlateJavaScriptFiles4WebClient());
            StableFactory.registerFSCssFiles4WebClient(plate.getPlateCssFiles4WebClient());
            plate.initData();
        }

        // The process bridge is optional: when the factory creates no object under that name,
        // process initialisation is skipped.
        Object rp = StableFactory.createNewObject("processBridge");
        if (rp != null) {
            ((ProcessProvider) rp).init();
        }
    }

    private void compatible() {
        // Configs whose stored XML version is below 20140501 get upgraded. A licence supporting
        // the FS_BI feature chooses the FS path, and any other licence the platform path. Both
        // paths are followed by the shared makeCompatible step and a write of the config. Any
        // exception is logged and the upgrade is not retried.
        if (!hasUpdated && FSConfig.getInstance().getXmlVersion() < 20140501L) {//小于20140501时做兼容。
            boolean isSupportFS = isSupportFS();
            //update XML
            try {
                if (!isSupportFS) {
                    FSCompatible.getInstance().makePlatFormCompatible();
                } else {
                    FSCompatible.getInstance().makeFSCompatible();
                }
                FSCompatible.getInstance().makeCompatible();
                FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        hasUpdated = true;
    }

    private boolean isSupportFS() {
        return VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.FS_BI.support();
    }

    private String[] getFSJavaScriptFiles4WebClient() {
        return new String[]{
                "/com/fr/fs/web/js/fsbase.js",
                "/com/fr/fs/web/js/fsdesign.js",
                "/com/fr/web/core/js/jscroll.js",
                "/com/fr/fs/web/js/widget/fs.tree.js",
                "/com/fr/fs/web/js/widget/fs.tab.js",
                "/com/fr/fs/web/js/widget/fs_light_grid.js",
                "/com/fr/fs/web/js/widget/fs_widget.js",
                "/com/fr/fs/web/js/fstools.js",
                "/com/fr/web/core/js/ui/jquery.ui.core.js",
                "/com/fr/web/core/js/ui/jquery.ui.widget.js",
                "/com/fr/web/core/js/ui/jquery.ui.mouse.js",
                "/com/fr/web/core/js/ui/jquery.ui.position.js",
                "/com/fr/web/core/js/ui/jquery.ui.draggable.js",
                "/com/fr/fs/web/js/widget/fs.tabletree.js"
        };
    }

    private String[] getFSCssFiles4WebClient() {
        return new String[]{
                "/com/fr/fs/web/css/fs.css",
                "/com/fr/fs/web/css/base.css",
                "/com/fr/web/core/css/redmond/jquery-ui.custom.css"
        };
    }

    public void stop() {
        // Everything sits in one try block, so a throwable from the config release or from one
        // plate is logged and skips the release of every plate after it.
        try {
            FSConfig.release();
            Iterator iterator = PlateFactory.plateNameIterator();
            while (iterator.hasNext()) {
                String plateName = (String) iterator.next();
                FSPlate plate = PlateFactory.getPlateWithPlateName(plateName);
                plate.release();
            }
        } catch (Throwable t) {
            FRContext.getLogger().error("shutdown fs module schedule failed" + t.getMessage());
        }
    }

    public boolean isNeedReleaseResource() {
        return true;
    }

    public LoginUIExecutor loginUIExecutor4Register() {
        return BaseFactory.getFormLoginUIExecutor();
    }
}
