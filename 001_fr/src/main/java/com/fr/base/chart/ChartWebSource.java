/*
 * Keeps chart source objects in a static two-level map that every caller in the process shares.
 * The outer map goes from session ID to a per-session map, and the inner map goes from id to
 * object. Callers store an object with putChartSource, then read it, test for it or remove it, or
 * drop a whole session with clear. Lookups on an unknown session return null or false and create
 * nothing.
 */
package com.fr.base.chart;

import com.fr.base.FRContext;
import com.fr.stable.ConcurrentHashMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ChartWebSource {

    private static Map sessionMap = new ConcurrentHashMap();

    public static void putChartSource(String sessionID, String id, Object chartSource) {
        // The lock makes the check for the per-session map and its creation one step, so two first
        // puts for the same session cannot each install a map and lose the other's entry. Reads
        // and removals do not take this lock.
        synchronized (sessionMap) {
            if (sessionMap.get(sessionID) == null) {
                sessionMap.put(sessionID, Collections.synchronizedMap(new HashMap()));
            }
            Map sourceMap = (Map) sessionMap.get(sessionID);
            sourceMap.put(id, chartSource);
        }
    }

    public static Object getChartSource(String sessionID, String id) {
        Map sourceMap = (Map) sessionMap.get(sessionID);
        if (sourceMap != null) {
            return sourceMap.get(id);
        }
        return null;
    }

    public static BaseChartPainter getChartPainter(String sessionID, String id) {
        Map sourceMap = (Map) sessionMap.get(sessionID);
        BaseChartPainter resultPainter = null;
        // If the session has no map, or the stored value is not a BaseChartPainter, the exception
        // is logged and null is returned.
        try {
            resultPainter = (BaseChartPainter) sourceMap.get(id);
        }catch(Exception e){
        	FRContext.getLogger().error("Null ChartPainter : "+ e.getMessage(), e);
        }
        
        return resultPainter;
    }

    public static void removeChartSource(String sessionID, String id) {
        Map sourceMap = (Map) sessionMap.get(sessionID);
        if (sourceMap != null) {
            sourceMap.remove(id);
        }
    }

    public static void clear(String sessionID) {
        sessionMap.remove(sessionID);
    }

    public static boolean containsChartSource(String sessionID, String id) {
        Map sourceMap = (Map) sessionMap.get(sessionID);
        return sourceMap == null ? false : sourceMap.containsKey(id);
    }

}
