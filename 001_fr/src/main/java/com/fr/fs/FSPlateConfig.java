/*
 * Describes one plate by name, description, implementing class name and module ids, and turns that
 * description into a live plate and its Module record. Identity rests on the plate name alone.
 */
package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.fs.base.entity.Module;
import com.fr.general.ComparatorUtils;

public class FSPlateConfig {
    // 插件名
    private String plateName;
    // 插件描述
    private String plateDescription;
    // 插件对应的类
    private String plateClassName;
    // 大模块的id
    private long moduleId;
    // 模块的parentid
    private long moduleParentId;

    public FSPlateConfig() {

    }

    public FSPlateConfig(String plateName, String plateDescription, String plateClassName,
                         long moduleId, long moduleParentId) {
        this.plateName = plateName;
        this.plateDescription = plateDescription;
        this.plateClassName = plateClassName;
        this.moduleId = moduleId;
        this.moduleParentId = moduleParentId;
    }

    public String getPlateName() {
        return plateName;
    }

    public String getPlateDescription() {
        return plateDescription;
    }

    public String getPlateClassName() {
        return plateClassName;
    }

    /**
     * 类名称转化为FS平台
     */
    public FSPlate toFSPlate() {
        FSPlate plate = null;
        try {
            // Needs a public no-argument constructor. Any failure here, such as a missing class or
            // one that does not implement FSPlate, is logged at info level, and null is returned
            // without setting a module.
            plate = (FSPlate) Class.forName(plateClassName).newInstance();
        } catch (Exception e) {
            FRContext.getLogger().info(plateClassName + " not support.");
        }
        if (plate != null) {
            plate.setModule(toFSModule());
        }
        return plate;
    }

    public Module toFSModule() {
        // Builds a new Module on each call from the current fields, so changes made through
        // setModuleId or setModuleParentId show up in later calls.
        return new Module(plateName, plateDescription, moduleId, moduleParentId);
    }

    @Override
    public boolean equals(Object obj) {
        // Only plateName is compared, so two configs naming different classes or module ids still
        // count as equal. hashCode matches by hashing the same name, with 0 for a null name.
        return obj instanceof FSPlateConfig
                && ComparatorUtils.equals(((FSPlateConfig) obj).plateName, this.plateName);
    }

    @Override
    public int hashCode() {
        return plateName == null ? 0 : plateName.hashCode();
    }

    public long getModuleId() {
        return moduleId;
    }

    public void setModuleId(long moduleId) {
        this.moduleId = moduleId;
    }

    public long getModuleParentId() {
        return moduleParentId;
    }

    public void setModuleParentId(long moduleParentId) {
        this.moduleParentId = moduleParentId;
    }
}
