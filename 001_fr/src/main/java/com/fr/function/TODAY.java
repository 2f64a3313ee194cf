/*
 * Implements the TODAY formula function, returning the current date in the default time zone with
 * every time field cleared.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

import java.util.Calendar;

/**
 * TODAY(): 返回今天的日期(时间为0点)。
 */
public class TODAY extends AbstractFunction {

    public Object run(Object[] args) {
        Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY is used rather than HOUR, so an afternoon call also lands on midnight of the
        // same day.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public Function.Type getType() {
        return Function.DATETIME;
    }

    public String getCN() {
        return "TODAY(): 返回今天的日期(时间为0点)。";
    }

    public String getEN() {
        return "TODAY(): returns today's date at midnight.";
    }
}
