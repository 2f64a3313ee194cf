/*
 * Common contract for process list items. It covers identity, name and creator for filtering; a
 * summary JSON form and a detailed JSON form; parsing JSON back into the element; removal of the
 * element and its data; and public cloning.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 报表流程的列表元素: 流程(ReportProcess)和流程任务(ProcessTask).
 * 列表按名称、创建人过滤和排序, 每个元素写为一个JSON对象.
 */
public interface ProcessElement extends Cloneable {

    public long getId();

    public String getName();

    /**
     * @return 创建人的用户id
     */
    public long getCreatorId();

    /**
     * 列表中显示的JSON对象
     */
    public JSONObject createJSONObject() throws JSONException;

    /**
     * 包含节点等详细信息的JSON对象
     */
    public JSONObject createDetailedJSONObject() throws Exception;

    public void parseJSON(JSONObject jo);

    /**
     * 删除此元素及其下属的数据
     */
    public void clear();

    public Object clone() throws CloneNotSupportedException;
}
