/*
 * Refers to a dataset by name and resolves it on each use: through the calculator when one is
 * given, otherwise from the server datasets alone. A name that resolves to nothing becomes the
 * empty dataset, so callers always get a usable object. Data models are first taken from those
 * shared in the current calculation, and only otherwise created by the resolved dataset.
 */
package com.fr.data.impl;

import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.data.core.DataCoreUtils;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 按名字引用的数据集: 先在计算器的数据源(模板)中找, 再在服务器的数据集中找.
 */
public class NameTableData implements TableData {
    private String name;

    public NameTableData() {
    }

    public NameTableData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 服务器上同名的数据集, 没有时为null.
     */
    public TableData getTableData() {
        return DatasourceManager.getInstance().getTableData(name);
    }

    /**
     * 计算器的数据源(模板)或服务器上同名的数据集, 都没有时为空数据集.
     */
    public TableData createTableData(Calculator calculator) {
        // Without a calculator there is no template to search, so only the server datasets are
        // tried.
        TableData td = calculator == null ? getTableData() : DataCoreUtils.getTableData(calculator, name);
        // The empty dataset stands in for a missing one, so getParameters and createDataModel need
        // no null checks.
        return td == null ? TableData.EMPTY_TABLEDATA : td;
    }

    public ParameterProvider[] getParameters(Calculator calculator) {
        return createTableData(calculator).getParameters(calculator);
    }

    /**
     * 报表计算中已取过的同名数据直接共用, 否则由数据集生成.
     */
    public DataModel createDataModel(Calculator calculator) {
        // A model already fetched under this name for the calculation is returned as is, which
        // avoids a second query.
        DataModel dm = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, name);
        if (dm != null) {
            return dm;
        }
        // A fresh calculator is created when none is given, so the resolved dataset always
        // receives one.
        return createTableData(calculator).createDataModel(calculator == null ? Calculator.createCalculator() : calculator);
    }

    public DataModel createDataModel(Calculator calculator, String name) {
        // The extra name and row count arguments are ignored; both overloads behave like the
        // one-argument form.
        return createDataModel(calculator);
    }

    public DataModel createDataModel(Calculator calculator, int rowCount) {
        return createDataModel(calculator);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Name".equals(reader.getTagName())) {
            name = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Name").textNode(name).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof NameTableData && ComparatorUtils.equals(name, ((NameTableData) obj).name);
    }

    public int hashCode() {
        // Consistent with equals, which compares only the name.
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return name;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
