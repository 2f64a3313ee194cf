/*
 * Formula function joining the text form of each flattened argument into one String, in argument
 * order and depth-first through nested arrays. With no arguments it returns the empty string. Text
 * comes from FunctionHelper.text, so numbers, dates and nulls render however that helper converts
 * them.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

import java.util.List;

/**
 * CONCATENATE(text1,text2,…): 把参数(数组展开)的文本连接起来。
 */
public class CONCATENATE extends AbstractFunction {

    public Object run(Object[] args) {
        StringBuffer sb = new StringBuffer();
        List values = FunctionHelper.flatten(args);
        for (int i = 0; i < values.size(); i++) {
            sb.append(FunctionHelper.text(values.get(i)));
        }
        return sb.toString();
    }

    public Function.Type getType() {
        return Function.TEXT;
    }

    public String getCN() {
        return "CONCATENATE(text1,text2,…): 把参数(数组展开)的文本连接起来。";
    }

    public String getEN() {
        return "CONCATENATE(text1,text2,...): joins the texts of the arguments.";
    }
}
