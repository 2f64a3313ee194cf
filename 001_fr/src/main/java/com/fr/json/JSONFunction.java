/*
 * Holds a script function's argument names and body, and renders them as unquoted function source
 * text that JSONObject writes into JSON output as is.
 */
package com.fr.json;

/**
 * 写进JSON中的js函数, 输出时不加引号: function(arg1,arg2){body}
 */
public class JSONFunction {

    private String[] arguments;
    private String body;

    public JSONFunction(String[] arguments, String body) {
        // A null argument array becomes an empty one, so toString can loop without a null check.
        this.arguments = arguments == null ? new String[0] : arguments;
        this.body = body;
    }

    public String[] getArguments() {
        return arguments;
    }

    public String getBody() {
        return body;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("function(");
        for (int i = 0; i < arguments.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(arguments[i]);
        }
        // A null body prints as an empty body, so arguments {a,b} with body null give
        // function(a,b){}.
        sb.append("){").append(body == null ? "" : body).append('}');
        return sb.toString();
    }
}
