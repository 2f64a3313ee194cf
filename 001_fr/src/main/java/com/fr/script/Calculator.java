/*
 * Evaluates formula strings: parse turns a statement into an Expression through a shared,
 * size-bounded LRU cache, and eval runs that expression against this calculator, which then
 * answers the expression's variable, reference and function lookups. Each instance has its own
 * variables, attributes keyed by object (the current cell is kept under ColumnRow.class) and a
 * stack of pushed namespaces, while per-thread variables and a namespace live in ThreadLocals
 * reached through DefaultNameSpace. Pushed namespaces and thread values are never removed
 * automatically, so each pushNameSpace needs a matching removeNameSpace and each thread value
 * needs clearing with null.
 */
package com.fr.script;

import com.fr.base.DefaultNameSpace;
import com.fr.base.Parameter;
import com.fr.parser.Ambiguity;
import com.fr.parser.FRLexer;
import com.fr.parser.FRParser;
import com.fr.parser.VariableNode;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Function;
import com.fr.stable.script.NameSpace;
import com.fr.third.antlr.ANTLRException;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 公式计算器.
 * 变量按以下顺序解析: 计算器自己的变量(set), 压入的命名空间(后压入的先问), 最后是DefaultNameSpace
 * (true, false, null等关键字, 线程上保存的变量和命名空间). 函数按同样的顺序在命名空间里找.
 */
public class Calculator implements CalculatorProvider {

    /**
     * Upper bound on the number of parsed statements kept in the shared cache.
     */
    private static final int PARSE_CACHE_SIZE = 2048;

    /**
     * 解析过的公式, 语法树不可变, 可在计算器之间共用
     */
    private static final Map PARSE_CACHE = new LinkedHashMap(16, 0.75f, true) {
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > PARSE_CACHE_SIZE;
        }
    };

    /**
     * Per-thread slots; a value stays on the thread until the matching put method is called with
     * null.
     */
    private static final ThreadLocal SAVED_NAMESPACE = new ThreadLocal();
    private static final ThreadLocal SAVED_VARIABLES = new ThreadLocal();

    private CalculatorMap variables = CalculatorMap.createEmptyMap();
    private Map attributes = new HashMap();
    private LinkedList nameSpaceList = new LinkedList();

    /**
     * 新建计算器
     *
     * @return 计算器
     */
    public static Calculator createCalculator() {
        return new Calculator();
    }

    /**
     * Private, so instances are made through createCalculator.
     */
    private Calculator() {
    }

    /**
     * 在当前线程上保存一个命名空间(比如报表的参数), 之后本线程上的所有计算器都能解析它的变量.
     * 传null清除.
     *
     * @param ns 命名空间
     */
    public static void putThreadSavedNameSpace(NameSpace ns) {
        if (ns == null) {
            SAVED_NAMESPACE.remove();
        } else {
            SAVED_NAMESPACE.set(ns);
        }
    }

    /**
     * 当前线程上保存的命名空间
     *
     * @return 命名空间, 没有时为null
     */
    public static Object getSavedSessionNameSpace() {
        return SAVED_NAMESPACE.get();
    }

    /**
     * 在当前线程上保存一组变量(比如当前请求的servletURL, serverURL, contextPath), 之后本线程上的所有计算器
     * 和模板都能解析它们. 名字不区分大小写, 传null清除.
     *
     * @param variables 变量名到值
     */
    public static void putThreadSavedVariables(Map variables) {
        if (variables == null) {
            SAVED_VARIABLES.remove();
        } else {
            SAVED_VARIABLES.set(CalculatorMap.create(variables));
        }
    }

    /**
     * 当前线程上保存的变量
     *
     * @return 变量表(键不区分大小写), 没有时为null
     */
    public static Object getSavedVariables() {
        return SAVED_VARIABLES.get();
    }

    /**
     * 算出参数的值: 计算器能按名字解析到的用解析到的值, 否则用参数自己的默认值(公式则计算).
     * 返回新的参数, 不改动传入的参数.
     *
     * @param calculator 计算器
     * @param params     参数
     * @return 算好值的参数
     */
    public static ParameterProvider[] processParameters(CalculatorProvider calculator, ParameterProvider[] params) {
        // A null array gives an empty array, while a null entry leaves a null slot at the same
        // index, so the result always has the input's length.
        if (params == null) {
            return new ParameterProvider[0];
        }
        ParameterProvider[] res = new ParameterProvider[params.length];
        for (int i = 0; i < params.length; i++) {
            ParameterProvider p = params[i];
            if (p == null) {
                continue;
            }
            // A value the calculator resolves by name wins over the parameter's default: if it
            // resolves "area" to "North", that is used even when the default is a formula; only a
            // null resolution falls back to the default, and a formula default that fails to
            // evaluate gives null.
            Object value = calculator.resolveVariable(p.getName());
            if (value == null) {
                value = p.getValue();
                if (value instanceof FormulaProvider) {
                    try {
                        value = calculator.evalValue((FormulaProvider) value);
                    } catch (UtilEvalError e) {
                        value = null;
                    }
                }
            }
            Parameter copy;
            // The caller's parameter is cloned or rebuilt before setValue so it is not modified;
            // if cloning fails, only the name is carried over to the copy.
            if (p instanceof Parameter) {
                try {
                    copy = (Parameter) ((Parameter) p).clone();
                } catch (CloneNotSupportedException e) {
                    copy = new Parameter(p.getName());
                }
            } else {
                copy = new Parameter(p.getName());
            }
            copy.setValue(value);
            res[i] = copy;
        }
        return res;
    }

    public Expression parse(String statement) throws ANTLRException {
        if (statement == null) {
            throw new ANTLRException("null formula");
        }
        Expression expression;
        // The lock covers only map access and parsing runs outside it, so two threads may parse
        // the same statement at once, and the later put just replaces the earlier entry.
        synchronized (PARSE_CACHE) {
            expression = (Expression) PARSE_CACHE.get(statement);
        }
        if (expression == null) {
            // A parse failure propagates as ANTLRException before the put, so broken statements
            // are never cached.
            expression = new FRParser(new FRLexer(new StringReader(statement))).parse();
            synchronized (PARSE_CACHE) {
                PARSE_CACHE.put(statement, expression);
            }
        }
        return expression;
    }

    public Object eval(String statement) throws UtilEvalError {
        // 空公式(包括只有"=")没有值
        if (statement == null || statement.trim().length() == 0 || "=".equals(statement.trim())) {
            return null;
        }
        Expression expression;
        try {
            expression = parse(statement);
        } catch (ANTLRException e) {
            // Parse errors reach the caller as UtilEvalError, so they share the error type of
            // evaluation failures.
            throw new UtilEvalError(e.getMessage());
        }
        return expression.eval(this);
    }

    public Object eval(FormulaProvider formula) throws UtilEvalError {
        return eval(formula.getContent());
    }

    public Object evalValue(String statement) throws UtilEvalError {
        // Same as eval, except the result is passed through
        // CalculatorProviderContext.result2Value.
        return CalculatorProviderContext.result2Value(eval(statement));
    }

    public Object evalValue(FormulaProvider formula) throws UtilEvalError {
        return evalValue(formula.getContent());
    }

    /**
     * Renders a statement back to text relative to a cell: a parse failure returns null, and the
     * given cell is set as the current cell only while exString runs; a null cell leaves whatever
     * current cell is already set.
     */
    public String exStatement(ColumnRow currentCr, String statement) {
        Expression expression;
        try {
            expression = parse(statement);
        } catch (ANTLRException e) {
            return null;
        }
        Object old = getAttribute(ColumnRow.class);
        if (currentCr != null) {
            setAttribute(ColumnRow.class, currentCr);
        }
        try {
            // 原公式以"="开头时结果也以"="开头
            String res = expression.exString(this);
            // For example, " =A1+1" starts with "=" after trimming, so "=" is added in front of
            // the rendered text.
            return statement.trim().startsWith("=") ? "=" + res : res;
        } finally {
            // The finally block restores the previous current cell, or removes the attribute if
            // there was none, even when exString throws.
            if (currentCr != null) {
                if (old == null) {
                    removeAttribute(ColumnRow.class);
                } else {
                    setAttribute(ColumnRow.class, old);
                }
            }
        }
    }

    /**
     * Lookup order is this calculator's own variables by the exact name, then "$name" falling back
     * to "name" (never for names starting with "$$"), then pushed namespaces newest first, then
     * DefaultNameSpace; with set("p", 5), "$p" resolves to 5 while "$$p" goes on to the
     * namespaces.
     */
    public Object resolveVariable(Object var) {
        if (var instanceof String) {
            String name = (String) var;
            if (variables.containsKey(name)) {
                return variables.get(name);
            }
            if (name.startsWith("$") && !name.startsWith("$$") && variables.containsKey(name.substring(1))) {
                return variables.get(name.substring(1));
            }
        }
        // Non-String keys such as Ambiguity objects or cell ranges skip the own variables and
        // start here; a namespace returning null passes the key on to the one pushed before it.
        for (int i = nameSpaceList.size() - 1; i >= 0; i--) {
            Object res = ((NameSpace) nameSpaceList.get(i)).getVariable(var, this);
            if (res != null) {
                return res;
            }
        }
        return DefaultNameSpace.getInstance().getVariable(var, this);
    }

    public Object resolveReference(Atom atom) throws UtilEvalError {
        Object res;
        if (atom instanceof VariableNode) {
            res = resolveVariable(((VariableNode) atom).getName());
        } else if (atom instanceof Ambiguity) {
            // An ambiguous atom is tried three ways, as itself, as its cell range, then as a name,
            // and the first non-null value wins.
            Ambiguity ambiguity = (Ambiguity) atom;
            res = resolveVariable(ambiguity);
            if (res == null) {
                res = resolveVariable(ambiguity.getColumnRowRange());
            }
            if (res == null) {
                res = resolveVariable(ambiguity.getName());
            }
        } else {
            res = resolveVariable(atom);
        }
        // A reference that resolves to nothing becomes Primitive.NULL rather than Java null.
        return res == null ? Primitive.NULL : CalculatorProviderContext.result2Value(res);
    }

    /**
     * Functions come only from pushed namespaces, newest first, and then DefaultNameSpace;
     * variables set on this calculator never supply a function.
     */
    public Function resolveMethod(Object name) {
        for (int i = nameSpaceList.size() - 1; i >= 0; i--) {
            Function fn = ((NameSpace) nameSpaceList.get(i)).getMethod(name, this);
            if (fn != null) {
                return fn;
            }
        }
        return DefaultNameSpace.getInstance().getMethod(name, this);
    }

    /**
     * Unlike variables and functions there is no DefaultNameSpace fallback, so this is null unless
     * a pushed namespace knows the cell.
     */
    public Object resolveRelateCellElements(ColumnRow columnRow) {
        for (int i = nameSpaceList.size() - 1; i >= 0; i--) {
            Object res = ((NameSpace) nameSpaceList.get(i)).getRelateCellElements(columnRow, this);
            if (res != null) {
                return res;
            }
        }
        return null;
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    public void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    public void removeAttribute(Object key) {
        attributes.remove(key);
    }

    public void pushNameSpace(NameSpace ns) {
        // A null namespace is ignored, so it never reaches the lookup loops.
        if (ns != null) {
            nameSpaceList.add(ns);
        }
    }

    public void removeNameSpace(NameSpace ns) {
        // 去掉最后压入的那一个
        int index = nameSpaceList.lastIndexOf(ns);
        if (index >= 0) {
            nameSpaceList.remove(index);
        }
    }

    /**
     * 压入的命名空间, 先压入的在前
     *
     * @return 命名空间
     */
    public LinkedList getNameSpaceList() {
        // Returns the live list, so changes to it change the lookup order directly.
        return nameSpaceList;
    }

    public void set(String name, Object value) {
        variables.put(name, value);
    }

    public Object get(String name) {
        return variables.get(name);
    }

    public void remove(String name) {
        variables.remove(name);
    }

    /**
     * Uses the same ColumnRow.class attribute that exStatement sets and restores.
     */
    public void setCurrentColumnRow(ColumnRow columnRow) {
        setAttribute(ColumnRow.class, columnRow);
    }

    public ColumnRow getCurrentColumnRow() {
        return (ColumnRow) getAttribute(ColumnRow.class);
    }
}
