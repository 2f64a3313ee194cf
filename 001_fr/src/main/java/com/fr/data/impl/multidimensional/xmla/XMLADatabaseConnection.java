/*
 * Holds the settings of an XMLA connection: driver, URL, user, password, catalog and database
 * name. It stores them as attributes of a single XMLADatabaseAttr element and opens olap4j
 * connections through DriverManager. Every metadata method gets its own OlapConnection from
 * getOlapConnection, reads the schema, and closes it in a finally block. getAllMeasures and
 * getAllDimensions turn any exception into an empty array, while getAllCatalog and getAllCubes let
 * exceptions reach the caller.
 */
package com.fr.data.impl.multidimensional.xmla;

import com.fr.data.impl.Connection;
import com.fr.general.ComparatorUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.olap4j.OlapConnection;
import org.olap4j.OlapWrapper;
import org.olap4j.metadata.Catalog;
import org.olap4j.metadata.Cube;
import org.olap4j.metadata.Dimension;
import org.olap4j.metadata.Hierarchy;
import org.olap4j.metadata.Level;
import org.olap4j.metadata.Measure;
import org.olap4j.metadata.NamedList;

public class XMLADatabaseConnection implements Connection {
	public static final String XMLA_TAG = "XMLADatabaseAttr";

	public static final String XMLA_DRIVER = "org.olap4j.driver.xmla.XmlaOlap4jDriver";
	private static final long serialVersionUID = 1L;
	/**
	 * The driver always starts as XMLA_DRIVER, and writeXML does not store it, so an object read
	 * back from XML keeps this default.
	 */
	private String driver = XMLA_DRIVER;
	private String url = StringUtils.EMPTY;
	private String user = StringUtils.EMPTY;
	private String password = StringUtils.EMPTY;
	private String catalog = StringUtils.EMPTY;
	private String xmlaDatabaseName = StringUtils.EMPTY;

	public XMLADatabaseConnection() {

	}

	public XMLADatabaseConnection(String url, String user, String password,
			String catlog, String xmlaDataBase) {
		this.setURL(url);
		this.setUser(user);
		this.setPassword(password);
		this.setCatalog(catlog);
		this.setXmlaDatabaseName(xmlaDataBase);
	}

	@Override
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tmpVal = null;
			// Only a child node with the XMLA_TAG name is read; any attribute that is absent
			// leaves the current field value unchanged.
			if (XMLA_TAG.equals(reader.getTagName())) {
				if ((tmpVal = reader.getAttrAsString("url", null)) != null) {
					this.setURL(tmpVal);
				}
				if ((tmpVal = reader.getAttrAsString("user", null)) != null) {
					this.setUser(tmpVal);
				}
				if ((tmpVal = reader.getAttrAsString("password", null)) != null) {
					// The password is decoded here and encoded again in writeXML, so the XML only
					// ever holds the encoded form.
					this.setPassword(CodeUtils.passwordDecode(tmpVal));
				}
				if ((tmpVal = reader.getAttrAsString("catalog", null)) != null) {
					this.setCatalog(tmpVal);
				}
				if ((tmpVal = reader.getAttrAsString("xmlaDatabaseName", null)) != null) {
					this.setXmlaDatabaseName(tmpVal);
				}
			}
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XMLA_TAG).attr("url", this.url).attr("user", this.user)
				.attr("password", CodeUtils.passwordEncode(this.password))
				.attr("catalog", this.catalog)
				.attr("xmlaDatabaseName", this.xmlaDatabaseName);
		writer.end();
	}

	@Override
	public void setOriginalCharsetName(String originalCharsetName) {

	}

	@Override
	public String getNewCharsetName() {
		return null;
	}

	public String getDriver() {
		return driver;
	}

	@Override
	public void setNewCharsetName(String newCharsetName) {

	}

	@Override
	public void testConnection() throws Exception {
		OlapConnection olapCon;
		// Listing the cubes forces a real round trip to the server; the connection is closed in
		// finally whether or not that call succeeds.
		java.sql.Connection con = createConnection();
		try {
		OlapWrapper wrap = (OlapWrapper) con;
		olapCon = wrap.unwrap(OlapConnection.class);
		olapCon.getOlapSchema().getCubes();
		} finally {
			con.close();
		}
	}

	@Override
	public java.sql.Connection createConnection() throws Exception {

		// Loading the driver class lets it register with DriverManager before getConnection is
		// called.
		Class.forName(driver);
		StringBuilder conURL = new StringBuilder(url);
		// With url "U" and catalog "Sales", finalUrl becomes "U;Catalog=Sales". A blank catalog
		// leaves url unchanged.
		String finalUrl = StringUtils.isBlank(catalog) ? url : conURL
				.append(";Catalog=").append(catalog).toString();
		return DriverManager.getConnection(finalUrl, user, password);
	}

	@Override
	public boolean isDatabaseConnection() {
		return false;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getURL() {
		return this.url;
	}

	public String getUser() {
		return this.user;
	}

	public String getPassword() {
		return this.password;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String getOriginalCharsetName() {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof XMLADatabaseConnection))
			return false;

		XMLADatabaseConnection other = (XMLADatabaseConnection) obj;
		return ComparatorUtils.equals(driver, other.driver)
				&& ComparatorUtils.equals(url, other.url)
				&& ComparatorUtils.equals(user, other.user)
				&& ComparatorUtils.equals(password, other.password);
	}

	public OlapConnection getOlapConnection() throws Exception {

		// Each call opens a new connection; the unwrapped OlapConnection is returned, and the
		// callers in this class close it in finally.
		java.sql.Connection con = this.createConnection();
		OlapWrapper wrap = (OlapWrapper) con;
		return wrap.unwrap(OlapConnection.class);

	}

	public String[] getAllCatalog() throws Exception {
		OlapConnection con = this.getOlapConnection();
		try {
		NamedList<Catalog> catalogs = con
				.getOlapCatalogs();
		int size = catalogs.size();
		String[] allCatalog = new String[size];
		for (int i = 0; i < size; i++) {
			allCatalog[i] = catalogs
					.get(i)
					.getName();
		}
		return allCatalog;
		} finally {
			con.close();
		}
	}

	public String[] getAllCubes() throws Exception {

		// A blank catalog returns an empty array without opening any connection.
		if (StringUtils.isBlank(this.getCatalog()))
			return new String[0];
		OlapConnection con = this.getOlapConnection();
		try {
		NamedList<Cube> cubes = con.getOlapSchema()
				.getCubes();

		int num = cubes.size();
		String[] cubeArray = new String[num];
		for (int i = 0; i < num; i++) {
			cubeArray[i] = cubes
					.get(i).getName();
		}
		return cubeArray;
		} finally {
			con.close();
		}

	}

	public String[] getAllMeasures(String cube) {

		if (StringUtils.isBlank(cube))
			return new String[0];

		try {
			OlapConnection conn = this.getOlapConnection();
			try {
			List<Measure> mea = conn
					.getOlapSchema()
					.getCubes().get(cube)
					.getMeasures();
			int size = mea.size();
			String[] allMeasure = new String[size];
			for (int i = 0; i < size; i++) {
				// Unique names are collected here; dmIsContainMeasure compares dimension names
				// against these values.
				allMeasure[i] = mea.get(i).getUniqueName();
			}
			return allMeasure;
			} finally {
				conn.close();
			}
		} catch (Exception e) {
			return new String[0];
		}

	}

	public String[][] getAllDimensions(String cube) {
		if (StringUtils.isBlank(cube))
			return new String[0][0];

		// Slot 0 holds dimension unique names, slot 1 hierarchy unique names, and slot 2 level
		// unique names, each flattened across all kept dimensions. A blank cube or any exception
		// gives a 0x0 array instead.
		String[][] allDimension = new String[3][];
		try {
			OlapConnection conn = this.getOlapConnection();
			try {
			NamedList<Dimension> dimension = conn
					.getOlapSchema()
					.getCubes().get(cube)
					.getDimensions();
			int dmSize = dimension.size();
			ArrayList<String> dmList = new ArrayList<String>();
			dmList.ensureCapacity(dmSize);
			ArrayList<String> hyList = new ArrayList<String>();
			ArrayList<String> leList = new ArrayList<String>();
			for (int i = 0; i < dmSize; i++) {
				String dmUniqueName = dimension.get(i)
						.getName();
				// A dimension named "Measures" is skipped, as is any dimension whose name equals a
				// measure's unique name. The second check calls getAllMeasures, which opens a
				// fresh connection for each dimension it tests.
				if (!ComparatorUtils.equals(dmUniqueName, "Measures")
						&& !dmIsContainMeasure(dmUniqueName, cube)) {
					dmList.add(dimension.get(i)
							.getUniqueName());
					// Hierarchies and their levels are gathered only for the dimensions kept by
					// the test above, so the three slots stay consistent with each other.
					ArrayList<String> hy = getHierarchy(dimension.get(i));
					hyList.addAll(hy);

					NamedList<Hierarchy> hierarchys = dimension
							.get(i).getHierarchies();
					int hyNum = hierarchys.size();
					for (int index = 0; index < hyNum; index++) {
						ArrayList<String> levels = getLevels(hierarchys
								.get(index));
						leList.addAll(levels);
					}
				}
			}
			String[] dData = dmList.toArray(new String[dmList.size()]);
			String[] hyData = hyList.toArray(new String[hyList.size()]);
			String[] levelData = leList.toArray(new String[leList.size()]);
			allDimension[0] = dData;
			allDimension[1] = hyData;
			allDimension[2] = levelData;
			dmList = null;
			hyList = null;
			leList = null;
			return allDimension;
			} finally {
				conn.close();
			}
		} catch (Exception e) {
			return new String[0][0];
		}
	}

	/**
	 * A linear scan over the cube's measures; when getAllMeasures fails it returns an empty array,
	 * and then this method returns false.
	 */
	private boolean dmIsContainMeasure(String dmUniqueName, String cube) {
		String[] meas = this.getAllMeasures(cube);
		int meaSize = meas.length;
		for (int i = 0; i < meaSize; i++) {
			if (ComparatorUtils.equals(meas[i], dmUniqueName))
				return true;
		}
		return false;
	}

	private ArrayList<String> getHierarchy(
			Dimension dimension) {
		NamedList<Hierarchy> hierarchys = dimension
				.getHierarchies();
		int hySize = hierarchys.size();
		ArrayList<String> result = new ArrayList<String>();
		result.ensureCapacity(hySize);

		for (int i = 0; i < hySize; i++) {
			result.add(hierarchys.get(i)
					.getUniqueName());
		}

		return result;
	}

	private ArrayList<String> getLevels(Hierarchy hierarchy) {
		NamedList<Level> levels = hierarchy.getLevels();
		int levelSize = levels.size();
		ArrayList<String> result = new ArrayList<String>();
		result.ensureCapacity(levelSize);
		String hyName = hierarchy.getName();
		for (int i = 0; i < levelSize; i++) {
			String levelName = levels.get(i).getName();
			// A level whose name matches its hierarchy's name, or equals "(All)", is skipped. For
			// example, hierarchy "Time" with levels "(All)", "Year" and "Month" yields only the
			// unique names of Year and Month.
			if (ComparatorUtils.equals(hyName, levelName)
					|| ComparatorUtils.equals(levelName, "(All)"))
				continue;
			result.add(levels.get(i)
					.getUniqueName());
		}
		return result;
	}

	/**
	 * @return the catalog
	 */
	public String getCatalog() {
		return catalog;
	}

	/**
	 * @param catlogName
	 *            the catalog to set
	 */
	public void setCatalog(String catlogName) {
		this.catalog = catlogName;
	}

	/**
	 * @return the xmlaDatabaseName
	 */
	public String getXmlaDatabaseName() {
		return xmlaDatabaseName;
	}

	/**
	 * @param xmlaDatabaseName
	 *            the xmlaDatabaseName to set
	 */
	public void setXmlaDatabaseName(String xmlaDatabaseName) {
		this.xmlaDatabaseName = xmlaDatabaseName;
	}

	@Override
	public boolean isXMLAConnection() {
		// Tells callers to treat this as an XMLA source rather than as a database or FineBI
		// connection.
		return true;
	}

	@Override
	public boolean isFineBIConnection() {
		return false;
	}

}
