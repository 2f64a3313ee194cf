/*
 * Renders a sheet or block name back into formula text, quoting it whenever FRLexer would not read
 * it as a single identifier.
 */
package com.fr.parser;

/**
 * 写回sheet名和块名时的引号处理.
 */
class IntervalUtils {

    private IntervalUtils() {
    }

    /**
     * 名字不是普通标识符时加单引号
     */
    static String quoteName(String name) {
        boolean plain = name.length() > 0 && FRLexer.isIdentStart(name.charAt(0));
        for (int i = 0; plain && i < name.length(); i++) {
            plain = FRLexer.isIdentPart(name.charAt(i));
        }
        // Inside the quotes each ' is doubled, so block 1's becomes 'block 1''s'.
        return plain ? name : "'" + name.replaceAll("'", "''") + "'";
    }
}
