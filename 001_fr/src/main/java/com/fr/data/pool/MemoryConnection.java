/*
 * Counts connections per name in a static sorted map whose values are long[2] of {active, total}.
 * track raises both counts and returns a proxy; the proxy lowers active once, on the first close()
 * with no arguments, and passes every call to the real connection. Every read and write of the
 * counts is locked on STATS.
 */
package com.fr.data.pool;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 服务器上数据库连接的使用情况: 每个数据库(按URL)当前打开的连接数和一共打开过的连接数.
 */
public class MemoryConnection {
    /**
     * TreeMap keeps the output sorted by name. With natural ordering it rejects a null name.
     */
    private static final Map STATS = new TreeMap();

    private MemoryConnection() {
    }

    /**
     * 记下一个新打开的连接, 返回的连接关闭时计数减一.
     */
    public static Connection track(final String name, final Connection conn) {
        if (conn == null) {
            return null;
        }
        final long[] stat;
        synchronized (STATS) {
            long[] s = (long[]) STATS.get(name);
            if (s == null) {
                s = new long[2];
                STATS.put(name, s);
            }
            s[0]++;
            s[1]++;
            stat = s;
        }
        // The proxy implements only java.sql.Connection, so a cast to a driver-specific class
        // fails.
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[]{Connection.class},
                new InvocationHandler() {
                    private boolean closed = false;

                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // The closed flag keeps a second close from lowering the count again. The
                        // flag is set before the real close runs, so a close that throws still
                        // counts as closed.
                        if ("close".equals(method.getName()) && (args == null || args.length == 0)) {
                            synchronized (STATS) {
                                if (!closed) {
                                    closed = true;
                                    stat[0]--;
                                }
                            }
                        }
                        try {
                            return method.invoke(conn, args);
                        } catch (InvocationTargetException e) {
                            // The target's own exception, such as a SQLException, is rethrown in
                            // place of the reflection wrapper.
                            throw e.getCause();
                        }
                    }
                });
    }

    /**
     * 每个数据库一行: "URL 活动连接数/打开过的连接数".
     */
    public static String[] getConnectionInfo() {
        synchronized (STATS) {
            String[] info = new String[STATS.size()];
            int i = 0;
            for (Iterator it = STATS.entrySet().iterator(); it.hasNext(); i++) {
                Map.Entry entry = (Map.Entry) it.next();
                long[] s = (long[]) entry.getValue();
                // Example: name "db" with two connections open out of five ever opened gives "db
                // 2/5".
                info[i] = entry.getKey() + " " + s[0] + "/" + s[1];
            }
            return info;
        }
    }

    /**
     * 每个数据库一项: name(URL), active(当前打开的连接数), total(打开过的连接数).
     */
    public static JSONArray getJSONConnectionInfo() throws JSONException {
        JSONArray ja = new JSONArray();
        synchronized (STATS) {
            for (Iterator it = STATS.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                long[] s = (long[]) entry.getValue();
                JSONObject jo = new JSONObject();
                jo.put("name", entry.getKey());
                jo.put("active", s[0]);
                jo.put("total", s[1]);
                ja.put(jo);
            }
        }
        return ja;
    }
}
