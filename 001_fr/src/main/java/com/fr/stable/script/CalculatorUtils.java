/*
 * Lists the cell positions a formula refers to without needing a calculator. The text is lexed and
 * parsed into an Expression, a ColumnRowHunter is walked over every node, and the positions it
 * collected are returned.
 */
package com.fr.stable.script;

import com.fr.parser.FRLexer;
import com.fr.parser.FRParser;
import com.fr.stable.ColumnRow;
import com.fr.third.antlr.ANTLRException;

import java.io.StringReader;

/**
 * 不需要计算器的公式工具.
 */
public class CalculatorUtils {

    private CalculatorUtils() {
    }

    /**
     * 公式引用到的所有单元格
     *
     * @param statement 公式, 开头的"="可有可无
     * @return 单元格位置
     * @throws ANTLRException 语法错误
     */
    public static ColumnRow[] relatedColumnRowArray(String statement) throws ANTLRException {
        Expression expression = new FRParser(new FRLexer(new StringReader(statement))).parse();
        ColumnRowHunter hunter = new ColumnRowHunter();
        expression.traversal4Tiny(hunter);
        return hunter.getColumnRowBooty();
    }
}
