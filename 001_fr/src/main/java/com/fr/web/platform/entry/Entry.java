/*
 * Describes one node of the platform directory tree that can be saved as XML and JSON. It carries
 * its own id, a link to its parent, its position among siblings, its type and display settings,
 * and a name.
 */
package com.fr.web.platform.entry;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLable;

/**
 * 平台目录树里的一个节点(文件夹、报表、链接等)
 */
public interface Entry extends XMLable {

    public long getId();

    public void setId(long id);

    public long getParentId();

    public void setParentId(long parentId);

    /**
     * 同一文件夹下的排序位置, 从1开始
     */
    public long getSortindex();

    public void setSortindex(long sortindex);

    /**
     * 节点类型
     */
    public int getEntryType();

    /**
     * 展现方式
     */
    public int getShowType();

    public String getDisplayName();

    /**
     * Returns the full configuration, as distinct from the user-facing JSON below; parseJSON reads
     * a node's values back from a JSON object.
     */
    public JSONObject createJSONConfig() throws JSONException;

    /**
     * 展示给用户的JSON
     */
    public JSONObject createShowJSONConfig() throws JSONException;

    public void parseJSON(JSONObject jo) throws JSONException;
}
