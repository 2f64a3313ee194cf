/*
 * Formula function getUserByName takes exactly one argument and returns the ID UserControl gives
 * for its text as a user name. A wrong argument count or a lookup exception yields null.
 */
package com.fr.process.pdl.user;

import com.fr.fs.control.UserControl;

public class GETUSERBYNAME  extends ProcessFunction{
    private static String NAME = "getUserByName";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Object run(Object[] values) {

        if (values.length != 1) {
            return null;
        }

        String name = values[0].toString();
        try {
            // The long is autoboxed to a Long, which FormulaUtils turns into a one-element ID
            // array.
            long user = UserControl.getInstance().getUser(name);
            return user;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
