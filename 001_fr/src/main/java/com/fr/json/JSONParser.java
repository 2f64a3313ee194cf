package com.fr.json;

/**
 * 可以从JSON对象中读取自身属性的对象
 */
public interface JSONParser {

    /**
     * 从JSON对象中读取属性
     *
     * @param jo JSON对象
     * @throws Exception 读取出错
     */
    public void parseJSON(JSONObject jo) throws Exception;
}
