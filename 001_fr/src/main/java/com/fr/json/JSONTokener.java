/*
 * A cursor over a source string that JSONObject and the JSONArray type call back into while
 * parsing: nextClean skips whitespace and comments, nextValue reads one value and re-enters the
 * JSONObject or JSONArray constructor on '{' or '[', and back un-reads one character. The single
 * index is shared state, so each call relies on the position the previous call left behind, and
 * the end of the text is signalled by returning char 0.
 */
package com.fr.json;

/**
 * 把JSON文本切分成值的读取器, JSONObject和JSONArray由字符串构造时使用
 */
public class JSONTokener {

    private String source;
    private int index;

    public JSONTokener(String source) {
        // A null source is treated as empty text, so the first read returns 0.
        this.source = source == null ? "" : source;
        this.index = 0;
    }

    /**
     * 跳过空白和注释后读出下一个字符, 读完返回0
     */
    public char nextClean() throws JSONException {
        while (true) {
            char c = next();
            // A '/' followed by '/' or '*' starts a comment; any other '/' is returned as an
            // ordinary character.
            if (c == '/' && index < source.length()) {
                char n = source.charAt(index);
                if (n == '/') {
                    // A line comment is consumed through the line break or the end of the text.
                    while (c != '\n' && c != '\r' && c != 0) {
                        c = next();
                    }
                    continue;
                } else if (n == '*') {
                    index++;
                    int end = source.indexOf("*/", index);
                    if (end < 0) {
                        throw syntaxError("Unclosed comment");
                    }
                    index = end + 2;
                    continue;
                }
            }
            // Characters at or below space are skipped; 0 is returned to mark the end.
            if (c == 0 || c > ' ') {
                return c;
            }
        }
    }

    public char next() {
        if (index < source.length()) {
            return source.charAt(index++);
        }
        // The index still advances past the end, so a following back() returns to the end instead
        // of re-reading the last character.
        index++;
        return 0;
    }

    public void back() {
        if (index > 0) {
            index--;
        }
    }

    public boolean more() {
        return index < source.length();
    }

    /**
     * 读出引号内的字符串, 开头的引号已经读过
     */
    public String nextString(char quote) throws JSONException {
        StringBuffer sb = new StringBuffer();
        while (true) {
            char c = next();
            switch (c) {
                case 0:
                case '\n':
                case '\r':
                    throw syntaxError("Unterminated string");
                case '\\':
                    c = next();
                    switch (c) {
                        case 'b':
                            sb.append('\b');
                            break;
                        case 't':
                            sb.append('\t');
                            break;
                        case 'n':
                            sb.append('\n');
                            break;
                        case 'f':
                            sb.append('\f');
                            break;
                        case 'r':
                            sb.append('\r');
                            break;
                        case 'u':
                            if (index + 4 > source.length()) {
                                throw syntaxError("Illegal escape.");
                            }
                            try {
                                sb.append((char) Integer.parseInt(source.substring(index, index + 4), 16));
                            } catch (NumberFormatException e) {
                                throw syntaxError("Illegal escape.");
                            }
                            index += 4;
                            break;
                        case 0:
                            throw syntaxError("Unterminated string");
                        default:
                            // Unknown escapes keep the character itself, so \/ gives '/' and \q
                            // gives 'q'.
                            sb.append(c);
                    }
                    break;
                default:
                    // Only the matching quote ends the string, so a single-quoted string may
                    // contain '"'.
                    if (c == quote) {
                        return sb.toString();
                    }
                    sb.append(c);
            }
        }
    }

    /**
     * 读出下一个值: JSONObject, JSONArray, 字符串, 数字, 布尔或JSONObject.NULL
     */
    public Object nextValue() throws JSONException {
        char c = nextClean();
        switch (c) {
            case '"':
            case '\'':
                return nextString(c);
            case '{':
                // Pushed back because the JSONObject constructor checks for the opening '{'
                // itself.
                back();
                return new JSONObject(this);
            case '[':
                back();
                return new JSONArray(this);
            default:
        }
        StringBuffer sb = new StringBuffer();
        // Unquoted text runs until a delimiter or a control character, so "abc," reads "abc".
        while (c >= ' ' && ",:]}/\\\"[{;=#".indexOf(c) < 0) {
            sb.append(c);
            c = next();
        }
        // The delimiter is pushed back for the caller to read as the separator.
        back();
        String s = sb.toString().trim();
        if (s.length() == 0) {
            throw syntaxError("Missing value");
        }
        // Unquoted text is typed by stringToValue, so "true" gives Boolean.TRUE and "12" gives
        // Integer 12.
        return JSONObject.stringToValue(s);
    }

    public JSONException syntaxError(String message) {
        // The message carries the current position and the whole source text.
        return new JSONException(message + " at character " + index + " of " + source);
    }

    public String toString() {
        return " at character " + index + " of " + source;
    }
}
