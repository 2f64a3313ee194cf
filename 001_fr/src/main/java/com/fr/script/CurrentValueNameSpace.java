/*
 * Namespace that answers only the variable name "$$$", returning the value given at construction;
 * any other name returns null, so the calculator moves on to the next namespace.
 */
package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * 当前值的命名空间: 公式里的$$$取到这里保存的值(比如当前格子的值).
 */
public class CurrentValueNameSpace extends AbstractNameSpace {

    private Object value;

    public CurrentValueNameSpace(Object value) {
        this.value = value;
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        if ("$$$".equals(var)) {
            return value;
        }
        return null;
    }
}
