/*
 * A dictionary filled by running a SQL formula against a stored database connection. asTableData
 * renders the formula with the calculator into SQL text and wraps it together with the connection
 * in a DBTableData. getDependence adds the parameters found in the formula to those of the parent
 * class. equality, XML reading and writing and cloning each run the parent version and then handle
 * the connection and formula.
 */
package com.fr.data.impl;

import com.fr.base.BaseScriptUtils;
import com.fr.base.ParameterHelper;
import com.fr.base.TableData;
import com.fr.base.TemplateUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 由数据库连接和SQL公式生成的字典.
 *
 */
public class DynamicSQLDict extends FormulaDisplayDictionary {

    private Connection databaseConnection;
    private String sqlFormula;  

    public void setDatabaseConnection(Connection databaseConnection) {
        this.databaseConnection = databaseConnection;
    }

    public Connection getDatabaseConnection() {
        return this.databaseConnection;
    }

    public void setSqlFormula(String sqlFormula) {
        this.sqlFormula = sqlFormula;
    }

    public String getSqlFormula() {
        return this.sqlFormula;
    }

	protected TableData asTableData(Calculator c) {
		// The formula is rendered again on every call, so each call sees the calculator's current
		// parameter values.
		return new DBTableData(this.databaseConnection,
                                TemplateUtils.renderTpl(c, this.sqlFormula));		
	}
	
	public String[] getDependence(Calculator c) {
		// Dependencies from the parent come first, followed by the names of the parameters found
		// in the SQL formula.
		return (String[])ArrayUtils.addAll(super.getDependence(c), BaseScriptUtils.getDependenceByParameter(ParameterHelper.analyze4Parameters(sqlFormula, true)));
	}
	
    public boolean equlas(Object obj) {
		// Equal only when the parent's equality holds and both the connection and the formula
		// match, compared through ComparatorUtils.
		return ((obj instanceof DynamicSQLDict) && (super.equals(obj)) && (ComparatorUtils.equals(( (DynamicSQLDict)obj ).databaseConnection, this.databaseConnection))
				&& (ComparatorUtils.equals(( (DynamicSQLDict)obj ).sqlFormula, this.sqlFormula)));
	}

    /**
     * Delegates to equlas, which holds all the comparison logic.
     */
    public boolean equals(Object obj) {
        return equlas(obj);
    }

    public void readXML(XMLableReader reader) {
        // The parent reads its own tags first; this class then picks up only the Formula and
        // Connection child tags.
        super.readXML(reader);
        if (reader.isChildNode()) {
            if ("Formula".equals(reader.getTagName())) {
                    setSqlFormula(reader.getElementValue());
            } else if ("Connection".equals(reader.getTagName())) {
                Connection con = DataCoreXmlUtils.readXMLConnection(reader);
                setDatabaseConnection(con);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // A blank formula is not written, so reading the XML back leaves sqlFormula null.
        if (StringUtils.isNotBlank(sqlFormula)) {
        	writer.startTAG("Formula").textNode(sqlFormula).end();
        }         	
        if (getDatabaseConnection() != null) {
            DataCoreXmlUtils.writeXMLConnection(writer, getDatabaseConnection());
        }
    }

    /**
     * 克隆.
     */
    public Object clone() throws CloneNotSupportedException {
        DynamicSQLDict cloned = (DynamicSQLDict) super.clone();
        if (databaseConnection != null) {
            // The connection and the inherited condition are cloned, so the copy does not share
            // them with the original.
            cloned.databaseConnection = (Connection) databaseConnection.clone();
        }
        if (this.condition != null) {
        	cloned.condition = (Condition)this.condition.clone();
        }
        return cloned;
    }
}
