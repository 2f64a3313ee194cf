package com.fr.bi.cube.engine;

import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIInterfaceAdapter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 管理cube的生成：任务队列、定时更新.
 * <p>
 * 切换环境时当前的管理器停止，下次使用时重新创建.
 */
public abstract class CubeManager {

    protected static CubeManager biCubeManager;

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                synchronized (SingleCubeManager.class) {
                    if (biCubeManager != null) {
                        biCubeManager.envChange();
                        biCubeManager = null;
                    }
                }
            }
        });
    }

    /**
     * 定时更新cube的计时器
     */
    protected List timerList;

    /**
     * 生成的状态：0空闲 1正在生成单表 2正在生成全部
     */
    private byte statue;

    public static CubeManager getCubeManager() {
        return SingleCubeManager.getInstance();
    }

    public byte getStatue() {
        return statue;
    }

    public void setStatue(byte statue) {
        this.statue = statue;
    }

    /**
     * @return 当前时间，年-月-日 时:分:秒
     */
    public String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * @param table 表
     * @return 分析用的业务包中包含这张表的业务包的名字
     */
    public Iterator<String> getPackageNameIterator(BITableKey table) {
        List<String> names = new ArrayList<String>();
        BIBusiPack[] packs = BIInterfaceAdapter.getBIBusiPackManager().getAllAnalysisUseBIPack();
        for (BIBusiPack pack : packs) {
            if (pack != null && pack.containsTable(table)) {
                names.add(pack.getName());
            }
        }
        return names.iterator();
    }

    /**
     * @return 队列中已有相同任务时返回false
     */
    public abstract boolean addTask(CubeTask task);

    /**
     * 按更新频率重新设置定时生成cube的计时器
     */
    public abstract void resetCubeGenerationHour();

    /**
     * 载入现有的cube后开始检查
     */
    public abstract void generateCubes();

    public abstract void deleteTempFolder();

    /**
     * @return 表的cube可以继续使用时返回true
     */
    public abstract boolean checkVersion(boolean isAuto, String path, String connectionName, String schema, String tableName, String dbLink, BIBusiPack[] packs);

    /**
     * 切换环境时停止生成
     */
    protected abstract void envChange();
}
