/*
 * Process-wide registry of request parameter names to drop when a session is set up, filled by
 * modules through putFilterParameters and read through getFilterParameters as an array snapshot.
 * Both methods lock the same list, so registrations from several threads don't interleave, and
 * names keep their first-registration order.
 */
package com.fr.stable;

import java.util.ArrayList;
import java.util.List;

/**
 * 建立会话时要从请求参数中去掉的参数名, 由各模块登记
 */
public class BaseSessionFilterParameterManager {

    private static final List filterParameters = new ArrayList();

    private BaseSessionFilterParameterManager() {
    }

    /**
     * 登记要去掉的参数名
     */
    public static void putFilterParameters(String[] names) {
        synchronized (filterParameters) {
            // Null arrays and null names are skipped, and a name already present is not added
            // twice.
            for (int i = 0; names != null && i < names.length; i++) {
                if (names[i] != null && !filterParameters.contains(names[i])) {
                    filterParameters.add(names[i]);
                }
            }
        }
    }

    public static String[] getFilterParameters() {
        synchronized (filterParameters) {
            return (String[]) filterParameters.toArray(new String[filterParameters.size()]);
        }
    }
}
