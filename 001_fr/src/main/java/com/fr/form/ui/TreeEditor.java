/*
 * Builds a tree widget whose layers each come from their own dictionary. loadDirectTreeData pushes
 * the session parameters onto the calculator and calls loadLayer. loadLayer recurses layer by
 * layer and hands each lower dictionary the values picked above it as LAYER1, LAYER2 and so on.
 * readXML appends one TreeNodeAttr per tag in the order read, and writeXML emits them in array
 * order, so layer order survives a round trip. clone deep-copies the layer array so the copy can
 * be edited on its own.
 */
package com.fr.form.ui;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.Dictionary;
import com.fr.data.impl.TreeNodeAttr;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 树控件: 每一层的节点由一个数据字典给出. 下层的数据字典里用LAYER1, LAYER2...取上面各层节点的实际值
 */
public class TreeEditor extends FieldEditor {

    /**
     * Key under which a node's array of lower-layer nodes is stored in the JSON.
     */
    private static final String CHILDREN = "ChildNodes";

    /**
     * One entry per layer, where index 0 is the top layer. The setter turns null into an empty
     * array, so loops need no null check.
     */
    private TreeNodeAttr[] treeNodeAttrs = new TreeNodeAttr[0];
    private boolean multipleSelection = false;

    public String getXType() {
        return "tree";
    }

    public TreeNodeAttr[] getTreeNodeAttrs() {
        return treeNodeAttrs;
    }

    public void setTreeNodeAttrs(TreeNodeAttr[] treeNodeAttrs) {
        this.treeNodeAttrs = treeNodeAttrs == null ? new TreeNodeAttr[0] : treeNodeAttrs;
    }

    public boolean isMultipleSelection() {
        return multipleSelection;
    }

    public void setMultipleSelection(boolean multipleSelection) {
        this.multipleSelection = multipleSelection;
    }

    /**
     * 所有层的数据字典的依赖
     */
    public String[] dependence(Calculator c) {
        // Union of every layer's dependencies in first-seen order, with duplicates and null arrays
        // skipped. For example, layers giving [a, b] and [b, c] yield [a, b, c].
        List list = new ArrayList();
        for (int i = 0; i < treeNodeAttrs.length; i++) {
            String[] dep = treeNodeAttrs[i].dependence(c);
            for (int k = 0; dep != null && k < dep.length; k++) {
                if (!list.contains(dep[k])) {
                    list.add(dep[k]);
                }
            }
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * 一次取出整棵树: 节点有value, text, 下层节点在ChildNodes中
     *
     * @param sessionIDInfor session
     * @param c              计算器
     * @param req            请求
     * @return 顶层节点的数组
     * @throws Exception 异常
     */
    public JSONArray loadDirectTreeData(SessionIDInfor sessionIDInfor, Calculator c, HttpServletRequest req) throws Exception {
        // The session parameters stay pushed for the whole load and are removed in finally, so the
        // calculator is restored even when a dictionary throws.
        NameSpace ns = ParameterMapNameSpace.create(sessionIDInfor.getParameterMap4Execute());
        c.pushNameSpace(ns);
        try {
            // Starts at layer 0 with an empty parent object, so the top dictionary sees no LAYER
            // names.
            return loadLayer(c, 0, new JSONObject());
        } finally {
            c.removeNameSpace(ns);
        }
    }

    /**
     * 控件取数(widget服务的getdata)时也一次给出整棵树
     */
    public JSONArray createJSONData(SessionIDInfor sessionIDInfor, Calculator c, HttpServletRequest req) throws Exception {
        return loadDirectTreeData(sessionIDInfor, c, req);
    }

    /**
     * Returns the nodes of one layer under the given parent values. Recursion stops with an empty
     * array when the layers run out or a layer has no dictionary, and that empty result makes the
     * parent a leaf.
     */
    private JSONArray loadLayer(Calculator c, int layer, JSONObject parents) throws Exception {
        JSONArray ja = new JSONArray();
        if (layer >= treeNodeAttrs.length || treeNodeAttrs[layer].getDictionary() == null) {
            return ja;
        }
        Dictionary dict = treeNodeAttrs[layer].getDictionary();
        NameSpace ns = new DependenceNameSpace(parents.toString());
        c.pushNameSpace(ns);
        // All entries are collected before this layer's namespace is removed. The recursive calls
        // below therefore run without it, and each call pushes its own parents instead.
        List entries = new ArrayList();
        try {
            dict.reset();
            Iterator it = dict.entrys(c);
            while (it.hasNext()) {
                entries.add(it.next());
            }
        } finally {
            c.removeNameSpace(ns);
        }
        for (int i = 0; i < entries.size(); i++) {
            Dictionary.MV mv = (Dictionary.MV) entries.get(i);
            String text = toJSONString(mv.getView());
            // An entry whose display text is empty is dropped, together with its whole subtree.
            if (StringUtils.isEmpty(text)) {
                continue;
            }
            JSONObject node = new JSONObject().put("value", toJSONString(mv.getModel())).put("text", text);
            // The parents are copied by re-parsing their text, so sibling nodes do not share one
            // object. For example, under {"LAYER1":"A"} a model value "B" gives
            // {"LAYER1":"A","LAYER2":"B"} for layer 3.
            JSONObject childParents = new JSONObject(parents.toString()).put("LAYER" + (layer + 1), mv.getModel());
            JSONArray children = loadLayer(c, layer + 1, childParents);
            // A node with children is sent collapsed; a node without children, including every
            // node on the last layer, is marked as a leaf.
            if (children.length() > 0) {
                node.put("isexpand", false).put(CHILDREN, children);
            } else {
                node.put("leaf", true);
            }
            ja.put(node);
        }
        return ja;
    }

    public JSONObject createJSONConfig(Repository repo, Calculator c) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, c);
        // The flag is only written when true.
        if (multipleSelection) {
            jo.put("multipleSelection", true);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Each TreeNodeAttr tag grows the array by one, so layers end up in document order. The
        // TreeAttr tag carries the multiple-selection flag, which defaults to false.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (TreeNodeAttr.XML_TAG.equals(tagName)) {
                TreeNodeAttr attr = new TreeNodeAttr();
                reader.readXMLObject(attr);
                TreeNodeAttr[] attrs = new TreeNodeAttr[treeNodeAttrs.length + 1];
                System.arraycopy(treeNodeAttrs, 0, attrs, 0, treeNodeAttrs.length);
                attrs[treeNodeAttrs.length] = attr;
                treeNodeAttrs = attrs;
            } else if ("TreeAttr".equals(tagName)) {
                multipleSelection = reader.getAttrAsBoolean("multiple", false);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (multipleSelection) {
            // TreeAttr is written only when the flag is set, which matches the false default in
            // readXML.
            writer.startTAG("TreeAttr").attr("multiple", true).end();
        }
        for (int i = 0; i < treeNodeAttrs.length; i++) {
            writer.startTAG(TreeNodeAttr.XML_TAG);
            treeNodeAttrs[i].writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        TreeEditor cloned = (TreeEditor) super.clone();
        // The array and each attribute are cloned, so changing a layer of the copy leaves the
        // original untouched.
        cloned.treeNodeAttrs = new TreeNodeAttr[treeNodeAttrs.length];
        for (int i = 0; i < treeNodeAttrs.length; i++) {
            cloned.treeNodeAttrs[i] = (TreeNodeAttr) treeNodeAttrs[i].clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        // Layers are compared position by position through Arrays.equals.
        return obj instanceof TreeEditor && super.equals(obj)
                && multipleSelection == ((TreeEditor) obj).multipleSelection
                && java.util.Arrays.equals(treeNodeAttrs, ((TreeEditor) obj).treeNodeAttrs);
    }
}
