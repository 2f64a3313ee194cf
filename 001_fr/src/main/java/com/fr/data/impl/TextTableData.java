/*
 * Describes a table read from a text file: delimiter, charset, path, header-row and
 * trailing-delimiter flags, plus optional parameters. createDataModel turns these settings into a
 * TextDataModel, resolving non-URL paths against the environment's root path. readXML and writeXML
 * map the settings to a TextTableDataAttr element and a Parameters block, encoding a tab delimiter
 * as "TTT" in both directions. equals compares the flags, delimiter, charset and path but not the
 * parameters.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

public class TextTableData extends FileTableData implements XMLable, DirectoryConnectionContainer {
    /**
     * Null until set; it is passed to the data model and compared as is.
     */
    private String delimiter = null;
    /**
     * Empty by default, and readXML resets it to empty when the attribute is absent.
     */
    private String charset = "";
    private Parameter[] params;

    public Parameter[] getParams() {
        return params;
    }

    public void setParams(Parameter[] params) {
        this.params = params;
    }

    @Override
    public Parameter[] getParameters(Calculator c) {
        // Gives an empty array instead of null so callers can loop without a null check.
        return params == null ? new Parameter[0] : params;
    }

    /**
     * On by default; readXML changes it only when the attribute is present.
     */
    private boolean isIgnoreOneMoreDelimiter = true;

    private String filePath = null;

    private boolean needColumnName = false;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean needColumnName() {
        return needColumnName;
    }

    public void setNeedColumnName(boolean needColumnName) {
        this.needColumnName = needColumnName;
    }

    public String getDelimiter() {
        return delimiter;
    }

    /**
     * 表数据对应的字符集
     * @return 表数据对应的字符集
     */
    public String getCharset() {
        return charset;
    }

    /**
     * 设置表数据对应的字符集
     * @param charSet 字符集
     */
    public void setCharset(String charSet) {
        charset = charSet;
    }

    public DataModel createDataModel(Calculator calculator) {
        // Parameters are first resolved against the calculator and then converted back to
        // Parameter objects.
        Parameter[] ps = Parameter.providers2Parameter(Calculator.processParameters(calculator, params));
        // Processed parameters are used only when there are any, so an empty result keeps the
        // stored array. The stored parameters themselves are left as they are.
        ps = ps.length == 0 ? params : ps;
        // A path starting with http:// or https:// is passed through unchanged, and every other path
        // is joined to the environment's root path. filePath must be set before this call.
        if (filePath.startsWith("http://") || filePath.startsWith("https://")) {
            return new TextDataModel(filePath, delimiter, needColumnName, isIgnoreOneMoreDelimiter, ps, charset);
        } else {
            return new TextDataModel(StableUtils.pathJoin(new String[]{GeneralContext.getEnvProvider().getPath(), filePath}), delimiter, needColumnName, isIgnoreOneMoreDelimiter, ps, charset);
        }
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public boolean isIgnoreOneMoreDelimiter() {
        return isIgnoreOneMoreDelimiter;
    }

    /**
     * 设置是否忽略掉末尾多余的分隔符.
     */
    public void setIgnoreOneMoreDelimiter(boolean isIgnoreOneMoreDelimiter) {
        this.isIgnoreOneMoreDelimiter = isIgnoreOneMoreDelimiter;
    }


    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tmpTagName = reader.getTagName();

            if ("TextTableDataAttr".equals(tmpTagName)) {
                String tmpVal;
                if ((tmpVal = reader.getAttrAsString("delimiter", null)) != null) {
                    // "TTT" is read back as a tab, the reverse of the encoding in writeXML.
                    if (tmpVal.equals("TTT")) {
                        setDelimiter("\t");
                    } else {
                        setDelimiter(tmpVal);
                    }
                }
                // Unlike the other attributes, a missing charset does not keep the earlier value;
                // it becomes empty.
                this.charset = reader.getAttrAsString("charset", "");
                if ((tmpVal = reader.getAttrAsString("filePath", null)) != null) {
                    filePath = tmpVal;
                }
                if ((tmpVal = reader.getAttrAsString("needColumnName", null)) != null) {
                    // Boolean.valueOf gives true only for "true" in any letter case, and false for
                    // anything else.
                    setNeedColumnName(Boolean.valueOf(tmpVal).booleanValue());
                }
                if ((tmpVal = reader.getAttrAsString("isIgnoreOneMoreDelimiter", null)) != null) {
                    // This check is case-sensitive, so "TRUE" turns the flag off.
                    if (tmpVal.equals("true")) {
                        setIgnoreOneMoreDelimiter(true);
                    } else {
                        setIgnoreOneMoreDelimiter(false);
                    }
                }
            } else if ("Parameters".equals(tmpTagName)) {
                final List tmpParameterList = new ArrayList();
                reader.readXMLObject(new XMLReadable() {

                    public void readXML(XMLableReader reader) {
                        // Only Parameter children are collected; other tags in the block are
                        // passed over.
                        if ("Parameter".equals(reader.getTagName())) {
                            tmpParameterList.add(StableXMLUtils.readParameter(reader));
                        }
                    }
                });

                // An empty block leaves params as it was, which may still be null.
                if (!tmpParameterList.isEmpty()) {
                    params = new Parameter[tmpParameterList.size()];
                    tmpParameterList.toArray(params);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        String xmlDelim = delimiter;
        // A tab is stored as "TTT" so readXML can turn it back into a tab.
        if ("\t".equals(xmlDelim)) {
            xmlDelim = "TTT";
        }

        writer.startTAG("TextTableDataAttr")
                .attr("delimiter", xmlDelim)
                .attr("charset", this.charset)
                .attr("needColumnName", this.needColumnName())
                .attr("isIgnoreOneMoreDelimiter", this.isIgnoreOneMoreDelimiter())
                .attr("filePath", this.getFilePath())
                .end();
        StableXMLUtils.writeParameters(writer, params);
    }

    public boolean equals(Object obj) {
        // Parameters play no part in equality, so two tables differing only in params compare
        // equal.
        return obj instanceof TextTableData
                && isIgnoreOneMoreDelimiter == ((TextTableData) obj).isIgnoreOneMoreDelimiter
                && needColumnName == ((TextTableData) obj).needColumnName
                && ComparatorUtils.equals(delimiter, ((TextTableData) obj).delimiter)
                && ComparatorUtils.equals(this.charset, ((TextTableData) obj).charset)
                && ComparatorUtils.equals(this.filePath, ((TextTableData) obj).filePath);
    }
}
