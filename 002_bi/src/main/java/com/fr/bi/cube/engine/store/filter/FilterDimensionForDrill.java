/*
 * Holds the values picked on a widget for linking or drilling. The constructor copies each
 * top-level key of the JSON object, with its value, into a map. The map is then handed out
 * directly, not as a copy.
 */
package com.fr.bi.cube.engine.store.filter;

import com.fr.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 组件上点选(联动、钻取)的值：维度名到所选的值
 */
public class FilterDimensionForDrill {

    private Map<String, Object> dimensionMap = new HashMap<String, Object>();

    /**
     * @param jo 维度名到所选的值
     */
    public FilterDimensionForDrill(JSONObject jo) throws Exception {
        // Keys are read through a raw iterator and cast to String; each value is stored exactly as
        // jo.get returns it.
        for (Iterator it = jo.keys(); it.hasNext(); ) {
            String name = (String) it.next();
            dimensionMap.put(name, jo.get(name));
        }
    }

    public Map<String, Object> getDimensionMap() {
        return dimensionMap;
    }
}
