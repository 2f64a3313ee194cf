/*
 * Rewrites a SELECT so it matches no rows. It parses the text with JSqlParser, appends 1 = 0 to
 * the WHERE clause of every plain select it reaches, and prints the tree back as SQL. Set
 * operations and parenthesized selects are walked recursively, so every branch gets the condition.
 */
package com.fr.general.sql.converter;

import com.fr.general.jsqlparser.JSQLParserException;
import com.fr.general.jsqlparser.expression.Expression;
import com.fr.general.jsqlparser.expression.LongValue;
import com.fr.general.jsqlparser.expression.Parenthesis;
import com.fr.general.jsqlparser.expression.operators.conditional.AndExpression;
import com.fr.general.jsqlparser.expression.operators.relational.EqualsTo;
import com.fr.general.jsqlparser.parser.CCJSqlParserUtil;
import com.fr.general.jsqlparser.statement.Statement;
import com.fr.general.jsqlparser.statement.select.ParenthesedSelect;
import com.fr.general.jsqlparser.statement.select.PlainSelect;
import com.fr.general.jsqlparser.statement.select.Select;
import com.fr.general.jsqlparser.statement.select.SetOperationList;

/**
 * 把查询改成不返回记录的查询(只要列的信息): 每个select的条件上加上1=0
 */
public class NoRecordConverter {

    private NoRecordConverter() {
    }

    /**
     * 改写sql; 不是查询的语句原样返回
     *
     * @throws JSQLParserException sql解析不了
     */
    public static String convert(String sql) throws JSQLParserException {
        Statement statement = CCJSqlParserUtil.parse(sql);
        if (!(statement instanceof Select)) {
            // Statements that are not SELECTs come back unchanged, including their original
            // formatting.
            return sql;
        }
        addFalseCondition((Select) statement);
        // The result is regenerated from the parse tree, so its spacing and letter case may differ
        // from the input.
        return statement.toString();
    }

    private static void addFalseCondition(Select select) {
        if (select instanceof PlainSelect) {
            PlainSelect plain = (PlainSelect) select;
            // A new expression is built for each select, so no node is shared between branches.
            Expression never = new EqualsTo(new LongValue(1), new LongValue(0));
            Expression where = plain.getWhere();
            // Parentheses keep the old OR terms together. "a = 1 OR b = 2" becomes "(a = 1 OR b =
            // 2) AND 1 = 0" rather than printing in a form where AND binds only to b = 2.
            plain.setWhere(where == null ? never : new AndExpression(new Parenthesis(where), never));
        } else if (select instanceof SetOperationList) {
            // Each branch of the set operation is rewritten in place.
            java.util.List selects = ((SetOperationList) select).getSelects();
            for (int i = 0; i < selects.size(); i++) {
                addFalseCondition((Select) selects.get(i));
            }
        } else if (select instanceof ParenthesedSelect) {
            // Unwraps one level of parentheses and recurses; other kinds of Select are left as
            // they are.
            addFalseCondition(((ParenthesedSelect) select).getSelect());
        }
    }
}
