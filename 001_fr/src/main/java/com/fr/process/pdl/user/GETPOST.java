/*
 * Formula function named getPost, which is not listed in FormulaUtils.FORMULAS.
 */
package com.fr.process.pdl.user;

public class GETPOST extends ProcessFunction {
    private static String NAME = "getPost";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Object run(Object[] values) {
        // 尚未实现，始终返回空
        return null;
    }
}
