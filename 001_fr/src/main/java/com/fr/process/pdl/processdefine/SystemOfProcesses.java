/*
 * Represents a named system of processes that is stored through a DAO and read from and written to
 * XML. It keeps a set of process names, a set of parameters and a separate auto-increase parameter
 * whose value is written as the system's id. setParameters adds the auto-increase parameter to the
 * parameter set, and every getParameters call takes it out again, so callers and the XML output
 * see only the other parameters. The JSON methods do nothing.
 */
package com.fr.process.pdl.processdefine;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.dao.DaoAccess;
import com.fr.fs.dao.DaoObject;
import com.fr.json.JSONObject;
import com.fr.process.pdl.XmlJSONTransform;
import com.fr.process.pdl.io.ProcessIOUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

public class SystemOfProcesses extends DaoObject implements XmlJSONTransform {
	public static final String XML_TAG = "SystemOfProcesses";

	public static final String PREFIX = "System";
	public static final String AUTOINCPARANAME = "FR_SYSTEM_ID";
	// dao
	private static DaoAccess daoAccess = null;
	/**
	 * Both DAO helpers are created on first use by the static getters below and are then shared by
	 * all instances.
	 */
	private static ObjectTableMapper tableMapper = null;

	// properties
	private String name;

	// 系统中的自增参数
	private Parameter autoIncreasePara = new Parameter(AUTOINCPARANAME,
			new Integer(1));

	private Set parameters = new HashSet();
	private Set processes = new HashSet();

	public SystemOfProcesses() {
	}

	public SystemOfProcesses(String systemName) {
		this.name = systemName;
	}

	public int getParametersLength() {
		return this.getParameters().size();
	}

	/**
	 * Walks the set to the index-th element, so the order is the set's iteration order, not
	 * insertion order. An out-of-range index returns null.
	 */
	public Parameter getParameter(int index) {
		if (index < 0 || index > this.getParameters().size() - 1)
			return null;

		Iterator it = this.getParameters().iterator();
		int i = 0;

		while (it.hasNext()) {
			Parameter para = (Parameter) it.next();

			if (index == i) {
				return para;
			}

			i++;
		}

		return null;
	}

	public void addParameter(Parameter parameter) {
		this.getParameters().add(parameter);
	}

	public void removeParameter(Parameter parameter) {
		this.getParameters().remove(parameter);
	}

	public void addProcess(String process) {
		processes.add(process);
	}

	public void removeProcess(String process) {
		processes.remove(process);
	}

	public int getProcessesLength() {
		return this.processes.size();
	}

	public String getProcess(int index) {
		if (index < 0 || index > this.processes.size() - 1)
			return null;

		Iterator it = this.processes.iterator();
		int i = 0;

		while (it.hasNext()) {
			String processName = (String) it.next();

			if (index == i) {
				return processName;
			}

			i++;
		}

		return "";
	}

	/**
	 * Joins elements with commas in iteration order, for example {a, b} becomes "a,b". An empty
	 * set gives an empty string.
	 */
	private String setToString(Set set) {
		if (set.size() < 1)
			return "";

		Iterator it = set.iterator();
		String result = "";

		while (it.hasNext()) {
			result += it.next().toString() + ",";
		}

		if (result.endsWith(",")) {
			result = result.substring(0, result.length() - 1);
		}

		return result;
	}

	// ***************************
	// para 与xml交换
	// ***************************
	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			this.setSystemName(reader.getAttrAsString("name", PREFIX));
			// The id attribute defaults to 1 and becomes the auto-increase parameter's value, not
			// the DAO id.
			this.autoIncreasePara.setValue(new Integer(reader.getAttrAsInt(
					"id", 1)));
		}

		if (reader.isChildNode()) {
			String tagName = reader.getTagName();

			if (tagName.equals("Parameters")) {
				this.setParameters(ProcessIOUtils.readSetParameters(reader));
			} else if (tagName.equals("processes")) {
				String processes = reader.getElementValue();

				// The text is the comma-joined list written by writeXML. Names are added to the
				// existing set, so duplicates collapse.
				String[] processArray = processes.trim().split(",");
				int len = processArray.length;

				for (int i = 0; i < len; i++) {
					this.addProcess(processArray[i]);
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("name", this.getSystemName()).attr("id",
				this.getIDNum());
		// The processes element is left out when there are none, and readXML then simply adds
		// none.
		if (this.processes.size() >= 1) {
			writer.startTAG("processes").textNode(setToString(this.processes))
					.end();
		}
		ProcessIOUtils.writeSetParameters(this.getParameters(), writer);
		writer.end();
	}

	public void parseJSON(JSONObject jo) {
	}

	public JSONObject createJSON() {
		return null;
	}

	// getters and setters
	public String getSystemName() {
		return this.name;
	}

	private int getIDNum() {
		// Parses the parameter value's string form, so a value that is not an integer throws
		// NumberFormatException.
		return Integer.parseInt(this.autoIncreasePara.getValue().toString());
	}

	public void setSystemName(String systemName) {
		this.name = systemName;
	}

	public static ObjectTableMapper getObjectTableMapper() {
		if (tableMapper == null) {
			tableMapper = new SystemOfProcessTableMapper();
		}
		return tableMapper;
	}

	public static DaoAccess getDaoAccess() {
		if (daoAccess == null) {
			daoAccess = new DaoAccess(SystemOfProcesses.class);
		}
		return daoAccess;
	}

	public void save() {
		// The DAO returns the new record id, which becomes this object's id so that update and
		// remove can find the record.
		setId(getDaoAccess().save(this));
	}

	public void update() {
		if (getId() < 0) {
			FRContext.getLogger().log(Level.INFO, "Need ID to update!");
			return;
		}
		getDaoAccess().update(this);
	}

	public void remove() {
		getDaoAccess().removeByID(getId());
	}
	
	protected int hashCode4Properties() {
		return this.getSystemName().hashCode();
	}

	public boolean equals4Properties(Object obj) {
		return false;
	}

	public Set getParameters() {
		// The auto-increase parameter is removed on each call, so it never appears in the returned
		// set or in the Parameters XML.
		parameters.remove(this.autoIncreasePara);
		return parameters;
	}

	public void setParameters(Set parameters) {
		this.parameters = parameters;

		parameters.add(this.getAutoIncreasePara());
	}

	public Parameter getAutoIncreasePara() {
		return autoIncreasePara;
	}

	public void setAutoIncreasePara(Parameter autoIncreasePara) {
		this.autoIncreasePara = autoIncreasePara;
	}
}
