/*
 * Builds the JSON that the BI entry page takes from the platform: the directory tree one user may
 * see, a flat list of its leaf entries, and the module info for that user.
 */
package com.fr.bi.web.actions;

import com.fr.fs.cache.EntryCache;
import com.fr.fs.control.ModuleControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

/**
 * BI入口页面用到的平台目录树和模块
 */
public class NodeTreeUtils {

    private NodeTreeUtils() {
    }

    /**
     * @return 用户有权限的目录树，收藏夹在最后
     */
    public static JSONArray createNodesJSON(long userId) throws Exception {
        return EntryCache.getRootNode().createAllEntryJSONArray(userId, true);
    }

    /**
     * 把目录树中的全部模板(没有子节点的节点)放入reports
     */
    public static void collectReports(JSONArray nodes, JSONArray reports) throws Exception {
        // Depth-first: a node with a ChildNodes array is descended into and is never added itself,
        // so reports receives the leaves in tree order, and an empty array adds nothing.
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            if (node.has("ChildNodes")) {
                collectReports(node.getJSONArray("ChildNodes"), reports);
            } else {
                reports.put(node);
            }
        }
    }

    /**
     * @return 用户可以使用的平台模块
     */
    public static String createModulesJSON(long userId, String userName) throws Exception {
        return ModuleControl.getInstance().getModuleRootShowInfo(userId).toString();
    }
}
