/*
 * Holds a formula's text together with its last computed result and two flags: one keeps the
 * formula in results, the other keeps it on write or analysis. The text is stored without its
 * leading '=', which setContent strips and getContent adds back, so equality, hashing and XML
 * output all use the same '='-prefixed form. The result is transient for default serialization but
 * written by hand in writeObject, while originResult is never serialized. readXML and writeXML
 * round-trip the flags, text and result, and modColumnRow and getRelatedColumnRows hand the bare
 * text to the calculator.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowRelated;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.third.antlr.ANTLRException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 一个公式.
 */
public class Formula implements FormulaProvider, XMLable, ColumnRowRelated {
    /**
     * Stored without the leading '='. It must not be null, since the accessors call trim on it.
     */
    private String content = "";
    private transient Object result = null;
    /**
     * When set, takes precedence over result in getResultForCurrentValue.
     */
    private transient Object originResult = null;

    public void setOriginResult(Object originResult) {
        this.originResult = originResult;
    }

    /**
     * These defaults match those used by readXML and the conditions in writeXML, so only
     * non-default flags are written.
     */
    private boolean reserveInResult = false;
    private boolean reserveOnWriteOrAnaly = true;

    /**
     * 构造函数.
     */
    public Formula() {
    }

    /**
     * 构造函数.
     *
     * @param content 公式内容
     */

    public Formula(String content) {
        setContent(content);
    }

    /**
     * 获取公式真正的内容(去掉开头的"=").
     *
     * @param target 字符串
     * @return 字符串
     */
    public static String getPureFormulaContent(String target) {
        // The first character is removed only when StableUtils.canBeFormula accepts the text;
        // otherwise the text is returned unchanged.
        if (StableUtils.canBeFormula(target)) {
            return target.substring(1);
        } else {
            return target;
        }
    }

    /**
     * 取内容.
     *
     * @return 公式
     */

	public String getContent() {
        if (content.trim().startsWith("=")) {
            return content;
        } else {
            return "=" + content;
        }
    }

    /**
     * 取内容.
     *
     * @return 公式
     */
    public String getPureContent() {
        // Example: after setContent("==A1") the content is "=A1", so getContent returns "=A1" and
        // this returns "A1".
        if (content.trim().startsWith("=")) {
            return content.substring(1);
        } else {
            return content;
        }
    }

    /**
     * 设置公式内容.
     *
     * @param content 公式内容
     */
    public void setContent(String content) {
        this.content = content;
        // Only text whose trimmed form starts with '=' is trimmed, and only one '=' is removed.
        // For example, "  =SUM(A1)" becomes "SUM(A1)", while "A1 " is kept as is.
        if (this.content.trim().startsWith("=")) {
            this.content = this.content.trim().substring(1);
        }
    }

    /**
     * 返回运算结果.
     *
     * @return 运算结果
     */
    public Object getResult() {
        return result;
    }

    /**
     * 设置运算结果.
     *
     * @param result 运算结果
     */
    public void setResult(Object result) {
        this.result = result;
    }

    public Object getResultForCurrentValue() {
        return originResult != null ? originResult : result;
    }

    /**
     * 是否在结果中保留公式.
     *
     * @return 是否保留
     */
    public boolean isReserveInResult() {
        return reserveInResult;
    }

    public void setReserveInResult(boolean reserveInResult) {
        this.reserveInResult = reserveInResult;
    }

    /**
     * 是否在模板输出或在解析时保留公式 @return 是否
     */
    public boolean isReserveOnWriteOrAnaly() {
        return reserveOnWriteOrAnaly;
    }

    public void setReserveOnWriteOrAnaly(boolean reserveOnWriteOrAnaly) {
        this.reserveOnWriteOrAnaly = reserveOnWriteOrAnaly;
    }

    /**
     * 是否为空公式.
     *
     * @return 是返回真
     */
    public boolean isEmpty() {
        // True for empty content, and also for content of "=", such as after setContent("==").
        return ComparatorUtils.equals("=", getContent());
    }

	public boolean isResult() {
        return false;
    }

    /**
     * 根据行列变动修改公式内容.
     *
     * @param mod 对应的ModColumnRowProvider
     */
    public void modColumnRow(ModColumnRowProvider mod) {
        if (StringUtils.isNotBlank(content)) {
            // The bare content goes to the modifier, and setContent strips any '=' that its output
            // starts with.
            setContent(mod.mod_fm_statement(content));
        }
    }

    /**
     * 得到公式中引用的单元格.
     *
     * @return 引用的单元格
     */
    public ColumnRow[] getRelatedColumnRows() {
        if (StringUtils.isNotBlank(content)) {
            try {
                // A parse error is logged and falls through to the empty array, as does blank
                // content.
                return CalculatorUtils.relatedColumnRowArray(content);
            } catch (ANTLRException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return new ColumnRow[0];
    }

    /**
     * Reads result after the default fields, in the same order writeObject writes it. originResult
     * stays null after deserialization.
     */
    private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
        s.defaultReadObject();
        result = s.readObject();
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
        stream.writeObject(result);
    }

    public String getXmlTag() {
        return "Formula";
    }

    /**
     * 读取对象.
     *
     * @param reader XML读取器.
     */
    public void readXML(XMLableReader reader) {
        // Called for each child node: Attributes supplies the flags and text, and O supplies the
        // stored result. Missing attributes fall back to the field defaults.
        if (reader.isChildNode()) {
            String tmpName = reader.getTagName();
            if ("Attributes".equals(tmpName)) {
                this.setReserveInResult(reader.getAttrAsBoolean("reserveExecute", false));
                this.setReserveOnWriteOrAnaly(reader.getAttrAsBoolean("reserveInWeb", true));
                String tmpVal;
                if ((tmpVal = reader.getElementValue()) != null) {
                    setContent(tmpVal);
                }
            } else if ("O".equals(tmpName)) {
                setResult(GeneralXMLTools.readObject(reader));
            }
        }
    }

    /**
     * 输出公式对象.
     *
     * @param writer XML输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes");
        if (isReserveInResult()) {
            writer.attr("reserveExecute", isReserveInResult());
        }

        if (!isReserveOnWriteOrAnaly()) {
            writer.attr("reserveInWeb", isReserveOnWriteOrAnaly());
        }

        // getContent writes the text with its '=' prefix, and setContent removes it again when
        // reading.
        writer.textNode(getContent());
        writer.end();
        
        // The result, when present, is written after the Attributes element.
        Object object = this.result;
		if (object != null) {
			GeneralXMLTools.writeObject(writer, object);
		}
    }

    /**
     * 是否相等.
     *
     * @param obj 另一个对象.
     * @return 相等返回true
     */
    public boolean equals(Object obj) {
        // Results are not compared, so two formulas with the same text and flags are equal
        // whatever they computed.
        return obj instanceof Formula &&
                isReserveInResult() == ((Formula) obj).isReserveInResult() &&
                isReserveOnWriteOrAnaly() == ((Formula) obj).isReserveOnWriteOrAnaly() &&
                ComparatorUtils.equals(this.getContent(), ((Formula) obj).getContent());
    }

    /**
     * 哈希值, 与equals保持一致.
     *
     * @return 哈希值
     */
    public int hashCode() {
        int h = getContent().hashCode();
        h = 31 * h + (isReserveInResult() ? 1 : 0);
        return 31 * h + (isReserveOnWriteOrAnaly() ? 1 : 0);
    }

    /**
     * 重载toString方法.
     *
     * @return 此对象的字符串表达式
     */
    public String toString() {
        return getContent();
    }

    /**
     * 克隆.
     *
     * @return 克隆
     * @throws CloneNotSupportedException 异常
     */
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields directly, so the clone shares the result object with this
        // one.
        return super.clone();
    }
}
