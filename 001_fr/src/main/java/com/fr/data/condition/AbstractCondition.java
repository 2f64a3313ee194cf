package com.fr.data.condition;

import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * 抽象的过滤条件
 */
public abstract class AbstractCondition implements Condition {

    /**
     * 比较过滤条件
     *
     * @param obj 比较值
     * @return 返回比较结果
     */
    public boolean eval(Object obj, CalculatorProvider calculator) {
        // By default nothing matches. Subclasses override eval and evalTableData to do the actual
        // filtering.
        return false;
    }

    /**
     * 分析相关条件
     */
    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {

    }

    /**
     * 比较数据
     *
     * @param resultSet    数据表
     * @param sourceIndexs 待测试数据的索引
     * @return int[] 满足条件的数据
     */
    public int[] evalTableData(DataModel resultSet, int[] sourceIndexs, int currentColumnIndex, CalculatorProvider provider) {
        // By default no rows are kept. The result is an empty array, never null, so callers can
        // read its length directly.
        return new int[0];
    }

    /**
     * 获取过滤条件的依赖条件
     *
     * @return 返回依赖的字符串数组
     */
    public String[] getDependence() {
        // No dependencies by default, given as an empty array rather than null.
        return new String[0];
    }

    /**
     * 修改单元格
     *
     * @param mod 修改对象
     */
    public void modColumnRow(ModColumnRowProvider mod) {

    }


    /**
     * 修改单元格
     *
     * @param mod 含有原单元格和现单元格信息的对象
     */
    public void modColumnRow(MOD_COLUMN_ROW mod) {

    }

    public void formula2Value(Calculator c) {

    }

    /**
     * 将过滤条件的前导关系加入cr容器中
     *
     * @param list   container to invoke before the cr.
     */
    public void buidExecuteSequenceList(List list, Calculator c) {

    }

    /**
     * 读取xml
     *
     * @param reader 流
     */
    public void readXML(XMLableReader reader) {

    }

    /**
     * 写入xml
     *
     * @param writer 流
     */
    public void writeXML(XMLPrintWriter writer) {

    }

    /**
     * clone一个自己出来
     *
     * @return 返回一份Object类型的自己
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // This is Object.clone, a shallow copy. Subclasses that hold mutable fields copy them
        // themselves, as CommonCondition does with its Compare.
        return super.clone();
    }

    /**
     * Returns an empty object so that subclasses can call super.createJSON() and add their own
     * keys to it.
     */
    public JSONObject createJSON() throws Exception {
        // todo 这里的实现什么都没做
        return new JSONObject();
    }

    public void parseJSON(JSONObject jo) throws Exception {
        // todo 这里的实现什么都没做
    }

}
