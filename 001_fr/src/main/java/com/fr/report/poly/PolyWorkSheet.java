/*
 * A poly worksheet that can only be created when the product license allows poly reports. It is
 * attached to a template workbook and produces its result by running a BlockSequenceExecuter over
 * its blocks for a given actor.
 */
package com.fr.report.poly;

import com.fr.general.Inter;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.main.TemplateWorkBook;
import com.fr.report.core.cal.block.BlockSequenceExecuter;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.stable.Actor;
import com.fr.stable.StableUtils;

import java.util.Map;

import javax.swing.JOptionPane;

/**
 * 聚合报表
 */
public class PolyWorkSheet extends AbstractPolyReport implements TemplateReport {

    /**
     * 当前产品是否支持poly
     */
    private static boolean supportPoly = true;
    static {
        // Checked once when the class loads, so a licence change takes effect only in a new class
        // load.
        supportPoly = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.POLY.support();
    }

    public PolyWorkSheet() {

    	// When poly is not supported, every construction shows a blocking Swing message and then
    	// throws, so no instance can be created.
    	if (!supportPoly) {
    		JOptionPane.showMessageDialog(null, Inter.getLocText("You_are_using_unregisted_function") + "——" + Inter.getLocText("Poly"));
    		throw new RegistEditionException(VT4FR.POLY);
    	}
    }

    /**
     * 返回所属的BOOK
     *
     * @return    返回
     */
    public TemplateWorkBook getTemplateWorkBook() {

        // The stored book is cast, so it must have been set as a TemplateWorkBook.
        return (TemplateWorkBook)super.getBook();
    }

    /**
     * 设置BOOK
     *
     * @param templateWorkBook  所属的templateWorkBook
     */
    public void setTemplateWorkBook(TemplateWorkBook templateWorkBook) {

        super.setBook(templateWorkBook);
    }

    /**
     * 执行块序列,得到report结果执行
     *
     * @param parameterMap 参数序列
     * @param actor        执行的角色
     *
     * @return 执行对应角色后的结果
     */
    public ResultReport execute(Map parameterMap, Actor actor) {
        // Actors that cannot run poly sheets are rejected before any block runs, and the exception
        // carries the actor's description.
        if (!actor.supportPolyExecute()) {
            throw new PolyAcessUnsupportedException(actor.description());
        }
        // The executer gets this sheet and the parameters, then runs the block sequence for the
        // actor and returns its result report.
        BlockSequenceExecuter blockExecuter = new BlockSequenceExecuter(this, parameterMap);
        return blockExecuter.execute(actor);
    }
}
