/*
 * Splits formula text into typed tokens for FRParser. tokens() reads the whole Reader on its first
 * call and caches the result, so later calls return the same list without reading again. Each
 * token carries a type constant, its text and its start offset in the text, and the list always
 * ends with an EOF token. A leading '=' after optional whitespace is skipped. An unknown
 * character, an unterminated string or ${, or a number running straight into a letter raises
 * ANTLRException.
 */
package com.fr.parser;

import com.fr.third.antlr.ANTLRException;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * 公式的词法分析: 把公式文本切成记号.
 */
public class FRLexer {

    static final int EOF = 0;
    static final int NUMBER = 1;
    static final int STRING = 2;
    static final int IDENT = 3;
    /**
     * $开头的名字, 文本含$
     */
    static final int DOLLAR = 4;
    static final int OP = 5;

    private Reader in;
    /**
     * Null until the first tokens() call; after that it holds the cached scan result.
     */
    private List tokens;

    public FRLexer(Reader in) {
        this.in = in;
    }

    /**
     * 所有记号, 最后一个是EOF
     *
     * @return 记号
     * @throws ANTLRException 有不认识的字符或字符串没有结束
     */
    List tokens() throws ANTLRException {
        if (tokens == null) {
            tokens = scan(readAll());
        }
        return tokens;
    }

    private String readAll() throws ANTLRException {
        StringBuffer sb = new StringBuffer();
        char[] buf = new char[1024];
        try {
            int len;
            while ((len = in.read(buf)) != -1) {
                sb.append(buf, 0, len);
            }
        } catch (IOException e) {
            // I/O failures are rethrown as ANTLRException, so callers handle a single exception
            // type.
            throw new ANTLRException(e.getMessage());
        }
        return sb.toString();
    }

    private static List scan(String text) throws ANTLRException {
        List list = new ArrayList();
        int i = 0;
        int len = text.length();
        // 公式开头的"="不是比较运算
        while (i < len && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        // Only one '=' is dropped: in "==A1" the second '=' becomes an OP token.
        if (i < len && text.charAt(i) == '=') {
            i++;
        }
        while (i < len) {
            char ch = text.charAt(i);
            if (Character.isWhitespace(ch)) {
                i++;
            } else if (Character.isDigit(ch) || (ch == '.' && i + 1 < len && Character.isDigit(text.charAt(i + 1)))) {
                int start = i;
                while (i < len && Character.isDigit(text.charAt(i))) {
                    i++;
                }
                // The fraction part is taken only when a digit follows the '.'.
                if (i < len && text.charAt(i) == '.' && i + 1 < len && Character.isDigit(text.charAt(i + 1))) {
                    i++;
                    while (i < len && Character.isDigit(text.charAt(i))) {
                        i++;
                    }
                } else if (i < len && text.charAt(i) == '.' && start < i && (i + 1 >= len || !isIdentStart(text.charAt(i + 1)))) {
                    // "1." 也是数
                    i++;
                }
                // The exponent is consumed only when at least one digit follows e, e+ or e-. In
                // "2e" the e is left in place and then rejected by the identifier check below.
                if (i < len && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
                    int j = i + 1;
                    if (j < len && (text.charAt(j) == '+' || text.charAt(j) == '-')) {
                        j++;
                    }
                    if (j < len && Character.isDigit(text.charAt(j))) {
                        i = j;
                        while (i < len && Character.isDigit(text.charAt(i))) {
                            i++;
                        }
                    }
                }
                // 数字后直接跟字母的(比如列名写在数字后)当作名字, 如"2A"不合法
                if (i < len && isIdentPart(text.charAt(i))) {
                    throw new ANTLRException("unexpected char '" + text.charAt(i) + "' at " + i + " in " + text);
                }
                // Token text is the raw slice, such as "1.5e-3"; the parser converts it to a
                // value.
                list.add(new Token(NUMBER, text.substring(start, i), start));
            } else if (ch == '"' || ch == '\'') {
                // Either quote character may open a string, and only the same character closes it;
                // the token text holds the unescaped content.
                int start = i;
                StringBuffer sb = new StringBuffer();
                i++;
                boolean closed = false;
                while (i < len) {
                    char c = text.charAt(i);
                    // Escapes: \n, \t and \r become control characters, and any other escaped
                    // character is kept as is, so \" and \\ give a quote and a backslash.
                    if (c == '\\' && i + 1 < len) {
                        char n = text.charAt(i + 1);
                        sb.append(n == 'n' ? '\n' : n == 't' ? '\t' : n == 'r' ? '\r' : n);
                        i += 2;
                    } else if (c == ch) {
                        // 两个引号连写表示一个引号
                        if (i + 1 < len && text.charAt(i + 1) == ch) {
                            sb.append(ch);
                            i += 2;
                        } else {
                            i++;
                            closed = true;
                            break;
                        }
                    } else {
                        sb.append(c);
                        i++;
                    }
                }
                if (!closed) {
                    throw new ANTLRException("unterminated string at " + start + " in " + text);
                }
                // The token position is the offset of the opening quote.
                list.add(new Token(STRING, sb.toString(), start));
            } else if (ch == '$') {
                int start = i;
                i++;
                // A whole run of '$' stays in one token, so $$A1 is a single DOLLAR token and the
                // parser decides its meaning.
                while (i < len && text.charAt(i) == '$') {
                    i++;
                }
                if (i < len && text.charAt(i) == '{') {
                    // ${name}
                    int end = text.indexOf('}', i);
                    if (end < 0) {
                        throw new ANTLRException("unterminated ${ at " + start + " in " + text);
                    }
                    list.add(new Token(DOLLAR, "$" + text.substring(i + 1, end).trim(), start));
                    i = end + 1;
                } else {
                    while (i < len && isIdentPart(text.charAt(i))) {
                        i++;
                    }
                    // A lone '$' with no name after it gives the token "$", which the parser
                    // rejects.
                    list.add(new Token(DOLLAR, text.substring(start, i), start));
                }
            } else if (isIdentStart(ch)) {
                int start = i;
                while (i < len && isIdentPart(text.charAt(i))) {
                    i++;
                }
                list.add(new Token(IDENT, text.substring(start, i), start));
            } else {
                // Two-character operators are tried first so that <= is not split into < and =.
                String two = i + 1 < len ? text.substring(i, i + 2) : null;
                if (two != null && ("<=".equals(two) || ">=".equals(two) || "<>".equals(two) || "!=".equals(two)
                        || "==".equals(two) || "&&".equals(two) || "||".equals(two))) {
                    list.add(new Token(OP, two, i));
                    i += 2;
                } else if ("+-*/%^=<>!&()[]{},:;~.".indexOf(ch) >= 0) {
                    list.add(new Token(OP, String.valueOf(ch), i));
                    i++;
                } else {
                    throw new ANTLRException("unexpected char '" + ch + "' at " + i + " in " + text);
                }
            }
        }
        // EOF sits at the text length, so errors at the end of input report that offset.
        list.add(new Token(EOF, "", len));
        return list;
    }

    /**
     * Character.isLetter also accepts non-ASCII letters, so such names scan as identifiers.
     */
    static boolean isIdentStart(char ch) {
        return Character.isLetter(ch) || ch == '_';
    }

    static boolean isIdentPart(char ch) {
        return Character.isLetterOrDigit(ch) || ch == '_';
    }

    /**
     * 一个记号
     */
    static class Token {
        final int type;
        final String text;
        final int pos;

        Token(int type, String text, int pos) {
            this.type = type;
            this.text = text;
            this.pos = pos;
        }

        /**
         * Only OP tokens match; a STRING token whose text is "(" does not.
         */
        boolean is(String op) {
            return type == OP && text.equals(op);
        }

        public String toString() {
            // EOF prints as <end> so parser messages never show an empty token.
            return type == EOF ? "<end>" : text;
        }
    }
}
