/*
 * Adds a clipped block's content into a parent JSONObject and may throw JSONException.
 */
package com.fr.page;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * 把一页中的内容块写成 JSON.
 */
public interface JSONWriteContent {
    void writeContent(JSONObject parent, ClippedPageProvider page, Repository repo) throws JSONException;
}
