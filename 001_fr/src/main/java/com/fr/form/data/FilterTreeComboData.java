/*
 * Serves tree combo nodes filtered by the request's filter text. process decodes the text and
 * returns either the whole tree or the result of filter, which keeps the matching nodes and the
 * ancestors leading to them.
 */
package com.fr.form.data;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 下拉树的节点: 节点有text, 子节点在ChildNodes中. 按过滤文字留下显示值包含它(不分大小写)的节点和它们的上级节点
 */
public abstract class FilterTreeComboData {

    private static final String CHILDREN = "ChildNodes";

    /**
     * 整棵树
     *
     * @return 顶层节点的数组
     */
    protected abstract JSONArray getJSONData();

    /**
     * 请求参数filter为过滤文字, 输出过滤后的树
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception 异常
     */
    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String filter = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "filter"));
        JSONArray tree = getJSONData();
        WebUtils.printAsJSON(res, StringUtils.isEmpty(filter) ? tree : filter(tree, filter.toLowerCase()));
    }

    /**
     * A node whose text contains the key is kept whole, with all its children unfiltered.
     * Otherwise its children are filtered recursively, and if any survive, the node is kept with
     * ChildNodes replaced by them and isexpand set. Example with key "d": tree A{B, C{D}} gives
     * A{C{D}}, with A and C expanded. The nodes are the objects from getJSONData and are changed
     * in place.
     */
    private static JSONArray filter(JSONArray nodes, String key) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            JSONObject node = nodes.optJSONObject(i);
            if (node == null) {
                continue;
            }
            if (node.optString("text", StringUtils.EMPTY).toLowerCase().indexOf(key) >= 0) {
                result.put(node);
                continue;
            }
            JSONArray children = filter(node.optJSONArray(CHILDREN), key);
            if (children.length() > 0) {
                node.put(CHILDREN, children);
                node.put("isexpand", true);
                result.put(node);
            }
        }
        return result;
    }
}
