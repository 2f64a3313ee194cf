/*
 * Keeps a per-thread stack of declarations saying what the thread is doing (execute, export, web
 * write, resource read or write), along with the SQL text noted while each declaration is open. A
 * separate thread-local holds a LogDuaration session. Each start pushes a Declare linked to the
 * current one. Each end pops it and appends its SQL to the parent, so the outermost declaration
 * gathers the SQL of every nested one. declareSQLEnd and getDeclareSQLContent work on the
 * innermost declaration, and createLogPackedException prefixes an exception message with that
 * declaration's description. Starts and ends must pair up on the same thread, or a stale
 * declaration stays attached to it.
 */
package com.fr.general;

import java.util.Map;

/**
 * 记下当前线程正在做什么(执行, 导出, 网页输出, 读写模板), 以及其间执行的sql,
 * 出错时把这些带进异常, 写记录时取出sql. 开始和结束要成对调用.
 */
public class FRLogManager {

    /**
     * Holds only the innermost Declare of the thread; outer ones are reached through parent links.
     * The ThreadLocal is raw, so every read is cast.
     */
    private static final ThreadLocal DECLARE = new ThreadLocal();
    private static final ThreadLocal SESSION = new ThreadLocal();

    private FRLogManager() {
    }

    /**
     * 一层声明
     */
    private static class Declare {
        private final String kind;
        private final String path;
        private final String parameters;
        private final DeclareRecordType type;
        /**
         * SQL noted while this declaration was innermost, one entry per line, plus whatever nested
         * declarations handed up when they ended.
         */
        private final StringBuffer sql = new StringBuffer();
        private final Declare parent;

        Declare(String kind, String path, String parameters, DeclareRecordType type, Declare parent) {
            this.kind = kind;
            this.path = path;
            this.parameters = parameters;
            this.type = type;
            this.parent = parent;
        }

        /**
         * An Export with path a.cpt and parameters {id=1} renders as Export "a.cpt" {id=1}. When a
         * type is set, "(type string)" follows the kind.
         */
        public String toString() {
            StringBuffer sb = new StringBuffer(kind);
            if (type != null) {
                sb.append('(').append(type.getTypeString()).append(')');
            }
            if (path != null) {
                sb.append(" \"").append(path).append('"');
            }
            if (parameters != null && parameters.length() > 0) {
                sb.append(' ').append(parameters);
            }
            return sb.toString();
        }
    }

    /**
     * 设置当前线程的会话, null清除
     */
    public static void setSession(LogDuaration session) {
        // Uses remove rather than set(null) so the thread's entry is dropped entirely.
        if (session == null) {
            SESSION.remove();
        } else {
            SESSION.set(session);
        }
    }

    public static LogDuaration getSession() {
        return (LogDuaration) SESSION.get();
    }

    private static void start(String kind, String path, String parameters, DeclareRecordType type) {
        // Push: the new declaration keeps the current innermost one, or null, as its parent.
        DECLARE.set(new Declare(kind, path, parameters, type, (Declare) DECLARE.get()));
    }

    private static void end() {
        Declare d = (Declare) DECLARE.get();
        // An end with no open declaration does nothing.
        if (d == null) {
            return;
        }
        if (d.parent == null) {
            // Ending the outermost declaration discards it together with its SQL, so
            // getDeclareSQLContent must be read before this last end.
            DECLARE.remove();
        } else {
            // 里层执行的sql也算外层的
            if (d.parent.sql.length() > 0 && d.sql.length() > 0) {
                // Adds a newline only when both sides have text. For example, parent "A" and child
                // "B" give "A\nB", and an empty child leaves the parent unchanged.
                d.parent.sql.append('\n');
            }
            d.parent.sql.append(d.sql);
            DECLARE.set(d.parent);
        }
    }

    public static void declareExecuteStart(String path, String parameters, DeclareRecordType type) {
        start("Execute", path, parameters, type);
    }

    public static void declareExecuteEnd() {
        end();
    }

    public static void declareExportStart(String path, String parameters, DeclareRecordType type) {
        start("Export", path, parameters, type);
    }

    public static void declareExportEnd() {
        end();
    }

    public static void declareWebWriteStart(String path, Map parameterMap, DeclareRecordType type) {
        // Web write parameters arrive as a map and are rendered as {name=value, ...} by
        // FRLogger.createParamString.
        start("WebWrite", path, FRLogger.createParamString(parameterMap), type);
    }

    public static void declareWebWriteEnd() {
        end();
    }

    public static void declareResourceReadStart(String path) {
        start("ResourceRead", path, null, null);
    }

    public static void declareResourceReadEnd() {
        end();
    }

    public static void declareResourceWriteStart(String path) {
        start("ResourceWrite", path, null, null);
    }

    public static void declareResourceWriteEnd() {
        end();
    }

    /**
     * 记下执行完的一条sql
     */
    public static void declareSQLEnd(String sqlInfo) {
        Declare d = (Declare) DECLARE.get();
        // With no open declaration, or with null text, the SQL is not kept anywhere.
        if (d != null && sqlInfo != null) {
            if (d.sql.length() > 0) {
                d.sql.append('\n');
            }
            d.sql.append(sqlInfo);
        }
    }

    /**
     * 当前声明中执行过的sql, 没有声明时为空字符串
     */
    public static String getDeclareSQLContent() {
        Declare d = (Declare) DECLARE.get();
        return d == null ? "" : d.sql.toString();
    }

    /**
     * 包一层带着当前声明(做什么, 哪个模板, 参数)的运行时异常
     */
    public static RuntimeException createLogPackedException(Exception e) {
        // An exception that is already packed is returned unchanged, so nested calls don't stack
        // several prefixes.
        if (e instanceof LogPackedException) {
            return (LogPackedException) e;
        }
        Declare d = (Declare) DECLARE.get();
        String message = e.getMessage();
        if (d != null) {
            // Gives, for example, Execute "a.cpt": timeout. With no declaration the message stays
            // as it was, and the original exception is always kept as the cause.
            message = d + ": " + message;
        }
        return new LogPackedException(message, e);
    }

    /**
     * 带着声明信息的异常
     */
    public static class LogPackedException extends RuntimeException {
        public LogPackedException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
