/*
 * Defines a data set that builds a DataModel from a Calculator, whole, by name or capped at a row
 * count, and reports the parameters it uses. Data sets are also XML-readable and serializable.
 * EmptyTableData is the single shared EMPTY_TABLEDATA. It ignores every argument, has no
 * parameters, and returns DataModel.EMPTY_DATAMODEL from each overload.
 */
package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * 数据集: 用计算器(里面有参数等)生成数据.
 */
public interface TableData extends XMLable, Serializable {

    /**
     * 空数据集, 生成的数据为DataModel.EMPTY_DATAMODEL
     */
    TableData EMPTY_TABLEDATA = new EmptyTableData();

    /**
     * 数据集用到的参数
     *
     * @param calculator 计算器
     * @return 参数
     */
    ParameterProvider[] getParameters(Calculator calculator);

    /**
     * 生成数据
     *
     * @param calculator 计算器
     * @return 数据
     */
    DataModel createDataModel(Calculator calculator);

    /**
     * 生成数据
     *
     * @param calculator 计算器
     * @param name       数据集名
     * @return 数据
     */
    DataModel createDataModel(Calculator calculator, String name);

    /**
     * 生成数据, 最多取rowCount行
     *
     * @param calculator 计算器
     * @param rowCount   行数
     * @return 数据
     */
    DataModel createDataModel(Calculator calculator, int rowCount);

    /**
     * 空数据集
     */
    final class EmptyTableData implements TableData {

        /**
         * Private, so EMPTY_TABLEDATA is the only instance.
         */
        private EmptyTableData() {
        }

        public ParameterProvider[] getParameters(Calculator calculator) {
            // A zero-length array rather than null, so callers can loop over it directly.
            return new ParameterProvider[0];
        }

        public DataModel createDataModel(Calculator calculator) {
            // All three overloads return the same model, so the name and rowCount make no
            // difference here.
            return DataModel.EMPTY_DATAMODEL;
        }

        public DataModel createDataModel(Calculator calculator, String name) {
            return DataModel.EMPTY_DATAMODEL;
        }

        public DataModel createDataModel(Calculator calculator, int rowCount) {
            return DataModel.EMPTY_DATAMODEL;
        }

        public void readXML(XMLableReader reader) {
        }

        public void writeXML(XMLPrintWriter writer) {
        }

        /**
         * With no state to copy, a clone is the same object and stays equal by identity to
         * EMPTY_TABLEDATA.
         */
        public Object clone() {
            return this;
        }

        /**
         * Deserialization swaps the new copy for the shared constant, so identity checks still
         * hold after a round trip.
         */
        private Object readResolve() {
            return EMPTY_TABLEDATA;
        }
    }
}
