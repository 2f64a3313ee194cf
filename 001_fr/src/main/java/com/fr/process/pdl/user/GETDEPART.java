/*
 * Formula function getDepart takes exactly one argument, a numeric value or numeric text, and
 * returns what UserControl's getCacheDepart gives for it. A wrong argument count or a lookup
 * exception yields null.
 */
package com.fr.process.pdl.user;

import com.fr.fs.control.UserControl;

public class GETDEPART extends ProcessFunction {
    private static String NAME = "getDepart";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Object run(Object[] values) {

        if (values.length != 1) {
            return null;
        }

        long starter = Long.valueOf(values[0].toString());

        try {
            return UserControl.getInstance().getCacheDepart(starter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


}
