/*
 * Immutable zero-based cell coordinate that converts to and from spreadsheet-style names like
 * "B12". valueOf(String) parses and toString prints with the same base-26 letter scheme, and bad
 * input maps to the shared ERROR sentinel, which validate and toString treat as invalid. equals
 * and hashCode compare only column and row, so any (-1, -1) equals ERROR.
 */
package com.fr.stable;

import java.io.Serializable;

/**
 * 单元格的位置, 列和行都从0开始. 文字形式如"A1"(列A, 行1).
 */
public final class ColumnRow implements Serializable, Cloneable, ColumnRowRelated {

    /**
     * 不合法的位置
     */
    public static final ColumnRow ERROR = new ColumnRow(-1, -1);

    public final int column;
    public final int row;

    private ColumnRow(int column, int row) {
        this.column = column;
        this.row = row;
    }

    /**
     * No range check: negative values are accepted and only validate reveals them.
     */
    public static ColumnRow valueOf(int column, int row) {
        return new ColumnRow(column, row);
    }

    /**
     * 由"A1"形式的文字得到位置, 格式不对时返回ERROR. 列名前后和行号前的"$"忽略.
     */
    public static ColumnRow valueOf(String text) {
        if (text == null) {
            return ERROR;
        }
        // After trimming, upper-casing and dropping every '$', "$b$12" becomes "B12".
        String s = text.trim().toUpperCase().replace("$", "");
        int i = 0;
        int column = 0;
        while (i < s.length() && s.charAt(i) >= 'A' && s.charAt(i) <= 'Z') {
            // Letters form bijective base 26 with A=1: "B" gives 2, "AA" gives 1*26+1 = 27; the
            // stored column is this minus one.
            column = column * 26 + (s.charAt(i) - 'A' + 1);
            i++;
        }
        // No letters, or nothing after them, means the text is not a cell name; trailing letters
        // such as "B1C" fail in parseInt below.
        if (i == 0 || i == s.length()) {
            return ERROR;
        }
        try {
            int row = Integer.parseInt(s.substring(i));
            if (row < 1) {
                return ERROR;
            }
            // Turns the 1-based name into 0-based indices: "B12" yields column 1, row 11.
            return new ColumnRow(column - 1, row - 1);
        } catch (NumberFormatException e) {
            return ERROR;
        }
    }

    /**
     * 位置是否合法: 不为null, 列和行都不小于0
     */
    public static boolean validate(ColumnRow columnRow) {
        return columnRow != null && columnRow.column >= 0 && columnRow.row >= 0;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    /**
     * 列号(从0开始)转成列名, 0为A, 26为AA
     */
    private static String columnIndexToName(int column) {
        StringBuffer sb = new StringBuffer();
        int n = column + 1;
        while (n > 0) {
            // Inverse of the parsing loop: column 27 gives n = 28, first 'B' from (28-1)%26 = 1,
            // then n = 1 gives 'A', so "AB".
            sb.insert(0, (char) ('A' + (n - 1) % 26));
            n = (n - 1) / 26;
        }
        return sb.toString();
    }

    /**
     * 单元格位置引用的就是它自己
     */
    public ColumnRow[] getRelatedColumnRows() {
        return new ColumnRow[]{this};
    }

    public boolean equals(Object obj) {
        return obj instanceof ColumnRow && ((ColumnRow) obj).column == column && ((ColumnRow) obj).row == row;
    }

    public int hashCode() {
        return column * 31 + row;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        // Invalid positions, ERROR included, print as an empty string.
        if (!validate(this)) {
            return "";
        }
        return columnIndexToName(column) + (row + 1);
    }
}
