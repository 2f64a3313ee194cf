/*
 * Compare holds one operator code and one operand, tests a candidate value against them, and saves
 * itself as XML or JSON. setValue normalizes the operand: null becomes Primitive.NULL and any
 * value whose text is "nofilter" becomes Primitive.NOFILTER. An operand can be symbolic: a
 * formula, parameter, cell reference or data-set column. fm2Value turns it into a concrete value
 * using a Calculator, while modColumnRow and analyzeCorrelative adjust or register its cell
 * references. eval reads the resolved operand and dispatches on op to the private helper
 * predicates. Static helpers give localized operator labels and fixed operator subsets.
 */
package com.fr.data.core;

import com.fr.data.SimpleDSColumn;
import com.fr.data.impl.NameTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 条件: 操作符 操作数
 */
public class Compare implements XMLable, Serializable, Cloneable, JSONTransform {
    /**
     * Tag written by writeXML and accepted by readXML as the element that carries the "op"
     * attribute.
     */
    public static final String XML_TAG = "Compare";

    /**
     * Operator codes 0 to 15 are stored as the "op" number in XML and JSON, so changing a value
     * changes the meaning of saved conditions.
     */
    public static final int EQUALS = 0;
    public static final int NOT_EQUAL = 1;
    public static final int GREATER_THAN = 2;
    public static final int GREATER_THAN_OR_EQUAL = 3;
    public static final int LESS_THAN = 4;
    public static final int LESS_THAN_OR_EQUAL = 5;
    public static final int BEGINS_WITH = 6;
    public static final int NOT_BEGIN_WITH = 7;
    public static final int ENDS_WITH = 8;
    public static final int NOT_END_WITH = 9;
    public static final int CONTAINS = 10;
    public static final int NOT_CONTAIN = 11;
    public static final int IN = 12;// 应该是数组
    public static final int NOT_IN = 13;// 应该是数组
    public static final int NULL = 14;// Primitive.NULL
    public static final int NOT_NULL = 15;//Not_Primitive.NULL

    /**
     * Not range-checked; a code outside 0 to 15 makes eval return true and operator2String return
     * an empty string.
     */
    private int op;
    /**
     * After setValue this is never Java null, but the no-arg constructor leaves it null until a
     * setter runs; eval and getValue2String tolerate that.
     */
    private Object value; // 操作数

    public Compare() {
    }

    /**
     * Goes through setValue so the null and "nofilter" normalization also applies to constructor
     * arguments.
     */
    public Compare(int op, Object value) {
        setOp(op);
        setValue(value);
    }

    public int getOp() {
        return this.op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Reports the parameter name only when the operand is a parameter; formulas, cell references
     * and plain values give an empty array.
     */
    public String[] getDependence() {
        if (value instanceof ParameterProvider) {
            return new String[]{((ParameterProvider) value).getName()};
        }
        return new String[0];
    }

    /**
     * Each branch starts with a space so toString can append the result directly after the
     * operator label. Examples: 5 gives " 5", the string abc gives " 'abc'", a parameter p gives "
     * $p" when isSQL is false or its valueToString text when true, and Primitive.NULL gives "
     * null"; any other object, including a null field, falls into the quoted branch.
     */
    public String getValue2String(boolean isSQL) {
        StringBuffer buf = new StringBuffer();
        if (value instanceof Date) {
            buf.append(' ');
            buf.append(DateUtils.DATEFORMAT2.format((java.util.Date) value));
        } else if (value instanceof ParameterProvider) {
            buf.append(' ');
            if (isSQL) {
                buf.append(((ParameterProvider) value).valueToString());
            } else {
                buf.append('$').append(((ParameterProvider) value).getName());
            }
        } else if (value == Primitive.NULL) {
            buf.append(" null");
        } else if (value instanceof Number) {
            buf.append(' ');
            buf.append(value);
        } else {
            buf.append(" '");
            buf.append(value);
            buf.append('\'');
        }
        return buf.toString();
    }

    /**
     * The "nofilter" test uses toString on any object and ignores case, so "NoFilter" also becomes
     * Primitive.NOFILTER.
     */
    public void setValue(Object value) {
        if (value == null) {
            this.value = Primitive.NULL;
        } else if (value.toString().equalsIgnoreCase("nofilter")) {
            this.value = Primitive.NOFILTER;
        } else {
            this.value = value;
        }
    }

    /**
     * 模列号行号
     * @param mod 模行模列
     */
    public void modColumnRow(ModColumnRowProvider mod) {
        // A formula rewrites its own references in place, while a bare ColumnRow is replaced by
        // the mapped cell that mod returns.
        if (value instanceof FormulaProvider) {
            ((FormulaProvider) value).modColumnRow(mod);
        } else if (value instanceof ColumnRow) {
            value = mod.mod_columnrow((ColumnRow) value);
        }
    }

    /**
     * Relation creation is switched on only while the formula text or cell reference is executed,
     * so the calculator records this condition's dependencies relative to currentCr, then switched
     * off again.
     */
    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {
        exTool.setCreateRelation(true);
        if (value instanceof FormulaProvider) {
            calculator.exStatement(currentCr, ((FormulaProvider) value).getPureContent());
        } else if (value instanceof ColumnRow) {
            calculator.exStatement(currentCr, value.toString());
        }
        exTool.setCreateRelation(false);
    }

    /**
     * Must run before eval for symbolic operands. A formula is evaluated and replaced by its
     * result only when the result is non-null, otherwise the formula stays. A parameter object is
     * kept but given its resolved value, which eval unwraps. A ColumnRow is assigned without
     * setValue, so a null result is not normalized here. A data-set column is replaced by an
     * FArray of its values.
     */
    public void fm2Value(Calculator c) {
        if (value instanceof FormulaProvider) {
            FormulaProvider formula = (FormulaProvider) value;
            StableUtils.dealFormulaValue(formula, c);

            if (formula.getResult() != null) {
                setValue(formula.getResult());
            }
        } else if (value instanceof ParameterProvider) {
            ParameterProvider para = (ParameterProvider) value;
            para.setValue(c.resolveVariable(para.getName()));
        } else if (value instanceof ColumnRow) {
            value = c.resolveVariable(value);
        } else if (value instanceof SimpleDSColumn) {
            FArray result = null;
            SimpleDSColumn simpleDS = (SimpleDSColumn) value;
            // The data set is found by name and the column index is resolved against that model,
            // so every row of that one column is collected in order.
            NameTableData nameD = new NameTableData(simpleDS.getDsName());
            DataModel dm = nameD.createDataModel(c);
            int columnIndex = simpleDS.getColumn().getColumnIndex(dm, c);

            ArrayList list = new ArrayList();
            try {
                int rowCount = dm.getRowCount();
                for (int i = 0; i < rowCount; i++) {
                    list.add(dm.getValueAt(i, columnIndex));
                }
                result = new FArray(list.toArray());
                setValue(result);
            } catch (TableDataException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Two conditions match when their op codes are equal and their operands are equal under
     * ComparatorUtils.equals.
     */
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Compare)) {
            return false;
        }
        Compare newCondition = (Compare) obj;
        return newCondition.getOp() == this.getOp() && ComparatorUtils.equals(newCondition.getValue(), this.getValue());
    }

    /**
     * object is the candidate being tested and the stored operand is the right-hand side. A
     * parameter is unwrapped to its current value and a formula candidate to its result. Both
     * sides then turn Java null into Primitive.NULL, so NULL and NOT_NULL work and the helpers
     * never get null from here.
     */
    public boolean eval(Object object) {
        Object value = this.getValue();
        if (value instanceof ParameterProvider) {
            value = ((ParameterProvider) value).getValue();
        }
        if (object instanceof FormulaProvider) {
            object = ((FormulaProvider) object).getResult();
        }
        if (object == null) {
            object = Primitive.NULL;
        }
        if (value == null) {
            value = Primitive.NULL;
        }

        // nofilter先检测
        if (value == Primitive.NOFILTER || object == Primitive.NOFILTER) {
            return true;
        }
        switch (this.getOp()) {
            case EQUALS:
                return valueEQ(object, value);

            case NOT_EQUAL:
                return valueNE(object, value);

            case GREATER_THAN:
                // Ordering comes from ComparatorUtils.compare(object, value); candidate 7 against
                // operand 5 gives a positive result, so GREATER_THAN is true.
                return ComparatorUtils.compare(object, value) > 0;

            case GREATER_THAN_OR_EQUAL:
                return ComparatorUtils.compare(object, value) >= 0;

            case LESS_THAN:
                return ComparatorUtils.compare(object, value) < 0;

            case LESS_THAN_OR_EQUAL:
                return ComparatorUtils.compare(object, value) <= 0;
            case BEGINS_WITH:
                return valueBW(object, value);
            case NOT_BEGIN_WITH:
                return valueNBW(object, value);
            case ENDS_WITH:
                return valueEW(object, value);
            case NOT_END_WITH:
                return valueNEW(object, value);
            case CONTAINS:
                return valueCT(object, value);
            case NOT_CONTAIN:
                return valueNCT(object, value);
            case IN:
                // IN uses ComparatorUtils.arg1InArg2, while NOT_IN uses its own logic in valueNI.
                return ComparatorUtils.arg1InArg2(object, value);
            case NOT_IN:
                return valueNI(object, value);
            case NULL:
                return object == Primitive.NULL;
            case NOT_NULL:
                return object != Primitive.NULL;
        }
        // Reached only for op codes outside the cases above, which therefore pass every candidate.
        return true;
    }

    /**
     * A non-empty array matches when it contains object; if not, the whole array is still compared
     * with object by ComparatorUtils.equals. An empty array is swapped for NOFILTER before that
     * final comparison.
     */
    private boolean valueEQ(Object object, Object value) {
        if (value instanceof FArray) {
            FArray array = (FArray) value;
            if (array.length() > 0) {
                if (array.toList().contains(object)) {
                    return true;
                }
            } else {
                value = Primitive.NOFILTER;
            }
        }
        return ComparatorUtils.equals(object, value);
    }

    /**
     * Only the first array element is used: operand [a, b] with candidate b compares b with a and
     * returns true. An empty array compares against null.
     */
    private boolean valueNE(Object object, Object value) {
        if (value instanceof FArray) {
            if (((FArray) value).length() > 0) {
                value = ((FArray) value).elementAt(0);
            } else {
                value = null;
            }
        }
        return !ComparatorUtils.equals(object, value);
    }

    /**
     * Works on the text forms, so the number 12345 begins with "12". Null on either side gives
     * false.
     */
    private boolean valueBW(Object object, Object value) {
        if (object == null || value == null) {
            return false;
        }
        return object.toString().startsWith(value.toString());
    }

    /**
     * Null gives false here too, not the negation of valueBW's result.
     */
    private boolean valueNBW(Object object, Object value) {
        if (object == null || value == null) {
            return false;
        }
        return !object.toString().startsWith(value.toString());
    }

    private boolean valueEW(Object object, Object value) {
        if (object == null || value == null) {
            return false;
        }
        return object.toString().endsWith(value.toString());
    }

    /**
     * Like valueNBW, a null on either side gives false.
     */
    private boolean valueNEW(Object object, Object value) {
        if (object == null || value == null) {
            return false;
        }
        return !object.toString().endsWith(value.toString());
    }

    /**
     * Substring test on the text forms; null on either side gives false.
     */
    private boolean valueCT(Object object, Object value) {
        if (object == null || value == null) {
            return false;
        }
        return StringUtils.contains(object.toString(), value.toString());
    }

    /**
     * Null gives false, matching the other negated text tests.
     */
    private boolean valueNCT(Object object, Object value) {
        if (object == null || value == null) {
            return false;
        }
        return !StringUtils.contains(object.toString(), value.toString());
    }

    /**
     * With an array, the result is false if any element equals object and true otherwise,
     * including for an empty array. With two strings, it is true when object is not a substring of
     * value: "b" against "abc" gives false. Any other pairing gives false.
     */
    private boolean valueNI(Object object, Object value) {
        if (value instanceof FArray) {
            FArray oa = (FArray) value;
            int len = oa.length();
            for (int i = 0; i < len; i++) {
                if (ComparatorUtils.equals(object, oa.elementAt(i))) {
                    return false;
                }
            }
            return true;
        }
        if (object instanceof String && value instanceof String) {
            return !StringUtils.contains((String) value, (String) object);
        }
        return false;
    }

    /**
     * Runs both for the element's attributes and for each child node. The op code defaults to
     * EQUALS when the attribute is absent. Each known child tag sets the operand; unknown child
     * tags are ignored.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr() || XML_TAG.equals(reader.getTagName())) {
            setOp(reader.getAttrAsInt("op", EQUALS));
        }

        if (reader.isChildNode()) {
            String name = reader.getTagName();

            if (name.equals("ColumnRow")) {
                int col = reader.getAttrAsInt("column", 0);
                int row = reader.getAttrAsInt("row", 0);
                setValue(ColumnRow.valueOf(col, row));
            } else if (name.equals("AnDSColumn") || name.equals("SimpleDSColumn")) {
                SimpleDSColumn simpleDsColumn = new SimpleDSColumn();
                reader.readXMLObject(simpleDsColumn);
                setValue(simpleDsColumn);
            } else if ("Parameter".equals(name)) {
                setValue(StableXMLUtils.readParameter(reader));
            } else if ("Object".equals(name) || "O".equals(name)) {
                setValue(GeneralXMLTools.readObject(reader));
            }
        }
    }

    /**
     * Writes one Compare element with the op attribute and one child chosen by operand type, the
     * same kinds readXML recognizes; writer.end closes the element.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("op", this.getOp());

        Object value = this.getValue();

        if (value instanceof ColumnRow) {
            ColumnRow columnRow = (ColumnRow) value;

            StableXMLUtils.writeColumnRow(writer, columnRow);
        } else if (value instanceof ParameterProvider) {
            StableXMLUtils.writeParameter(writer, (ParameterProvider) value);
        } else if (value instanceof SimpleDSColumn) {
            ((SimpleDSColumn) value).writeXML(writer);
        } else {
            GeneralXMLTools.writeObject(writer, this.getValue());
        }

        writer.end();
    }

    /**
     * Field-by-field copy: the copy shares the operand object, so giving a shared parameter a
     * value in fm2Value, or rewriting a shared formula in modColumnRow, affects both conditions.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Only String, Integer, Double, Date and Boolean operands produce "type" and "value"; any
     * other operand yields just "op". Integer and Double both use the type "number", which
     * parseJSON reads as a double, so an Integer 5 comes back as 5.0.
     */
    public JSONObject createJSON() throws Exception {
        JSONObject jo = new JSONObject();

        jo.put("op", this.getOp());
        if (this.getValue() instanceof String) {
            jo.put("type", "string");
            jo.put("value", (String) this.getValue());
        } else if (this.getValue() instanceof Integer) {
            jo.put("type", "number");
            jo.put("value", ((Integer) this.getValue()).intValue());
        } else if (this.getValue() instanceof Double) {
            jo.put("type", "number");
            jo.put("value", ((Double) this.getValue()).doubleValue());
        } else if (this.getValue() instanceof Date) {
            jo.put("type", "date");
            // The date text uses DATEFORMAT2, the same format parseJSON uses to read it back.
            jo.put("value", DateUtils.DATEFORMAT2.format(this.getValue()));
        } else if (this.getValue() instanceof Boolean) {
            jo.put("type", "boolean");
            jo.put("value", ((Boolean) this.getValue()).booleanValue());
        }

        return jo;
    }

    /**
     * Reads "type" whenever "value" is present. A type other than string, int, double, number,
     * date or boolean leaves the current operand unchanged. Each value passes through setValue, so
     * the string "nofilter" becomes NOFILTER.
     */
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("op")) {
            this.setOp(jo.getInt("op"));
        }

        if (jo.has("value")) {
            if (ComparatorUtils.equals(jo.getString("type"), "string")) {
                this.setValue(jo.getString("value"));
            } else if (ComparatorUtils.equals(jo.getString("type"), "int")) {
                this.setValue(jo.getInt("value"));
            } else if (ComparatorUtils.equals(jo.getString("type"), "double") || ComparatorUtils.equals(jo.getString("type"), "number")) {
                this.setValue(jo.getDouble("value"));
            } else if (ComparatorUtils.equals(jo.getString("type"), "date")) {
                this.setValue(DateUtils.DATEFORMAT2.parse(jo.getString("value")));
            } else if (ComparatorUtils.equals(jo.getString("type"), "boolean")) {
                this.setValue(jo.getBoolean("value"));
            }
        }
    }

    /**
     * 返回运算符号的文本代码。
     *
     * @return 文本代码
     */
    public static String operator2String(int op) {
        // Maps each op code to its localized label key; any other code gives an empty string, so
        // toString then shows only the operand.
        switch (op) {
            case Compare.EQUALS:
                return Inter.getLocText("ConditionB-equals");
            case Compare.NOT_EQUAL:
                return Inter.getLocText("ConditionB-does_not_equal_to");

            case Compare.GREATER_THAN:
                return Inter.getLocText("ConditionB-is_greater_than");

            case Compare.GREATER_THAN_OR_EQUAL:
                return Inter.getLocText("ConditionB-is_greater_than_or_equal_to");

            case Compare.LESS_THAN:
                return Inter.getLocText("ConditionB-is_less_than");

            case Compare.LESS_THAN_OR_EQUAL:
                return Inter.getLocText("ConditionB-is_less_than_or_equal_to");
            case Compare.BEGINS_WITH:
                return Inter.getLocText("ConditionB-begins_with");
            case Compare.NOT_BEGIN_WITH:
                return Inter.getLocText("ConditionB-does_not_begin_with");
            case Compare.ENDS_WITH:
                return Inter.getLocText("ConditionB-ends_with");
            case Compare.NOT_END_WITH:
                return Inter.getLocText("ConditionB-does_not_end_with");
            case Compare.CONTAINS:
                return Inter.getLocText("ConditionB-contains");
            case Compare.NOT_CONTAIN:
                return Inter.getLocText("ConditionB-does_not_contain");
            case Compare.IN:
                return Inter.getLocText("ConditionB-in");
            case Compare.NOT_IN:
                return Inter.getLocText("ConditionB-does_not_in");
            case Compare.NULL:
                return Inter.getLocText("ConditionB-null");
            case Compare.NOT_NULL:
                return Inter.getLocText("ConditionB-not_null");
            default:
                return "";
        }
    }

    /**
     * Get FineBI 所有过滤条件
     *
     * @return 过滤条件
     */
    public static int[] getAllOperators() {
        // Every operator except NULL and NOT_NULL, in code order; each call builds a new array.
        return new int[]{
                EQUALS,
                NOT_EQUAL,
                GREATER_THAN,
                GREATER_THAN_OR_EQUAL,
                LESS_THAN,
                LESS_THAN_OR_EQUAL,
                BEGINS_WITH,
                NOT_BEGIN_WITH,
                ENDS_WITH,
                NOT_END_WITH,
                CONTAINS,
                NOT_CONTAIN,
                IN,
                NOT_IN
        };
    }

    /**
     * Get FineBi 维度过滤条件
     *
     * @return 过滤条件
     */
    public static int[] getDimensionOperators() {
        // Leaves out NOT_BEGIN_WITH, ENDS_WITH, NOT_END_WITH, NULL and NOT_NULL.
        return new int[]{
                EQUALS,
                NOT_EQUAL,
                GREATER_THAN,
                GREATER_THAN_OR_EQUAL,
                LESS_THAN,
                LESS_THAN_OR_EQUAL,
                BEGINS_WITH,
                CONTAINS,
                NOT_CONTAIN,
                IN,
                NOT_IN
        };
    }

    /**
     * Get FineBi 指标过滤条件
     *
     * @return 过滤条件
     */
    public static int[] getMeasureOperators() {
        // Equality, ordering and membership only; no text or null operators.
        return new int[]{
                EQUALS,
                NOT_EQUAL,
                GREATER_THAN,
                GREATER_THAN_OR_EQUAL,
                LESS_THAN,
                LESS_THAN_OR_EQUAL,
                IN,
                NOT_IN
        };
    }

    /**
     * Get FineBI 类型是字符串的指标使用到的条件
     * {NOT_NULL,NULL,NOT_IN,IN,NOT_CONTAIN,CONTAINS,BEGINS_WITH,ENDS_WITH}
     *
     * @return conditions
     */
    public static int[] getFineBIStringOperators() {
        // The order here differs from code order; callers get the codes in exactly this sequence.
        return new int[]{
                NOT_NULL,
                NULL,
                NOT_IN,
                IN,
                NOT_CONTAIN,
                CONTAINS,
                BEGINS_WITH,
                ENDS_WITH
        };
    }

    /**
     * Get FineBi 中 除字符串外 其余指标使用条件
     * {NOT_NULL,NULL,NOT_IN,IN}
     *
     * @return conditions
     */
    public static int[] getFineBIOtherOperators() {
        // Null checks and membership only, with no ordering or text operators.
        return new int[]{
                NOT_NULL,
                NULL,
                NOT_IN,
                IN
        };
    }

    /**
     * Get FineBI 中 时间类型指标的过滤条件。
     *
     * @return conditions
     */
    public static int[] getFineBILessOperators() {
        // Only the two less-than operators are offered.
        return new int[]{
                LESS_THAN,
                LESS_THAN_OR_EQUAL
        };
    }

    /**
     * Joins the localized label with the non-SQL operand text; GREATER_THAN with operand 5 gives
     * the greater-than label followed by " 5".
     */
    public String toString() {
        return operator2String(this.getOp()) + getValue2String(false);
    }

}
