/*
 * Formula function returning a new Date for the current instant on each call; any arguments are
 * ignored.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

import java.util.Date;

/**
 * NOW(): 返回当前的日期和时间。
 */
public class NOW extends AbstractFunction {

    public Object run(Object[] args) {
        return new Date();
    }

    public Function.Type getType() {
        return Function.DATETIME;
    }

    public String getCN() {
        return "NOW(): 返回当前的日期和时间。";
    }

    public String getEN() {
        return "NOW(): returns the current date and time.";
    }
}
