/*
 * Keeps one shared instance, loaded lazily from bi_packages.xml and dropped when the environment
 * changes, so the next getInstance reads the file again. A cube run is expected to call
 * getCurrentPackage4Generating and getCurrentPackageGroup4Generating first, which snapshot the
 * latest packages and groups. It then calls finishGenerateCubes last, which moves those snapshots
 * into the analysis slots and writes the whole configuration back. Users see analysis packages
 * filtered by authority, while the latest ones feed the settings views.
 */
package com.fr.bi.aconfig;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.singletable.SingleTableUpdateAction;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.file.XMLFileManager;
import com.fr.fs.control.UserControl;
import com.fr.general.GeneralContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 业务包的配置(bi_packages.xml).
 * <p>
 * 业务包有三份：配置中最新的，分析用的(上次生成cube时的)，和正在生成cube用的.
 * 开始生成cube时从最新的复制一份，生成完毕后它成为分析用的.
 */
public class BIBusiPackManager extends XMLFileManager {

    private static final String XML_TAG = "BIBusiPackManager";

    /**
     * Null until the first getInstance, and null again after an environment change.
     */
    private static BIBusiPackManager manager;

    static {
        // Registered once when the class loads, so every later environment change clears the
        // cached instance.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                BIBusiPackManager.envChanged();
            }
        });
    }

    private String cubePath;

    private List<BIBusiPack> latestPacks = new ArrayList<BIBusiPack>();

    private List<BIBusiPack> analysisPacks = new ArrayList<BIBusiPack>();

    /**
     * Set only between the start of a cube run and finishGenerateCubes; null otherwise.
     */
    private List<BIBusiPack> generatingPacks;

    /**
     * 分组名到其中的业务包名
     */
    private Map<String, ArrayList<String>> latestPackGroup = new LinkedHashMap<String, ArrayList<String>>();

    private Map<String, ArrayList<String>> analysisPackGroup = new LinkedHashMap<String, ArrayList<String>>();

    private Map<String, ArrayList<String>> generatingPackGroup;

    /**
     * Filled from UpdateFrequery tags; nothing here adds or removes entries after reading.
     */
    private List<UpdateFrequery> updateFrequeries = new ArrayList<UpdateFrequery>();

    /**
     * Holds one action per table key; a later tag for the same key replaces the earlier one while
     * keeping its position.
     */
    private Map<BITableKey, SingleTableUpdateAction> singleTableUpdateActions = new LinkedHashMap<BITableKey, SingleTableUpdateAction>();

    private BIBusiPackManager() {
    }

    /**
     * 唯一实例，第一次取时读配置文件
     */
    public static synchronized BIBusiPackManager getInstance() {
        if (manager == null) {
            manager = new BIBusiPackManager();
            // Reading happens inside this synchronized method, so a second caller waits instead of
            // getting a second instance.
            manager.readXMLFile();
        }
        return manager;
    }

    private static synchronized void envChanged() {
        // Only the cached reference is cleared; callers that still hold the old instance keep its
        // data.
        manager = null;
    }

    @Override
    public String fileName() {
        return "bi_packages.xml";
    }

    public String getCubePath() {
        return cubePath;
    }

    public void setCubePath(String cubePath) {
        this.cubePath = cubePath;
    }

    private static BIBusiPack[] toArray(List<BIBusiPack> packs) {
        // The array is new, but the packs in it are the manager's own objects.
        return packs.toArray(new BIBusiPack[packs.size()]);
    }

    private static BIBusiPack findByName(List<BIBusiPack> packs, String name) {
        for (BIBusiPack pack : packs) {
            // An exact, case-sensitive match; the first pack with the name wins.
            if (pack.getName().equals(name)) {
                return pack;
            }
        }
        return null;
    }

    public synchronized BIBusiPack[] getLastestedPackage() {
        return toArray(latestPacks);
    }

    /**
     * @return 配置中最新的业务包，没有时为null
     */
    public synchronized BIBusiPack getFinalVersionOfPackByName(String name) {
        return name == null ? null : findByName(latestPacks, name);
    }

    public synchronized BIBusiPack[] getAllAnalysisUseBIPack() {
        return toArray(analysisPacks);
    }

    public synchronized boolean hasAvailableAnalysisPacks() {
        return !analysisPacks.isEmpty();
    }

    /**
     * @param userId 用户
     * @return 用户可以使用的分析用的业务包，管理员可以使用全部
     */
    public synchronized BIBusiPack[] loadAllAvailablePackages(long userId) {
        // The super manager sees every analysis pack; other users see only those whose authority
        // set holds their id.
        if (userId == UserControl.getInstance().getSuperManagerID()) {
            return toArray(analysisPacks);
        }
        List<BIBusiPack> packs = new ArrayList<BIBusiPack>();
        for (BIBusiPack pack : analysisPacks) {
            if (pack.hasAuthority(userId)) {
                packs.add(pack);
            }
        }
        return toArray(packs);
    }

    public BIBusiPack[] getAllUserAviableBIPack(BIDesignSessionIDInfo info) {
        return loadAllAvailablePackages(info.getUserId());
    }

    /**
     * Returns the live map, not a copy.
     */
    public synchronized Map<String, ArrayList<String>> getAnalysisUsePackGroup() {
        return analysisPackGroup;
    }

    public synchronized Map<String, ArrayList<String>> getLastestedPackGroup() {
        return latestPackGroup;
    }

    /**
     * @param groups 每个分组为{group_name, packages:[业务包名]}
     */
    public synchronized void updatePackGroup(JSONArray groups) throws Exception {
        // The groups are built into a new map and swapped in at the end, so a JSONException from a
        // group lacking group_name leaves the previous groups in place. A missing packages array
        // gives an empty list, and a repeated group name keeps the later list.
        Map<String, ArrayList<String>> packGroup = new LinkedHashMap<String, ArrayList<String>>();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            ArrayList<String> names = new ArrayList<String>();
            JSONArray packages = group.optJSONArray("packages");
            for (int j = 0; packages != null && j < packages.length(); j++) {
                names.add(packages.getString(j));
            }
            packGroup.put(group.getString("group_name"), names);
        }
        latestPackGroup = packGroup;
    }

    /**
     * 开始生成cube：复制一份最新的业务包
     */
    public synchronized BIBusiPack[] getCurrentPackage4Generating() {
        // Cloning the packs lets the settings change during a run without touching what is being
        // generated; a pack whose clone fails is logged and left out of the run.
        generatingPacks = new ArrayList<BIBusiPack>();
        for (BIBusiPack pack : latestPacks) {
            try {
                generatingPacks.add((BIBusiPack) pack.clone());
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return toArray(generatingPacks);
    }

    public synchronized Map<String, ArrayList<String>> getCurrentPackageGroup4Generating() {
        generatingPackGroup = new LinkedHashMap<String, ArrayList<String>>();
        for (Map.Entry<String, ArrayList<String>> entry : latestPackGroup.entrySet()) {
            // Each name list is copied too, so later edits to the latest groups stay out of this
            // run.
            generatingPackGroup.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
        }
        return generatingPackGroup;
    }

    /**
     * 生成完毕：生成用的业务包成为分析用的，并保存
     */
    public synchronized void finishGenerateCubes() {
        // Without a preceding snapshot the analysis versions stay as they are, but the file is
        // still written.
        if (generatingPacks != null) {
            analysisPacks = generatingPacks;
            generatingPacks = null;
        }
        if (generatingPackGroup != null) {
            analysisPackGroup = generatingPackGroup;
            generatingPackGroup = null;
        }
        try {
            // A failed write is only logged; the new analysis versions stay in memory.
            FRContext.getCurrentEnv().writeResource(this);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    public synchronized Iterator<UpdateFrequery> getUpdateFrequeryIterator() {
        // Iterates over a copy, so callers cannot change the list through it.
        return new ArrayList<UpdateFrequery>(updateFrequeries).iterator();
    }

    /**
     * @return 没有设置时为全量更新、参与定时更新
     */
    public synchronized SingleTableUpdateAction getSingleTableUpdateAction(BITableKey key) {
        SingleTableUpdateAction action = singleTableUpdateActions.get(key);
        // The default action is created on each call and is not stored.
        return action == null ? new SingleTableUpdateAction(key) : action;
    }

    public JSONObject asJsonWithPackageCount() throws Exception {
        // Uses the latest packs and groups, unfiltered by user.
        return asJsonWithPackageCount(getLastestedPackage(), latestPackGroup);
    }

    /**
     * @return 当前用户可以使用的分析用的业务包
     */
    public JSONObject asJsonWithPackageCount(BIDesignSessionIDInfo info) throws Exception {
        return asJsonWithPackageCount(getAllUserAviableBIPack(info), analysisPackGroup);
    }

    private static JSONObject asJsonWithPackageCount(BIBusiPack[] packs, Map<String, ArrayList<String>> packGroup) throws Exception {
        JSONArray packages = new JSONArray();
        // Produces {packages:[{package_name, table_count}], groups:[{group_name,
        // packages:[names]}]}.
        for (BIBusiPack pack : packs) {
            packages.put(new JSONObject().put("package_name", pack.getName()).put("table_count", pack.getCountOfTables()));
        }
        JSONArray groups = new JSONArray();
        for (Map.Entry<String, ArrayList<String>> entry : packGroup.entrySet()) {
            groups.put(new JSONObject().put("group_name", entry.getKey()).put("packages", new JSONArray(entry.getValue())));
        }
        return new JSONObject().put("packages", packages).put("groups", groups);
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // This is the root tag's only attribute; without it the cube path is null.
            cubePath = reader.getAttrAsString("cube_path", null);
            return;
        }
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Latest".equals(tag)) {
            // readPacks clears the target list and map first, so a second Latest or Analysis tag
            // replaces the first instead of merging with it.
            readPacks(reader, latestPacks, latestPackGroup);
        } else if ("Analysis".equals(tag)) {
            readPacks(reader, analysisPacks, analysisPackGroup);
        } else if (UpdateFrequery.XML_TAG.equals(tag)) {
            UpdateFrequery frequery = new UpdateFrequery();
            reader.readXMLObject(frequery);
            updateFrequeries.add(frequery);
        } else if (SingleTableUpdateAction.XML_TAG.equals(tag)) {
            SingleTableUpdateAction action = new SingleTableUpdateAction();
            reader.readXMLObject(action);
            singleTableUpdateActions.put(action.getTableKey(), action);
        }
    }

    private static void readPacks(XMLableReader reader, final List<BIBusiPack> packs, final Map<String, ArrayList<String>> packGroup) {
        packs.clear();
        packGroup.clear();
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader child) {
                if (!child.isChildNode()) {
                    return;
                }
                if (BIBusiPack.XML_TAG.equals(child.getTagName())) {
                    BIBusiPack pack = new BIBusiPack();
                    child.readXMLObject(pack);
                    packs.add(pack);
                } else if ("PackGroup".equals(child.getTagName())) {
                    // For example, "a,b" gives [a, b]; an empty attribute splits to one empty
                    // string, which is dropped, giving an empty list.
                    String[] names = child.getAttrAsString("packages", "").split(",");
                    ArrayList<String> list = new ArrayList<String>();
                    for (String name : names) {
                        if (name.length() > 0) {
                            list.add(name);
                        }
                    }
                    packGroup.put(child.getAttrAsString("name", ""), list);
                }
            }
        });
    }

    @Override
    public synchronized void writeXML(XMLPrintWriter writer) {
        // Only the latest and analysis versions are written; generating copies exist only in
        // memory.
        writer.startTAG(XML_TAG).attr("cube_path", cubePath);
        writePacks(writer, "Latest", latestPacks, latestPackGroup);
        writePacks(writer, "Analysis", analysisPacks, analysisPackGroup);
        for (UpdateFrequery frequery : updateFrequeries) {
            frequery.writeXML(writer);
        }
        for (SingleTableUpdateAction action : singleTableUpdateActions.values()) {
            action.writeXML(writer);
        }
        writer.end();
    }

    private static void writePacks(XMLPrintWriter writer, String tag, List<BIBusiPack> packs, Map<String, ArrayList<String>> packGroup) {
        writer.startTAG(tag);
        for (BIBusiPack pack : packs) {
            pack.writeXML(writer);
        }
        for (Map.Entry<String, ArrayList<String>> entry : packGroup.entrySet()) {
            StringBuilder names = new StringBuilder();
            for (String name : entry.getValue()) {
                if (names.length() > 0) {
                    names.append(',');
                }
                names.append(name);
            }
            writer.startTAG("PackGroup").attr("name", entry.getKey()).attr("packages", names.toString()).end();
        }
        writer.end();
    }
}
