/*
 * Holds the four optional formulas that bound a value axis: minimum, maximum, major unit and minor
 * unit. A null field means that bound or unit is worked out automatically. Formula evaluation,
 * dependency collection and row/column shifting all walk the same fixed order given by all(), so
 * each pass reaches every non-null formula once. XML keeps the formulas as attributes of one Attr
 * child and writes only the non-null ones, so an absent attribute reads back as null and a round
 * trip keeps which bounds are automatic.
 */
package com.fr.chart.chartattr;

import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * 数值轴的范围设置: 自定义的最小值, 最大值, 主次刻度单位, 都可以是公式. 为null时自动计算.
 */
public class AxisData implements XMLable {

    private static final long serialVersionUID = 6627013519004226412L;
    public static final String XML_TAG = "AxisData";

    /**
     * These are stored as formula content, not numbers. Use number() or an evaluated result to get
     * a numeric value, and treat null as an automatic bound.
     */
    private Formula minValue;
    private Formula maxValue;
    private Formula mainUnit;
    private Formula secUnit;

    public AxisData() {
    }

    public Formula getMinValue() {
        return minValue;
    }

    public void setMinValue(Formula minValue) {
        this.minValue = minValue;
    }

    public Formula getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Formula maxValue) {
        this.maxValue = maxValue;
    }

    public Formula getMainUnit() {
        return mainUnit;
    }

    public void setMainUnit(Formula mainUnit) {
        this.mainUnit = mainUnit;
    }

    public Formula getSecUnit() {
        return secUnit;
    }

    public void setSecUnit(Formula secUnit) {
        this.secUnit = secUnit;
    }

    /**
     * 公式的数值, 不是数字时为null
     */
    public static Number number(Formula formula) {
        return ChartBaseUtils.formula2Number(formula);
    }

    /**
     * Builds a new array on each call, holding the current field references in the order min, max,
     * main unit, second unit. Entries may be null, which is why every loop over it checks for null
     * first.
     */
    private Formula[] all() {
        return new Formula[]{minValue, maxValue, mainUnit, secUnit};
    }

    /**
     * 计算公式
     */
    public void dealFormula(Calculator calculator) {
        // Unset bounds are skipped because null means automatic and there is nothing to evaluate.
        Formula[] formulas = all();
        for (int i = 0; i < formulas.length; i++) {
            if (formulas[i] != null) {
                Utils.dealFormulaValue(formulas[i], calculator);
            }
        }
    }

    /**
     * 公式引用的单元格
     */
    public void buidExecuteSequenceList(List list, Calculator calculator) {
        Formula[] formulas = all();
        for (int i = 0; i < formulas.length; i++) {
            if (formulas[i] != null) {
                // Only non-null formulas report the cells they reference, so an automatic bound
                // adds nothing to the list.
                GeneralUtils.dealBuidExecuteSequence(formulas[i], list, calculator);
            }
        }
    }

    /**
     * 插入删除行列时修改公式
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        Formula[] formulas = all();
        for (int i = 0; i < formulas.length; i++) {
            if (formulas[i] != null) {
                // Changes each formula in place. The array holds the field references themselves,
                // so the stored formulas are what get updated.
                formulas[i].modColumnRow(mod);
            }
        }
    }

    public void readXML(XMLableReader reader) {
        // Only an Attr child carries the values. Any of the four attributes missing from it
        // becomes null and replaces whatever the field held before.
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            minValue = read(reader, "minValue");
            maxValue = read(reader, "maxValue");
            mainUnit = read(reader, "mainUnit");
            secUnit = read(reader, "secUnit");
        }
    }

    private static Formula read(XMLableReader reader, String name) {
        // The null default tells an absent attribute apart from one that is present, so only
        // present attributes become formulas.
        String value = reader.getAttrAsString(name, null);
        return value == null ? null : new Formula(value);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr");
        write(writer, "minValue", minValue);
        write(writer, "maxValue", maxValue);
        write(writer, "mainUnit", mainUnit);
        write(writer, "secUnit", secUnit);
        writer.end();
        writer.end();
    }

    private static void write(XMLPrintWriter writer, String name, Formula formula) {
        // Unset formulas are left out, so readXML restores them as null.
        if (formula != null) {
            writer.attr(name, formula.getContent());
        }
    }

    public boolean equals(Object ob) {
        return ob instanceof AxisData
                && ComparatorUtils.equals(((AxisData) ob).minValue, minValue)
                && ComparatorUtils.equals(((AxisData) ob).maxValue, maxValue)
                && ComparatorUtils.equals(((AxisData) ob).mainUnit, mainUnit)
                && ComparatorUtils.equals(((AxisData) ob).secUnit, secUnit);
    }

    public Object clone() throws CloneNotSupportedException {
        AxisData cloned = (AxisData) super.clone();
        // Each present formula is cloned, so the two objects do not share formula instances.
        cloned.minValue = minValue == null ? null : (Formula) minValue.clone();
        cloned.maxValue = maxValue == null ? null : (Formula) maxValue.clone();
        cloned.mainUnit = mainUnit == null ? null : (Formula) mainUnit.clone();
        cloned.secUnit = secUnit == null ? null : (Formula) secUnit.clone();
        return cloned;
    }
}
