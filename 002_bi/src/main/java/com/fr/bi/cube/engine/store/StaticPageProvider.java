/*
 * Holds a fixed page count and is finished from construction, so its JSON always reports
 * isFinished true.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.json.JSONObject;

public class StaticPageProvider implements PageProvider {
    private int page;

    public StaticPageProvider(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public JSONObject createJSON() throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("page", getPage());
        jo.put("isFinished", isFinished());
        return jo;
    }

    public boolean isFinished() {
        return true;
    }


    /**
     * Holds no cursors, so both lookups throw UnsupportedOperationException.
     */
    public IndexUtils.PageCursor get(GroupKey key) {
        throw new UnsupportedOperationException();
    }

    public IndexUtils.PageCursor getFirst() {
        throw new UnsupportedOperationException();
    }
}
