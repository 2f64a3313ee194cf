/*
 * Resolves the names that the formula calculator meets. getVariable maps a few reserved words to
 * constants or environment paths; any other name is looked up first in the calculator's
 * thread-saved variables and then in its saved session namespace. getMethod turns a function name
 * into a new Function instance. It finds the class through FunctionManager definitions or, failing
 * that, through the com.fr.function package, and caches each class it finds by upper-cased name.
 * getInstance lazily creates one shared instance, and the class cache lives on it.
 */
package com.fr.base;

import com.fr.file.FunctionDef;
import com.fr.file.FunctionManager;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.InterpreterError;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;
import com.fr.stable.script.NameSpace;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Map;

/**
 * 默认处理变量和函数动态获取的类.
 *
 */

public final class DefaultNameSpace extends AbstractNameSpace {

    /**
     * 方法名称到方法映射
     */
    private Hashtable initedFunctionClasses;

    /**
     * 获取变量值
     *
     * @param var        变量名
     * @param calculator 计算器提供者
     * @return 变量值
     */
    public Object getVariable(Object var, CalculatorProvider calculator) {
        // Reserved words match case-insensitively, so "NULL", "Null" and "null" all give
        // Primitive.NULL; a non-String var skips straight to the context lookup at the end.
        if (var instanceof String) {
            String pName = (String) var;
            if (pName.equalsIgnoreCase("null")) {
                return Primitive.NULL;
            } else if (pName.equalsIgnoreCase("nofilter")) {
                return Primitive.NOFILTER;
            } else if (pName.equalsIgnoreCase("true")) {
                return Boolean.TRUE;
            } else if (pName.equalsIgnoreCase("false")) {
                return Boolean.FALSE;
            } else if ("FR_HOME".equalsIgnoreCase(pName)) {
                return StableUtils.getInstallHome();
            } else if ("ENV_HOME".equalsIgnoreCase(pName)) {
                return FRContext.getCurrentEnv().getPath();
            } else if ("lic_PROJECTNAME".equalsIgnoreCase(pName)) {
                //从license中获取项目名称
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte buffer[] = StableUtils.getBytes();
                try {
                    // Any decode failure is swallowed, so the JSON parse below decides the outcome
                    // from whatever reached out.
                    StableUtils.decode(buffer, out);
                } catch (Exception e) {
                    //什么也不干
                }
                JSONObject jo;
                try {
                    // A JSONException from parsing or from get is caught, and control then falls
                    // through to the thread-context lookup instead of returning here.
                    jo = new JSONObject(new String(out.toByteArray(), "UTF-8"));
                    return jo.get("PROJECTNAME");
                } catch (UnsupportedEncodingException e) {
                    //什么也不干
                } catch (JSONException e) {
                    //什么也不干
                }
            }
        }
        
        // Every name not handled above ends up here, as does the project-name case when decoding
        // or parsing fails.
        return resloveFromThreadContext(var, calculator);
    }

    /**
     * 从线程上下文保存的变量中解析变量
     * @param var 变量名
     * @param calculator 计算器提供者
     * @return  变量值，找不到设为空
     */
    private Object resloveFromThreadContext(Object var, CalculatorProvider calculator) {
        Object ret = null;
        if (var instanceof String) {
            String pName = var.toString();
            // One leading "$" is removed, so "$user" and "user" resolve to the same saved
            // variable.
            if (pName.startsWith("$")) {
                var = pName.substring(1);
            }
        }
        
        // Thread-saved variables win; the session namespace is asked only when the map is absent
        // or holds null for the key.
        Map context = (Map) Calculator.getSavedVariables();
        if (context != null) {
            ret = context.get(var);
        }
        
        if (ret == null) {
            NameSpace sessionNs = (NameSpace) Calculator.getSavedSessionNameSpace();
            if (sessionNs != null) {
                ret = sessionNs.getVariable(var, calculator);
            }
        }
        // Stays null when neither source knows the name.
        return ret;
    }

    /**
     * 获取一个方法,var为String则从初始化的函数map和动态加载的函数内查找，
     * 否则抛出函数名出错的异常
     *
     * @param var        变量名
     * @param calculator 计算器提供者
     */
    public Function getMethod(Object var, CalculatorProvider calculator) {
        Class clazz;
        String pName;
        if (var instanceof String) {
            // Upper-casing makes both the lookup and the cache key case-insensitive, so "sum" and
            // "SUM" share one entry.
            pName = ((String) var).toUpperCase();
            if (this.initedFunctionClasses == null) {
                this.initedFunctionClasses = new Hashtable();
            }
            clazz = (Class) this.initedFunctionClasses.get(pName);
            if (clazz == null) {
                String className = null;
                FunctionManager functionManager = FunctionManager.getInstance();
                int count = functionManager.getFunctionDefCount();
                // The loop does not stop on a match, so when several definitions share a name
                // (ignoring case), the last one's class name is used.
                for (int i = 0; i < count; i++) {
                    FunctionDef functionDef = functionManager.getFunctionDef(i);
                    if (functionDef.getName().equalsIgnoreCase(pName)) {
                        className = functionDef.getClassName();
                    }
                }
                if (className == null) {
                    // With no registered definition, the name maps by convention, e.g. "SUM"
                    // becomes "com.fr.function.SUM".
                    className = "com.fr.function." + pName;
                }
                try {
                    clazz = GeneralUtils.classForName(className);
                } catch (ClassNotFoundException exp) {
                    // 找不到时, 再尝试com.fr.function下的函数类
                    if (!className.equals("com.fr.function." + pName)) {
                        try {
                            clazz = GeneralUtils.classForName("com.fr.function." + pName);
                        } catch (ClassNotFoundException exp_exception) {
                        }
                    }
                }
            }
        } else {
            // Non-String names, including null, are rejected; the message adds the value's class
            // when there is one.
            throw new InterpreterError(Inter.getLocText("Function_Name_Should_Not_Be") + var
                    + (var != null ? (" " + var.getClass()) : ""));
        }

        // An unresolved name is not cached, so every later call repeats the whole search.
        if (clazz == null) {
            return null;
        }

        // Only the Class is cached; instantiation below happens on every call, so each caller gets
        // its own Function object.
        this.initedFunctionClasses.put(pName, clazz);
        Object object = null;
        try {
            // Needs a public no-arg constructor; if construction fails, the error is logged and
            // null is returned, but the class stays cached.
            object = clazz.newInstance();
        } catch (Exception exp) {
            FRContext.getLogger().error(exp.getMessage(), exp);
            return null;
        }
        return (Function) object;
    }

    private static NameSpace instance = null;

    /**
     * 取得实例
     *
     * @return NameSpace
     */
    public static NameSpace getInstance() {
        // Lazily created on first use; the class cache lives on this one shared instance.
        if (instance == null) {
            instance = new DefaultNameSpace();
        }

        return instance;
    }

    private DefaultNameSpace() {
    }

    /**
     * 变量的标识
     *
     * @return 字符串
     */
    public String toString() {
        return "FUNCTION_NAMESPACE";
    }
}
