/*
 * Rewrites cell positions after a single row or column is inserted or removed at index. Subclasses
 * supply isRow for the axis and mod for the position mapping, where -1 marks a deleted position,
 * and every public method works through those two. mod_columnrow adjusts one ColumnRow,
 * mod_fm_statement rewrites A1-style references in unquoted formula text, mod_object dispatches on
 * value type, and mod_sheetAttr moves the ranges of a WorkSheetAttr.
 */
package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;
import com.fr.base.Formula;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.stable.ColumnRow;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 插入删除行列时调整引用的公共部分. 行(列)号从 0 开始; 公式中的 A1 式引用按同样规则改写,
 * 引号中的文字不改.
 */
public abstract class AbstractRowColumnMOD implements InsertDeleteRowOrColumnAction {
    /**
     * 公式中的格子引用: 可带 \$ 的列字母和行号, 前后不能是字母数字.
     */
    private static final Pattern REFERENCE = Pattern.compile("(?<![A-Za-z0-9_.])(\\$?)([A-Za-z]{1,3})(\\$?)([0-9]+)(?![A-Za-z0-9_(])");

    /**
     * Position of the insert or delete, read by the subclasses' mod and by modIndex.
     */
    protected int index;

    /**
     * @param index 插入或删除的行(列)号
     * @param sizeList 行高(列宽)列表; 它由网格自己调整, 这里只调整引用
     */
    protected AbstractRowColumnMOD(int index, DynamicUnitList sizeList) {
        this.index = index;
    }

    /**
     * 是否改行号(否则改列号).
     */
    protected abstract boolean isRow();

    /**
     * 行(列)号调整后的值, 被删掉时为 -1.
     */
    protected abstract int mod(int i);

    /**
     * A negative coordinate on this axis means unset and returns the same object, and a deleted
     * position returns null. For InsertRowMOD at index 2, row 4 becomes 5 and row 1 stays 1.
     */
    public ColumnRow mod_columnrow(ColumnRow columnRow) {
        if (columnRow == null) {
            return null;
        }
        int value = isRow() ? columnRow.getRow() : columnRow.getColumn();
        if (value < 0) {
            return columnRow;
        }
        int modified = mod(value);
        if (modified < 0) {
            return null;
        }
        return isRow() ? ColumnRow.valueOf(columnRow.getColumn(), modified) : ColumnRow.valueOf(modified, columnRow.getRow());
    }

    /**
     * Unquoted stretches go through modReferences, and quoted ones, quotes included, are copied
     * unchanged. Only the opening quote character closes a quote, so an apostrophe inside double
     * quotes is literal, and an unterminated quote leaves the rest of the text as it is.
     */
    public String mod_fm_statement(String statement) {
        if (statement == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int start = 0;
        boolean inQuote = false;
        char quote = 0;
        for (int i = 0; i < statement.length(); i++) {
            char c = statement.charAt(i);
            if (inQuote) {
                if (c == quote) {
                    inQuote = false;
                    sb.append(statement.substring(start, i + 1));
                    start = i + 1;
                }
            } else if (c == '"' || c == '\'') {
                sb.append(modReferences(statement.substring(start, i)));
                start = i;
                inQuote = true;
                quote = c;
            }
        }
        String rest = statement.substring(start);
        sb.append(inQuote ? rest : modReferences(rest));
        return sb.toString();
    }

    private String modReferences(String text) {
        // A reference needs its letters before its digits. A letter, digit, '_' or '.' before it,
        // or a letter, digit, '_' or '(' after it, blocks a match, so LOG10( stays a function
        // call.
        Matcher matcher = REFERENCE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            ColumnRow cr = ColumnRow.valueOf(matcher.group(2).toUpperCase() + matcher.group(4));
            ColumnRow modified = mod_columnrow(cr);
            String replacement = matcher.group(0);
            // The written text is kept when the reference was deleted or when mod_columnrow
            // returned the same object.
            if (modified != null && modified != cr) {
                String columnRow = modified.toString();
                // Splits the new reference at its first digit so the captured $ signs go back
                // before the letters and before the row digits.
                int digit = 0;
                while (digit < columnRow.length() && !Character.isDigit(columnRow.charAt(digit))) {
                    digit++;
                }
                replacement = matcher.group(1) + columnRow.substring(0, digit) + matcher.group(3) + columnRow.substring(digit);
            }
            // quoteReplacement stops appendReplacement from reading a $ in the reference as a
            // group reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * 公式改写引用, 格子位置调整, 其它对象原样返回.
     */
    public Object mod_object(Object obj) {
        // A Formula is rewritten in place through its own modColumnRow with this action and is
        // returned as the same object, while a ColumnRow may come back as a new object or as null.
        if (obj instanceof Formula) {
            ((Formula) obj).modColumnRow(this);
            return obj;
        } else if (obj instanceof ColumnRow) {
            return mod_columnrow((ColumnRow) obj);
        }
        return obj;
    }

    /**
     * 分栏方向与插入删除的方向相同时, 调整分栏的起止.
     */
    public void mod_sheetAttr(WorkSheetAttr workSheetAttr) {
        // Direction 0 counts as rows. When it matches this action's axis, start and end move;
        // otherwise the opposite range moves.
        boolean rowDirection = workSheetAttr.getDirection() == 0;
        if (rowDirection == isRow()) {
            workSheetAttr.setStartIndex(modIndex(workSheetAttr.getStartIndex()));
            workSheetAttr.setEndIndex(modIndex(workSheetAttr.getEndIndex()));
        } else {
            workSheetAttr.setOppoStartIndex(modIndex(workSheetAttr.getOppoStartIndex()));
            workSheetAttr.setOppoEndIndex(modIndex(workSheetAttr.getOppoEndIndex()));
        }
    }

    /**
     * A negative value stays unset. A deleted bound falls back to index-1, but not below 0:
     * removing row 5 turns an end of 5 into 4, and removing row 0 keeps a start of 0.
     */
    private int modIndex(int i) {
        if (i < 0) {
            return i;
        }
        int modified = mod(i);
        return modified < 0 ? Math.max(index - 1, 0) : modified;
    }
}
