/*
 * Base class for the cube generation manager. Subclasses run the task queue, the timers and the
 * version checks. This class keeps the build status, the relations that queries have used and the
 * table-to-package index, and it performs the folder moves done when a build finishes or the cube
 * path changes. A static listener stops the current manager on an environment change and clears
 * the shared reference, locking on the SingleCubeManager class object. getCubeManager returns
 * whatever that class's singleton accessor gives.
 */
package com.fr.bi.cube.engine;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIInterfaceAdapter;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.GroupManager;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
                // The manager is stopped before the static reference is cleared, so the stopped
                // instance is no longer reachable through this field.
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
     * 分析用的表到包含它的业务包的名字
     */
    protected Map<BITableKey, Set<String>> analysisTablePackage = new HashMap<BITableKey, Set<String>>();

    /**
     * 生成的状态：0未开始 1正在生成 2生成完毕，可以分析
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

    public boolean isCubeGenerating() {
        // Only status 1 counts as generating; both 0 and 2 return false.
        return statue == 1;
    }

    /**
     * 查询时用到的关联，下次生成cube时先生成它们的索引
     */
    private final Set<ColumnFieldKey> relationInUse = new HashSet<ColumnFieldKey>();

    /**
     * 记下查询用到的关联
     */
    public void addRelationInUse(ColumnFieldKey key) {
        synchronized (relationInUse) {
            relationInUse.add(key);
        }
    }

    /**
     * @return 查询用到过的关联
     */
    protected Set<ColumnFieldKey> getRelationInUse() {
        // Returns a copy taken under the lock, so the caller can iterate while queries keep adding
        // keys.
        synchronized (relationInUse) {
            return new HashSet<ColumnFieldKey>(relationInUse);
        }
    }

    /**
     * 生成完毕：把临时目录中生成的各表的文件移到cube目录中各表的文件夹里，再删掉临时目录
     */
    protected void renameToCurrentDirect() {
        File root = new File(IndexUtils.getCubePath2());
        // Builds are written to a sibling folder named after the cube root plus _temp, laid out as
        // database, schema and table folders. Example: <root>_temp/db1/s1/t1 is moved to
        // <root>/db1/s1/t1.
        File temp = new File(root.getPath() + "_temp");
        File[] dbs = temp.listFiles();
        // listFiles returns null for a plain file, so stray files at the database or schema level
        // are not moved and are removed along with the temporary tree.
        for (int i = 0; dbs != null && i < dbs.length; i++) {
            File[] schemas = dbs[i].listFiles();
            for (int j = 0; schemas != null && j < schemas.length; j++) {
                File[] tables = schemas[j].listFiles();
                for (int k = 0; tables != null && k < tables.length; k++) {
                    moveInto(tables[k], new File(new File(new File(root, dbs[i].getName()), schemas[j].getName()), tables[k].getName()));
                }
            }
        }
        IndexUtils.deleteRecursively(temp);
    }

    /**
     * 把临时目录中的文件移到cube目录中的同一位置：同名的替换掉，两边都是文件夹时移入其中，其余的留着
     */
    private static void moveInto(File from, File target) {
        // When both sides are folders, the contents are merged entry by entry, so files that exist
        // only in the target are kept.
        if (from.isDirectory() && target.isDirectory()) {
            File[] files = from.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                moveInto(files[i], new File(target, files[i].getName()));
            }
            return;
        }
        // In any other case the target is replaced: an existing folder is deleted recursively, or
        // a file is deleted. Missing parent folders are created before the rename.
        if (target.isDirectory()) {
            IndexUtils.deleteRecursively(target);
        } else {
            target.delete();
        }
        target.getParentFile().mkdirs();
        // A failed rename is only logged and does not throw, so the remaining moves still run.
        if (!from.renameTo(target)) {
            FRContext.getLogger().error("cannot move " + from + " to " + target);
        }
    }

    /**
     * 把cube移到新的目录，并把新目录存入配置
     */
    protected void renameToNewDirect(String path) throws Exception {
        File old = new File(IndexUtils.getCubePath2());
        File target = new File(path);
        // The folder is moved only when the old one exists and the new path does not. In every
        // other case, including an existing target, the new path is still saved to the
        // configuration.
        if (old.exists() && !target.exists() && !old.renameTo(target)) {
            throw new IOException("cannot move " + old + " to " + target);
        }
        BIInterfaceAdapter.getBIBusiPackManager().setCubePath(path);
        FRContext.getCurrentEnv().writeResource(BIInterfaceAdapter.getBIBusiPackManager());
    }

    /**
     * @return 当前时间，年-月-日 时:分:秒
     */
    public String getCurrentDateTime() {
        // A new formatter is built on each call because SimpleDateFormat must not be shared across
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * @param table 表
     * @return 分析用的业务包中包含这张表的业务包的名字
     */
    public Iterator<String> getPackageNameIterator(BITableKey table) {
        synchronized (analysisTablePackage) {
            Set<String> names = analysisTablePackage.get(table);
            // The names are copied under the lock, so later changes do not affect the returned
            // iterator; an unknown table gives an empty iterator.
            return names == null ? new ArrayList<String>().iterator() : new ArrayList<String>(names).iterator();
        }
    }

    /**
     * cube更新后，丢掉按旧cube算出的分组结果
     */
    protected void reCalculateNodes() {
        GroupManager.getGroupManager().release();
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
