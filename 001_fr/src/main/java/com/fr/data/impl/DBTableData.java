/*
 * Pairs a connection with an SQL template. It produces data by first expanding the template's
 * parameters with a calculator and then handing the resulting SQL to a model creator; a sheet
 * executor builds the model when one is present, and otherwise a default model is created. Sharing
 * needs both a per-object flag and a license check done once when the class loads. The connection,
 * query, share flag and memory row limit round-trip through XML.
 */
package com.fr.data.impl;

import com.fr.base.DataModelCreator;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TemplateUtils;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.VT4FR;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库查询数据集: 数据连接和SQL. SQL中可以用${参数}引用参数, 取数时按参数值展开.
 */
public class DBTableData extends AbstractParameterTableData {
    /**
     * 共享数据集需要许可, 类加载时检查一次.
     */
    private static boolean shareAvailable = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.PERFORMCE_OPTIMISE.support();

    private Connection database;
    private String query;
    private boolean share = false;
    /**
     * -1 is the default here and is also what readXML uses when the attribute is missing.
     */
    private int maxMemRowCount = -1;

    public DBTableData() {
    }

    public DBTableData(Connection database, String query) {
        this.database = database;
        this.query = query;
    }

    /**
     * 不经过数据集, 直接按连接和SQL生成一个读入内存的数据模型.
     */
    public static AbstractDBDataModel createCacheableDBResultSet(Connection database, String sql, int maxMemRowCount) {
        // Uses the SQL as given, with no parameter expansion and no sheet executor.
        return new MemCachedDBDataModel(database, sql, maxMemRowCount);
    }

    public Connection getDatabase() {
        return database;
    }

    public void setDatabase(Connection database) {
        this.database = database;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    /**
     * 是否共享数据: 需要设了共享, 并有许可.
     */
    public boolean isShareTableData() {
        // shareAvailable is fixed at class load, so without the license setShare(true) does not
        // change this result.
        return shareAvailable && share;
    }

    public int getMaxMemRowCount() {
        return maxMemRowCount;
    }

    public void setMaxMemRowCount(int maxMemRowCount) {
        this.maxMemRowCount = maxMemRowCount;
    }

    /**
     * 按计算器中的参数值展开SQL后取数. 正在计算报表时由报表的计算器生成数据模型.
     */
    public DataModel createDataModel(Calculator calculator) {
        String sql = renderQuery(calculator);
        DataModelCreator creator = SynchronizedLiveDataModelUtils.getSheetExecuter();
        // A creator found for the current sheet takes precedence; without one the default DB data
        // model is built from the same expanded SQL.
        if (creator != null) {
            return creator.createDBDataModel(this, sql);
        }
        return SynchronizedLiveDataModelUtils.createDefaultDBDataModel(this, sql);
    }

    /**
     * 展开SQL中的参数, 参数的值先取计算器中的, 没有时用参数的默认值. 没有计算器时(如只取列名)用新的计算器.
     */
    public String renderQuery(Calculator calculator) {
        if (calculator == null) {
            calculator = Calculator.createCalculator();
        }
        // Resolved parameters are copied into a map keyed by name, so a later parameter with the
        // same name overwrites an earlier one.
        Parameter[] ps = Parameter.providers2Parameter(Calculator.processParameters(calculator, parameters));
        Map map = new HashMap();
        for (int i = 0; i < ps.length; i++) {
            map.put(ps[i].getName(), ps[i].getValue());
        }
        ParameterMapNameSpace ns = ParameterMapNameSpace.create(map);
        // The namespace is pushed so the template can see the parameter values, and it is removed
        // in finally so the caller's calculator is left as it was, even when rendering throws.
        calculator.pushNameSpace(ns);
        try {
            return TemplateUtils.renderTpl(calculator, query);
        } finally {
            calculator.removeNameSpace(ns);
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attributes".equals(tagName)) {
                setShare(reader.getAttrAsBoolean("share", false));
                setMaxMemRowCount(reader.getAttrAsInt("maxMemRowCount", -1));
            } else if ("Connection".equals(tagName)) {
                setDatabase(DataCoreXmlUtils.readXMLConnection(reader));
            } else if ("Query".equals(tagName)) {
                String tmp = reader.getElementValue();
                // A Query element with no text keeps the current query instead of setting it to
                // null.
                if (tmp != null) {
                    setQuery(tmp);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("Attributes");
        // share is written only when true, which matches the false default used when reading it
        // back.
        if (share) {
            writer.attr("share", share);
        }
        // maxMemRowCount is always written, even when it is -1.
        writer.attr("maxMemRowCount", maxMemRowCount).end();
        if (database != null) {
            DataCoreXmlUtils.writeXMLConnection(writer, database);
        }
        writer.startTAG("Query").textNode(query).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof DBTableData
                && ComparatorUtils.equals(database, ((DBTableData) obj).database)
                && ComparatorUtils.equals(query, ((DBTableData) obj).query)
                && share == ((DBTableData) obj).share
                && maxMemRowCount == ((DBTableData) obj).maxMemRowCount;
    }

    public int hashCode() {
        // Only the query feeds the hash, which stays consistent with equals because equal objects
        // have equal queries.
        return query == null ? 0 : query.hashCode();
    }

    public String toString() {
        return "[" + database + "]" + query;
    }
}
