package com.fr.base;

import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.NameSpace;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本模板: 把文本里的${...}换成其中公式的值(参数名也是公式, 如${servletURL}, ${$p + 1}).
 */
public class TemplateUtils {

    /**
     * 模板里的参数 ${...}
     */
    public static final Pattern ParameterPattern = Pattern.compile("\\$\\{[^\\}]*\\}");

    private TemplateUtils() {
    }

    /**
     * 用新的计算器渲染
     *
     * @param text 文本
     * @return 渲染后的文本
     * @throws Exception 公式出错
     */
    public static String render(String text) throws Exception {
        return render(text, Calculator.createCalculator());
    }

    /**
     * 用计算器渲染, 公式出错时抛出
     *
     * @param text       文本
     * @param calculator 计算器
     * @return 渲染后的文本
     * @throws Exception 公式出错
     */
    public static String render(String text, Calculator calculator) throws Exception {
        return render(text, calculator, true);
    }

    /**
     * 用参数表和计算器渲染, 公式出错时抛出
     *
     * @param text         文本
     * @param parameterMap 参数
     * @param calculator   计算器
     * @return 渲染后的文本
     * @throws Exception 公式出错
     */
    public static String render(String text, Map parameterMap, Calculator calculator) throws Exception {
        NameSpace ns = ParameterMapNameSpace.create(parameterMap);
        calculator.pushNameSpace(ns);
        try {
            return render(text, calculator, true);
        } finally {
            calculator.removeNameSpace(ns);
        }
    }

    /**
     * 用计算器渲染, 算不出的${...}保持原样
     *
     * @param calculator 计算器
     * @param text       文本
     * @return 渲染后的文本
     */
    public static String renderTpl(Calculator calculator, String text) {
        try {
            return render(text, calculator, false);
        } catch (UtilEvalError e) {
            // 不会发生: 出错的部分保持原样
            return text;
        }
    }

    /**
     * 压入命名空间后用计算器渲染, 算不出的${...}保持原样
     *
     * @param calculator 计算器
     * @param text       文本
     * @param ns         命名空间
     * @return 渲染后的文本
     */
    public static String renderTpl(Calculator calculator, String text, NameSpace ns) {
        calculator.pushNameSpace(ns);
        try {
            return renderTpl(calculator, text);
        } finally {
            calculator.removeNameSpace(ns);
        }
    }

    /**
     * 只按名字替换: ${name}换成map里name的值(名字不区分大小写), map里没有的保持原样
     *
     * @param text 文本
     * @param map  参数
     * @return 渲染后的文本
     */
    public static String renderParameter4Tpl(String text, Map map) {
        if (text == null) {
            return null;
        }
        Map params = com.fr.script.CalculatorMap.create(map);
        Matcher matcher = ParameterPattern.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group().substring(2, matcher.group().length() - 1).trim();
            String replacement = params.containsKey(name) ? Utils.objectToString(params.get(name)) : matcher.group();
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * 读取类路径上的模板并用map里的参数渲染
     *
     * @param resource 模板路径
     * @param map      参数
     * @return 渲染后的文本
     * @throws IOException 模板读不到
     */
    public static String renderTemplate(String resource, Map map) throws IOException {
        String text = BaseUtils.readResourceAsString(resource);
        if (text == null) {
            throw new IOException("template not found: " + resource);
        }
        return renderWithMap(text, map);
    }

    /**
     * 读取类路径上的模板, 用map里的参数渲染后写出
     *
     * @param resource 模板路径
     * @param writer   输出
     * @param map      参数
     * @throws IOException 模板读不到或写出错
     */
    public static void dealWithTemplate(String resource, Writer writer, Map map) throws IOException {
        writer.write(renderTemplate(resource, map));
        writer.flush();
    }

    /**
     * 按编码读入模板, 用map里的参数渲染后写出
     *
     * @param in      模板
     * @param charset 编码
     * @param writer  输出
     * @param map     参数
     * @throws IOException 读写出错
     */
    public static void dealWithTemplate(InputStream in, String charset, Writer writer, Map map) throws IOException {
        try {
            writer.write(renderWithMap(readAll(new InputStreamReader(in, charset)), map));
            writer.flush();
        } finally {
            in.close();
        }
    }

    /**
     * 按编码读入模板, 用map里的参数渲染后按同一编码写出
     *
     * @param in      模板
     * @param charset 编码
     * @param out     输出
     * @param map     参数
     * @throws IOException 读写出错
     */
    public static void dealWithTemplate(InputStream in, String charset, OutputStream out, Map map) throws IOException {
        Writer writer = new OutputStreamWriter(out, charset);
        dealWithTemplate(in, charset, writer, map);
    }

    /**
     * 读入模板, 用新计算器渲染后写出
     *
     * @param reader 模板
     * @param writer 输出
     * @throws IOException 读写出错
     */
    public static void dealWithTemplate(Reader reader, Writer writer) throws IOException {
        writer.write(renderTpl(Calculator.createCalculator(), readAll(reader)));
        writer.flush();
    }

    /**
     * 国际化的文字
     *
     * @param key 文字的键
     * @return 当前语言的文字
     */
    public static String i18nTpl(String key) {
        return com.fr.general.Inter.getLocText(key);
    }

    /**
     * 按编码读取类路径上的模板文本
     *
     * @param resource 模板路径
     * @param charset  编码
     * @return 文本, 读不到时为空字符串
     */
    public static String readTemplate2String(String resource, String charset) {
        InputStream in = BaseUtils.readResource(resource);
        if (in == null) {
            return "";
        }
        try {
            return readAll(new InputStreamReader(in, charset));
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return "";
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // 已读完
            }
        }
    }

    private static String renderWithMap(String text, Map map) {
        Calculator calculator = Calculator.createCalculator();
        if (map != null) {
            calculator.pushNameSpace(ParameterMapNameSpace.create(map));
        }
        return renderTpl(calculator, text);
    }

    private static String readAll(Reader reader) throws IOException {
        StringBuffer sb = new StringBuffer();
        char[] buf = new char[4096];
        int len;
        while ((len = reader.read(buf)) != -1) {
            sb.append(buf, 0, len);
        }
        return sb.toString();
    }

    private static String render(String text, Calculator calculator, boolean strict) throws UtilEvalError {
        if (text == null || text.indexOf("${") < 0) {
            return text;
        }
        Matcher matcher = ParameterPattern.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String group = matcher.group();
            String statement = group.substring(2, group.length() - 1);
            String replacement;
            try {
                replacement = Utils.objectToString(calculator.evalValue(statement));
            } catch (UtilEvalError e) {
                if (strict) {
                    throw e;
                }
                replacement = group;
            } catch (RuntimeException e) {
                if (strict) {
                    throw e;
                }
                replacement = group;
            }
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
