/*
 * Keeps a formula in a computed result together with a second text, transferContent. That text
 * follows row and column insertions alongside the original and is saved as its own XML child.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 计算结果里保留的公式: 除了原公式, 还有按结果中的位置改写过引用的公式(transferContent).
 */
public class ResultFormula extends Formula {

    /**
     * 改写后的公式, 以"="开头
     */
    private String transferContent;

    public ResultFormula() {
    }

    /**
     * 由模板里的公式生成, 复制内容, 保留标志和结果
     *
     * @param formula 公式
     */
    public ResultFormula(Formula formula) {
        super(formula.getContent());
        setReserveInResult(formula.isReserveInResult());
        setReserveOnWriteOrAnaly(formula.isReserveOnWriteOrAnaly());
        setResult(formula.getResult());
        // Starts equal to the template content, so a fresh copy reads the same either way.
        this.transferContent = formula.getContent();
    }

    public String getTransferContent() {
        // Falls back to the original content when none is set, e.g. after reading XML that has no
        // TransferContent element.
        return transferContent == null ? getContent() : transferContent;
    }

    public void setTransferContent(String transferContent) {
        this.transferContent = transferContent;
    }

    /**
     * 插入删除行列时, 改写后的公式的引用也跟着调整
     */
    public void modColumnRow(ModColumnRowProvider mod) {
        super.modColumnRow(mod);
        if (transferContent != null) {
            // Both texts go through the same row and column change.
            transferContent = mod.mod_fm_statement(transferContent);
        }
    }

    public boolean isResult() {
        return true;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "TransferContent".equals(reader.getTagName())) {
            String tmpVal = reader.getElementValue();
            if (tmpVal != null) {
                this.transferContent = tmpVal;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (transferContent != null) {
            writer.startTAG("TransferContent").textNode(transferContent).end();
        }
    }

    public boolean equals(Object obj) {
        // Compares the effective transfer text, so a null one equals an explicit copy of the
        // content.
        return obj instanceof ResultFormula && super.equals(obj)
                && ComparatorUtils.equals(getTransferContent(), ((ResultFormula) obj).getTransferContent());
    }
}
