/*
 * Builds a Node tree from FRLexer tokens by recursive descent, with one method per precedence
 * level that calls the next tighter level for its operands. parse() loads the tokens and resets
 * the shared cursor pos. It then parses one full expression and fails unless EOF follows. Each
 * binary level loops, so operators of equal precedence, ^ included, group to the left: 2^3^2 is
 * (2^3)^2. An identifier is classified by what follows it: '(' makes a call, '.name(' a dataset
 * call, '!' or '~' a sheet or block reference; otherwise its shape decides between a cell and a
 * variable.
 */
package com.fr.parser;

import com.fr.stable.ColumnRow;
import com.fr.stable.script.Atom;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Node;
import com.fr.third.antlr.ANTLRException;

import java.util.ArrayList;
import java.util.List;

/**
 * 公式的语法分析(递归下降). 运算符由低到高:
 * ||, &amp;&amp;, 比较(= == != &lt;&gt; &lt; &gt; &lt;= &gt;=), + -, * / %, ^, 一元(- + !).
 * 基本单元: 数字, 字符串, (表达式), [数组], 函数调用 F(...), 参数 $p, 单元格 A1 / A1:B3 /
 * A1[B1:2;C1:!0] / A1{条件}, 位置 &amp;A1, 跨sheet Sheet1!A1, 跨块 block1~A1, 页内 $$A1,
 * 数据集函数 ds1.select(...), 以及其它名字(true, false, null ...).
 */
public class FRParser {

    private FRLexer lexer;
    private List tokens;
    /**
     * Index of the next unread token; every peek, next, accept and expect reads or moves it.
     */
    private int pos;

    public FRParser(FRLexer lexer) {
        this.lexer = lexer;
    }

    /**
     * 解析整条公式
     *
     * @return 语法树
     * @throws ANTLRException 语法错误
     */
    public Expression parse() throws ANTLRException {
        tokens = lexer.tokens();
        pos = 0;
        // A formula made only of whitespace or a leading '=' produces just the EOF token and is
        // rejected here.
        if (peek().type == FRLexer.EOF) {
            throw error("empty formula");
        }
        Node root = parseOr();
        // Leftover tokens after a complete expression, as in "1 2", are an error rather than being
        // ignored.
        if (peek().type != FRLexer.EOF) {
            throw error("unexpected '" + peek() + "'");
        }
        return new Expression(root);
    }

    private FRLexer.Token peek() {
        return (FRLexer.Token) tokens.get(pos);
    }

    private FRLexer.Token peek(int ahead) {
        // Look-ahead past the end is clamped to the final EOF token, so the index never runs past
        // the list.
        int i = Math.min(pos + ahead, tokens.size() - 1);
        return (FRLexer.Token) tokens.get(i);
    }

    private FRLexer.Token next() {
        FRLexer.Token t = peek();
        // The cursor never moves past EOF, so repeated next() calls at the end keep returning EOF.
        if (t.type != FRLexer.EOF) {
            pos++;
        }
        return t;
    }

    private boolean accept(String op) {
        if (peek().is(op)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String op) throws ANTLRException {
        if (!accept(op)) {
            throw error("expecting '" + op + "' but found '" + peek() + "'");
        }
    }

    private ANTLRException error(String msg) {
        // The message carries the offset of the current token, not of the start of the construct
        // that failed.
        return new ANTLRException(msg + " at " + peek().pos);
    }

    private Node parseOr() throws ANTLRException {
        Node left = parseAnd();
        while (peek().is("||")) {
            next();
            left = new BinaryNode("||", left, parseAnd());
        }
        return left;
    }

    private Node parseAnd() throws ANTLRException {
        Node left = parseComparison();
        while (peek().is("&&")) {
            next();
            left = new BinaryNode("&&", left, parseComparison());
        }
        return left;
    }

    private Node parseComparison() throws ANTLRException {
        Node left = parseAdditive();
        while (true) {
            FRLexer.Token t = peek();
            // Comparisons chain left to right: a < b < c compares the boolean result of a < b with
            // c.
            if (t.is("=") || t.is("==") || t.is("!=") || t.is("<>") || t.is("<") || t.is(">")
                    || t.is("<=") || t.is(">=")) {
                next();
                left = new BinaryNode(t.text, left, parseAdditive());
            } else {
                return left;
            }
        }
    }

    private Node parseAdditive() throws ANTLRException {
        Node left = parseMultiplicative();
        while (peek().is("+") || peek().is("-")) {
            String op = next().text;
            left = new BinaryNode(op, left, parseMultiplicative());
        }
        return left;
    }

    private Node parseMultiplicative() throws ANTLRException {
        Node left = parsePower();
        while (peek().is("*") || peek().is("/") || peek().is("%")) {
            String op = next().text;
            left = new BinaryNode(op, left, parsePower());
        }
        return left;
    }

    private Node parsePower() throws ANTLRException {
        Node left = parseUnary();
        while (peek().is("^")) {
            next();
            left = new BinaryNode("^", left, parseUnary());
        }
        return left;
    }

    private Node parseUnary() throws ANTLRException {
        // Unary operators recurse, so --1 and !-x nest. They bind tighter than ^, which makes -2^2
        // parse as (-2)^2.
        if (peek().is("-") || peek().is("+") || peek().is("!")) {
            String op = next().text;
            return new UnaryNode(op, parseUnary());
        }
        return parsePrimary();
    }

    private Node parsePrimary() throws ANTLRException {
        FRLexer.Token t = next();
        switch (t.type) {
            case FRLexer.NUMBER:
                // The source text of the number is kept so it renders back unchanged.
                return new ConstantNode(OperationUtils.parseNumber(t.text), t.text);
            case FRLexer.STRING:
                // A quoted string followed by ! or ~ is a quoted sheet or block name, as in 'block
                // 1'~A1.
                if (peek().is("!") || peek().is("~")) {
                    return parseInterval(t.text);
                }
                return new ConstantNode(t.text);
            case FRLexer.DOLLAR:
                return parseDollar(t);
            case FRLexer.IDENT:
                return parseIdent(t);
            case FRLexer.OP:
                if (t.is("(")) {
                    Node inner = parseOr();
                    expect(")");
                    // Only a BinaryNode is marked; for any other inner node the parentheses are
                    // not kept when rendered.
                    if (inner instanceof BinaryNode) {
                        ((BinaryNode) inner).setParenthesized(true);
                    }
                    return inner;
                } else if (t.is("[")) {
                    return new ArrayNode(parseList("]"));
                } else if (t.is("&")) {
                    // &A1 takes one cell, which may carry [..] or {..} parts but no :range.
                    FRLexer.Token cell = next();
                    if (cell.type != FRLexer.IDENT || !isColumnRow(cell.text)) {
                        throw error("expecting a cell after '&'");
                    }
                    return new CRAddress(parseColumnRowLiteral(cell.text));
                }
                break;
            default:
                break;
        }
        // Steps back so the error offset points at the offending token rather than the one after
        // it.
        if (t.type != FRLexer.EOF) {
            pos--;
        }
        throw error("unexpected '" + t + "'");
    }

    private Node[] parseList(String close) throws ANTLRException {
        List list = new ArrayList();
        // An immediate close gives an empty list, so F() and [] are allowed; a trailing comma, as
        // in F(1,), fails inside parseOr.
        if (!accept(close)) {
            do {
                list.add(parseOr());
            } while (accept(","));
            expect(close);
        }
        return (Node[]) list.toArray(new Node[list.size()]);
    }

    private Node parseDollar(FRLexer.Token t) throws ANTLRException {
        String text = t.text;
        // $$A1: 只取本页的格子
        if (text.startsWith("$$") && !text.startsWith("$$$") && isColumnRow(text.substring(2))) {
            return new ColumnRowRangeInPage(parseRange(text.substring(2)));
        }
        if ("$".equals(text)) {
            throw error("expecting a name after '$'");
        }
        // The variable receives the token text with its '$' prefix, for example "$p".
        return new VariableNode(text);
    }

    private Node parseIdent(FRLexer.Token t) throws ANTLRException {
        String name = t.text;
        if (peek().is("(")) {
            next();
            return new FunctionCall(name, parseList(")"));
        }
        // Three-token look-ahead: name.fn( is a dataset call, while name.x without '(' leaves the
        // '.' unconsumed.
        if (peek().is(".") && peek(1).type == FRLexer.IDENT && peek(2).is("(")) {
            // Consumes the '.', the function name and the '(' in turn.
            next();
            String fn = next().text;
            next();
            return new DatasetFunctionCall(name, fn, parseList(")"));
        }
        if (peek().is("!") || peek().is("~")) {
            return parseInterval(name);
        }
        if (isColumnRow(name)) {
            // Checked before parseRange consumes any [, { or :, so the look-ahead sees the token
            // right after the name.
            boolean plain = !peek().is("[") && !peek().is("{") && !peek().is(":");
            ColumnRowRange range = parseRange(name);
            // Only a bare cell name containing a lowercase letter, such as a1, becomes an
            // Ambiguity; A1, a1:b2 and a1[...] are taken as cells.
            if (plain && !name.equals(name.toUpperCase())) {
                return new Ambiguity(name, range);
            }
            return range;
        }
        return new VariableNode(name);
    }

    /**
     * Sheet1!A1 或 block1~A1
     */
    private Node parseInterval(String name) throws ANTLRException {
        // The separator is consumed here; the caller only peeked at it.
        boolean sheet = next().is("!");
        FRLexer.Token cell = next();
        if (cell.type != FRLexer.IDENT || !isColumnRow(cell.text)) {
            pos--;
            throw error("expecting a cell after " + (sheet ? "'!'" : "'~'"));
        }
        Atom atom = parseRange(cell.text);
        return sheet ? (Node) new SheetIntervalLiteral(name, atom) : new BlockIntervalLiteral(name, atom);
    }

    private ColumnRowRange parseRange(String name) throws ANTLRException {
        ColumnRowLiteral from = parseColumnRowLiteral(name);
        ColumnRowLiteral to = null;
        // A range needs ':' followed by another cell name; in A1:x the ':' is left unconsumed.
        if (peek().is(":") && peek(1).type == FRLexer.IDENT && isColumnRow(peek(1).text)) {
            next();
            // The second end goes through parseColumnRowLiteral too, so it can carry its own [..]
            // and {..} parts.
            to = parseColumnRowLiteral(next().text);
        }
        return new ColumnRowRange(from, to);
    }

    private ColumnRowLiteral parseColumnRowLiteral(String name) throws ANTLRException {
        ColumnRow target = toColumnRow(name);
        List dims = new ArrayList();
        // Location list such as A1[B1:2;C1:!0]: each entry is a parent cell with an optional ':'
        // index, and every entry after a ';' gets up=true.
        if (accept("[")) {
            boolean up = false;
            // Commas are skipped, so separators between entries are optional; a missing ']' ends
            // in the parent-cell error once EOF is read.
            while (!accept("]")) {
                if (accept(";")) {
                    up = true;
                    continue;
                }
                if (accept(",")) {
                    continue;
                }
                FRLexer.Token parent = next();
                if (parent.type != FRLexer.IDENT || !isColumnRow(parent.text)) {
                    pos--;
                    throw error("expecting a parent cell in location");
                }
                String op = "";
                Node index = null;
                if (accept(":")) {
                    // A leading +, - or ! is stored as op and kept out of the index. The index
                    // itself is parsed at additive level, so comparisons or logic in it need
                    // parentheses.
                    if (peek().is("+") || peek().is("-") || peek().is("!")) {
                        op = next().text;
                    }
                    index = parseAdditive();
                }
                dims.add(new ColumnRowLiteral.LocationDim(toColumnRow(parent.text), up, op, index));
            }
        }
        Node filter = null;
        // The filter is a full expression, such as A1{B1 > 3}.
        if (accept("{")) {
            filter = parseOr();
            expect("}");
        }
        return new ColumnRowLiteral(target, (ColumnRowLiteral.LocationDim[]) dims.toArray(new ColumnRowLiteral.LocationDim[dims.size()]), filter);
    }

    /**
     * 是否单元格名: 1到3个字母加从1开始的行号
     */
    static boolean isColumnRow(String name) {
        // Accepts 1 to 3 ASCII letters, then a first digit other than 0, with at most 9 digits in
        // all, which keeps the row within int range for Integer.parseInt. A1 and xfd99 pass; A01,
        // ABCD1 and A fail.
        int i = 0;
        while (i < name.length() && i < 4 && isAsciiLetter(name.charAt(i))) {
            i++;
        }
        if (i == 0 || i > 3 || i >= name.length() || name.charAt(i) == '0') {
            return false;
        }
        for (int j = i; j < name.length(); j++) {
            if (name.charAt(j) < '0' || name.charAt(j) > '9') {
                return false;
            }
        }
        return name.length() - i <= 9;
    }

    private static boolean isAsciiLetter(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    /**
     * A1 -&gt; 第0列第0行
     */
    static ColumnRow toColumnRow(String name) {
        // Expects a name already accepted by isColumnRow; other text makes charAt or parseInt
        // throw.
        int column = 0;
        int i = 0;
        while (isAsciiLetter(name.charAt(i))) {
            // Base 26 with A=1: AB gives 1*26+2 = 28, so AB10 becomes column 27, row 9 after
            // subtracting 1 from each.
            column = column * 26 + (Character.toUpperCase(name.charAt(i)) - 'A' + 1);
            i++;
        }
        return ColumnRow.valueOf(column - 1, Integer.parseInt(name.substring(i)) - 1);
    }
}
