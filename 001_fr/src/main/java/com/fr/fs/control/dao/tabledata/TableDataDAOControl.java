/*
 * Keeps the platform's role, privilege, favorite, report and task records as in-memory
 * EmbeddedTableData tables inside one shared TableDataDAOControl, along with the user-sync
 * settings: a data source name, column indexes and a password validator. The write* methods
 * rebuild a table from an iterator over map entries, adding each row's values in the same order as
 * the ColumnColumn schema that initEmbeddedTableData turns into columns. Lazy getters create an
 * empty table with the right schema on first use, and the XML readers fill those same instances in
 * place. writeXML emits the settings as a JSON attribute plus one tag per non-null table, and
 * readXML/readChild map the same tag names back. The DAO getters hand out the TableData* DAO
 * singletons.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.base.FRContext;
import com.fr.bi.fs.TableDataBIReportNode;
import com.fr.bi.fs.TableDataBISharedReportNode;
import com.fr.bi.fs.control.dao.BIReportDAO;
import com.fr.bi.fs.control.dao.BISharedReportDAO;
import com.fr.bi.fs.control.dao.tabledata.TableDataBIReportDAO;
import com.fr.bi.fs.control.dao.tabledata.TableDataBISharedReportDAO;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.file.DatasourceManager;
import com.fr.fs.FSConfig;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleDataConnectionPrivilege;
import com.fr.fs.base.entity.CustomRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.base.entity.CustomRoleTemplatePrivilege;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.tabledata.TableDataADHOCReportNode;
import com.fr.fs.cache.tabledata.TableDataFavoriteNode;
import com.fr.fs.cache.tabledata.TableDataJRole;
import com.fr.fs.cache.tabledata.TableDataSRole_User;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.cache.tabledata.TableDataTask;
import com.fr.fs.control.Control;
import com.fr.fs.control.dao.ADHOCReportDAO;
import com.fr.fs.control.dao.CompanyRoleDAO;
import com.fr.fs.control.dao.CustomRoleDAO;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.fs.control.dao.FavoriteNodeDAO;
import com.fr.fs.control.dao.PostDAO;
import com.fr.fs.control.dao.TaskInfoUserDAO;
import com.fr.fs.control.dao.UserDAO;
import com.fr.fs.web.FSConstants;
import com.fr.function.DATE;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.privilege.providers.dao.ClassPasswordValidator;
import com.fr.privilege.providers.dao.MessageDigestPasswordValidator;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements Control for the table-data backend; getControlType reports
 * FSConstants.CONTROL.TABLEDATA so callers can tell this backend apart from other Control
 * implementations.
 */
public class TableDataDAOControl implements Control {

	private static final long serialVersionUID = 1192378177381723817L;

	/**
	 * Shared instance created lazily by getInstance; after the first call every caller receives
	 * the same object and therefore the same tables and settings.
	 */
	private static TableDataDAOControl tc = null;

	public static TableDataDAOControl getInstance() {
		if (tc == null) {
			tc = new TableDataDAOControl();
		}

		return tc;
	}
	
	/**
	 * Each table field stays null until its getter or write* method builds it. writeXML tests the
	 * fields directly rather than through the getters, so a table that was never touched produces
	 * no tag, while one created empty by a getter is written as an empty table.
	 */
	private EmbeddedTableData jRoleTableData;
	private EmbeddedTableData jRolePrivilegeTableData;
	private EmbeddedTableData jRoleESPrivilegeTableData;
	private EmbeddedTableData jRole_ModuleTableData;
	private EmbeddedTableData jRole_TemplatePrivilegeTableData;
	private EmbeddedTableData sRole_TemplatePrivilegeTableData;
	private EmbeddedTableData jRole_DataConnectionPrivilegeTableData;
	private EmbeddedTableData sRole_DataConnectionPrivilegeTableData;
	/**
	 * Maps a plate name to its company-side table. It starts empty and gains entries from
	 * getCompanyRoleTableDataByPlateName, writeJRole_PlatePrivilegeTableData or the
	 * CompanyRolesWithPlate reader.
	 */
	private Map companyRole_PlateTableData = new HashMap();
	private EmbeddedTableData sRoleTableData;
	private EmbeddedTableData sRolePrivilegeTableData;
	private EmbeddedTableData sRoleESPrivilegeTableData;
	private EmbeddedTableData sRole_ModuleTableData;
	private EmbeddedTableData sRole_UserTableData;
	private EmbeddedTableData companyRole_DepAndCRolePrivilegeTableData;
	private EmbeddedTableData customRole_DepAndCRolePrivilegeTableData;
	/**
	 * Custom-role counterpart of companyRole_PlateTableData, keyed by plate name the same way and
	 * filled by the matching custom-role methods.
	 */
	private Map customRole_PlateTableData = new HashMap();
	private EmbeddedTableData favorateNodeTableData;
	private EmbeddedTableData ADHOCReportTableData;
	private EmbeddedTableData BIReportTableData;
	private EmbeddedTableData BISharedReportTableData;
	/**
	 * Built only by getTaskTabledata and writeTaskMap; neither writeXML nor readChild has a tag
	 * for it, so its rows exist only in memory.
	 */
	private EmbeddedTableData taskTableData;
	/**
	 * Name looked up in DatasourceManager by hasSetTableDataSync; it is null whenever parseJSON
	 * finds no dsName key.
	 */
	private String dsName;
	/**
	 * Column positions in the sync table data. A value of -1 means the column is not configured,
	 * and parseJSON sets -1 for every index whose key is missing.
	 */
	private int userNameIndex = -1;
	private int passwordIndex = -1;
	private int departmentIndex = -1;
	private int postIndex = -1;
	private int roleIndex = -1;
	private int nameIndex = -1;
	private int emailIndex = -1;
	private int mobileIndex = -1;
	/**
	 * Read through getPv, which substitutes the empty validator while this field is still null.
	 */
	private PasswordValidator pv;

	/**
	 * Returns true only when all four checks hold: a dsName is set, DatasourceManager returns a
	 * table data for that name, and both the user name and password indexes are 0 or more. For
	 * example, dsName "users" with userName 0 but password -1 yields false. The && chain stops at
	 * the first failing check, so the lookup is skipped when dsName is null.
	 */
	public boolean hasSetTableDataSync() {
		return (getDsName() != null)
				&& (DatasourceManager.getInstance().getTableData(getDsName()) != null)
				&& getUserNameIndex() > -1 && getPasswordIndex() > -1;
	}

	@Override
	public int getControlType() {
		return FSConstants.CONTROL.TABLEDATA;
	}
	
	/**
	 * Delegates to Object.clone, a field-by-field copy, so any copy shares the same
	 * EmbeddedTableData objects and plate maps as the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Applies attributes first and then child tags. Each helper acts only when the reader is on
	 * its kind of node (attributes or a child element), so the same method serves both attribute
	 * and child callbacks.
	 */
	@Override
	public void readXML(XMLableReader reader) {
		readAttr(reader);
		readChild(reader);
	}
	/**
	 * Parses a CustomRolesWithPlate block. Each CustomRoleWithPlate child carries a PlateName and
	 * an EmbededTableData, and the rows are loaded into the table registered for that plate in
	 * customRole_PlateTableData.
	 */
	private void readCustomRolesWithPlate(XMLableReader reader) {
		reader.readXMLObject(new XMLReadable() {
			@Override
			public void readXML(XMLableReader reader) {
				if(reader.isChildNode()){
					if(reader.getTagName().equals("CustomRoleWithPlate")){
						reader.readXMLObject(new XMLReadable() {
							// Holds the target table between callbacks. PlateName must come before
							// EmbededTableData inside each entry, as writeCustomPlate emits them;
							// otherwise etd is still null when the rows arrive.
							EmbeddedTableData etd=null;
							public void readXML(XMLableReader reader) {
								if(reader.isChildNode()){
									if(ComparatorUtils.equals(reader.getTagName(), "PlateName")){
										// Fetches the plate's table, creating and registering an
										// empty one if none exists, so the rows read next land in
										// the map entry itself.
										etd = TableDataDAOControl.this.getCustomRoleTableDataByPlateName(reader.getElementValue());
									}else if(ComparatorUtils.equals(reader.getTagName(), "EmbededTableData")){
										// The tag name is spelled EmbededTableData here and in
										// writeCustomPlate, and the two spellings must keep
										// matching for the rows to be read back.
										reader.readXMLObject(etd);
									}
								}
							}
						});
					}
				}
			}
		});
	}
	/**
	 * Parses CompanyRolesWithPlate the same way as readCustomRolesWithPlate, with the same
	 * PlateName-before-table rule, but fills companyRole_PlateTableData instead.
	 */
	private void readCompanyRolesWithPlate(XMLableReader reader) {
		reader.readXMLObject(new XMLReadable() {
			@Override
			public void readXML(XMLableReader reader) {
				if(reader.isChildNode()){
					if(reader.getTagName().equals("CompanyRoleWithPlate")){
						reader.readXMLObject(new XMLReadable() {
							EmbeddedTableData etd=null;
							public void readXML(XMLableReader reader) {
								if(reader.isChildNode()){
									if(ComparatorUtils.equals(reader.getTagName(), "PlateName")){
										etd = TableDataDAOControl.this.getCompanyRoleTableDataByPlateName(reader.getElementValue());
									}else if(ComparatorUtils.equals(reader.getTagName(), "EmbededTableData")){
										reader.readXMLObject(etd);
									}
								}
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Serializes the settings and every table built so far. Each tag name written here must match
	 * a branch in readChild, or that table is silently dropped on the next load.
	 */
	@Override
	public void writeXML(XMLPrintWriter writer) {
		// The settings go out as a JSON string in the dsSetting attribute, which readAttr later
		// feeds back to parseJSON. If building the JSON fails, the error is logged and the tables
		// are still written.
		try {
			writer.attr("dsSetting", createJSON().toString());
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		
		if(jRoleTableData != null) {
			writer.startTAG("JRole");
			getJRoleTableData().writeXML(writer);
			writer.end();
		}

		if(sRoleTableData != null) {
			writer.startTAG("SRole");
			getSRoleTableData().writeXML(writer);
			writer.end();
		}

		if(sRole_UserTableData != null) {
			writer.startTAG("SRole_User");
			getSRole_UserTableData().writeXML(writer);
			writer.end();
		}
		// The privilege groups go between SRole_User and SRoleModule. readChild dispatches on tag
		// name rather than position, so this order only shapes the output document.
		writePrivilege(writer);
		writeESPrivilege(writer);
		writeDepAndCRolePrivilege(writer);
		writeTemplatePrivilege(writer);
		writeDataConnectionPrivilege(writer);

		if(sRole_ModuleTableData != null){
			writer.startTAG("SRoleModule");
			getSRole_ModuleTableData().writeXML(writer);
			writer.end();
		}
		
		// Plate tables are written as nested wrapper blocks, not as flat tags, because each plate
		// has its own schema and needs its name stored next to its rows.
		writeCustomPlate(writer);
		
		if(jRole_ModuleTableData != null) {
			writer.startTAG("JRoleModule");
			getJRole_ModuleTableData().writeXML(writer);
			writer.end();
		}

		writeCompanyPlate(writer);
		
		if(favorateNodeTableData != null) {
			writer.startTAG("favorateNode");
			getFavoriteNodeTableData().writeXML(writer);
			writer.end();
		}
		
		if (ADHOCReportTableData != null) {
			writer.startTAG("ADHOCReport");
			getADHOCReportTabledata().writeXML(writer);
			writer.end();
		}
		
		writeBI(writer);
	}

	/**
	 * Writes the entry-privilege tables, company first and then custom, each only if it has been
	 * built.
	 */
	private void writePrivilege(XMLPrintWriter writer) {
		
		if(jRolePrivilegeTableData != null){
			writer.startTAG("JRolePrivilege");
			getJRolePrivilegeTableData().writeXML(writer);
			writer.end();
		}

		if(sRolePrivilegeTableData != null){
			writer.startTAG("SRolePrivilege");
			getSRolePrivilegeTableData().writeXML(writer);
			writer.end();
		}
	}
	
	/**
	 * Writes the template-privilege tables under the tag names that readChild maps back to the
	 * same two fields.
	 */
	private void writeTemplatePrivilege(XMLPrintWriter writer) {
		
		if(jRole_TemplatePrivilegeTableData != null){
			writer.startTAG("JRoleTemplatePrivilege");
			getJRoleTemplatePrivilegeTableData().writeXML(writer);
			writer.end();
		}

		if(sRole_TemplatePrivilegeTableData != null){
			writer.startTAG("SRoleTemplatePrivilege");
			getSRoleTemplatePrivilegeTableData().writeXML(writer);
			writer.end();
		}
	}
	
	/**
	 * Writes the data-connection privilege tables, each guarded by a null check like the rest of
	 * writeXML.
	 */
	private void writeDataConnectionPrivilege(XMLPrintWriter writer) {
		
		if(jRole_DataConnectionPrivilegeTableData != null){
			writer.startTAG("JRoleDataConnectionPrivilege");
			getJRoleDataConnectionPrivilegeTableData().writeXML(writer);
			writer.end();
		}

		if(sRole_DataConnectionPrivilegeTableData != null){
			writer.startTAG("SRoleDataConnectionPrivilege");
			getSRoleDataConnectionPrivilegeTableData().writeXML(writer);
			writer.end();
		}
	}

	/**
	 * Writes the department-and-company-role privilege tables for both role kinds, skipping any
	 * that were never built.
	 */
	private void writeDepAndCRolePrivilege(XMLPrintWriter writer) {
		if(companyRole_DepAndCRolePrivilegeTableData!=null){
			writer.startTAG("CompanyRoleDepAndCRolePrivilege");
			getCompanyRoleDepAndCRolePrivilegeTableData().writeXML(writer);
			writer.end();
		}

		if(customRole_DepAndCRolePrivilegeTableData!=null){
			writer.startTAG("CustomRoleDepAndCRolePrivilege");
			getCustomRoleDepAndCRolePrivilegeTableData().writeXML(writer);
			writer.end();
		}
	}

	/**
	 * Writes the ES privilege tables. Their schema matches the entry-privilege tables, but they
	 * keep separate tags so the two sets stay apart on reload.
	 */
	private void writeESPrivilege(XMLPrintWriter writer) {
		if(jRoleESPrivilegeTableData != null){
			writer.startTAG("JRoleESPrivilege");
			getJRoleESPrivilegeTableData().writeXML(writer);
			writer.end();
		}

		if(sRoleESPrivilegeTableData != null){
			writer.startTAG("SRoleESPrivilege");
			getSRoleESPrivilegeTableData().writeXML(writer);
			writer.end();
		}
	}
	
	/**
	 * Emits one CustomRoleWithPlate block per map key, with PlateName written before
	 * EmbededTableData as readCustomRolesWithPlate requires. The wrapper tag is written even when
	 * the map is empty.
	 */
	private void writeCustomPlate(XMLPrintWriter writer) {
		if(customRole_PlateTableData!=null){
			writer.startTAG("CustomRolesWithPlate");
			// Keys come out in HashMap iteration order, so the plate blocks have no fixed order in
			// the output.
			Iterator it = customRole_PlateTableData.keySet().iterator();
			while(it.hasNext()){
				String plateName = it.next().toString();
				writer.startTAG("CustomRoleWithPlate");
				writer.startTAG("PlateName").textNode(plateName).end();
				writer.startTAG("EmbededTableData");
				// Every key already maps to a non-null table, so this getter returns the stored
				// table and never adds an entry while the key set is being iterated.
				getCustomRoleTableDataByPlateName(plateName).writeXML(writer);
				writer.end();
				writer.end();
			}
			writer.end();
		}
	}

	/**
	 * Company-side mirror of writeCustomPlate, using the CompanyRolesWithPlate and
	 * CompanyRoleWithPlate tags and the same PlateName-then-table order.
	 */
	private void writeCompanyPlate(XMLPrintWriter writer) {
		if(companyRole_PlateTableData!=null){
			writer.startTAG("CompanyRolesWithPlate");
			Iterator it = companyRole_PlateTableData.keySet().iterator();
			while(it.hasNext()){
				String plateName = it.next().toString();
				writer.startTAG("CompanyRoleWithPlate");
				writer.startTAG("PlateName").textNode(plateName).end();
				writer.startTAG("EmbededTableData");
				getCompanyRoleTableDataByPlateName(plateName).writeXML(writer);
				writer.end();
				writer.end();
			}
			writer.end();
		}
	}

	/**
	 * Writes the BI report table and then the BI shared report table, each only if it has been
	 * built.
	 */
	private void writeBI(XMLPrintWriter writer) {
		if(BIReportTableData != null){
			writer.startTAG("BIReport");
			getBIReportTabledata().writeXML(writer);
			writer.end();
		}if(BISharedReportTableData != null){
			writer.startTAG("BISharedReport");
			getBISharedReportTableData().writeXML(writer);
			writer.end();
		}
	}

	/**
	 * Replaces all sync settings from the JSON object. A missing key resets its setting, to null
	 * for dsName and -1 for the indexes, so settings left over from an earlier call never survive.
	 */
	@Override
	public void parseJSON(JSONObject jo) throws Exception {
		if (jo.has("dsName")) {
			setDsName(jo.getString("dsName"));
		} else {
			setDsName(null);
		}

		if (jo.has("userName")) {
			setUserNameIndex(jo.getInt("userName"));
		} else {
			setUserNameIndex(-1);
		}

		if (jo.has("password")) {
			setPasswordIndex(jo.getInt("password"));
		} else {
			setPasswordIndex(-1);
		}

		if (jo.has("department")) {
			setDepartmentIndex(jo.getInt("department"));
		} else {
			setDepartmentIndex(-1);
		}

		if (jo.has("post")) {
			setPostIndex(jo.getInt("post"));
		} else {
			setPostIndex(-1);
		}
		
		if (jo.has("name")) {
			setNameIndex(jo.getInt("name"));
		} else {
			setNameIndex(-1);
		}

		if (jo.has("role")) {
			setRoleIndex(jo.getInt("role"));
		} else {
			setRoleIndex(-1);
		}

		if (jo.has("email")) {
			setEmailIndex(jo.getInt("email"));
		} else {
			setEmailIndex(-1);
		}

		if (jo.has("mobile")) {
			setMobileIndex(jo.getInt("mobile"));
		} else {
			setMobileIndex(-1);
		}
		
		// encrypt 0 selects the empty validator. 1 builds a ClassPasswordValidator named by
		// myencrypt. Any other number selects MD5, so both 2 and 5 give MD5. A missing encrypt key
		// also gives the empty validator.
		if(jo.has("encrypt")){
			int encrypt = jo.getInt("encrypt");
			if (encrypt == 0){
				setPv(PasswordValidator.EMPTY_PASSWORD_VALIDATOR);
			}else if (encrypt == 1){
				ClassPasswordValidator cpv = new ClassPasswordValidator();
				cpv.setClassName(jo.getString("myencrypt"));
				setPv(cpv);
			}else {
				setPv(MessageDigestPasswordValidator.MD5_PASSWORD_VALIDATOR);
			}
		} else {
			setPv(PasswordValidator.EMPTY_PASSWORD_VALIDATOR);
		}
				
	}

	/**
	 * Produces the JSON that parseJSON reads, always including every key, so running createJSON
	 * and then parseJSON reproduces the same indexes and validator kind.
	 */
	@Override
	public JSONObject createJSON() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("dsName", getDsName());
		jo.put("userName", getUserNameIndex());
		jo.put("password", getPasswordIndex());

		jo.put("department", getDepartmentIndex());
		jo.put("post", getPostIndex());
		jo.put("role", getRoleIndex());
		jo.put("name", getNameIndex());

		// Maps the validator back to the encrypt codes: MD5 gives 2 and an empty myencrypt, a
		// ClassPasswordValidator gives 1 and its class name, and anything else gives 0. Because
		// parseJSON treats 2 as MD5, the round trip holds.
		PasswordValidator pv = getPv();
		if(pv instanceof MessageDigestPasswordValidator){
			jo.put("encrypt", 2);
			jo.put("myencrypt", "");
		}else if(pv instanceof ClassPasswordValidator){
			jo.put("encrypt", 1);
			jo.put("myencrypt", ((ClassPasswordValidator)pv).getClassName());
		}else{
			jo.put("encrypt", 0);
			jo.put("myencrypt", "");
		}
		
		jo.put("email", getEmailIndex());
		jo.put("mobile", getMobileIndex());
		
		return jo;
	}

	public String getDsName() {
		return dsName;
	}

	/**
	 * The settings setters are private, so parseJSON, called directly or through readAttr, is the
	 * only way to change them.
	 */
	private void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public int getUserNameIndex() {
		return userNameIndex;
	}

	private void setUserNameIndex(int userNameIndex) {
		this.userNameIndex = userNameIndex;
	}

	public int getPasswordIndex() {
		return passwordIndex;
	}

	private void setPasswordIndex(int passwordIndex) {
		this.passwordIndex = passwordIndex;
	}

	public int getPostIndex() {
		return postIndex;
	}

	private void setPostIndex(int postIndex) {
		this.postIndex = postIndex;
	}

	public int getRoleIndex() {
		return roleIndex;
	}

	private void setRoleIndex(int roleIndex) {
		this.roleIndex = roleIndex;
	}

	public int getNameIndex() {
		return nameIndex;
	}
	
	private void setNameIndex(int nameIndex) {
		this.nameIndex = nameIndex;
	}

	public int getDepartmentIndex() {
		return departmentIndex;
	}

	private void setDepartmentIndex(int departmentIndex) {
		this.departmentIndex = departmentIndex;
	}

	public int getEmailIndex() {
		return emailIndex;
	}

	private void setEmailIndex(int emailIndex) {
		this.emailIndex = emailIndex;
	}

	public int getMobileIndex() {
		return mobileIndex;
	}

	private void setMobileIndex(int mobileIndex) {
		this.mobileIndex = mobileIndex;
	}



	/**
	 * Lazily builds the table with its schema on the first call and returns the same instance
	 * afterwards, so readChild can load rows into it in place.
	 */
	public EmbeddedTableData getJRoleTableData() {
		if(jRoleTableData == null){
			jRoleTableData = initEmbeddedTableData(JRoleTable.COLUMNS);
		}
		return jRoleTableData;
	}

	public EmbeddedTableData getSRoleTableData() {
		if(sRoleTableData == null){
			sRoleTableData = initEmbeddedTableData(SRoleTable.COLUMNS);
		}
		return sRoleTableData;
	}

	/**
	 * The J-prefixed and company tables use each schema's COMPANYCOLUMNS. The S-prefixed and
	 * custom tables use CUSTOMROLECOLUMNS, which adds a trailing srolename column.
	 */
	public EmbeddedTableData getJRolePrivilegeTableData() {
		if(jRolePrivilegeTableData == null){
			jRolePrivilegeTableData = initEmbeddedTableData(RolePrivilegeTable.COMPANYCOLUMNS);
		}
		return jRolePrivilegeTableData;
	}
	
	public EmbeddedTableData getJRoleTemplatePrivilegeTableData() {
		if(jRole_TemplatePrivilegeTableData == null){
			jRole_TemplatePrivilegeTableData = initEmbeddedTableData(RoleTemplatePrivilegeTable.COMPANYCOLUMNS);
		}
		return jRole_TemplatePrivilegeTableData;
	}
	
	public EmbeddedTableData getSRoleTemplatePrivilegeTableData() {
		if(sRole_TemplatePrivilegeTableData == null){
			sRole_TemplatePrivilegeTableData = initEmbeddedTableData(RoleTemplatePrivilegeTable.CUSTOMROLECOLUMNS);
		}
		return sRole_TemplatePrivilegeTableData;
	}
	
	public EmbeddedTableData getJRoleDataConnectionPrivilegeTableData() {
		if(jRole_DataConnectionPrivilegeTableData == null){
			jRole_DataConnectionPrivilegeTableData = initEmbeddedTableData(RoleDataConnectionPrivilegeTable.COMPANYCOLUMNS);
		}
		return jRole_DataConnectionPrivilegeTableData;
	}
	
	public EmbeddedTableData getSRoleDataConnectionPrivilegeTableData() {
		if(sRole_DataConnectionPrivilegeTableData == null){
			sRole_DataConnectionPrivilegeTableData = initEmbeddedTableData(RoleDataConnectionPrivilegeTable.CUSTOMROLECOLUMNS);
		}
		return sRole_DataConnectionPrivilegeTableData;
	}

	/**
	 * The ES privilege tables reuse the RolePrivilegeTable schemas. writeRoleESPrivilegeTableData
	 * supplies values for only the first four of those columns.
	 */
	public EmbeddedTableData getJRoleESPrivilegeTableData() {
		if(jRoleESPrivilegeTableData == null){
			jRoleESPrivilegeTableData = initEmbeddedTableData(RolePrivilegeTable.COMPANYCOLUMNS);
		}
		return jRoleESPrivilegeTableData;
	}
	
	public EmbeddedTableData getSRolePrivilegeTableData() {
		if(sRolePrivilegeTableData == null){
			sRolePrivilegeTableData = initEmbeddedTableData(RolePrivilegeTable.CUSTOMROLECOLUMNS);
		}
		return sRolePrivilegeTableData;
	}
	
	public EmbeddedTableData getSRoleESPrivilegeTableData() {
		if(sRoleESPrivilegeTableData == null){
			sRoleESPrivilegeTableData = initEmbeddedTableData(RolePrivilegeTable.CUSTOMROLECOLUMNS);
		}
		return sRoleESPrivilegeTableData;
	}


	public EmbeddedTableData getCompanyRoleDepAndCRolePrivilegeTableData() {
		if(companyRole_DepAndCRolePrivilegeTableData==null){
			companyRole_DepAndCRolePrivilegeTableData =
					initEmbeddedTableData(Role_DepAndCRolePrivilegeTable.COMPANYCOLUMNS);
		}
		return companyRole_DepAndCRolePrivilegeTableData;
	}

	public EmbeddedTableData getCustomRoleDepAndCRolePrivilegeTableData() {
		if(customRole_DepAndCRolePrivilegeTableData==null){
			customRole_DepAndCRolePrivilegeTableData =
					initEmbeddedTableData(Role_DepAndCRolePrivilegeTable.CUSTOMROLECOLUMNS);
		}
		return customRole_DepAndCRolePrivilegeTableData;
	}

	public EmbeddedTableData getSRole_UserTableData() {
		if(sRole_UserTableData == null){
			sRole_UserTableData = initEmbeddedTableData(SRole_UserTable.COLUMNS);
		}
		return sRole_UserTableData;
	}

	public EmbeddedTableData getSRole_ModuleTableData() {
		if(sRole_ModuleTableData==null){
			sRole_ModuleTableData = initEmbeddedTableData(Role_ModuleTable.CUSTOMROLECOLUMNS);
		}
		return sRole_ModuleTableData;
	}

	/**
	 * Returns the table stored for plateName. If none is stored, it builds one with the columns
	 * PlateFactory gives for that plate and stores it, so later calls and the XML reader all share
	 * that one table.
	 */
	public EmbeddedTableData getCustomRoleTableDataByPlateName(String plateName) {
		if(customRole_PlateTableData.get(plateName)!=null){
			return (EmbeddedTableData) customRole_PlateTableData.get(plateName);
		}
		
		EmbeddedTableData etd = initEmbeddedTableData(PlateFactory.getTableDataColumnsWithPlateName(plateName));
		customRole_PlateTableData.put(plateName, etd);
		return etd;
	}

	public EmbeddedTableData getJRole_ModuleTableData() {
		if(jRole_ModuleTableData == null){
			jRole_ModuleTableData = initEmbeddedTableData(Role_ModuleTable.COMPANYCOLUMNS);
		}
		return jRole_ModuleTableData;
	}

	/**
	 * Company-side twin of getCustomRoleTableDataByPlateName, storing in
	 * companyRole_PlateTableData under the same plate-name key.
	 */
	public EmbeddedTableData getCompanyRoleTableDataByPlateName(String plateName){
		if(companyRole_PlateTableData.get(plateName)!=null){
			return (EmbeddedTableData) companyRole_PlateTableData.get(plateName);
		}
		
		EmbeddedTableData etd = initEmbeddedTableData(PlateFactory.getTableDataColumnsWithPlateName(plateName));
		companyRole_PlateTableData.put(plateName, etd);
		return etd;
	}

	public EmbeddedTableData getFavoriteNodeTableData() {
		if(favorateNodeTableData == null){
			favorateNodeTableData = initEmbeddedTableData(FavoriteNodeTable.COLUMNS);
		}
		return favorateNodeTableData;
	}

	public EmbeddedTableData getADHOCReportTabledata() {
		if (ADHOCReportTableData == null) {
			ADHOCReportTableData = initEmbeddedTableData(ADHOCReportTable.COLUMNS);
		}
		return ADHOCReportTableData;
	}
	
	public EmbeddedTableData getBIReportTabledata() {
		if (BIReportTableData == null) {
			BIReportTableData = initEmbeddedTableData(BIReportTable.COLUMNS);
		}
		return BIReportTableData;
	}
	
	public EmbeddedTableData getBISharedReportTableData() {
		if (BISharedReportTableData == null) {
			BISharedReportTableData = initEmbeddedTableData(BISharedReportTable.COLUMNS);
		}
		return BISharedReportTableData;
	}
	

	/**
	 * Lazily builds the task table, like the other getters; writeTaskMap later replaces it
	 * wholesale.
	 */
	public EmbeddedTableData getTaskTabledata() {
		if (taskTableData == null) {
			taskTableData = initEmbeddedTableData(TaskTable.COLUMNS);
		}
		return taskTableData;
	}

	/**
	 * Each DAO getter returns the matching TableData* singleton. Those DAOs are separate classes,
	 * while the tables they use are the ones this control holds.
	 */
	@Override
	public CompanyRoleDAO getCompanyRoleDAO() {
		return TableDataCompanyRoleDAO.getInstance();
	}

	@Override
	public CustomRoleDAO getCustomRoleDAO() {
		return TableDataCustomRoleDAO.getInstance();
	}

	@Override
	public UserDAO getUserDAO() {
		return TableDataUserDAO.getInstance();
	}

	@Override
	public FavoriteNodeDAO getFavoriteNodeDAO() {
		return TableDataFavoriteNodeDAO.getInstance();
	}

	@Override
	public TaskInfoUserDAO getTaskInfoUserDAO() {
		return TableDataTaskInfoUserDAO.getInstance();
	}

	@Override
	public ADHOCReportDAO getADHOCReportDAO() {
		return TableDataADHOCReportDAO.getInstance();
	}

	@Override
	public BIReportDAO getBIReportDAO() {
		return TableDataBIReportDAO.getInstance();
	}
	
	@Override
	public BISharedReportDAO getBISharedReportDAO() {
		return TableDataBISharedReportDAO.getInstance();
	}

	@Override
	public DepartmentDAO getDepartmentDAO() {
		return TableDataDepartmentDAO.getInstance();
	}

	@Override
	public PostDAO getPostDAO() {
		return TableDataPostDAO.getInstance();
	}

	/**
	 * Reinitializes TableDataSyncDB and then clears the FSConfig cache. If either step throws, the
	 * error is logged and false is returned; when reinit fails, the cache is left uncleared.
	 */
	@Override
	public boolean init() {
		try {
			TableDataSyncDB.getInstance().reinit();
			FSConfig.getInstance().clearCache();
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return false;
		}
		return true;
	}
	
	/**
	 * Creates an empty table with one column per ColumnColumn, in array order. Every write* method
	 * adds row values positionally, so their add order must follow the array order here.
	 */
	private EmbeddedTableData initEmbeddedTableData(ColumnColumn[] columns){
		EmbeddedTableData emb = new EmbeddedTableData();
		for(int i = 0; i < columns.length; i++){
			emb.addColumn(columns[i].getName(), columns[i].getClazz());
		}
		return emb;
	}
		
	/**
	 * Each holder below defines a fixed column list. Changing a column's order or count here also
	 * requires changing the rowList.add order in the matching write* method.
	 */
	private final static class JRoleTable {
		private static final ColumnColumn[] COLUMNS = {
				new ColumnColumn("id", String.class),
				new ColumnColumn("department", String.class),
				new ColumnColumn("post", String.class),
				new ColumnColumn("description", String.class),
				new ColumnColumn("departmentid", String.class),
		};
	}
	
	private final static class SRoleTable {
		private static final ColumnColumn[] COLUMNS = {
				new ColumnColumn("id", String.class),
				new ColumnColumn("rolename", String.class),
				new ColumnColumn("description", String.class),
		};
	}

	private final static class SRole_UserTable {
		private static final ColumnColumn[] COLUMNS = {
				new ColumnColumn("id", String.class),
				new ColumnColumn("sroleid", String.class),
				new ColumnColumn("username", String.class),
				new ColumnColumn("srolename", String.class),
		};
	}
	
	/**
	 * Entry-privilege schema: 7 company columns. CUSTOMROLECOLUMNS appends srolename, giving 8.
	 */
	private final static class RolePrivilegeTable {
		private static final ColumnColumn[] COMPANYCOLUMNS = {
				new ColumnColumn("id", String.class),
				new ColumnColumn("roleid", String.class),
				new ColumnColumn("type", Integer.class),
				new ColumnColumn("entryid", String.class),
				new ColumnColumn("view", String.class),
				new ColumnColumn("authorized", String.class),
				new ColumnColumn("edit", String.class),
		};

		/**
		 * ArrayUtils.add returns a new array with the extra element at the end, so COMPANYCOLUMNS
		 * itself keeps its 7 entries.
		 */
		private static final ColumnColumn[] CUSTOMROLECOLUMNS = (ColumnColumn[]) ArrayUtils.add(COMPANYCOLUMNS, new ColumnColumn("srolename", String.class));
	}
	
	private final static class RoleTemplatePrivilegeTable {
		private static final ColumnColumn[] COMPANYCOLUMNS = {
				new ColumnColumn("id", String.class),
				new ColumnColumn("roleId", String.class),
				new ColumnColumn("path", String.class),
				new ColumnColumn("page", String.class),
				new ColumnColumn("write", String.class),
				new ColumnColumn("design", String.class),
		};

		private static final ColumnColumn[] CUSTOMROLECOLUMNS = (ColumnColumn[]) ArrayUtils.add(COMPANYCOLUMNS, new ColumnColumn("srolename", String.class));
	}
	
	private final static class RoleDataConnectionPrivilegeTable {
		private static final ColumnColumn[] COMPANYCOLUMNS = {
				new ColumnColumn("id", String.class),
				new ColumnColumn("roleId", String.class),
				new ColumnColumn("name", String.class),
				new ColumnColumn("view", String.class),
		};

		private static final ColumnColumn[] CUSTOMROLECOLUMNS = (ColumnColumn[]) ArrayUtils.add(COMPANYCOLUMNS, new ColumnColumn("srolename", String.class));
	}

	private final static class Role_DepAndCRolePrivilegeTable {
		private static final ColumnColumn[] COMPANYCOLUMNS = {
				new ColumnColumn("id", String.class),
				new ColumnColumn("roleid", String.class),
				new ColumnColumn("type", Integer.class),
				new ColumnColumn("deporcroleid", String.class),
		};

		private static final ColumnColumn[] CUSTOMROLECOLUMNS = (ColumnColumn[]) ArrayUtils.add(COMPANYCOLUMNS, new ColumnColumn("srolename", String.class));
	}

	/**
	 * Module-privilege schema. writeRoleModulePrivilegeTableData always fills the type column with
	 * -1.
	 */
	private final static class Role_ModuleTable {
		private static final ColumnColumn[] COMPANYCOLUMNS = {
				new ColumnColumn("id", String.class),
				new ColumnColumn("roleid", String.class),
				new ColumnColumn("type", Integer.class),
				new ColumnColumn("moduleid", String.class),
				new ColumnColumn("view", String.class),
				new ColumnColumn("authorized", String.class),
		};

		private static final ColumnColumn[] CUSTOMROLECOLUMNS = (ColumnColumn[]) ArrayUtils.add(COMPANYCOLUMNS, new ColumnColumn("srolename", String.class));
	}

	private final static class FavoriteNodeTable {
		private static final ColumnColumn[] COLUMNS = {
				new ColumnColumn("id", String.class),
				new ColumnColumn("userName", String.class),
				new ColumnColumn("type", Integer.class),
				new ColumnColumn("entryid", String.class),
		};
	}
	
	/**
	 * The createTime column is declared as DATE, while writeTableDataADHOCReportMap stores the
	 * time as a String of milliseconds.
	 */
	private final static class ADHOCReportTable {
		private static final ColumnColumn[] COLUMNS = {
				new ColumnColumn("id", String.class),
				new ColumnColumn("userName", String.class),
				new ColumnColumn("path", String.class),
				new ColumnColumn("reportName", String.class),
				new ColumnColumn("createTime", DATE.class),
				new ColumnColumn("description", String.class),
		};
	}
	
	/**
	 * The BI report schema adds modifyTime and type to the ad hoc layout.
	 * writeTableDataBIReportMap fills type with "-1" for every row.
	 */
	private final static class BIReportTable {
		private static final ColumnColumn[] COLUMNS = {
				new ColumnColumn("id", String.class),
				new ColumnColumn("userName", String.class),
				new ColumnColumn("path", String.class),
				new ColumnColumn("reportName", String.class),
				new ColumnColumn("createTime", DATE.class),
				new ColumnColumn("modifyTime", DATE.class),
				new ColumnColumn("type", Integer.class),
				new ColumnColumn("description", String.class),
		};
	}
	
	private final static class BISharedReportTable {
		private static final ColumnColumn[] COLUMNS = {
				new ColumnColumn("id", String.class),
				new ColumnColumn("bid", String.class),
				new ColumnColumn("userId", String.class),
		};
	}
	
	private final static class TaskTable {
		private static final ColumnColumn[] COLUMNS = {
				new ColumnColumn("id", String.class),
				new ColumnColumn("userName", String.class),
				new ColumnColumn("taskInfoID", String.class),
		};
	}
	
	/**
	 * Pairs a column name with its value class; initEmbeddedTableData passes both straight to
	 * EmbeddedTableData.addColumn.
	 */
	public static class ColumnColumn{
		private String name;
		private Class clazz;
		
		public ColumnColumn(String name, Class clazz) {
			setName(name);
			setClazz(clazz);
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Class getClazz() {
			return clazz;
		}

		public void setClazz(Class clazz) {
			this.clazz = clazz;
		}
	}
		
	/**
	 * Replaces the table with a fresh one and adds one row of id, rolename and description for
	 * each CustomRole in the iterator's map entries.
	 */
	public void writeSRoleTableData(Iterator iter){
		sRoleTableData = initEmbeddedTableData(SRoleTable.COLUMNS);
		while(iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			CustomRole srole = (CustomRole) entry.getValue();
			// Roles with an id of -1000 or lower are left out. For example, -1000 is skipped and
			// -999 is kept.
			if (srole.getId() <= -1000) {
				continue;
			}
			List rowList = new ArrayList();
			rowList.add(String.valueOf(srole.getId()));
			rowList.add(srole.getRolename());
			rowList.add(srole.getDescription());
			sRoleTableData.addRow(rowList);
		}
	}
	
	/**
	 * Rebuilds the SRole_User table from TableDataSRole_User entries, adding id, sroleid and
	 * username to each row.
	 */
	public void writeSRole_UserTableData(Iterator iter) {
		sRole_UserTableData = initEmbeddedTableData(SRole_UserTable.COLUMNS);
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			TableDataSRole_User tds_u = (TableDataSRole_User) entry.getValue();
			// Entries with a negative sRoleId are skipped, so an id of -1 is dropped and 0 is
			// kept.
			if (tds_u.getsRoleId() < 0) {
				continue;
			}
			List rowList = new ArrayList();
			rowList.add(String.valueOf(tds_u.getId()));
			rowList.add(String.valueOf(tds_u.getsRoleId()));
			rowList.add(tds_u.getUserName());
			sRole_UserTableData.addRow(rowList);
		}
	}
	
	/**
	 * Rebuilds the task table from TableDataTask entries. The taskInfoID value is added as a Long,
	 * while the other two values are Strings.
	 */
	public void writeTaskMap(Iterator iter) {
		taskTableData = initEmbeddedTableData(TaskTable.COLUMNS);
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			TableDataTask tdTask = (TableDataTask) entry.getValue();
			List rowList = new ArrayList();
			rowList.add(String.valueOf(tdTask.getId()));
			rowList.add(tdTask.getUserName());
			rowList.add(Long.valueOf(tdTask.getTaskInfoId()));
			taskTableData.addRow(rowList);
		}
	}
	
	/**
	 * Rebuilds the favorite table from TableDataFavoriteNode entries. type is stored as an Integer
	 * to match the Integer.class column, and the ids are stored as Strings.
	 */
	public void writeTableDataFavoriteMap(Iterator iter) {
		favorateNodeTableData = initEmbeddedTableData(FavoriteNodeTable.COLUMNS);
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			TableDataFavoriteNode tdNode = (TableDataFavoriteNode) entry
					.getValue();
			List rowList = new ArrayList();
			rowList.add(String.valueOf(tdNode.getId()));
			rowList.add(tdNode.getUserName());
			rowList.add(Integer.valueOf(tdNode.getType()));
			rowList.add(String.valueOf(tdNode.getEntryid()));
			favorateNodeTableData.addRow(rowList);
		}
	}
	
	/**
	 * Rebuilds the ad hoc report table. getDisplayName fills the reportName column, and
	 * getCreateTime must not be null because getTime is called on it.
	 */
	public void writeTableDataADHOCReportMap(Iterator iter) {
		ADHOCReportTableData = initEmbeddedTableData(ADHOCReportTable.COLUMNS);
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			TableDataADHOCReportNode tdNode = (TableDataADHOCReportNode) entry.getValue();
			List rowList = new ArrayList();
			rowList.add(String.valueOf(tdNode.getId()));
			rowList.add(tdNode.getUserName());
			rowList.add(tdNode.getPath());
			rowList.add(tdNode.getDisplayName());
			// Stores the millisecond timestamp as text; for example, a time of 1000 ms is stored
			// as "1000".
			rowList.add(String.valueOf(tdNode.getCreateTime().getTime()));
			rowList.add(tdNode.getDescription());
			ADHOCReportTableData.addRow(rowList);
		}
	}
	
	/**
	 * Rebuilds the BI report table in schema order. Both createTime and modifyTime are stored as
	 * millisecond strings, so neither may be null.
	 */
	public void writeTableDataBIReportMap(Iterator iter) {
		BIReportTableData = initEmbeddedTableData(BIReportTable.COLUMNS);
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			TableDataBIReportNode tdNode = (TableDataBIReportNode) entry.getValue();
			List rowList = new ArrayList();
			rowList.add(String.valueOf(tdNode.getId()));
			rowList.add(tdNode.getUserName());
			rowList.add(tdNode.getPath());
			rowList.add(tdNode.getDisplayName());
			rowList.add(String.valueOf(tdNode.getCreateTime().getTime()));
			rowList.add(String.valueOf(tdNode.getModifyTime().getTime()));
			// Fills the type column with the String "-1" for every row, whatever the node holds.
			rowList.add(String.valueOf(-1));
			rowList.add(tdNode.getDescription());
			BIReportTableData.addRow(rowList);
		}
	}
	
	/**
	 * Rebuilds the BI shared report table. getTemplateId fills the bid column and getUserId fills
	 * userId, both as Strings.
	 */
	public void writeTableDataBISharedReportMap(Iterator iter) {
		BISharedReportTableData = initEmbeddedTableData(BISharedReportTable.COLUMNS);
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			TableDataBISharedReportNode tdNode = (TableDataBISharedReportNode) entry.getValue();
			List rowList = new ArrayList();
			rowList.add(String.valueOf(tdNode.getId()));
			rowList.add(String.valueOf(tdNode.getTemplateId()));
			rowList.add(String.valueOf(tdNode.getUserId()));
			BISharedReportTableData.addRow(rowList);
		}
	}
			
	/**
	 * Rebuilds the JRole table in the order id, department, post, description, departmentid,
	 * taking getDpName, getPostName and getDpId for the department, post and departmentid columns.
	 */
	public void writeJRoleTableData(Iterator iter) {
		jRoleTableData = initEmbeddedTableData(JRoleTable.COLUMNS);
		while(iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			TableDataJRole tdJRole = (TableDataJRole) entry.getValue();
			List rowList = new ArrayList();
			rowList.add(String.valueOf(tdJRole.getId()));
			rowList.add(tdJRole.getDpName());
			rowList.add(tdJRole.getPostName());
			rowList.add(tdJRole.getDescription());
			rowList.add(tdJRole.getDpId());
			jRoleTableData.addRow(rowList);
		}
	}
	
	/**
	 * The wrappers below each replace one field with a freshly built table. The boolean tells the
	 * shared builder whether to leave out (true) or append (false) the trailing role-name column.
	 */
	public void writeJRoleEnrtyPrivilegeTableData(Iterator iter){
		jRolePrivilegeTableData = 
				writeRolePrivilegeTableData(iter, RolePrivilegeTable.COMPANYCOLUMNS, true);
	}

	public void writeJRoleDataConnectionPrivilegeTableData(Iterator iter){
		jRole_DataConnectionPrivilegeTableData = 
				writeRoleDataConnectionPrivilegeTableData(iter, RoleDataConnectionPrivilegeTable.COMPANYCOLUMNS, true);
	}
	
	public void writeSRoleDataConnectionPrivilegeTableData(Iterator iter){
		sRole_DataConnectionPrivilegeTableData = 
				writeRoleDataConnectionPrivilegeTableData(iter, RoleDataConnectionPrivilegeTable.CUSTOMROLECOLUMNS, false);
	}
	
	public void writeJRoleTemplatePrivilegeTableData(Iterator iter){
		jRole_TemplatePrivilegeTableData = 
				writeRoleTemplatePrivilegeTableData(iter, RoleTemplatePrivilegeTable.COMPANYCOLUMNS, true);
	}
	
	public void writeSRoleTemplatePrivilegeTableData(Iterator iter){
		sRole_TemplatePrivilegeTableData = 
				writeRoleTemplatePrivilegeTableData(iter, RoleTemplatePrivilegeTable.CUSTOMROLECOLUMNS, false);
	}

	/**
	 * The ES wrappers take no role-kind flag because the ES builder never appends a role name.
	 */
	public void writeJRoleESPrivilegeTableData(Iterator iter){
		jRoleESPrivilegeTableData = writeRoleESPrivilegeTableData(iter, RolePrivilegeTable.COMPANYCOLUMNS);
	}
	
	public void writeCompanyRoleDepAndCRolePrivilegeTableData(Iterator iter){
		companyRole_DepAndCRolePrivilegeTableData = 
				writeRoleDepAndCRolePrivilgeTableData(iter, Role_DepAndCRolePrivilegeTable.COMPANYCOLUMNS, true);
	}
	
	public void writeCustomRoleDepAndCRolePrivilegeTableData(Iterator iter){
		customRole_DepAndCRolePrivilegeTableData = 
				writeRoleDepAndCRolePrivilgeTableData(iter, Role_DepAndCRolePrivilegeTable.CUSTOMROLECOLUMNS, false);
	}


	public void writeSRoleEnrtyPrivilegeTableData(Iterator iter){
		sRolePrivilegeTableData = 
				writeRolePrivilegeTableData(iter, RolePrivilegeTable.CUSTOMROLECOLUMNS, false);
	}
	
	public void writeSRoleESPrivilegeTableData(Iterator iter){
		sRoleESPrivilegeTableData = writeRoleESPrivilegeTableData(iter, RolePrivilegeTable.CUSTOMROLECOLUMNS);
	}

	public void writeJRole_ModulePrivilegeTableData(Iterator iter){
		jRole_ModuleTableData = writeRoleModulePrivilegeTableData(iter, Role_ModuleTable.COMPANYCOLUMNS, true);
	}
	
	public void writeSRole_ModulePrivilegeTableData(Iterator iter){
		sRole_ModuleTableData =
				writeRoleModulePrivilegeTableData(iter, Role_ModuleTable.CUSTOMROLECOLUMNS, false);
	}
	
	/**
	 * Replaces the stored table for plateName with one built from the iterator, using that plate's
	 * PlateFactory columns. The entries must be RoleEntryPrivilege values, because the
	 * entry-privilege builder is used.
	 */
	public void writeJRole_PlatePrivilegeTableData(Iterator iter, String plateName){
		companyRole_PlateTableData.put(plateName,
				writeRolePrivilegeTableData(iter, PlateFactory.getTableDataColumnsWithPlateName(plateName), true));
	}
	
	public void writeSRole_PlatePrivilegeTableData(Iterator iter, String plateName){
		customRole_PlateTableData.put(plateName, 
				writeRolePrivilegeTableData(iter, PlateFactory.getTableDataColumnsWithPlateName(plateName), false));
	}

	/**
	 * Builds an entry-privilege table with rows of id, roleid, type, entryid, view, authorized and
	 * edit. Type is an Integer and the rest are Strings.
	 */
	private EmbeddedTableData writeRolePrivilegeTableData(Iterator iter, ColumnColumn[] columns, boolean isJRole){
		EmbeddedTableData privilegeTableData = initEmbeddedTableData(columns);
		
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			RoleEntryPrivilege rep = (RoleEntryPrivilege) entry.getValue();
			List rowList = new ArrayList();
			rowList.add(String.valueOf(rep.getId()));
			rowList.add(String.valueOf(rep.getRoleId()));
			rowList.add(Integer.valueOf(rep.getType()));
			rowList.add(String.valueOf(rep.getEntryid()));
			rowList.add(String.valueOf(rep.getView()));
			rowList.add(String.valueOf(rep.getAuthorized()));
			rowList.add(String.valueOf(rep.getEdit()));
			// For custom roles the value must be a CustomRoleEntryPrivilege, because its role name
			// fills the extra srolename column. Any other subtype fails the cast.
			if(!isJRole){
				rowList.add(((CustomRoleEntryPrivilege)rep).getRoleName());
			}
			privilegeTableData.addRow(rowList);
			
		}
		return privilegeTableData;
	}

	/**
	 * Builds an ES privilege table with rows of id, roleid, type and entryid only, whatever the
	 * length of the column array passed in.
	 */
	private EmbeddedTableData writeRoleESPrivilegeTableData(Iterator iter, ColumnColumn[] columns){
		EmbeddedTableData privilegeTableData = initEmbeddedTableData(columns);
		
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			RoleESPrivilege rep = (RoleESPrivilege) entry.getValue();
			List rowList = new ArrayList();
			rowList.add(String.valueOf(rep.getId()));
			rowList.add(String.valueOf(rep.getRoleId()));
			rowList.add(Integer.valueOf(rep.getType()));
			rowList.add(String.valueOf(rep.getEntryid()));
			privilegeTableData.addRow(rowList);
		}
		return privilegeTableData;
	}

	/**
	 * Builds a department-and-company-role privilege table. Custom-role rows append the role name
	 * from CustomRoleDepAndCRolePrivilege as the fifth value.
	 */
	private EmbeddedTableData writeRoleDepAndCRolePrivilgeTableData(
			Iterator iter, ColumnColumn[] columns, boolean isJRole) {
		EmbeddedTableData privilegeTableData = initEmbeddedTableData(columns);
		
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			RoleDepAndCRolePrivilege rdp = (RoleDepAndCRolePrivilege) entry.getValue();
			List rowList = new ArrayList();
			rowList.add(String.valueOf(rdp.getId()));
			rowList.add(String.valueOf(rdp.getRoleid()));
			rowList.add(Integer.valueOf(rdp.getType()));
			rowList.add(String.valueOf(rdp.getDeporcroleid()));
			if(!isJRole){
				rowList.add(((CustomRoleDepAndCRolePrivilege)rdp).getRoleName());
			}
			privilegeTableData.addRow(rowList);
			
		}
		return privilegeTableData;
	}

	/**
	 * Builds a template privilege table of id, roleId, path, page, write and design. Path is added
	 * as is, and the other values go through String.valueOf.
	 */
	private EmbeddedTableData writeRoleTemplatePrivilegeTableData(
			Iterator iter, ColumnColumn[] columns, boolean isJRole) {

		EmbeddedTableData templatePrivilegeTableData = initEmbeddedTableData(columns);
		
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			RoleTemplatePrivilege rdp = (RoleTemplatePrivilege) entry.getValue();
			List rowList = new ArrayList();
			rowList.add(String.valueOf(rdp.getId()));
			rowList.add(String.valueOf(rdp.getRoleId()));
			rowList.add(rdp.getPath());
			rowList.add(String.valueOf(rdp.getPage()));
			rowList.add(String.valueOf(rdp.getWrite()));
			rowList.add(String.valueOf(rdp.getDesign()));
			if(!isJRole){
				rowList.add(((CustomRoleTemplatePrivilege)rdp).getRoleName());
			}
			templatePrivilegeTableData.addRow(rowList);
			
		}
		return templatePrivilegeTableData;
	}
	
	/**
	 * Builds a data-connection privilege table of id, roleId, name and view. Custom-role rows add
	 * the role name as a fifth value.
	 */
	private EmbeddedTableData writeRoleDataConnectionPrivilegeTableData(
			Iterator iter, ColumnColumn[] columns, boolean isJRole) {

		EmbeddedTableData dataConnectionPrivilegeTableData = initEmbeddedTableData(columns);
		
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			RoleDataConnectionPrivilege rdp = (RoleDataConnectionPrivilege) entry.getValue();
			List rowList = new ArrayList();
			rowList.add(String.valueOf(rdp.getId()));
			rowList.add(String.valueOf(rdp.getRoleId()));
			rowList.add(rdp.getName());
			rowList.add(String.valueOf(rdp.getView()));
			if(!isJRole){
				rowList.add(((CustomRoleDataConnectionPrivilege)rdp).getRoleName());
			}
			dataConnectionPrivilegeTableData.addRow(rowList);
			
		}
		return dataConnectionPrivilegeTableData;
	}
	
	/**
	 * Builds a module privilege table, taking the moduleid, view and authorized values from each
	 * RoleModulePrivilege.
	 */
	private EmbeddedTableData writeRoleModulePrivilegeTableData(Iterator iter, ColumnColumn[] columns, boolean isJRole){
		EmbeddedTableData privilegeTableData = initEmbeddedTableData(columns);
		
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			RoleModulePrivilege rep = (RoleModulePrivilege) entry.getValue();
			List rowList = new ArrayList();
			rowList.add(String.valueOf(rep.getId()));
			rowList.add(String.valueOf(rep.getRoleId()));
			// The type column gets -1 for every row; the entry's own type is not read.
			rowList.add(Integer.valueOf(-1));
			rowList.add(String.valueOf(rep.getModuleid()));
			rowList.add(String.valueOf(rep.getView()));
			rowList.add(String.valueOf(rep.getAuthorized()));
			if(!isJRole){
				rowList.add(((CustomRoleModulePrivilege)rep).getRoleName());
			}
			privilegeTableData.addRow(rowList);
			
		}
		return privilegeTableData;
	}

	/**
	 * Never returns null: a missing validator is replaced with, and stored as, the empty
	 * validator.
	 */
	public PasswordValidator getPv() {
		if(pv == null){
			pv = PasswordValidator.EMPTY_PASSWORD_VALIDATOR;
		}
		return pv;
	}

	/**
	 * Public, unlike the other settings setters, so callers can swap the validator without going
	 * through parseJSON. A null value here is turned back into the empty validator by getPv.
	 */
	public void setPv(PasswordValidator pv) {
		this.pv = pv;
	}
	/**
	 * Parses the dsSetting attribute as JSON and applies it through parseJSON. If the attribute is
	 * absent, the current settings stay unchanged, and if parsing fails, the error is logged.
	 */
	private void readAttr(XMLableReader reader) {
		if (reader.isAttr()) {
			String dsSetting = reader.getAttrAsString("dsSetting", null);
			if(dsSetting != null){
				try {
					parseJSON(new JSONObject(dsSetting));
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
		}
	}
	/**
	 * Dispatches on tag name to load each tag into the table returned by the lazy getters. Unknown
	 * tags are ignored.
	 */
	private void readChild(XMLableReader reader) {
		if(reader.isChildNode()){
			String tagName = reader.getTagName();
			if("JRole".equals(tagName)){
				reader.readXMLObject(getJRoleTableData());
			} else if("SRole".equals(tagName)){				
				reader.readXMLObject(getSRoleTableData());
			} else if("SRole_User".equals(tagName)){				
				reader.readXMLObject(getSRole_UserTableData());
			} 

			else if("JRolePrivilege".equals(tagName)){
				reader.readXMLObject(getJRolePrivilegeTableData());
			} else if("SRolePrivilege".equals(tagName)) {
				reader.readXMLObject(getSRolePrivilegeTableData());
			} else if("JRoleESPrivilege".equals(tagName)) {
				reader.readXMLObject(getJRoleESPrivilegeTableData());
			} else if("SRoleESPrivilege".equals(tagName)) {
				reader.readXMLObject(getSRoleESPrivilegeTableData());
			} else if("SRoleModule".equals(tagName)) {
				reader.readXMLObject(getSRole_ModuleTableData());
			} else if("SRoleProcess".equals(tagName)) {
				reader.readXMLObject(getCustomRoleTableDataByPlateName(FSConstants.PLATE.PROCESS));
			} else if("JRoleModule".equals(tagName)) {
				reader.readXMLObject(getJRole_ModuleTableData());
			} else if("JRoleProcess".equals(tagName)) {
				reader.readXMLObject(getCompanyRoleTableDataByPlateName(FSConstants.PLATE.PROCESS));
			} else if("CompanyRolesWithPlate".equals(tagName)){
				readCompanyRolesWithPlate(reader);
			} else if("CustomRolesWithPlate".equals(tagName)){
				readCustomRolesWithPlate(reader);
			}
			
			else if("favorateNode".equals(tagName)) {
				reader.readXMLObject(getFavoriteNodeTableData());
			} else if ("ADHOCReport".equals(tagName)) {
				reader.readXMLObject(getADHOCReportTabledata());
			} else if ("BIReport".equals(tagName)) {
				reader.readXMLObject(getBIReportTabledata());
			}  else if ("BISharedReport".equals(tagName)) {
				reader.readXMLObject(getBISharedReportTableData());
			}
			
			else if("CompanyRoleDepAndCRolePrivilege".equals(tagName)){
				reader.readXMLObject(getCompanyRoleDepAndCRolePrivilegeTableData());
			} else if("CustomRoleDepAndCRolePrivilege".equals(tagName)){
				reader.readXMLObject(getCustomRoleDepAndCRolePrivilegeTableData());
			}
			
			else if("JRoleTemplatePrivilege".equals(tagName)){
				reader.readXMLObject(getJRoleTemplatePrivilegeTableData());
			} else if("SRoleTemplatePrivilege".equals(tagName)){
				reader.readXMLObject(getSRoleTemplatePrivilegeTableData());
			}
			
			else if("JRoleDataConnectionPrivilege".equals(tagName)){
				reader.readXMLObject(getJRoleDataConnectionPrivilegeTableData());
			} else if("SRoleDataConnectionPrivilege".equals(tagName)){
				reader.readXMLObject(getSRoleDataConnectionPrivilegeTableData());
			}
		}
	}

}
