package com.fr.base;

import com.fr.stable.StableUtils;

/**
 * 核心的运行状态: 许可的内容, 以及当前线程是否正在按图片导出(如flash)的标记.
 */
public class FRCoreContext {

    /**
     * 当前线程正在按图片导出时为Boolean.TRUE
     */
    public static final ThreadLocal TMAP = new ThreadLocal();

    private FRCoreContext() {
    }

    /**
     * 许可文件的内容
     *
     * @return 内容, 没有许可时为null
     */
    public static byte[] getBytes() {
        return StableUtils.getBytes();
    }
}
