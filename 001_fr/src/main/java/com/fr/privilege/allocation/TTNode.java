/*
 * Carries one row of the permission tree table and turns it into JSON for the page. Callers fill
 * the fields through the setters, typically with the 0/1/2 values from Allow, then pass the row
 * list to toJSONArray. Each row becomes an object with the keys id, text, path, hasChildren, view,
 * write, design, form and ds.
 */
package com.fr.privilege.allocation;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.List;

/**
 * 权限分配表格(树表)的一行: 一个模板、文件夹或数据连接, 以及查看/填报/设计/表单/数据连接的权限状态.
 */
public class TTNode {

    private String id;
    private String text;
    private String path;
    /**
     * A row counts as a leaf unless setHasChildren(true) is called; the int states likewise stay 0
     * until set.
     */
    private boolean hasChildren = false;
    private int viewState;
    private int writeState;
    private int designState;
    private int formState;
    /**
     * Has no getter, so it leaves the object only through the "ds" JSON key.
     */
    private int dsPrivilegeState;

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public int getViewState() {
        return viewState;
    }

    public void setViewState(int viewState) {
        this.viewState = viewState;
    }

    public int getWriteState() {
        return writeState;
    }

    public void setWriteState(int writeState) {
        this.writeState = writeState;
    }

    public int getDesignState() {
        return designState;
    }

    public void setDesignState(int designState) {
        this.designState = designState;
    }

    public int getFormState() {
        return formState;
    }

    public void setFormState(int formState) {
        this.formState = formState;
    }

    public void setDsPrivilegeState(int dsPrivilegeState) {
        this.dsPrivilegeState = dsPrivilegeState;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("text", text);
        jo.put("path", path);
        jo.put("hasChildren", hasChildren);
        jo.put("view", viewState);
        jo.put("write", writeState);
        jo.put("design", designState);
        jo.put("form", formState);
        jo.put("ds", dsPrivilegeState);
        return jo;
    }

    /**
     * Every element is cast to TTNode, so any other element throws ClassCastException; the array
     * keeps list order, and an empty list gives an empty array.
     */
    public static JSONArray toJSONArray(List nodes) throws JSONException {
        JSONArray ja = new JSONArray();
        for (int i = 0, len = nodes.size(); i < len; i++) {
            ja.put(((TTNode) nodes.get(i)).toJSONObject());
        }
        return ja;
    }
}
