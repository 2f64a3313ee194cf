/*
 * Runs one license check: getInstance is synchronized, calls VT4FR.resetFunctions when
 * VT4FR.isLicAvailable rejects StableUtils.getBytes, then sets initState to 1 so later calls skip.
 */
package com.fr.report.module;

import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;

/**
 * 引擎模块启动时的许可证检查: 每个JVM只做一次, 许可证不可用时关闭所有受许可证限制的功能.
 */
public class ModuleAuthFRAction {

    public static byte initState = 0;

    private ModuleAuthFRAction() {
    }

    /**
     * 做一次许可证检查
     */
    public synchronized static void getInstance() {
        if (initState < 1) {
            if (!VT4FR.isLicAvailable(StableUtils.getBytes())) {
                VT4FR.resetFunctions();
            }
            initState = 1;
        }
    }
}
