/*
 * Keeps the server settings as one shared instance, read lazily from config.xml and dropped
 * whenever the environment changes, so the next getInstance reads it again. readXML takes the
 * scalar settings from the root element's attributes, each falling back to the current field
 * value. Child elements then fill the log config, mail settings, global parameters, named styles
 * and global attributes, the last built by reflection from a stored class name. writeXML writes
 * the attribute names and child tags that readXML looks for. Getters hand out the live maps,
 * arrays and objects.
 */
package com.fr.base;

import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.general.LogConfig;
import com.fr.report.web.WebWrite;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;
import com.fr.xml.SynchronizedStyleList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * 服务器配置: 字符集, servlet映射, 打印, 日志, 邮件, 命名样式和全局属性等,
 * 保存在环境的resources/config.xml中.
 */
public class ConfigManager extends XMLFileManager {

    /**
     * Root tag written by writeXML. readXML does not check it.
     */
    public static final String XML_TAG = "ReportServerParameter";

    /**
     * 用户名权限认证的默认有效时间(毫秒)
     */
    private static final long DEFAULT_USERNAME_PRIVILEGE_TIMEOUT = 30 * 60 * 1000L;
    /**
     * 数字签名权限认证的默认有效时间(毫秒)
     */
    private static final long DEFAULT_DIGITAL_PRIVILEGE_TIMEOUT = 60 * 1000L;

    /**
     * Shared instance, read and replaced only under the class lock.
     */
    private static ConfigManager configManager = null;

    static {
        // Registered when the class loads, so each environment switch clears the cached
        // configuration.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                ConfigManager.envChanged();
            }
        });
    }

    /**
     * These initial values are the defaults kept when config.xml lacks the matching attribute,
     * because readXML passes each current value as the fallback.
     */
    private String serverCharset = "UTF-8";
    private String servletMapping = "ReportServer";
    private boolean supportGzip = false;
    private boolean licUseLock = true;
    private boolean popupFlashPrintSetting = false;
    private boolean fitPaper = false;
    private boolean popupPdfPrintSetting = false;
    private boolean popupAppletPrintSetting = false;
    private boolean downChromeFrameInLocal = false;
    private boolean includeString = false;
    private boolean writeShortCuts = false;
    private boolean exportFullImg4Excel = false;
    private Level serverLogLevel = Level.INFO;
    private String mailAddress4log;
    private String errorTemplate;
    private String resultSaverClassName;
    private String jbossWebappName;
    private String flashInstallPath = "/flashprint/FlashPrintSetup.exe";
    /**
     * Defaults are 30 * 60 * 1000 = 1,800,000 ms (30 minutes) for username checks and 60 * 1000 =
     * 60,000 ms (one minute) for digital signature checks.
     */
    private long usernamePrivilegeTimeout = DEFAULT_USERNAME_PRIVILEGE_TIMEOUT;
    private long digitalPrivilegeTimeout = DEFAULT_DIGITAL_PRIVILEGE_TIMEOUT;
    private LogConfig logConfig = new LogConfig();
    private EmailManager emailManager = new EmailManager();
    /**
     * Insertion-ordered, so named styles are written back in the order they were read.
     */
    private Map<String, Style> styleMap = new LinkedHashMap<String, Style>();
    /**
     * Starts with a ReportWebAttr holding a WebWrite, so getGlobalAttribute(ReportWebAttr.class)
     * has a value even without a config file.
     */
    private Map<Class, Object> globalAttributes = defaultGlobalAttributes();
    /**
     * Empty rather than null. readXML only ever replaces it with a whole new array.
     */
    private Parameter[] globalParameters = new Parameter[0];

    /**
     * 唯一的配置, 第一次取时从当前环境的配置文件读入.
     *
     * @return 服务器配置
     */
    public static synchronized ConfigManager getInstance() {
        // The class lock keeps other callers waiting until readXMLFile has finished.
        if (configManager == null) {
            configManager = new ConfigManager();
            configManager.readXMLFile();
        }
        return configManager;
    }

    /**
     * 环境换了: 下次取配置时从新环境的配置文件读入
     */
    private static synchronized void envChanged() {
        // Callers holding the old instance keep its values. Only later getInstance calls read
        // again.
        configManager = null;
    }

    /**
     * 用输入流中的配置替换现在的配置, 比如远程设计保存的config.xml.
     *
     * @param input 配置文件的输入流
     * @throws Exception 读取出错
     */
    public static synchronized void readInputStream(InputStream input) throws Exception {
        // A failed parse throws before the shared instance is replaced. Only the in-memory
        // instance changes, and nothing is written back here.
        ConfigManager manager = new ConfigManager();
        XMLTools.readInputStreamXML(manager, input);
        configManager = manager;
    }

    public String fileName() {
        return "config.xml";
    }

    public String getServerCharset() {
        return serverCharset;
    }

    public void setServerCharset(String serverCharset) {
        this.serverCharset = serverCharset;
    }

    public String getServletMapping() {
        return servletMapping;
    }

    public void setServletMapping(String servletMapping) {
        this.servletMapping = servletMapping;
    }

    public boolean isSupportGzip() {
        return supportGzip;
    }

    public void setSupportGzip(boolean supportGzip) {
        this.supportGzip = supportGzip;
    }

    public boolean isLicUseLock() {
        return licUseLock;
    }

    public void setLicUseLock(boolean licUseLock) {
        this.licUseLock = licUseLock;
    }

    public boolean isPopupFlashPrintSetting() {
        return popupFlashPrintSetting;
    }

    public void setPopupFlashPrintSetting(boolean popupFlashPrintSetting) {
        this.popupFlashPrintSetting = popupFlashPrintSetting;
    }

    public boolean isFitPaper() {
        return fitPaper;
    }

    public void setFitPaper(boolean fitPaper) {
        this.fitPaper = fitPaper;
    }

    public boolean isPopupPdfPrintSetting() {
        return popupPdfPrintSetting;
    }

    public void setPopupPdfPrintSetting(boolean popupPdfPrintSetting) {
        this.popupPdfPrintSetting = popupPdfPrintSetting;
    }

    public boolean isPopupAppletPrintSetting() {
        return popupAppletPrintSetting;
    }

    public void setPopupAppletPrintSetting(boolean popupAppletPrintSetting) {
        this.popupAppletPrintSetting = popupAppletPrintSetting;
    }

    public boolean isDownChromeFrameInLocal() {
        return downChromeFrameInLocal;
    }

    public void setDownChromeFrameInLocal(boolean downChromeFrameInLocal) {
        this.downChromeFrameInLocal = downChromeFrameInLocal;
    }

    public boolean isIncludeString() {
        return includeString;
    }

    public void setIncludeString(boolean includeString) {
        this.includeString = includeString;
    }

    public boolean isWriteShortCuts() {
        return writeShortCuts;
    }

    public boolean isExportFullImg4Excel() {
        return exportFullImg4Excel;
    }

    public Level getServerLogLevel() {
        return serverLogLevel;
    }

    public void setServerLogLevel(Level serverLogLevel) {
        this.serverLogLevel = serverLogLevel;
    }

    public String getMailAddress4log() {
        return mailAddress4log;
    }

    public void setMailAddress4log(String mailAddress4log) {
        this.mailAddress4log = mailAddress4log;
    }

    public String getErrorTemplate() {
        return errorTemplate;
    }

    public String getResultSaverClassName() {
        return resultSaverClassName;
    }

    public String getJbossWebappName() {
        return jbossWebappName;
    }

    /**
     * Flash打印插件安装文件的路径, 相对于web应用的目录.
     *
     * @param repo 请求的信息
     * @return 路径
     */
    public String getFlashInstallPath(Repository repo) {
        return flashInstallPath;
    }

    public long getUsernamePrivilegeTimeout() {
        return usernamePrivilegeTimeout;
    }

    public long getDigitalPrivilegeTimeout() {
        return digitalPrivilegeTimeout;
    }

    public LogConfig getLogConfig() {
        return logConfig;
    }

    public void setLogConfig(LogConfig logConfig) {
        this.logConfig = logConfig;
    }

    public EmailManager getEmailManager() {
        return emailManager;
    }

    public void setEmailManager(EmailManager emailManager) {
        this.emailManager = emailManager;
    }

    /**
     * 是否有命名样式
     *
     * @return 有则返回true
     */
    public boolean hasStyle() {
        // True once readXML has stored at least one NamedStyle with a name.
        return !styleMap.isEmpty();
    }

    /**
     * 命名样式的名字
     *
     * @return 名字的迭代器
     */
    public Iterator getStyleNameIterator() {
        // Iterates the live key set in insertion order. Removing through the iterator removes that
        // style from the configuration.
        return styleMap.keySet().iterator();
    }

    /**
     * 全局参数: 每张模板都可以用的参数
     *
     * @return 全局参数
     */
    public Parameter[] getGlobal_Parameters() {
        // Returns the internal array, so changes to its elements change the configuration.
        return globalParameters;
    }

    /**
     * 没有配置时的全局属性: 网页属性, 带默认的填报页面设置.
     */
    private static Map<Class, Object> defaultGlobalAttributes() {
        // LinkedHashMap keeps attributes in insertion order, which writeXML follows.
        Map<Class, Object> attributes = new LinkedHashMap<Class, Object>();
        ReportWebAttr webAttr = new ReportWebAttr();
        webAttr.setWebWrite(new WebWrite());
        attributes.put(ReportWebAttr.class, webAttr);
        return attributes;
    }

    /**
     * 按类取全局属性, 比如ReportWebAttr
     *
     * @param clazz 属性的类
     * @return 属性, 没有时为null
     */
    public Object getGlobalAttribute(Class clazz) {
        // Lookup needs the exact class used as the key. A superclass or interface finds nothing.
        return globalAttributes.get(clazz);
    }

    /**
     * 放入全局属性, 以它的类为键
     *
     * @param clazz 属性的类
     * @param attr  属性
     */
    public void putGlobalAttribute(Class clazz, Object attr) {
        // The key is the given clazz, while readGlobalAttribute keys by the runtime class of the
        // object. Passing a different class stores a second entry.
        globalAttributes.put(clazz, attr);
    }

    public void readXML(XMLableReader reader) {
        // Each attribute falls back to the current field. Example: with no servletMapping
        // attribute, the value stays "ReportServer".
        if (reader.isAttr()) {
            serverCharset = reader.getAttrAsString("serverCharset", serverCharset);
            servletMapping = reader.getAttrAsString("servletMapping", servletMapping);
            supportGzip = reader.getAttrAsBoolean("supportGzip", supportGzip);
            licUseLock = reader.getAttrAsBoolean("licUseLock", licUseLock);
            popupFlashPrintSetting = reader.getAttrAsBoolean("popupFlashPrintSetting", popupFlashPrintSetting);
            fitPaper = reader.getAttrAsBoolean("fitPaper", fitPaper);
            popupPdfPrintSetting = reader.getAttrAsBoolean("popupPdfPrintSetting", popupPdfPrintSetting);
            popupAppletPrintSetting = reader.getAttrAsBoolean("popupAppletPrintSetting", popupAppletPrintSetting);
            downChromeFrameInLocal = reader.getAttrAsBoolean("downChromeFrameInLocal", downChromeFrameInLocal);
            includeString = reader.getAttrAsBoolean("includeString", includeString);
            writeShortCuts = reader.getAttrAsBoolean("writeShortCuts", writeShortCuts);
            exportFullImg4Excel = reader.getAttrAsBoolean("exportFullImg4Excel", exportFullImg4Excel);
            // Level.parse accepts level names such as INFO or numeric strings. An unknown name
            // throws IllegalArgumentException out of readXML.
            serverLogLevel = Level.parse(reader.getAttrAsString("serverLogLevel", serverLogLevel.getName()));
            mailAddress4log = reader.getAttrAsString("mailAddress4log", mailAddress4log);
            errorTemplate = reader.getAttrAsString("errorTemplate", errorTemplate);
            resultSaverClassName = reader.getAttrAsString("resultSaverClassName", resultSaverClassName);
            jbossWebappName = reader.getAttrAsString("jbossWebappName", jbossWebappName);
            flashInstallPath = reader.getAttrAsString("flashInstallPath", flashInstallPath);
            usernamePrivilegeTimeout = reader.getAttrAsLong("usernamePrivilegeTimeout", usernamePrivilegeTimeout);
            digitalPrivilegeTimeout = reader.getAttrAsLong("digitalPrivilegeTimeout", digitalPrivilegeTimeout);
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (LogConfig.XML_TAG.equals(tagName)) {
                // A fresh object replaces the old one, so settings are not merged.
                logConfig = new LogConfig();
                reader.readXMLObject(logConfig);
            } else if ("EmailManager".equals(tagName)) {
                emailManager = new EmailManager();
                reader.readXMLObject(emailManager);
            } else if ("Parameters".equals(tagName)) {
                // Collects only Parameter children. Another Parameters element later replaces the
                // whole array instead of adding to it.
                final List<Parameter> list = new ArrayList<Parameter>();
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "Parameter".equals(reader.getTagName())) {
                            Parameter parameter = new Parameter();
                            reader.readXMLObject(parameter);
                            list.add(parameter);
                        }
                    }
                });
                globalParameters = list.toArray(new Parameter[list.size()]);
            } else if ("GlobalAttribute".equals(tagName)) {
                readGlobalAttribute(reader);
            } else if ("NamedStyle".equals(tagName)) {
                // A NamedStyle without a name is read past but not stored. A repeated name
                // overwrites the earlier style and keeps the first position.
                final String name = reader.getAttrAsString("name", null);
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (name != null && reader.isChildNode() && "Style".equals(reader.getTagName())) {
                            styleMap.put(name, SynchronizedStyleList.readStyle(reader));
                        }
                    }
                });
            }
        }
    }

    private void readGlobalAttribute(XMLableReader reader) {
        // A missing class attribute makes Class.forName fail. That exception is caught below, as
        // are a missing class or a missing no-arg constructor.
        String className = reader.getAttrAsString("class", null);
        try {
            Object attr = Class.forName(className).newInstance();
            // An attribute that is not XMLReadable is kept as freshly constructed, with its
            // contents ignored.
            if (attr instanceof XMLReadable) {
                final XMLReadable readable = (XMLReadable) attr;
                // 全局属性写在GlobalAttribute里自己的标签中
                reader.readXMLObject(new XMLReadable() {
                    // Each child element of GlobalAttribute is handed to the attribute, so it
                    // reads from inside its own tag.
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            reader.readXMLObject(readable);
                        }
                    }
                });
            }
            // Replaces any existing entry of the same runtime class, such as the default
            // ReportWebAttr.
            globalAttributes.put(attr.getClass(), attr);
        } catch (Exception e) {
            // On failure the attribute is skipped and logged, and any default for that class
            // stays.
            FRContext.getLogger().error("Cannot read the global attribute " + className + ": " + e.getMessage());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Attribute names match those read in readXML.
        writer.startTAG(XML_TAG)
                .attr("serverCharset", serverCharset)
                .attr("servletMapping", servletMapping)
                .attr("supportGzip", supportGzip)
                .attr("licUseLock", licUseLock)
                .attr("popupFlashPrintSetting", popupFlashPrintSetting)
                .attr("fitPaper", fitPaper)
                .attr("popupPdfPrintSetting", popupPdfPrintSetting)
                .attr("popupAppletPrintSetting", popupAppletPrintSetting)
                .attr("downChromeFrameInLocal", downChromeFrameInLocal)
                .attr("includeString", includeString)
                .attr("writeShortCuts", writeShortCuts)
                .attr("exportFullImg4Excel", exportFullImg4Excel)
                .attr("serverLogLevel", serverLogLevel.getName())
                .attr("mailAddress4log", mailAddress4log)
                .attr("errorTemplate", errorTemplate)
                .attr("resultSaverClassName", resultSaverClassName)
                .attr("jbossWebappName", jbossWebappName)
                .attr("flashInstallPath", flashInstallPath)
                .attr("usernamePrivilegeTimeout", usernamePrivilegeTimeout)
                .attr("digitalPrivilegeTimeout", digitalPrivilegeTimeout);
        // Each of these writes its own element, which readXML finds by tag name.
        if (logConfig != null) {
            logConfig.writeXML(writer);
        }
        if (emailManager != null) {
            emailManager.writeXML(writer);
        }
        // With no parameters, no Parameters element is written. Reading back then keeps the empty
        // default array.
        if (globalParameters.length > 0) {
            writer.startTAG("Parameters");
            for (int i = 0; i < globalParameters.length; i++) {
                // Each parameter gets its own Parameter tag because readXML only reads children
                // with that tag.
                writer.startTAG("Parameter");
                globalParameters[i].writeXML(writer);
                writer.end();
            }
            writer.end();
        }
        // One NamedStyle element per entry, with the name as an attribute and the style as its
        // child.
        for (Map.Entry<String, Style> entry : styleMap.entrySet()) {
            writer.startTAG("NamedStyle").attr("name", entry.getKey());
            SynchronizedStyleList.writeStyle(writer, entry.getValue());
            writer.end();
        }
        for (Object attr : globalAttributes.values()) {
            // Only attributes that implement XMLWriter are saved, so any others are lost after a
            // save and reload.
            if (attr instanceof XMLWriter) {
                // The class name is saved so that readGlobalAttribute can create the object again
                // by reflection.
                writer.startTAG("GlobalAttribute").attr("class", attr.getClass().getName());
                ((XMLWriter) attr).writeXML(writer);
                writer.end();
            }
        }
        // Closes the root element opened at the top.
        writer.end();
    }
}
