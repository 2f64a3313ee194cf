/*
 * Pairs a node's type and id with three permission values held as longs. The two-argument factory
 * sets all three to zero, which makes a lookup key. The five-argument factory carries real values.
 * The setters can change those values later without moving the object in a hash set, because
 * equals and hashCode ignore them.
 */
package com.fr.fs.cache;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 一个节点的类型和id, 以及对它的查看(view)、授权(authorized)和编辑(edit)权限.
 * 比较和散列只看类型和id, 所以只带类型和id的实例可以用来查找带权限的实例; 权限可以改.
 */
public class EntryTypeAndID {

    private int type;
    private long id;
    private long view;
    private long authorized;
    private long edit;

    private EntryTypeAndID(int type, long id, long view, long authorized, long edit) {
        this.type = type;
        this.id = id;
        this.view = view;
        this.authorized = authorized;
        this.edit = edit;
    }

    public static EntryTypeAndID getInstance(int type, long id) {
        return new EntryTypeAndID(type, id, 0, 0, 0);
    }

    public static EntryTypeAndID getInstance(int type, long id, long view, long authorized, long edit) {
        return new EntryTypeAndID(type, id, view, authorized, edit);
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public void setView(long view) {
        this.view = view;
    }

    public void setAuthorized(long authorized) {
        this.authorized = authorized;
    }

    public void setEdit(long edit) {
        this.edit = edit;
    }

    public long getView() {
        return view;
    }

    public long getAuthorized() {
        return authorized;
    }

    public long getEdit() {
        return edit;
    }

    /**
     * 授权(authorized)写为"design".
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("type", type);
        jo.put("id", id);
        jo.put("view", view);
        jo.put("design", authorized);
        jo.put("edit", edit);
        return jo;
    }

    public boolean equals(Object obj) {
        // Uses instanceof, so an instance of any subclass with the same type and id also compares
        // equal.
        return obj instanceof EntryTypeAndID
                && ((EntryTypeAndID) obj).type == this.type
                && ((EntryTypeAndID) obj).id == this.id;
    }

    public int hashCode() {
        // For example, type 2 and id 7 give 31 * 2 + 7 = 69; the xor folds the id's upper 32 bits
        // into the lower ones.
        return 31 * type + (int) (id ^ (id >>> 32));
    }
}
