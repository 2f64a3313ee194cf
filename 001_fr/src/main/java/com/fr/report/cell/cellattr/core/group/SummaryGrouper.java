/*
 * Puts every given row into one Group whose value is the result of passing each row's column value
 * through a DataFunction, with sum as the default. In XML the only saved state is the function's
 * class name, and readXML rebuilds the function from that name with a no-arg constructor. Each
 * group call works on a copy of the function, so the configured instance keeps no running totals
 * between calls.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.base.FRContext;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.SumFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import java.util.Arrays;
import java.util.Iterator;

/**
 * 汇总: 所有行合成一组, 值是汇总函数(求和, 计数...)的结果.
 */
public class SummaryGrouper extends RecordGrouper {
    private DataFunction function = new SumFunction();

    public DataFunction getFunction() {
        return function;
    }

    public void setFunction(DataFunction function) {
        this.function = function;
    }

    public Iterator group(DataModel dataModel, int columnIndex, int[] rows, Calculator calculator) {
        DataFunction fn;
        // Works on a clone so the running state from this call stays out of the shared configured
        // function; if cloning fails, the shared instance is used as a fallback.
        try {
            fn = (DataFunction) function.clone();
        } catch (CloneNotSupportedException e) {
            fn = function;
        }
        // Resetting before the loop clears any earlier state, which matters most in the fallback
        // case where the shared function itself is being fed.
        fn.reset();
        for (int i = 0; i < rows.length; i++) {
            fn.addData(valueAt(dataModel, rows[i], columnIndex));
        }
        // The same rows array becomes the group's rows. With an empty rows array the group still
        // exists, and its value is the function's result after a reset with no data added.
        return Arrays.asList(new Group[]{new Group(fn.getResult(), rows)}).iterator();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String className = reader.getAttrAsString("function", null);
            if (className != null) {
                try {
                    // If the class cannot be loaded or instantiated, the error is logged and the
                    // earlier function, sum by default, stays in place.
                    function = (DataFunction) GeneralUtils.classForName(className).newInstance();
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("function", function.getClass().getName());
    }

    public Object clone() throws CloneNotSupportedException {
        SummaryGrouper cloned = (SummaryGrouper) super.clone();
        // Deep-copies the function so the clone and the original can be configured separately.
        cloned.function = (DataFunction) function.clone();
        return cloned;
    }

    public boolean equals(Object o) {
        // Equality depends only on the function, compared with ComparatorUtils.equals.
        return o instanceof SummaryGrouper && ComparatorUtils.equals(function, ((SummaryGrouper) o).function);
    }
}
