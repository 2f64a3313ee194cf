/*
 * Turns evaluation results that hold cell elements into plain values. Null becomes Primitive.NULL,
 * an FArray is converted element by element, a single cell gives its value, and a cell array gives
 * NULL, a single value or an FArray depending on its length. Any other object is returned as it
 * is.
 */
package com.fr.report.cell;

import com.fr.base.Formula;
import com.fr.general.FArray;
import com.fr.general.PageCalObj;
import com.fr.general.PageCalRelationRuntimeException;
import com.fr.stable.Primitive;
import com.fr.stable.script.ValueConverter;

public class CellElementValueConverter implements ValueConverter {
    public Object result2Value(Object res) {
        return cellElement2CellValue(res);
    }

    public static Object cellElement2CellValue(Object obj) {
        return cv_of_ce_array(obj, false);
    }


    /**
     * With returnFormula true a Formula value is kept; with false its computed result is used. For
     * example, three cells give an FArray of three values, while one cell gives its value without
     * an array.
     */
    public static Object cv_of_ce_array(Object obj, boolean returnFormula) {
        if (obj == null) {
            return Primitive.NULL;
        }
        if (obj instanceof FArray) {
            FArray array = (FArray) obj;
            Object[] res = new Object[array.length()];
            for (int i = 0; i < array.length(); i++) {
                // Recurses into the element, so arrays nested in an FArray are converted as well.
                res[i] = cv_of_ce_array(array.elementAt(i), returnFormula);
            }
            return new FArray(res);
        }
        if (obj instanceof CellElement) {
            return cv_of_ce((CellElement) obj, returnFormula);
        }
        if (obj instanceof CellElement[]) {
            CellElement[] ce_array = (CellElement[]) obj;
            switch (ce_array.length) {
                case 0:
                    return Primitive.NULL;
                case 1:
                    return cv_of_ce(ce_array[0], returnFormula);
                default:
                    Object result_array[] = new Object[ce_array.length];
                    for (int i = 0; i < result_array.length; i++) {
                        result_array[i] = cv_of_ce(ce_array[i], returnFormula);
                    }
                    return new FArray(result_array);
            }
        }
        return obj;
    }


    /**
     * A null value or null formula result becomes Primitive.NULL, and a PageCalObj value throws
     * PageCalRelationRuntimeException.
     */
    private static Object cv_of_ce(CellElement ce, boolean returnFormula) {
        Object res = ce.getValue();
        if (!returnFormula && res instanceof Formula) {
            res = ((Formula) res).getResult();
        }
        if (res == null) {
            res = Primitive.NULL;
        }
        if (res instanceof PageCalObj) {
            throw new PageCalRelationRuntimeException();
        }
        return res;
    }
}
