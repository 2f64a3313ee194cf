package com.fr.bi.cube.engine.base;

import com.fr.json.JSONObject;

/**
 * 按当前用户解析json的对象
 */
public interface ParseJSONWithUID {

    /**
     * @param jo     json
     * @param userId 当前用户
     */
    void parseJSON(JSONObject jo, long userId) throws Exception;
}
