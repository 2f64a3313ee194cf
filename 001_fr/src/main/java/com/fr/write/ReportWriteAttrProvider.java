/*
 * Holds a template report's submit actions and verifiers as counted, indexed lists with add
 * methods, saved as XML and cloneable. checkVerifiers runs the verifiers against a calculator, and
 * submit runs the submit actions, failing with WriteSubmitException.
 */
package com.fr.write;

import com.fr.data.Verifier;
import com.fr.main.TemplateWorkBook;
import com.fr.report.report.WriteECReport;
import com.fr.report.write.AbstractVerifier;
import com.fr.report.write.SubmitVisitor;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;
import java.util.Map;

/**
 * 模板报表的填报设置: 提交和校验.
 */
public interface ReportWriteAttrProvider extends XMLable {
    int getSubmiterCount();

    SubmitVisitor getSubmiter(int index);

    void addSubmiter(SubmitVisitor submiter);

    int getVerifierCount();

    AbstractVerifier getVerifier(int index);

    void addVerifier(AbstractVerifier verifier);

    /**
     * 执行所有校验, 返回未通过的校验结果.
     */
    Verifier[] checkVerifiers(Calculator calculator);

    /**
     * 按顺序执行所有提交.
     *
     * @param report 填报结果报表
     * @param book 模板工作簿
     * @param extraInfo 提交时的参数
     */
    void submit(WriteECReport report, TemplateWorkBook book, Map extraInfo) throws WriteSubmitException;

    /**
     * Redeclared public, because Object.clone is protected, so that callers holding only this
     * interface can copy the settings.
     */
    Object clone() throws CloneNotSupportedException;
}
