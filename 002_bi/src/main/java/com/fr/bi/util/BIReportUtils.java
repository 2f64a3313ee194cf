/*
 * Checks whether a user's business packs cover every table a BI template uses.
 * getAccessabilityOfTemplateByUserId looks the template up through the BI report DAO and loads its
 * design with readSetting. It then walks the report setting JSON with collectTables to gather
 * table keys, and requires each key to be found in at least one pack. readSetting resolves the
 * template file, falling back to the owner's ad hoc directory, and parses it as XML into a
 * BIDesignSetting.
 */
package com.fr.bi.util;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.fs.BIDesignSetting;
import com.fr.bi.fs.BIReportNode;
import com.fr.fs.FSConfig;
import com.fr.fs.adhoc.output.ADHOCFileRepository;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * BI模板的工具方法
 */
public class BIReportUtils {

    private BIReportUtils() {
    }

    /**
     * 用户能否看到模板中的全部数据：模板用到的每张表(带table_name的json)都在用户可用的某个业务包中
     *
     * @param templateId 模板的id
     * @param packs      用户可用的业务包
     * @return 模板不存在时为false
     */
    public static boolean getAccessabilityOfTemplateByUserId(long templateId, BIBusiPack[] packs) throws Exception {
        BIReportNode node = FSConfig.getInstance().getControl().getBIReportDAO().findByID(templateId);
        // No template means no access.
        if (node == null) {
            return false;
        }
        // A template with no table_name objects finds no tables and passes the check.
        Set<BITableKey> tables = new HashSet<BITableKey>();
        collectTables(readSetting(node).getReportSetting(), tables);
        for (BITableKey table : tables) {
            if (!containsTable(packs, table)) {
                return false;
            }
        }
        return true;
    }

    private static boolean containsTable(BIBusiPack[] packs, BITableKey table) {
        // A null or empty packs array contains nothing, so any table the template uses then denies
        // access.
        for (int i = 0; packs != null && i < packs.length; i++) {
            if (packs[i].containsTable(table)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 模板文件为保存的路径，找不到时在模板所有者的目录下按文件名找
     */
    public static BIDesignSetting readSetting(BIReportNode node) throws Exception {
        // The stored path is decoded before use.
        File file = new File(CodeUtils.decodeText(node.getPath()));
        if (!file.exists()) {
            // The fallback keeps only the file name and looks in the directory for the owner's
            // user id.
            file = new File(ADHOCFileRepository.getInstance().getADHOCDirFile(String.valueOf(node.getUserId())), file.getName());
        }
        return (BIDesignSetting) BaseXMLUtils.readXMLFile(BaseUtils.readResource(file.getAbsolutePath()), new BIDesignSetting());
    }

    private static void collectTables(Object value, Set<BITableKey> tables) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject jo = (JSONObject) value;
            // Any object with table_name is taken as a table key, and its children are still
            // searched, so nested tables are found too.
            if (jo.has("table_name")) {
                // The key starts empty and takes its fields from the same JSON object.
                BITableKey key = new BITableKey(null, null, null, null);
                key.parseJSON(jo);
                tables.add(key);
            }
            Iterator it = jo.keys();
            while (it.hasNext()) {
                // Values other than objects and arrays end the recursion.
                collectTables(jo.get((String) it.next()), tables);
            }
        } else if (value instanceof JSONArray) {
            JSONArray ja = (JSONArray) value;
            for (int i = 0; i < ja.length(); i++) {
                collectTables(ja.get(i), tables);
            }
        }
    }
}
