/*
 * Page count, finished flag and JSON form of a paged result, plus cursor lookup by group key.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.json.JSONCreator;

public interface PageProvider extends JSONCreator {

    public int getPage();

    public boolean isFinished();

    public IndexUtils.PageCursor get(GroupKey key);

    public IndexUtils.PageCursor getFirst();
}
