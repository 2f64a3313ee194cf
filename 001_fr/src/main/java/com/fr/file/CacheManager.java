/*
 * Holds the cache settings kept in cache.xml: the size and expiry of the data cache in a
 * CacheConfiguration, the cache file directory, and whether templates are reread every time. One
 * shared instance is built lazily by getInstance, which reads the file. An environment change
 * clears that instance, so the next call reads the new environment's file. readInputStream builds
 * a fresh instance from a stream, installs it and writes it back to the environment.
 */
package com.fr.file;

import com.fr.cache.CacheConfiguration;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.InputStream;

/**
 * 缓存的配置(cache.xml): 数据缓存的大小和过期时间, 缓存文件的目录, 是否每次重新读模板.
 */
public class CacheManager extends XMLFileManager {

    private static CacheManager cacheManager = null;

    private CacheConfiguration dbConfig = new CacheConfiguration();
    private boolean alwaysReloadTpl = false;
    /**
     * 缓存文件的目录, 为空时用系统临时目录下的reportcache
     */
    private String cacheDirectory = null;

    static {
        // Registered once when the class loads, so each later environment change drops the shared
        // instance.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                CacheManager.envChanged();
            }
        });
    }

    private CacheManager() {
    }

    /**
     * 唯一实例, 第一次取时读配置文件
     *
     * @return 缓存管理器
     */
    public static synchronized CacheManager getInstance() {
        // This method and envChanged both lock the class, so a reset can't interleave with
        // building the instance.
        if (cacheManager == null) {
            cacheManager = new CacheManager();
            cacheManager.readXMLFile();
        }
        return cacheManager;
    }

    private static synchronized void envChanged() {
        cacheManager = null;
    }

    /**
     * 用流里的内容替换现在的配置并写回环境
     *
     * @param input 配置内容
     * @throws Exception 读写出错
     */
    public static synchronized void readInputStream(InputStream input) throws Exception {
        // A new instance is used instead of the current one, so settings missing from the stream
        // fall back to defaults instead of keeping the old values.
        CacheManager manager = new CacheManager();
        XMLTools.readInputStreamXML(manager, input);
        // The new instance is installed before the write, so it stays in use even if writeResource
        // throws.
        cacheManager = manager;
        GeneralContext.getEnvProvider().writeResource(manager);
    }

    public String fileName() {
        return "cache.xml";
    }

    /**
     * 数据缓存的配置
     *
     * @return 配置
     */
    public CacheConfiguration getDbConfig() {
        return dbConfig;
    }

    public boolean isAlwaysReloadTpl() {
        return alwaysReloadTpl;
    }

    public void setAlwaysReloadTpl(boolean alwaysReloadTpl) {
        this.alwaysReloadTpl = alwaysReloadTpl;
    }

    /**
     * 缓存文件的目录, 不存在时建立
     *
     * @return 目录
     */
    public File getCacheDirectory() {
        // A null or empty setting falls back to reportcache under java.io.tmpdir, for example
        // /tmp/reportcache.
        File dir = cacheDirectory == null || cacheDirectory.length() == 0
                ? new File(System.getProperty("java.io.tmpdir"), "reportcache") : new File(cacheDirectory);
        if (!dir.exists()) {
            // mkdirs creates any missing parent directories as well; every call repeats the check.
            dir.mkdirs();
        }
        return dir;
    }

    public void setCacheDirectory(String cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
    }

    public void readXML(XMLableReader reader) {
        // The attributes of the root CacheManager tag hold the two plain settings, and the
        // DBConfig child holds the cache numbers.
        if (reader.isAttr()) {
            if ("CacheManager".equals(reader.getTagName())) {
                this.alwaysReloadTpl = reader.getAttrAsBoolean("alwaysReloadTpl", false);
                this.cacheDirectory = reader.getAttrAsString("cacheDirectory", null);
            }
        } else if (reader.isChildNode() && "DBConfig".equals(reader.getTagName())) {
            // Each missing attribute keeps dbConfig's current value as its default, so a partial
            // DBConfig tag changes only the values it names.
            dbConfig.setMaxElementsInMemory(reader.getAttrAsInt("maxElementsInMemory", dbConfig.getMaxElementsInMemory()));
            String policy = reader.getAttrAsString("memoryStoreEvictionPolicy", null);
            // The policy is set only when the attribute is present.
            if (policy != null) {
                dbConfig.setMemoryStoreEvictionPolicy(policy);
            }
            dbConfig.setTimeToIdleSeconds(reader.getAttrAsLong("timeToIdleSeconds", dbConfig.getTimeToIdleSeconds()));
            dbConfig.setTimeToLiveSeconds(reader.getAttrAsLong("timeToLiveSeconds", dbConfig.getTimeToLiveSeconds()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CacheManager").attr("alwaysReloadTpl", alwaysReloadTpl);
        // cacheDirectory is written only when set, so a null value reads back as null and
        // getCacheDirectory uses the temp default.
        if (cacheDirectory != null) {
            writer.attr("cacheDirectory", cacheDirectory);
        }
        // DBConfig is nested inside CacheManager, which is the child node that readXML looks for.
        writer.startTAG("DBConfig").attr("maxElementsInMemory", dbConfig.getMaxElementsInMemory())
                .attr("memoryStoreEvictionPolicy", dbConfig.getMemoryStoreEvictionPolicy().toString())
                .attr("timeToIdleSeconds", dbConfig.getTimeToIdleSeconds())
                .attr("timeToLiveSeconds", dbConfig.getTimeToLiveSeconds()).end();
        writer.end();
    }
}
