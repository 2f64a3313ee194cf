/*
 * Holds a template's write settings: an ordered list of submit steps and an ordered list of
 * verifiers. checkVerifiers runs every verifier with one calculator and keeps only the failed
 * results. submit builds a calculator for the report and runs each step in list order. readXML
 * creates each child from its class attribute, and writeXML, clone and equals cover both lists.
 */
package com.fr.report.write;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.data.Verifier;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.report.core.cal.LNS;
import com.fr.report.core.cal.SE;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DMLReport;
import com.fr.write.ReportWriteAttrProvider;
import com.fr.write.WriteSubmitException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模板报表的填报设置: 若干提交(内置数据库提交, 自定义提交)和若干校验.
 * 填报模块以名字 ReportWriteAttr 注册它.
 */
public class ReportWriteAttr implements ReportWriteAttrProvider, Serializable {
    public static final String XML_TAG = "ReportWriteAttr";
    /**
     * 提交失败信息中, 给前台看的部分以它开头.
     */
    public static final String ERROR_PREFIX = "__FR_SUBMIT_ERROR__";

    private List submiterList = new ArrayList();
    private List verifierList = new ArrayList();

    public int getSubmiterCount() {
        return submiterList.size();
    }

    public SubmitVisitor getSubmiter(int index) {
        return (SubmitVisitor) submiterList.get(index);
    }

    public void addSubmiter(SubmitVisitor submiter) {
        submiterList.add(submiter);
    }

    public int getVerifierCount() {
        return verifierList.size();
    }

    public AbstractVerifier getVerifier(int index) {
        return (AbstractVerifier) verifierList.get(index);
    }

    public void addVerifier(AbstractVerifier verifier) {
        verifierList.add(verifier);
    }

    /**
     * Returns an empty array when there are no verifiers or all pass; the entries are the results
     * verify returned, not the configured verifiers.
     */
    public Verifier[] checkVerifiers(Calculator calculator) {
        List failed = new ArrayList();
        for (int i = 0; i < verifierList.size(); i++) {
            Verifier result = getVerifier(i).verify(calculator);
            if (!result.isValid()) {
                failed.add(result);
            }
        }
        return (Verifier[]) failed.toArray(new Verifier[failed.size()]);
    }

    /**
     * The workbook serves as the data source and extraInfo as the parameter map; a step that
     * throws stops the loop, so later steps do not run.
     */
    public void submit(WriteECReport report, TemplateWorkBook book, Map extraInfo) throws WriteSubmitException {
        Calculator calculator = createCalculator(report, book, extraInfo);
        for (int i = 0; i < submiterList.size(); i++) {
            getSubmiter(i).submit(report, calculator);
        }
    }

    /**
     * 提交和校验用的计算器: 当前报表, 数据集, 参数; 格子引用按扩展后的结果取值.
     */
    public static Calculator createCalculator(WriteECReport report, TableDataSource source, Map parameters) {
        // The report is registered under both the Report and DMLReport keys, and the data source
        // is set only when given.
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(Report.class, report);
        calculator.setAttribute(DMLReport.class, report);
        if (source != null) {
            calculator.setAttribute(TableDataSource.class, source);
        }
        // A null parameter map is replaced by an empty one. Name spaces are pushed parameters
        // first, then cell values, then an LNS only for a sheet whose SE is non-null.
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameters == null ? new HashMap() : parameters));
        calculator.pushNameSpace(SimpleCellValueNameSpace.getInstance());
        SE se = report instanceof CalculatableResWorkSheet ? ((CalculatableResWorkSheet) report).getSE() : null;
        if (se != null) {
            calculator.pushNameSpace(new LNS(se));
        }
        return calculator;
    }

    /**
     * 子节点 Submiter 和 Verifier, class 属性是类名.
     */
    public void readXML(XMLableReader reader) {
        // The attribute event starts a new read and clears both lists, so reading into a reused
        // object does not keep old entries.
        if (reader.isAttr()) {
            submiterList.clear();
            verifierList.clear();
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Submiter".equals(tagName) || "Verifier".equals(tagName)) {
                String className = reader.getAttrAsString("class", null);
                // A child without a class attribute is skipped.
                if (className == null) {
                    return;
                }
                try {
                    // The class needs a public no-argument constructor. An object that is neither
                    // a SubmitVisitor nor an AbstractVerifier is read and then dropped, and any
                    // failure is logged and skips only that child.
                    Object obj = GeneralUtils.classForName(className).newInstance();
                    reader.readXMLObject((XMLReadable) obj);
                    if (obj instanceof SubmitVisitor) {
                        addSubmiter((SubmitVisitor) obj);
                    } else if (obj instanceof AbstractVerifier) {
                        addVerifier((AbstractVerifier) obj);
                    }
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < submiterList.size(); i++) {
            // The class attribute is the runtime class name, which readXML uses to create the
            // object again.
            writer.startTAG("Submiter").attr("class", submiterList.get(i).getClass().getName());
            getSubmiter(i).writeXML(writer);
            writer.end();
        }
        for (int i = 0; i < verifierList.size(); i++) {
            writer.startTAG("Verifier").attr("class", verifierList.get(i).getClass().getName());
            getVerifier(i).writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    /**
     * Each submit step and verifier is cloned, so changing the copy leaves this object's entries
     * as they were.
     */
    public Object clone() throws CloneNotSupportedException {
        ReportWriteAttr cloned = (ReportWriteAttr) super.clone();
        cloned.submiterList = new ArrayList(submiterList.size());
        for (int i = 0; i < submiterList.size(); i++) {
            cloned.submiterList.add(getSubmiter(i).clone());
        }
        cloned.verifierList = new ArrayList(verifierList.size());
        for (int i = 0; i < verifierList.size(); i++) {
            cloned.verifierList.add(getVerifier(i).clone());
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof ReportWriteAttr && ComparatorUtils.equals(submiterList, ((ReportWriteAttr) o).submiterList)
                && ComparatorUtils.equals(verifierList, ((ReportWriteAttr) o).verifierList);
    }
}
