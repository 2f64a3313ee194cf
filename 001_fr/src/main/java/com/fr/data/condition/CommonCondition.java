/*
 * Filters table data by comparing one column's values against a Compare. The column is picked by
 * the 1-based columnNumber when it lies inside the table, otherwise by matching columnName against
 * the column names. Before comparing, a right-hand value that is neither a String nor a Primitive
 * is resolved through the calculator. The resolved value goes into a clone of the Compare, so the
 * stored Compare keeps its original value. The same three settings round-trip through XML and
 * JSON, and clone copies the Compare deeply.
 */
package com.fr.data.condition;

import com.fr.base.Parameter;
import com.fr.cache.list.IntList;
import com.fr.data.core.Compare;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * 表数据的一般过滤条件.
 */
public class CommonCondition extends AbstractCondition {

    protected String columnName;//字段名称
    protected Compare compare;//比较器
    /**
     * 1-based; 0, negative values or values above the column count make the lookup fall back to
     * columnName.
     */
    protected int columnNumber;//字段序列

    public CommonCondition() {

    }

    /**
     * 构造函数
     *
     * @param columnName 字段名称
     * @param op         条件比较符
     * @param value      比较值
     */
    public CommonCondition(String columnName, int op, Object value) {
        this(columnName, new Compare(op, value));
    }

    /**
     * 构造函数
     *
     * @param columnName 字段名称
     * @param compare    一般比较器
     */
    public CommonCondition(String columnName, Compare compare) {
        this.columnName = columnName;
        this.compare = compare;
    }

    /**
     * columnNumber is 1-based here; findColumIndexInDataModel subtracts one.
     */
    public CommonCondition(String columnName, int columnNumber, Compare compare) {
        this(columnName, compare);
        this.columnNumber = columnNumber;
    }

    /**
     * 获取比较器
     *
     * @return 比较器
     */
    public Compare getCompare() {
        return compare;
    }

    /**
     * 设置比较器
     *
     * @param compare 比较器
     */
    public void setCompare(Compare compare) {
        this.compare = compare;
    }

    /**
     * 返回字段名称
     *
     * @return 字段名称
     */
    public String getColumnName() {
        return columnName;
    }

    /**
     * 设置字段名称
     *
     * @param columnName 字段名称
     */
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public int getColumnNumber() {
        return columnNumber;
    }

    public void setColumnNumber(int columnNumber) {
        this.columnNumber = columnNumber;
    }

    /**
     * 修改列号和行号
     *
     * @param mod ModColumnRowProvider
     */
    public void modColumnRow(ModColumnRowProvider mod) {
        // Only the Compare holds cell references, so column and row moves are passed to it; with
        // no Compare nothing changes.
        Compare cp = getCompare();
        if (cp != null) {
            cp.modColumnRow(mod);
        }
    }


    /**
     * 转换公式
     *
     * @param c Calculator
     */
    public void formula2Value(Calculator c) {
        // Conversion is left to the Compare; nothing happens when none is set.
        if (compare != null) {
            compare.fm2Value(c);
        }
    }

    /**
     * 把依赖关系的cr加到list中
     *
     * @param list List
     * @param c    Calculator
     */
    public void buidExecuteSequenceList(List list, Calculator c) {
        // Only the Compare's right-hand value is scanned for cells that must run before this
        // condition, and they are appended to list.
        if (compare != null) {
            GeneralUtils.dealBuidExecuteSequence(compare.getValue(), list, c);
        }
    }

    /**
     * 获取依赖的字符串数组
     *
     * @return 字符串数组
     */
    public String[] getDependence() {
        return compare.getDependence();
    }

    /**
     * 判断对象是否满足比较条件
     */
    public boolean eval(Object obj, CalculatorProvider calculator) {

        // A local reference is used so that a resolved variable goes only into a clone and the
        // shared compare field stays unchanged.
        Compare c = getCompare();

        Object right = c.getValue();
        //如果用户在名称定义了一个字符串变量,还是用这个变量来测试
        if (!(right instanceof String) && !(right instanceof Primitive)) {
            // Strings and Primitives are compared as they are; anything else is looked up as a
            // variable, and a null lookup keeps the original value.
            right = calculator.resolveVariable(right);
            //找到就用这个变量来测试
            if (right != null) {
                try {
                    c = (Compare) c.clone();
                    c.setValue(right);
                } catch (CloneNotSupportedException e) {
                    // When cloning fails, c is still the original Compare, so the unresolved value
                    // is used.
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
            }
        }

        /** Result 之类的参数放过来时根据英文的就直接和列比对，
         *  国内的自己复写方法toResult来取值和比对
         */
        if (obj instanceof Result) {
            // A Result picks the value to compare through toResult(this); a null value fails
            // without calling the Compare.
            Object re = ((Result) obj).toResult(this);
            return re != null && c.eval(re);
        }
        return c.eval(obj);
    }

    /**
     * 过滤出数据表中满足条件的行
     */
    public int[] evalTableData(DataModel resultSet, int[] sourceIndexs, int currentColumnIndex, CalculatorProvider calculator) {
        if (resultSet == null) {
            return new int[0];
        }

        // An unknown column gives an empty result instead of an error.
        int columnIndex = findColumIndexInDataModel(resultSet);
        if (columnIndex == -1) {
            return ArrayUtils.EMPTY_INT_ARRAY;
        }

        int rowCount = calculateRowCount(resultSet);
        // A null sourceIndexs means all rows, built with IntList.range(rowCount).
        sourceIndexs = initSourceIndices(sourceIndexs, rowCount);

        IntList res = new IntList();
        Compare c = getCompare();
        // Without a Compare the result is empty. With one, the right value is resolved once for
        // the whole scan rather than once per row.
        if (c != null) {
            c = resolveRightValueOfCompare(calculator);
            res = calculateSuitableRowIndexes(resultSet, c, sourceIndexs, columnIndex, rowCount);
        }

        return res.toArray();
    }

    /**
     * Lets name matching run against an empty string when no name was set.
     */
    private void ensureColumnNameNotNull() {
        if (columnName == null) {
            columnName = "";
        }
    }

    public int findColumIndexInDataModel(DataModel resultSet) {
        int columnIndex = -1;
        ensureColumnNameNotNull();

        try {
            int columnCount = resultSet.getColumnCount();
            // For a 5-column table, columnNumber 1 to 5 maps directly to index 0 to 4 without
            // reading names. A value of 0, a negative value or 6 and above falls back to the name
            // search, where the first match wins. The method returns -1 when no column is found or
            // the column count cannot be read.
            if (columnNumber <= 0 || columnNumber >= columnCount + 1) {
                for (int i = 0; i < columnCount; i++) {
                    if (ComparatorUtils.tableDataColumnNameEquals(columnName, resultSet.getColumnName(i))) {
                        return i;
                    }
                }
            } else {
                return columnNumber - 1;
            }
        } catch (TableDataException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return columnIndex;
    }

    /**
     * A failure to read the row count is logged and treated as an empty table, so every index
     * later fails the range check.
     */
    private int calculateRowCount(DataModel resultSet) {
        try {
            return resultSet.getRowCount();
        } catch (TableDataException e1) {
            FRLogger.getLogger().error(e1.getMessage(), e1);
        }
        return 0;
    }

    private int[] initSourceIndices(int[] sourceIndexs, int rowCount) {
        int[] result = sourceIndexs;
        if (sourceIndexs == null) {
            result = IntList.range(rowCount);
        }
        return result;
    }

    /**
     * Unlike eval, this also evaluates formulas and parameters, not just variables.
     */
    public Compare resolveRightValueOfCompare(CalculatorProvider calculator) {
        Compare c = compare;
        Object right = c.getValue();
        //如果用户在名称定义了一个字符串变量,还是用这个变量来测试
        if (!(right instanceof String) && !(right instanceof Primitive)) {
            if (right instanceof FormulaProvider) {
                try {
                    // A formula that fails to evaluate becomes null, which keeps the stored
                    // Compare unchanged.
                    right = calculator.evalValue(((FormulaProvider) right).getContent());
                } catch (UtilEvalError e) {
                    right = null;
                }
            } else if (right instanceof Parameter) {
                try {
                    // An error here is only logged at info level; right then still holds the
                    // Parameter, so the clone receives that same Parameter.
                    right = calculator.eval(((Parameter) right).getName());
                } catch (UtilEvalError e1) {
                    FRLogger.getLogger().info(e1.getMessage());
                }
                // 解决jsonarray到farray转换的问题
                if (right instanceof JSONArray) {
                    // Each element is copied into an FArray, and unreadable elements are skipped.
                    // A 3-element array with one unreadable entry therefore yields a 2-element
                    // FArray.
                    JSONArray ja = (JSONArray) right;
                    FArray fa = new FArray();
                    int len = ja.length();
                    for (int k = 0; k < len; k++) {
                        try {
                            fa.add(ja.get(k));
                        } catch (JSONException e) {
                            continue;
                        }
                    }
                    right = fa;
                }
            } else {
                right = calculator.resolveVariable(right);
            }
            //找到就用这个变量来测试
            if (right != null) {
                try {
                    c = (Compare) c.clone();
                    c.setValue(right);
                } catch (CloneNotSupportedException e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
            }
        }
        // This is the field itself, not a copy, when no resolution applied or it produced null.
        return c;
    }

    private IntList calculateSuitableRowIndexes(DataModel resultSet, Compare c,
                                                int[] sourceIndices, int columnIndex, int rowCount) {
        IntList res = new IntList();
        int rowIndex, len = sourceIndices.length;
        for (int i = 0; i < len; i++) {
            rowIndex = sourceIndices[i];
            // Indices outside 0 to rowCount-1 are skipped, and an unreadable row is logged and
            // left out. The output keeps the order of sourceIndices, and a duplicated index that
            // passes appears twice.
            if (rowIndex < 0 || rowIndex >= rowCount) {
                continue;
            }
            try {
                Object value = resultSet.getValueAt(rowIndex, columnIndex);
                if (c.eval(value)) {
                    res.add(rowIndex);
                }
            } catch (TableDataException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return res;
    }

    public boolean equals(Object obj) {
        // Equality needs the same columnNumber, columnName and Compare; hashCode uses only
        // columnNumber, which equal conditions share.
        return obj instanceof CommonCondition && ((CommonCondition) obj).columnNumber == columnNumber &&
                ComparatorUtils.equals(((CommonCondition) obj).columnName, columnName) &&
                ComparatorUtils.equals(((CommonCondition) obj).compare, compare);
    }

    public int hashCode() {
        return columnNumber;
    }

    public String toString() {
        // Shows the column name when one is set, otherwise the column index, followed by the
        // Compare's text.
        return StringUtils.isNotEmpty(columnName) ?
                "(" + Inter.getLocText("ColumnName") + ":" + columnName + ") " + compare :
                "(" + Inter.getLocText("Datasource-Column_Index") + ":" + columnNumber + ") " + compare;
    }

    public void readXML(XMLableReader reader) {
        // Called for each child node. Both "Compare" and "Condition" tags load into a fresh
        // Compare that starts as EQUALS with an empty value until the reader fills it.
        if (reader.isChildNode()) {
            String tmpNodeName = reader.getTagName();
            if ("Compare".equals(tmpNodeName) || "Condition".equals(tmpNodeName)) {
                compare = new Compare(Compare.EQUALS, "");
                reader.readXMLObject(compare);
            } else if ("CNAME".equals(tmpNodeName)) {
                String name = reader.getElementValue();
                columnName = name == null ? "" : name;
            } else if ("CNUMBER".equals(tmpNodeName)) {
                // The element text must be an integer string, or Integer.parseInt throws
                // NumberFormatException.
                columnNumber = Integer.parseInt(reader.getElementValue());
            } else if ("SelectionColumn".equals(tmpNodeName)) {
                // This tag carries the name in its name attribute, not in element text.
                columnName = reader.getAttrAsString("name", "");
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Only -1 is left out; any other value, 0 included, is written.
        if (columnNumber != -1) {
            writer.startTAG("CNUMBER").textNode(String.valueOf(columnNumber));
            writer.end();
        }

        // Null or empty names produce no CNAME element.
        if (StringUtils.isNotEmpty(columnName)) {
            writer.startTAG("CNAME").textNode(columnName == null ? "" : columnName);
            writer.end();
        }

        if (compare != null) {
            compare.writeXML(writer);
        }
    }

    /**
     * 克隆一个自己 深克隆
     *
     * @return 深度clone的对象
     * @throws CloneNotSupportedException 深克隆异常类
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the Compare is cloned separately to keep the
        // copy independent.
        CommonCondition newCondition = (CommonCondition) super.clone();

        if (compare != null) {
            newCondition.compare = (Compare) compare.clone();
        }

        return newCondition;
    }

    public JSONObject createJSON() throws Exception {
        JSONObject jo = super.createJSON();

        if (columnName != null) {
            jo.put("columnname", columnName);
        }

        // A columnNumber of 0, the default of a new instance, is omitted.
        if (columnNumber != 0) {
            jo.put("columnNumber", columnNumber);
        }

        if (compare != null) {
            jo.put("compare", compare.createJSON());
        }

        return jo;
    }

    public void parseJSON(JSONObject jo) throws Exception {

        // Keys missing from jo leave the matching field as it was; a present compare replaces the
        // field with a newly parsed Compare.
        if (jo.has("columnname")) {
            this.columnName = jo.getString("columnname");
        }

        if (jo.has("columnNumber")) {
            this.columnNumber = jo.getInt("columnNumber");
        }

        if (jo.has("compare")) {
            Compare cp = new Compare();
            cp.parseJSON(jo.getJSONObject("compare"));
            this.compare = cp;
        }
    }

}
