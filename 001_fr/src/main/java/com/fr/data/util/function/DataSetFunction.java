/*
 * Sends a data set function call, by its lowercased name, to one of the abstract resolve methods
 * that subclasses implement. fn_source_filter and fn_cc_ex_result help those methods by moving a
 * SingleRowNameSpace's row index before each eval. A condition or expression then sees one row's
 * values at a time.
 */
package com.fr.data.util.function;

import com.fr.cache.list.IntList;
import com.fr.data.SingleRowNameSpace;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.parser.DatasetFunctionCall;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Node;

/**
 * 数据集函数的解析: ds.select(结果, 条件), ds.group(结果, 条件), ds.value(...), ds.column(...)...
 * 按函数名分给各个方法; 函数名不分大小写, 不认识的函数结果为null.
 */
public abstract class DataSetFunction {
    /**
     * select: 所有满足条件的行的结果.
     */
    public static final char MARK_SELECT = 'S';
    /**
     * group: 去掉重复后的结果.
     */
    public static final char MARK_GROUP = 'G';

    public Object resolveDatasetFunction(DatasetFunctionCall call) {
        String dsName = call.getSourceName();
        // A null name becomes "", matches no branch, and the call gives null. "SELECT" and
        // "select" go to the same branch.
        String fnName = call.getFnName() == null ? "" : call.getFnName().toLowerCase();
        Node[] args = call.getArguments();
        if ("select".equals(fnName)) {
            return resolveFunction(dsName, args, MARK_SELECT);
        } else if ("group".equals(fnName)) {
            return resolveFunction(dsName, args, MARK_GROUP);
        } else if ("xselect".equals(fnName)) {
            return resolveXFunction(dsName, args, MARK_SELECT);
        } else if ("xgroup".equals(fnName)) {
            return resolveXFunction(dsName, args, MARK_GROUP);
        } else if ("value".equals(fnName)) {
            return resolveValue(dsName, args);
        } else if ("column".equals(fnName)) {
            return resolveColumn(dsName, args);
        } else if ("getcolumncount".equals(fnName) || "columncount".equals(fnName)) {
            return resolveColumnCount(dsName, args);
        } else if ("getcolumnname".equals(fnName) || "columnname".equals(fnName)) {
            return resolveColumnName(dsName, args);
        }
        return null;
    }

    /**
     * select和group.
     *
     * @param conArray 第一个为结果表达式, 第二个(可选)为过滤条件
     * @param mark     MARK_SELECT或MARK_GROUP
     */
    public abstract Object resolveFunction(String dsName, Node[] conArray, char mark);

    /**
     * xselect和xgroup: 不按当前格的父格过滤的select和group.
     */
    public abstract Object resolveXFunction(String dsName, Node[] conArray, char mark);

    public abstract Object resolveColumn(String dsName, Node[] arr);

    public abstract Object resolveColumnCount(String dsName, Node[] arr);

    public abstract Object resolveColumnName(String dsName, Node[] arr);

    public abstract Object resolveValue(String dsName, Node[] arr);

    /**
     * 过滤: 留下条件为真的行. 计算器中已放入ns, 逐行移动ns的行号计算条件; 计算出错的行不要.
     */
    protected int[] fn_source_filter(Node condition, int[] sourceRows, SingleRowNameSpace ns, Calculator calculator) {
        // Rows keep their input order. For example, rows {2, 5, 7} with the condition true only on
        // row 5 give {5}.
        IntList result = new IntList(sourceRows.length);
        for (int i = 0; i < sourceRows.length; i++) {
            ns.setRowIndex(sourceRows[i]);
            try {
                // Only Boolean.TRUE keeps a row, so a result such as 1 or "true" drops it.
                if (Boolean.TRUE.equals(condition.eval(calculator))) {
                    result.add(sourceRows[i]);
                }
            } catch (UtilEvalError e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return result.toArray();
    }

    /**
     * 各行的结果表达式的值. 计算时放入ns并逐行移动行号, 算完后取出; 计算出错的行值为Primitive.ERROR.
     */
    protected Object[] fn_cc_ex_result(Node expression, int[] rows, DataModel dm, SingleRowNameSpace ns, Calculator calculator) {
        // The result array has the same length and order as rows.
        Object[] result = new Object[rows.length];
        // ns is pushed here and removed in finally, so the calculator never keeps it, even when
        // eval throws something other than UtilEvalError.
        calculator.pushNameSpace(ns);
        try {
            for (int i = 0; i < rows.length; i++) {
                ns.setRowIndex(rows[i]);
                try {
                    result[i] = expression.eval(calculator);
                } catch (UtilEvalError e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                    result[i] = Primitive.ERROR_VALUE;
                }
            }
        } finally {
            calculator.removeNameSpace(ns);
        }
        return result;
    }
}
