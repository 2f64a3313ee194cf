/*
 * Holds the server's platform settings as one shared instance backed by the fsconfig.xml file:
 * readXML loads it and writeXML produces it again. getInstance builds the instance under the class
 * lock and reads the file into it. The thread that built it then registers the built-in plates:
 * supported plates get their column mappers, DAO mappers, manager and service registered, and
 * unsupported ones have their modules deleted. An environment-change listener and release both
 * drop the instance, so the next getInstance rebuilds it from the file. Images are stored as
 * attachments keyed by id, and only their ids are kept in the fields.
 */
package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.file.XMLFileManager;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.cache.DepartmentCache;
import com.fr.fs.cache.UserCache;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.Control;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.mobile.FMobileDeviceInfo;
import com.fr.fs.privilege.auth.UserNamePassWordFSAuthenticationProvider;
import com.fr.fs.web.FSConstants;
import com.fr.fs.web.service.FSLoadLoginAction;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.general.VT4FR;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportDispatcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 服务器参数
 */
public class FSConfig extends XMLFileManager {

    /**
     * Root tag name. fileName appends ".xml" to it to name the file this configuration is read
     * from.
     */
    private static final String XML_TAG = "fsconfig";
    /**
     * Fallback JNDI context factory that getContextFactory stores and returns when the field is
     * empty.
     */
    private static final String SUN_DEFAULT_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
    public static final String AUTH_SIMPLE = "simple";
    public static final String REFERRAL_FOLLOW = "follow";
    public static final String DEFAULT_AUTHENTICATION_TYPE = "default";
    public static final String LDAP_AUTHENTICATION_TYPE = "ldap";
    public static final String HTTP_AUTHENTICATION_TYPE = "http";
    /**
     * The LDAP getters treat any stored value longer than this many characters as invalid and
     * blank it. For example, a 101-character URL reads back as "".
     */
    public static final int ERROR_LDAP_LENGTH = 100;

    private boolean useFS = false;

    /**
     * The shared instance. It is null until refreshFSConfig builds it, and release and the
     * environment listener set it back to null so the next getInstance rereads the file.
     */
    private static FSConfig SC = null;

    /**
     * 是否使用fs
     *
     * @return 是否使用fs
     */
    public boolean isUseFS() {
        return useFS;
    }

    private boolean hasNavigation = false;

    /**
     * Starts true. readAttr overwrites it with whether the file's XML version needs an update.
     */
    private boolean needUpdate = true;

    /**
     * Plate configs accepted during startup registration. readAttr clears it, so after a reread it
     * stays empty until addFSPlate fills it again.
     */
    private List<FSPlateConfig> plateList = new ArrayList<FSPlateConfig>();

    /**
     * A config already in the list (by equals) is ignored. Otherwise it is appended and a freshly
     * built plate is put in PlateFactory under its plate name, keeping the list and the factory in
     * step.
     */
    public void addPlateConfig(FSPlateConfig plateConfig) {
        if (plateList.contains(plateConfig)) {
            return;
        }
        plateList.add(plateConfig);
        PlateFactory.putPlate2Factory(plateConfig.getPlateName(), plateConfig.toFSPlate());
    }

    public Iterator<FSPlateConfig> plateConfigIterator() {
        return plateList.iterator();
    }

    /**
     * Empties only this list; plates already put in PlateFactory stay there.
     */
    public void clearPlateConfig() {
        plateList.clear();
    }

    /**
     * An existing instance is returned without locking. A caller that finds it set while the
     * creating thread is still inside addFSPlate gets the instance before plate registration has
     * finished.
     */
    public static FSConfig getInstance() {
        if (SC != null) {
            return SC;
        }
        // Only the caller that made the instance registers the plates. The lock is not held
        // while they register, because that takes FSDAOManager's lock, which is held while
        // FSDAOManager calls getInstance().
        if (refreshFSConfig()) {
            addFSPlate();
        }
        return SC;
    }

    /**
     * Drops the instance without writing it anywhere. The next getInstance reads the file and
     * registers the plates again.
     */
    public static void release() {
        SC = null;
    }

    static {//重置成null
        // Registered once when the class loads. After any environment change, settings come from
        // the new environment's file on the next getInstance.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                SC = null;
            }
        });
    }

    /**
     * Makes the instance and reads the file into it, unless a concurrent caller already made it:
     * then the file is not read into that instance a second time.
     *
     * @return whether this call made the instance
     */
    private static boolean refreshFSConfig() {
        // 读环境里的fsconfig.xml
        synchronized (FSConfig.class) {
            // Checked again under the lock, because another thread may have built the instance
            // between getInstance's unlocked check and this point.
            if (SC != null) {
                return false;
            }
            // SC is assigned before the file is read. Code reached during the read that calls
            // getInstance, such as setControl, therefore gets this same instance instead of
            // starting another build.
            SC = new FSConfig();

            SC.readXMLFile();
            return true;
        }
    }

    /**
     * Builds the five built-in plate configs and splits them into supported and unsupported. It
     * then registers every plate in PlateFactory and finally removes the modules of the
     * unsupported ones. Since a HashSet holds the configs, the order in which they are examined is
     * not fixed.
     */
    private static void addFSPlate() {
        HashSet<FSPlateConfig> plateSet = new HashSet<FSPlateConfig>();
        HashSet<FSPlateConfig> plateShouldDelete = new HashSet<FSPlateConfig>();
        plateSet.add(new FSPlateConfig(FSConstants.PLATE.PROCESS, "process", "com.fr.process.ProcessPlate", FSConstants.MODULEID.PROCESS, FSConstants.MODULEID.FSMANAGER));
        plateSet.add(new FSPlateConfig(FSConstants.PLATE.SCHEDULE, "schedule", "com.fr.schedule.SchedulePlate", FSConstants.MODULEID.SCHEDULE, FSConstants.MODULEID.FSMANAGER));
        plateSet.add(new FSPlateConfig(FSConstants.PLATE.BIS, "BI", "com.fr.bi.BIPlate", FSConstants.MODULEID.BI, FSConstants.MODULEID.FSMANAGER));
        plateSet.add(new FSPlateConfig(FSConstants.PLATE.MOBILE, "MOBILE", "com.fr.mobile.FMobilePlate", FSConstants.MODULEID.MOBILE, FSConstants.MODULEID.FSMANAGER));
        plateSet.add(new FSPlateConfig(FSConstants.PLATE.BSDESIGNER, "bsdesigner", "com.fr.adhoc.AdhocPlate", FSConstants.MODULEID.BSDESIGNER, FSConstants.MODULEID.FSMANAGER));
        // 针对每个有效的plate，获得其模块权限、mapper
        Iterator<FSPlateConfig> iterator = plateSet.iterator();
        while (iterator.hasNext()) {
            addPlateByConfig(iterator.next(), plateShouldDelete);
        }
        // 注册每个有效plate的dao、service、mapper等
        registerPlateMapperAndService();
        // 删除不支持的plate模块
        iterator = plateShouldDelete.iterator();
        while (iterator.hasNext()) {
            // Each unsupported config is deleted using its own new session from
            // FSDAOManager.createSession.
            PlateFactory.deletePlateModule(FSDAOManager.createSession(), iterator.next());
        }

        // 如果是用的文件管理，需要把文件夹面板的id列表放入map中
        if (getInstance().control instanceof TableDataDAOControl) {
            TableDataSyncDB.getInstance().initRolePlateIDMap();
        }
    }

    /**
     * A config whose plate cannot be built (null) or reports itself unsupported goes into
     * plateShouldDelete, and nothing of it is registered. Otherwise its company and custom column
     * mappers are added before the config enters the list and the factory. It uses SC directly, so
     * it must run after refreshFSConfig has set it.
     */
    private static void addPlateByConfig(FSPlateConfig fsPlateConfig, HashSet<FSPlateConfig> plateShouldDelete) {
        FSPlate fsPlate = fsPlateConfig.toFSPlate();
        if (fsPlate == null || !fsPlate.isSupport()) {
            plateShouldDelete.add(fsPlateConfig);
            return;
        }
        FSHelper.addColumnFieldMappers4Company(fsPlate.columnMappers4Company());
        FSHelper.putColumnFieldMappers4Custom(fsPlate.columnMappers4Custom());
        SC.addPlateConfig(fsPlateConfig);
    }

    /**
     * Walks every plate name in PlateFactory, not only the ones added by addFSPlate. For each
     * plate it registers the mappers, then refreshes its manager, then registers its group service
     * with ReportDispatcher.
     */
    private static void registerPlateMapperAndService() {
        Iterator<String> plateNameIterator = PlateFactory.plateNameIterator();
        while (plateNameIterator.hasNext()) {
            FSPlate plate = PlateFactory.getPlateWithPlateName(plateNameIterator.next());
            FSHelper.registerNecessaryMappers(plate.mappers4Register());
            plate.refreshManager();
            ReportDispatcher.registerGroupService(plate.service4Register());
        }
    }

    /**
     * 读取所有导航图片
     */
    private XMLReadable getNavigationImagesReader() {
        return new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String id = null;
                    String cls = null;
                    byte[] imageBytes = null;
                    String type = null;
                    JSONObject jo = new JSONObject();
                    String tag = reader.getTagName();
                    // Each navigationImg child becomes a JSON entry holding id, cls and type. The
                    // entry is appended to navigationImages4FS even when the id is blank or there
                    // are no image bytes. The image itself becomes an attachment only when both id
                    // and bytes are present.
                    if (ComparatorUtils.equals("navigationImg", tag)) {
                        id = reader.getAttrAsString("id", null);
                        cls = reader.getAttrAsString("cls", null);
                        type = reader.getAttrAsString("type", null);
                        imageBytes = GeneralXMLTools.readByteArray(reader);

                        if (StringUtils.isNotBlank(id) && imageBytes != null) {
                            AttachmentSource.putAttachment(id, new Attachment(id, "image", id, imageBytes));
                        }
                        try {
                            jo.put("id", id).put("cls", cls).put("type", type);
                            navigationImages4FS.put(jo);
                        } catch (JSONException e) {
                            FRLogger.getLogger().error(e.getMessage());
                        }
                    }
                }
            }
        };
    }

    /**
     * 读取每个用户绑定的手机设备信息
     */
    private XMLReadable getMobileDevReader() {
        return new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    try {
                        String userName = null;
                        JSONArray devs = new JSONArray();
                        String tagName = reader.getTagName();
                        // For each userdev child, the nested reader collects every
                        // FMobileDeviceInfo element into devs and skips other tags.
                        if (ComparatorUtils.equals("userdev", tagName)) {
                            userName = reader.getAttrAsString("username", null);
                            reader.readXMLObject(new XMLReadable() {
                                public void readXML(XMLableReader reader) {
                                    if (ComparatorUtils.equals(FMobileDeviceInfo.XML_TAG, reader.getTagName())) {
                                        FMobileDeviceInfo devInfo = new FMobileDeviceInfo();
                                        reader.readXMLObject(devInfo);
                                        devs.put(devInfo);
                                    }
                                }
                            });
                        }
                        // A user is recorded only with a non-blank name and at least one device. A
                        // userdev with no devices leaves mobileDevInfo unchanged.
                        if (StringUtils.isNotBlank(userName) && devs.length() > 0) {
                            getMobileDevInfo().put(userName, devs);
                        }
                    } catch (JSONException e) {
                        FRLogger.getLogger().error(e.getMessage());
                    }
                }

            }
        };
    }

    /**
     * Reads the root tag's attributes. Authentication parameters are read only for the matching
     * type: the LDAP fields for "ldap" and httpUrl for "http". For any other type they keep their
     * current values. A missing style attribute gives "darkblue", unlike the field's initial
     * "lightblue".
     */
    private void readAttr(XMLableReader reader) {
        useFS = reader.getAttrAsBoolean("useFS", false);
        hasNavigation = reader.getAttrAsBoolean("hasNavigation", false);
        setLoginPageImg(reader.getAttrAsBoolean("isLoginPageImg", true));
        loginUrl4FS = reader.getAttrAsString("loginUrl", null);
        loginTitle4FS = reader.getAttrAsString("loginTitle", null);
        int controlType = reader.getAttrAsInt("controlType", 0);
        authenticateType = reader.getAttrAsString("authenticateType", null);
        style = reader.getAttrAsString("style", "darkblue");
        if (ComparatorUtils.equals(LDAP_AUTHENTICATION_TYPE, authenticateType)) {
            ldapUrl = reader.getAttrAsString("ldapUrl", null);
            referral = reader.getAttrAsString("referral", null);
            ldapSearchBase = reader.getAttrAsString("ldapSearchBase", null);
            authentication = reader.getAttrAsString("authentication", null);
            contextFactory = reader.getAttrAsString("contextFactory", null);
            principalSuffix = reader.getAttrAsString("principalSuffix", null);
            ldapSystemName = reader.getAttrAsString("ldapSystemName", null);
            ldapSystemPassword = reader.getAttrAsString("ldapSystemPassword", null);
        } else if (ComparatorUtils.equals(HTTP_AUTHENTICATION_TYPE, authenticateType)) {
            httpUrl = reader.getAttrAsString("httpUrl", null);
        }
        // The TABLEDATA constant selects the table-data control; any other controlType value
        // selects the HSQLDB control.
        if (controlType == FSConstants.CONTROL.TABLEDATA) {
            control = TableDataDAOControl.getInstance();
        } else {
            control = HSQLDBDAOControl.getInstance();
        }
        setHomePageURL(reader.getAttrAsString("homePageURL", null));
        setNeedUpdate(reader.getXMLVersion().needVersionUpdate());
        setLoginTitle4FS(reader.getAttrAsString("loginTitle", null));
        setMobiledevbind(reader.getAttrAsBoolean("mobiledevbind", false));
        // Both setters AND the value with hasGradeAuth, so a true in the file still stores false
        // when hasGradeAuth is false.
        setGradeAuthority(reader.getAttrAsBoolean("gradeAuthority", false));
        setEditReportAuthority(reader.getAttrAsBoolean("editReportAuthority", false));
        setDataConnectionAuthority(reader.getAttrAsBoolean("dataConnectionAuthority", false));
        setXmlVersion(reader.getAttrAsLong("xmlVersion", 0L));
        // Empties the plate list, so the plates are registered anew after this read.
        clearPlateConfig();
    }

    private void readChild(XMLableReader reader) {
        String tagName = reader.getTagName();
        // After a control's settings are loaded, init is called on the control field as it stands
        // at that moment, which is the one readAttr selected if the attributes were already read.
        if (ComparatorUtils.equals("tabledataConrol", tagName)) {
            reader.readXMLObject(tdControl);
            control.init();
        } else if (ComparatorUtils.equals("hsqlControl", tagName)) {
            reader.readXMLObject(hsqlControl);
            control.init();
        } else if (ComparatorUtils.equals("systemManagerFavoriteAndADHOCReport", tagName)) {
            reader.readXMLObject(sysManagerFvAndAD);
            sysManagerFvAndAD.init();
        } else if (ComparatorUtils.equals("loginImage", tagName)) {
            String id = reader.getAttrAsString("id", null);
            byte[] imageBytes = GeneralXMLTools.readByteArray(reader);
            if (StringUtils.isNotBlank(id) && imageBytes != null) {
                setLoginImageID4FS(id);
                AttachmentSource.putAttachment(id, new Attachment(id, "image", id, imageBytes));
            }
        } else if (ComparatorUtils.equals("BGImage", tagName)) {
            String id = reader.getAttrAsString("id", null);
            byte[] imageBytes = GeneralXMLTools.readByteArray(reader);
            if (StringUtils.isNotBlank(id) && imageBytes != null) {
                setBgImageID4FS(id);
                AttachmentSource.putAttachment(id, new Attachment(id, "image", id, imageBytes));
            }
        } else if (ComparatorUtils.equals("mobileDevs", tagName)) {
            reader.readXMLObject(getMobileDevReader());
        } else if (ComparatorUtils.equals("navigationImages", tagName)) {
            reader.readXMLObject(getNavigationImagesReader());
        }
    }

    /**
     * Table-data settings are written whenever table-data sync has been set, whatever the current
     * control. HSQLDB settings are written only when the HSQLDAO control is current.
     */
    private void writeControlXML(XMLPrintWriter writer) {
        if (tdControl.hasSetTableDataSync()) {
            writer.startTAG("tabledataConrol");
            tdControl.writeXML(writer);
            writer.end();
        }

        if (ComparatorUtils.equals(control.getControlType(), FSConstants.CONTROL.HSQLDAO)) {
            writer.startTAG("hsqlControl");
            hsqlControl.writeXML(writer);
            writer.end();
        }
    }

    /**
     * Writes one navigationImg tag per entry, and for a non-blank id also the attachment's bytes.
     * An entry missing one of the three keys throws at the getString calls before its tag opens,
     * so it is logged and left out.
     */
    private void writeNavigationImagesXML(XMLPrintWriter writer) {
        if (getNavigationImages4FS().length() > 0) {
            writer.startTAG("navigationImages");
            JSONArray ja = getNavigationImages4FS();
            int len = ja.length();
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject navigationImg = ja.getJSONObject(i);
                    String type = navigationImg.getString("type");
                    String cls = navigationImg.getString("cls");
                    String id = navigationImg.getString("id");
                    writer.startTAG("navigationImg");
                    writer.attr("type", type);
                    writer.attr("cls", cls);
                    writer.attr("id", id);
                    if (StringUtils.isNotBlank(navigationImg.getString("id"))) {
                        GeneralXMLTools.writeByteArray(writer, AttachmentSource.getAttachment(navigationImg.getString("id")).getBytes());
                    }
                    writer.end();
                } catch (JSONException e) {
                    FRLogger.getLogger().error(e.getMessage());
                }
            }
            writer.end();
        }
    }

    /**
     * The bytes come from the attachment stored under the login image id when the file was read or
     * the image was set.
     */
    private void writeLoginImageIDXML(XMLPrintWriter writer) {
        if (StringUtils.isNotBlank(getLoginImageID4FS())) {
            writer.startTAG("loginImage");
            writer.attr("id", getLoginImageID4FS());
            GeneralXMLTools.writeByteArray(writer, AttachmentSource.getAttachment(getLoginImageID4FS()).getBytes());
            writer.end();
        }
    }

    private void writeBGImageIDXML(XMLPrintWriter writer) {
        if (StringUtils.isNotBlank(getBgImageID4FS())) {
            writer.startTAG("BGImage");
            writer.attr("id", getBgImageID4FS());
            GeneralXMLTools.writeByteArray(writer, AttachmentSource.getAttachment(getBgImageID4FS()).getBytes());
            writer.end();
        }
    }

    /**
     * Writes one userdev tag per user with that user's devices nested inside. Each array element
     * is cast to FMobileDeviceInfo, matching what getMobileDevReader stores.
     */
    private void writeMobileDevXML(XMLPrintWriter writer) {
        if (getMobileDevInfo().length() > 0) {
            writer.startTAG("mobileDevs");
            JSONObject jo = getMobileDevInfo();
            Iterator<?> keyIterator = jo.keys();
            while (keyIterator.hasNext()) {
                String userName = keyIterator.next().toString();
                writer.startTAG("userdev");
                writer.attr("username", userName);
                try {
                    JSONArray devs = jo.getJSONArray(userName);
                    for (int i = 0; i < devs.length(); i++) {
                        FMobileDeviceInfo devInfo = (FMobileDeviceInfo) devs.get(i);
                        devInfo.writeXML(writer);
                    }
                } catch (JSONException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                writer.end();
            }
            writer.end();
        }
    }

    /**
     * getHomePageURL substitutes a fixed address when the field is null. So this attribute is
     * written with that fallback unless the field holds a non-null blank string.
     */
    private void writeHomePageURLXML(XMLPrintWriter writer) {
        if (StringUtils.isNotBlank(getHomePageURL())) {
            writer.attr("homePageURL", getHomePageURL());
        }
    }

    /**
     * Written whenever the raw field is non-null, even if it is empty. An empty title is then read
     * back and getLoginTitle4FS replaces it with the default.
     */
    private void writeLoginTitleURLXML(XMLPrintWriter writer) {
        if (null != loginTitle4FS) {
            writer.attr("loginTitle", loginTitle4FS);
        }
    }

    // 只开始标签，由writeXML负责结束
    private void writeSMFavoriteAndADHOCReportXML(XMLPrintWriter writer) {
        writer.startTAG("systemManagerFavoriteAndADHOCReport");
        sysManagerFvAndAD.writeXML(writer);
    }

    /**
     * Private: instances are created only through refreshFSConfig.
     */
    private FSConfig() {

    }

    public void setUseFS(boolean useFS) {
        this.useFS = useFS;
    }

    public String fileName() {
        return XML_TAG + ".xml";
    }

    /**
     * The reader calls this for the root and each node. Attribute handling and child handling are
     * separate checks, so one call can do both.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            readAttr(reader);
        }
        if (reader.isChildNode()) {
            readChild(reader);
        }
    }

    /**
     * Writes all root attributes before any child tag. That is why the home page and title helpers
     * run among the attribute writes and the control and favorites children come after them.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.attr("useFS", useFS);
        writer.attr("loginUrl", loginUrl4FS);
        writeHomePageURLXML(writer);
        writeLoginTitleURLXML(writer);
        writer.attr("isLoginPageImg", isLoginPageImg);
        writer.attr("hasNavigation", hasNavigation);
        writer.attr("mobiledevbind", mobiledevbind);
        writer.attr("style", style);
        writer.attr("gradeAuthority", gradeAuthority);
        writer.attr("editReportAuthority", editReportAuthority);
        writer.attr("dataConnectionAuthority", dataConnectionAuthority);
        // Authentication attributes are written only for a non-empty type. With no type, the file
        // carries none, and getAuthenticateType reports "default".
        if (StringUtils.isNotEmpty(authenticateType)) {
            writer.attr("authenticateType", authenticateType);
            if (ComparatorUtils.equals(LDAP_AUTHENTICATION_TYPE, authenticateType)) {
                writer.attr("ldapUrl", ldapUrl);
                writer.attr("ldapSearchBase", ldapSearchBase);
                writer.attr("authentication", authentication);
                writer.attr("contextFactory", contextFactory);
                writer.attr("referral", referral);
                writer.attr("principalSuffix", principalSuffix);
                writer.attr("ldapSystemName", ldapSystemName);
                writer.attr("ldapSystemPassword", ldapSystemPassword);
            } else if (ComparatorUtils.equals(HTTP_AUTHENTICATION_TYPE, authenticateType)) {
                writer.attr("httpUrl", httpUrl);
            }
        }
        // Written from the current control's type, which readAttr maps back to a control when the
        // file is read.
        writer.attr("controlType", control.getControlType());
        writeControlXML(writer);
        writeSMFavoriteAndADHOCReportXML(writer);
        writer.end();
        writeNavigationImagesXML(writer);
        writeLoginImageIDXML(writer);
        writeBGImageIDXML(writer);
        writeMobileDevXML(writer);
        writer.end();
    }

    public Control getControl() {
        return control;
    }

    /**
     * The new control replaces the old one before init runs. Only if init reports success is the
     * whole instance written through the current environment. A failed write returns false, but
     * the new control stays in place.
     */
    public boolean setControl(Control control) {
        this.control = control;
        boolean hasSet = control.init();
        if (hasSet) {
            try {
                FRContext.getCurrentEnv().writeResource(getInstance());
            } catch (Exception e) {
                //没有设置成功
                hasSet = false;
            }
        }

        return hasSet;
    }

    /**
     * HSQLDB is the control until readAttr picks one from controlType.
     */
    private Control control = HSQLDBDAOControl.getInstance();

    /**
     * This field and hsqlControl hold each control's own settings for reading and writing XML,
     * whichever of them is the current control.
     */
    private TableDataDAOControl tdControl = TableDataDAOControl.getInstance();

    private HSQLDBDAOControl hsqlControl = HSQLDBDAOControl.getInstance();

    private String homePageURL; //首页

    /**
     * Entries are JSON objects with id, cls and type keys. The image bytes live in the attachment
     * store under the id.
     */
    private JSONArray navigationImages4FS = new JSONArray(); //存放导航图片的id、cls和type

    private SystemManagerFavoriteAndADHOC sysManagerFvAndAD = SystemManagerFavoriteAndADHOC.getInstance();

    /**
     * Returns a fixed fallback address when no home page has been set.
     */
    public String getHomePageURL() {
        return homePageURL != null ? homePageURL : "http://www.finereport.com";
    }

    public void setHomePageURL(String homePageURL) {
        this.homePageURL = homePageURL;
    }

    /**
     * The user cache is cleared outside the try. The role and department caches and the two role
     * controls are cleared inside it, so an exception is logged and skips only the remaining steps
     * of that block.
     */
    public void clearCache() {
        //1st clear User cache
        UserCache.removeAllCache();

        //2nd clear custom role company role and department cache
        try {
            CustomRoleCache.clearCache();
            CompanyRoleCache.clearCache();
            DepartmentCache.clearCache();

            CompanyRoleControl.getInstance().reset();
            CustomRoleControl.getInstance().reset();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    private String loginImageID4FS;//登陆页面显示的图片ID，图片存放在附件中
    private String bgImageID4FS;//背景图片ID
    private String loginUrl4FS;
    private String loginTitle4FS;
    /**
     * False until readAttr sets it; readAttr defaults it to true when the attribute is missing.
     */
    private boolean isLoginPageImg;

    public String getLoginImageID4FS() {
        return loginImageID4FS;
    }

    public void setLoginImageID4FS(String fSLoginImageID) {
        this.loginImageID4FS = fSLoginImageID;
    }

    public String getBgImageID4FS() {
        return this.bgImageID4FS;
    }

    public void setBgImageID4FS(String fSBGImageID) {
        this.bgImageID4FS = fSBGImageID;
    }

    //认证方式及LDAP、HTTP认证参数
    private String authenticateType;
    private String ldapUrl = "";
    private String ldapSearchBase = "";
    /**
     * Default LDAP parameters, kept until the file's LDAP attributes or a setter replace them.
     */
    private String authentication = AUTH_SIMPLE;
    private String contextFactory = SUN_DEFAULT_CONTEXT_FACTORY;
    private String referral = REFERRAL_FOLLOW;
    private String principalSuffix = "";
    private String ldapSystemName = "";
    private String ldapSystemPassword = "";
    private String httpUrl = "";

    public String getHttpUrl() {
        return this.httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public String getLoginUrl4FS() {
        return loginUrl4FS;
    }

    public void setLoginUrl4FS(String fSLoginUrl) {
        this.loginUrl4FS = fSLoginUrl;
    }

    public boolean needUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    /**
     * A blank title yields the company name followed by the localized FS_Name text.
     * getRealLoginTitle4FS returns the raw field, which may be null.
     */
    public String getLoginTitle4FS() {
        if (StringUtils.isBlank(loginTitle4FS)) {
            return FRContext.getCompanyName() + Inter.getLocText("FS_Name");
        }
        return loginTitle4FS;
    }

    public String getRealLoginTitle4FS() {
        return loginTitle4FS;
    }

    public void setLoginTitle4FS(String loginTitle4FS) {
        this.loginTitle4FS = loginTitle4FS;
    }

    public void setCurrentAuthenticationProvider(AuthenticationProvider provider) {
        currentAuthenticationProvider = provider;
    }

    /**
     * When no provider has been set, the username/password provider instance is used.
     */
    public AuthenticationProvider getCurrentAuthenticationProvider() {
        if (currentAuthenticationProvider == null) {
            return UserNamePassWordFSAuthenticationProvider.getInstance();
        } else {
            return currentAuthenticationProvider;
        }
    }

    private AuthenticationProvider currentAuthenticationProvider;

    /**
     * An empty or null type reads as "default", the same value that is in force when the file has
     * no authenticateType.
     */
    public String getAuthenticateType() {
        if (StringUtils.isEmpty(this.authenticateType)) {
            return DEFAULT_AUTHENTICATION_TYPE;
        } else {
            return authenticateType;
        }
    }

    public void setAuthenticateType(String authenticateType) {
        this.authenticateType = authenticateType;
    }

    /**
     * An over-long value is cleared in the field itself, not only in the result. From then on,
     * writeXML writes the empty string too. The same rule applies to the search base, principal
     * suffix, system name and system password.
     */
    public String getLdapUrl() {
        if (StringUtils.isNotEmpty(this.ldapUrl) && this.ldapUrl.length() > ERROR_LDAP_LENGTH) {
            this.ldapUrl = "";
        }
        return this.ldapUrl;
    }

    public void setLdapUrl(String ldapUrl) {
        this.ldapUrl = ldapUrl;
    }

    public String getLdapSearchBase() {
        if (StringUtils.isNotEmpty(this.ldapSearchBase) && this.ldapSearchBase.length() > ERROR_LDAP_LENGTH) {
            this.ldapSearchBase = "";
        }
        return this.ldapSearchBase;
    }

    public void setLdapSearchBase(String ldapSearchBase) {
        this.ldapSearchBase = ldapSearchBase;
    }

    /**
     * An empty value is replaced in the field with AUTH_SIMPLE and returned. getContextFactory and
     * getReferral work the same way with their own defaults.
     */
    public String getAuthentication() {
        if (StringUtils.isEmpty(authentication)) {
            authentication = AUTH_SIMPLE;
        }
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public String getContextFactory() {
        if (StringUtils.isEmpty(contextFactory)) {
            contextFactory = SUN_DEFAULT_CONTEXT_FACTORY;
        }
        return contextFactory;
    }

    public void setContextFactory(String contextFactory) {
        this.contextFactory = contextFactory;
    }

    public String getReferral() {
        if (StringUtils.isEmpty(referral)) {
            referral = REFERRAL_FOLLOW;
        }
        return referral;
    }

    public void setReferral(String referral) {
        this.referral = referral;
    }

    public String getPrincipalSuffix() {
        if (StringUtils.isNotEmpty(this.principalSuffix) && this.principalSuffix.length() > ERROR_LDAP_LENGTH) {
            this.principalSuffix = "";
        }
        return this.principalSuffix;
    }

    public void setPrincipalSuffix(String principalSuffix) {
        this.principalSuffix = principalSuffix;
    }

    public String getLdapSystemName() {
        if (StringUtils.isNotEmpty(this.ldapSystemName) && this.ldapSystemName.length() > ERROR_LDAP_LENGTH) {
            this.ldapSystemName = "";
        }
        return this.ldapSystemName;
    }

    public void setLdapSystemName(String ldapSystemName) {
        this.ldapSystemName = ldapSystemName;
    }

    public String getLdapSystemPassword() {
        if (StringUtils.isNotEmpty(ldapSystemPassword) && this.ldapSystemPassword.length() > ERROR_LDAP_LENGTH) {
            this.ldapSystemPassword = "";
        }
        return ldapSystemPassword;
    }

    public void setLdapSystemPassword(String ldapSystemPassword) {
        this.ldapSystemPassword = ldapSystemPassword;
    }

    /**
     * Default is false; readAttr reads it from mobiledevbind.
     */
    private boolean mobiledevbind = false; //手机设备是否需要绑定,默认不需要绑定
    /**
     * Maps each user name to a JSON array of FMobileDeviceInfo objects. It is filled by
     * getMobileDevReader and written back by writeMobileDevXML.
     */
    private JSONObject mobileDevInfo = new JSONObject();//存放当前用户对应的手机信息的json对象
    /**
     * Login page action used until setLoginAction replaces it.
     */
    private ActionNoSessionCMD loginAction = new FSLoadLoginAction();

    public boolean isMobiledevbind() {
        return mobiledevbind;
    }

    public void setMobiledevbind(boolean mobiledevbind) {
        this.mobiledevbind = mobiledevbind;
    }

    public JSONObject getMobileDevInfo() {
        return this.mobileDevInfo;
    }

    public void setMobileDevInfo(JSONObject mobileDevInfo) {
        this.mobileDevInfo = mobileDevInfo;
    }

    /**
     * 登录页面背景
     *
     * @return true:图片登录;false:纯色登录
     */
    public boolean isLoginPageImg() {
        return isLoginPageImg;
    }

    /**
     * 设置登录页面样式
     *
     * @param isLoginPageImg true:图片登录;false:纯色登录
     */
    public void setLoginPageImg(boolean isLoginPageImg) {
        this.isLoginPageImg = isLoginPageImg;
    }

    /**
     * 是否需要显示导航圆点
     *
     * @return true:显示导航;false:不显示
     */
    public boolean hasNavigation() {
        return this.hasNavigation;
    }

    /**
     * 设置是否显示导航圆点
     *
     * @param hasNavigation true:显示导航;false:不显示导航
     */
    public void setNavigation(boolean hasNavigation) {
        this.hasNavigation = hasNavigation;
    }

    /**
     * 获取轮播图片的id、cls和type
     *
     * @return 轮播图片的id、cls和type
     */
    public JSONArray getNavigationImages4FS() {
        return navigationImages4FS;
    }

    /**
     * 设置导航图片的id和类型
     *
     * @param navigationImages4FS 导航图片的id和类型
     */
    public void setNavigationImages4FS(JSONArray navigationImages4FS) {
        this.navigationImages4FS = navigationImages4FS;
    }

    /**
     * Initial style. readAttr replaces it with "darkblue" when the file has no style attribute.
     */
    private String style = "lightblue";

    /**
     * 获取当前的整体样式
     *
     * @return 设置的样式
     */
    public String getStyle() {
        return style;
    }

    /**
     * 设置样式
     *
     * @param style style
     */
    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * 获取当前的登录页面Action对象
     *
     * @return 登录页面Action对象
     */
    public ActionNoSessionCMD getLoginAction() {
        return loginAction;
    }

    /**
     * 设置登录页面Action对象
     *
     * @param loginAction 登录页面Action对象
     */
    public void setLoginAction(ActionNoSessionCMD loginAction) {
        this.loginAction = loginAction;
    }

    /**
     * Computed once when the instance is built, from two checks that must both pass. It gates
     * grade and edit-report authority in both their getters and setters, but not data-connection
     * authority.
     */
    private boolean hasGradeAuth = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.MULTI_PRIVILEGE.support();
    private boolean gradeAuthority = false; // 多级权限验证
    private boolean editReportAuthority = false; // 报表编辑权限验证
    private boolean dataConnectionAuthority = false; // 数据连接权限验证
    private boolean hasUpdated = false;
    /**
     * Filled from the xmlVersion attribute with 0 as default.
     */
    private long xmlVersion;

    public boolean hasMultiPrivilege() {
        return hasGradeAuth;
    }

    public boolean isGradeAuthority() {
        return hasGradeAuth && gradeAuthority;
    }

    public void setGradeAuthority(boolean gradeAuthority) {
        this.gradeAuthority = hasGradeAuth && gradeAuthority;
    }

    public boolean isEditReportAuthority() {
        return hasGradeAuth && editReportAuthority;
    }

    public void setEditReportAuthority(boolean editReportAuthority) {
        this.editReportAuthority = hasGradeAuth && editReportAuthority;
    }

    public boolean isDataConnectionAuthority() {
        return dataConnectionAuthority;
    }

    public void setDataConnectionAuthority(boolean dataConnectionAuthority) {
        this.dataConnectionAuthority = dataConnectionAuthority;
    }

    public long getXmlVersion() {
        return xmlVersion;
    }

    public void setXmlVersion(long xmlVersion) {
        this.xmlVersion = xmlVersion;
    }

}
