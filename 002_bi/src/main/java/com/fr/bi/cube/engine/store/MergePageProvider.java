/*
 * Counts pages on a background thread while the cursors in its map are merged by repeatedly
 * advancing the minimum value, at one page per 20 rows. page and isFinished are volatile so that
 * threads polling getPage, isFinished or createJSON see the progress. They stay at 0 and false
 * until start launches the thread.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.json.JSONObject;

import java.util.Map;

public class MergePageProvider implements PageProvider {
    private volatile int page = 0;
    private volatile boolean isFinished = false;
    private Map<GroupKey, IndexUtils.PageCursor> travellerMap;

    public MergePageProvider(Map<GroupKey, IndexUtils.PageCursor> travellerMap) {
        this.travellerMap = travellerMap;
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
        return isFinished;
    }

    public void start() {
        new Thread() {
            @Override
            public void run() {
                int i = 0;
                IndexUtils.notifyPagesDone(travellerMap);
                while (IndexUtils.advanceMinValue(travellerMap) != null) {
                    i++;
                    // one page every 20 rows
                    if (i % 20 == 0) {
                        IndexUtils.notifyPagesDone(travellerMap);
                        // After 20 rows page is 1, after 40 it is 2.
                        page = (i - 1) / 20 + 1;
                    }
                }
                // Final count once advanceMinValue returns null: 41 rows give 40/20+1 = 3, and
                // zero rows give 1 because -1/20 truncates to 0.
                page = (i - 1) / 20 + 1;
                IndexUtils.notifyPagesDone(travellerMap);
                IndexUtils.notifyPagesDone(travellerMap);
                isFinished = true;
            }
        }.start();
    }

    public IndexUtils.PageCursor get(GroupKey key) {
        return travellerMap.get(key);
    }

    public IndexUtils.PageCursor getFirst() {
        // Returns the cursor of the first entry the map's iteration yields, or null for an empty
        // map.
        return travellerMap.size() == 0 ? null : travellerMap.entrySet().iterator().next().getValue();
    }
}
