/*
 * Filters values and table rows by evaluating a formula through a calculator. For a single value,
 * eval pushes a CurrentValueNameSpace holding that value. For a table, evalTableData pushes one
 * SingleRowNameSpace and moves it row by row, so the formula sees each row and the chosen column's
 * value. A value or row passes only when the formula returns Boolean.TRUE, and the pushed
 * namespace is removed afterwards. The formula text also drives dependency analysis,
 * cell-reference updates and XML storage.
 */
package com.fr.data.condition;

import com.fr.base.BaseScriptUtils;
import com.fr.cache.list.IntList;
import com.fr.data.SingleRowNameSpace;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONObject;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 公式比较的基类方便进行条件过滤
 */
public class FormulaCondition extends AbstractCondition {

    //公式编辑专用参数
    private String formulaContent;

    public FormulaCondition() {
    }

    /**
     * 构造函数
     *
     * @param formula 公式对象
     */
    public FormulaCondition(String formula) {
        this.formulaContent = formula;
    }

    /**
     * 返回公式对象
     *
     * @return 一般公式对象
     */
    public String getFormula() {
        return formulaContent;
    }

    /**
     * 设置公式对象
     *
     * @param formula 公式对象
     */
    public void setFormula(String formula) {
        this.formulaContent = formula;
    }


    /**
     * 获取依赖的字符串数组
     *
     * @return 字符串数组
     */
    public String[] getDependence() {
        // Dependencies are derived from the formula text alone.
        return BaseScriptUtils.getDependenceByFormula(this.formulaContent);
    }

    /**
     * 修改公式
     *
     * @param mod ModColumnRowProvider
     */
    public void modColumnRow(ModColumnRowProvider mod) {
        // Rewrites the formula text so its cell references follow moved columns or rows.
        formulaContent = mod.mod_fm_statement(formulaContent);
    }

    /**
     * 判断过滤条件是否满足
     */
    public boolean eval(Object obj, CalculatorProvider calculator) {

        // 公式计算用的是Result，这里转化一下
        if (obj instanceof FormulaProvider) {
            // A FormulaProvider is replaced by its computed result before the formula sees it.
            obj = ((FormulaProvider) obj).getResult();
        }

        //利用CurrentValueNameSpace把运行时用的值压入公式过滤条件中
        CurrentValueNameSpace currentValueNameSpace = new CurrentValueNameSpace(obj);
        calculator.pushNameSpace(currentValueNameSpace);
        boolean returnValue = false;
        try {
            // Any result other than Boolean.TRUE counts as false; an evaluation error is logged
            // and also gives false.
            returnValue = Boolean.TRUE.equals(calculator.evalValue(getFormula()));
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }

        //将当前的命名空间从热计算环境表中删除
        calculator.removeNameSpace(currentValueNameSpace);
        return returnValue;
    }

    /**
     * 分析相关条件, 计算公式时建立依赖关系
     */
    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {
        // Relation creation is switched on only around this statement, so evaluating the formula
        // records dependencies for currentCr.
        exTool.setCreateRelation(true);
        calculator.exStatement(currentCr, getPureFormulaContent());
        exTool.setCreateRelation(false);
    }

    /**
     * 获取不含"="的公式内容
     *
     * @return 不含"="的公式内容
     */
    private String getPureFormulaContent() {
        // For "=A1>3" this returns "A1>3"; text without a leading "=" is returned unchanged.
        return formulaContent.startsWith("=") ? formulaContent.substring(1) : formulaContent;
    }

    /**
     * 比较数据
     *
     * @param resultSet          数据表
     * @param sourceIndexs 待测试数据的索引
     * @param currentColumnIndex
     * @return 满足条件的数据
     */
    public int[] evalTableData(DataModel resultSet, int[] sourceIndexs, int currentColumnIndex, CalculatorProvider calculator) {

        // Without a table or a calculator nothing can be evaluated, so no rows pass.
        if (resultSet == null || calculator == null) {
            return new int[0];
        }
        int rowCount = 0;
        try {
            // If the count cannot be read, rowCount stays 0 and every index is skipped.
            rowCount = resultSet.getRowCount();
        } catch (TableDataException e1) {
            FRLogger.getLogger().error(e1.getMessage(), e1);
        }
        if (sourceIndexs == null) {
            sourceIndexs = IntList.range(rowCount);
        }
        IntList res = new IntList();
        // A single namespace is created once and repositioned for each row instead of being pushed
        // once per row.
        SingleRowNameSpace srns = new SingleRowNameSpace(resultSet, Integer.MIN_VALUE, null);
        calculator.pushNameSpace(srns);
        for (int i = 0; i < sourceIndexs.length; i++) {
            int rowIndex = sourceIndexs[i];
            if (rowIndex < 0 || rowIndex >= rowCount) {
                continue;
            }
            try {
                srns.setRowIndex(rowIndex);
                // The formula can also read the value at currentColumnIndex in the current row.
                srns.setCurrentValue(resultSet.getValueAt(rowIndex, currentColumnIndex));
                if (Boolean.TRUE.equals(calculator.evalValue(getFormula()))) {
                    res.add(rowIndex);
                }
            } catch (Exception e) {
                // An error on one row is logged, that row is left out, and the scan goes on.
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }

        // Removing the namespace after the loop keeps it from staying on the calculator for later
        // evaluations.
        calculator.removeNameSpace(srns);
        return res.toArray();

    }


    public String toString() {
        return formulaContent;
    }
    
    public boolean equals(Object obj) {
        if(obj == null || ! (obj instanceof FormulaCondition)) {
        	return false;
        }
    
        FormulaCondition newCondition = (FormulaCondition)obj;
        // Two conditions are equal when their formula text matches, with null matching null.
        return ComparatorUtils.equals(newCondition.getFormula(), this.getFormula());
    }
    
    /**
     * 读取XML
     *
     * @param reader 流
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if ("Formula".equals(reader.getTagName())) {
                String content = reader.getElementValue();
                if (StringUtils.isNotBlank(content)) {
                    // A leading "=" is stripped, so "=A1>3" is stored as "A1>3"; blank content
                    // keeps the previous formula.
                    formulaContent = content.startsWith("=") ? content.substring(1) : content;
                }
            }
        }
    }

    /**
     * 写XML
     *
     * @param writer XML输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // A blank or null formula produces no Formula element.
        if (StringUtils.isNotBlank(formulaContent)) {
            writer.startTAG("Formula").textNode(getFormula()).end();
        }
    }

    public JSONObject createJSON() throws Exception {
        //TODO：还没做 什么都没有做
        return null;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        //TODO：还没做
    }
}
