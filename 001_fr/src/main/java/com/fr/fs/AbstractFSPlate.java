/*
 * Base plate that stores the module set on it. registerData does nothing and both web-client file
 * lists are empty, so subclasses override only what they need.
 */
package com.fr.fs;

import com.fr.fs.base.entity.Module;
import com.fr.stable.ArrayUtils;

/**
 * FSPlate的基类: 保存插件对应的模块, 插件默认没有要注册的数据和前端的js/css文件.
 */
public abstract class AbstractFSPlate implements FSPlate {

    private Module module;

    public void setModule(Module module) {
        this.module = module;
    }

    public Module getModule() {
        return module;
    }

    /**
     * 注册插件需要的数据, 默认没有.
     */
    public void registerData() {
    }

    public String[] getPlateJavaScriptFiles4WebClient() {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    public String[] getPlateCssFiles4WebClient() {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }
}
