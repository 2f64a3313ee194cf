package com.fr.json;

/**
 * 可以把自身写成JSON对象的对象
 */
public interface JSONCreator {

    /**
     * 生成代表此对象的JSON对象
     *
     * @return JSON对象
     * @throws Exception 生成出错
     */
    public JSONObject createJSON() throws Exception;
}
