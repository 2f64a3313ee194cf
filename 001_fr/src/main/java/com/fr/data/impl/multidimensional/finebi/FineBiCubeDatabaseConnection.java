/*
 * Talks to a remote BI server over HTTP form posts and turns report selections into the JSON
 * objects that server takes. Every request posts op, user name, password and a cmd value to a URL
 * that is built from host, port, web name and servlet name and then cached in path, until one of
 * those four setters clears it. createConnection stores the server's session id in sessionID. The
 * package, target, dimension and field queries send that id, and most of them create or refresh
 * the session first. The create and dealWith methods match selected table.field names against the
 * field lists the server returns, and build target, dimension and filter objects with numeric type
 * codes.
 */
package com.fr.data.impl.multidimensional.finebi;

import com.fr.base.ParameterHelper;
import com.fr.base.TemplateUtils;
import com.fr.data.condition.XMLAListField;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.Connection;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;

/**
 * FineBI 第三方连接包
 */
public class FineBiCubeDatabaseConnection implements Connection {

	/**
	 * Target type and summary codes written into every target object built by createTargets.
	 */
	public static final int BI_TARGET_NUMBER = 0;
	public static final int BI_SUMMARY_SUM = 0;
	/**
	 * createDimensions writes sort code 0 into every dimension it builds.
	 */
	public static final int BI_SORT_ASC = 0;
	public static final int BI_SORT_DESC = 1;
    /**
     * Date group codes picked in createDimensions from a third name segment. Code 0 is also the
     * fallback when that segment matches none of the localized labels.
     */
    public static final int BI_DATEGROUP_YMD = 0;
    public static final int BI_DATEGROUP_Y = 1;
    public static final int BI_DATEGROUP_S = 2;
    public static final int BI_DATEGROUP_M = 3;
    public static final int BI_DATEGROUP_W = 4;
	
    public static final String FINEBI_TAG = "FINEBIDatabaseAttr";
    /**
     * Used as both the socket timeout and the connect timeout, in milliseconds, so each phase of a
     * request may wait up to 30 seconds.
     */
    private static final int TIME_OUT = 30000;
    /**
     * String filter type codes that dealWithStringField sends for compare codes 10, 11, 6 and 8,
     * in that order.
     */
    private static final int BI_STRING_TYPE_LIKE = 4;
    private static final int BI_STRING_TYPE_NOTLIKE = 5;
    private static final int BI_STRING_TYPE_START = 6;
    private static final int BI_STRING_TYPE_END = 7;
	
    private String hostName;
    private String conPort;
    private String webName;
    private String servletName;
    private String user;
    private String password;
    /**
     * Cached request URL. While it is empty, getResponseMessage rebuilds it from the four address
     * fields on the next request.
     */
    private String path;
    /**
     * Server session id. It is null until createConnection reads one from the reply.
     */
    private String sessionID;
	
    /**
     * Empty strings rather than null stop string concatenation from putting the text null into the
     * URL built in getResponseMessage.
     */
    public FineBiCubeDatabaseConnection() {
		this.hostName = "";
		this.conPort = "";
		this.webName = "";
		this.servletName = "";
		this.user = "";
		this.password = "";
		path = "";
		
		this.sessionID = null;
	}
    
    /**
     * path starts empty, so the first request builds its URL from these values.
     */
    public FineBiCubeDatabaseConnection(String hostname, String conport, String webname, String servlet, String user, String password) {
    	this.hostName = hostname;
    	this.conPort = conport;
    	this.webName = webname;
    	this.servletName = servlet;
    	this.user = user;
    	this.password = password;
    	this.path = "";
    }
	
	public void readXML(XMLableReader reader) {
		// Only attributes present on the tag are applied, so missing ones keep their current
		// values. The address setters used here also clear the cached path.
		if(reader.isChildNode()) {
			if (FINEBI_TAG.equals(reader.getTagName())) {
				String tmpVal;
				if ((tmpVal = reader.getAttrAsString("hostname", null)) != null ) {
					this.setHostName(tmpVal);
				}
				if ((tmpVal = reader.getAttrAsString("conport", null)) != null ) {
					this.setConPort(tmpVal);
				}
				if((tmpVal = reader.getAttrAsString("webname", null)) != null ) {
					this.setWebName(tmpVal);
				}
				if((tmpVal = reader.getAttrAsString("servletname", null)) != null ) {
					this.setServletName(tmpVal);
				}
				if((tmpVal = reader.getAttrAsString("user", null)) != null ) {
					this.setUser(tmpVal);
				}
				if ((tmpVal = reader.getAttrAsString("password", null)) != null ) {
					// The password is stored encoded in the XML and decoded here. writeXML applies
					// the matching encode.
					this.setPassword(CodeUtils.passwordDecode(tmpVal));
				}
			}
		}
	}
	
	
	public void writeXML(XMLPrintWriter writer) {
		// Writes the same attribute names that readXML reads. path and sessionID are not saved, so
		// a reloaded connection rebuilds its URL and starts without a session.
		writer.startTAG(FINEBI_TAG)
            .attr("hostname", this.hostName)
            .attr("conport", this.conPort)
            .attr("webname", this.webName)
            .attr("servletname", this.servletName)
            .attr("user", this.user)
            .attr("password", CodeUtils.passwordEncode(this.password));
		
		writer.end();
	}
	
	
	
	/**
	 * Charset settings have no effect on this connection. The setters ignore their input and the
	 * getters return null.
	 */
	public void setOriginalCharsetName(String originalCharsetName) {
		
	}
	
	
	public String getNewCharsetName() {
		return null;
	}
	
	
	public String getDriver() {
		return null;
	}
	
	
	public void setNewCharsetName(String newCharsetName) {
		
	}
	
	
	/**
	 * Only the exact reply ERROR_LOGIN is treated as a failure here. A non-200 HTTP status throws
	 * earlier, from execute4Bytes.
	 */
	public void testConnection() throws Exception {
		BasicNameValuePair[] pairs = {
                new BasicNameValuePair("op", "fr_bi_third"),
                new BasicNameValuePair("fsusername", user),
                new BasicNameValuePair("fspassword", password),
                new BasicNameValuePair("cmd", "test_connection")
        };
		
		String res = getResponseMessage(pairs);
		if(ComparatorUtils.equals(res, "ERROR_LOGIN")) {
			throw new Exception("ERROR_LOGIN");
		}
	}
	
	
	/**
	 * Opens a server session and stores its id. The returned JDBC connection is always null, so
	 * callers use this method only for its effect on sessionID. A reply that is not JSON makes the
	 * JSONObject constructor throw. A JSON reply without sessionID sets the field to null.
	 */
	public java.sql.Connection createConnection() throws Exception {
		BasicNameValuePair[] pairs = {
                new BasicNameValuePair("op", "fr_bi_third"),
                new BasicNameValuePair("fsusername", user),
                new BasicNameValuePair("fspassword", password),
                new BasicNameValuePair("cmd", "create_session")
        };
		
		String res = getResponseMessage(pairs);
		if(ComparatorUtils.equals(res, "ERROR_LOGIN")) {
			throw new Exception("ERROR_LOGIN");
		}
		if(ComparatorUtils.equals(res,"ERROR_CREATE_SESSION")) {
			throw new Exception("ERROR_CREATE_SESSION");
			
		}
			
		this.sessionID = new JSONObject(res).optString("sessionID", null);
		
		return null;
	}
	
	
	/**
	 * The reply body is never read; only a non-200 status raises an exception. The client is
	 * closed in finally, so a failed call does not leave it open.
	 */
	public void closeConnection() throws Exception {
		BasicNameValuePair[] pairs = {
                new BasicNameValuePair("op", "fr_bi_third"),
                new BasicNameValuePair("fsusername", user),
                new BasicNameValuePair("fspassword", password),
                new BasicNameValuePair("cmd", "close_session"),
                new BasicNameValuePair("sessionID", this.sessionID)
        };
		
		
		HttpPost method = createHttpMethod(pairs);
		CloseableHttpClient hc = HttpClients.createDefault();
		try {
			HttpResponse response = hc.execute(method);
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new Exception("Method failed: " + response.getStatusLine());
			}
		} finally {
			hc.close();
		}
	}
	
	/**
	 * Same request shape as closeConnection, but with cmd update_session. The query methods use it
	 * to refresh an existing session before they send a request.
	 */
	public void updateConnection() throws Exception {
		BasicNameValuePair[] pairs = {
                new BasicNameValuePair("op", "fr_bi_third"),
                new BasicNameValuePair("fsusername", user),
                new BasicNameValuePair("fspassword", password),
                new BasicNameValuePair("cmd", "update_session"),
                new BasicNameValuePair("sessionID", this.sessionID)
        };
		
		HttpPost method = createHttpMethod(pairs);
		CloseableHttpClient hc = HttpClients.createDefault();
		try {
			HttpResponse response = hc.execute(method);
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new Exception("Method failed: " + response.getStatusLine());
			}
		} finally {
			hc.close();
		}
	}
	
	/**
	 * Always starts a fresh session. Any existing one is closed first, and close errors are only
	 * logged. createConnection then runs, and its errors propagate. Returns null when getJSONData
	 * gets a login or timeout reply, or a body that is not a JSON array.
	 */
	public JSONArray getAllPackages() throws Exception {
		if(!StringUtils.isBlank(this.sessionID)) {
			try {
				closeConnection();
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage());
			}
		}
		createConnection();
		
		BasicNameValuePair[] pairs = {
                new BasicNameValuePair("op", "fr_bi_third"),
                new BasicNameValuePair("fsusername", user),
                new BasicNameValuePair("fspassword", password),
                new BasicNameValuePair("cmd", "get_all_package"),
                new BasicNameValuePair("sessionID", this.sessionID)
        };
		
		return getJSONData(pairs);
	}
	
	/**
	 * A blank package name returns null without contacting the server. Session setup errors are
	 * only logged, and the query is still sent with whatever sessionID holds.
	 */
	public JSONArray getAllTargets(String packageName) {
		if(StringUtils.isBlank(packageName)) {
			return null;
		}
		
		try {
			if(StringUtils.isBlank(this.sessionID)) {
				this.createConnection();
			} else {
				this.updateConnection();
			}
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
		
		BasicNameValuePair[] pairs = {
                new BasicNameValuePair("op", "fr_bi_third"),
                new BasicNameValuePair("fsusername", user),
                new BasicNameValuePair("fspassword", password),
                new BasicNameValuePair("cmd", "get_all_targets"),
                new BasicNameValuePair("sessionID", this.sessionID),
                new BasicNameValuePair("package_name", packageName)
        };
		
		return getJSONData(pairs);
	}
	
	/**
	 * targets is a comma-separated list of table.field names. createTargets resolves them and
	 * itself calls getAllTargets, so the session may be set up twice before this query. Any
	 * failure while building the targets is logged and gives null.
	 */
	public JSONArray getAllDimensions(String packageName, String targets) {
		if(StringUtils.isBlank(packageName) || StringUtils.isBlank(targets)) {
			return null;
		}
		
		String tgs = null;
		
		try {
			if(StringUtils.isBlank(this.sessionID)) {
				this.createConnection();
			} else {
				this.updateConnection();
			}
			tgs = createTargets(targets, packageName).toString();
		} catch (JSONException e) {
			FRLogger.getLogger().error(e.getMessage());
			return null;
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
			return null;
		}
		
		
		BasicNameValuePair[] pairs = {
                new BasicNameValuePair("op", "fr_bi_third"),
                new BasicNameValuePair("fsusername", user),
                new BasicNameValuePair("fspassword", password),
                new BasicNameValuePair("cmd", "get_all_dimensions"),
                new BasicNameValuePair("sessionID", this.sessionID),
                new BasicNameValuePair("package_name", packageName),
                new BasicNameValuePair("targets", tgs)
        };
		
		return getJSONData(pairs);
	}
	
	/**
	 * Session handling works as in getAllTargets: setup failures are logged and the request is
	 * still sent.
	 */
	public JSONArray getAllFields(String packageName) {
		if(StringUtils.isBlank(packageName)) {
			return null;
		}
		
		try {
			if(StringUtils.isBlank(this.sessionID)) {
				this.createConnection();
			} else {
				this.updateConnection();
			}
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
		
		BasicNameValuePair[] pairs = {
                new BasicNameValuePair("op", "fr_bi_third"),
                new BasicNameValuePair("fsusername", user),
                new BasicNameValuePair("fspassword", password),
                new BasicNameValuePair("cmd", "get_all_fields"),
                new BasicNameValuePair("sessionID", this.sessionID),
                new BasicNameValuePair("package_name", packageName)
        };
		
		return this.getJSONData(pairs);
	}
	
	
	/**
	 * Resolves each selected name to a field object from the package's target list, then wraps it
	 * as a target object with the number type and sum summary codes.
	 */
	public JSONArray createTargets(String selectTargets, String packageName) throws JSONException{
		String[] selectTgs = selectTargets.split(",");
		for(int i = 0; i < selectTgs.length; i++) {
			String[] tgLevel = selectTgs[i].split("\\.");
			// A name with no dot, such as Sales, becomes Sales.Sales: a table and a field with the
			// same name. Names with more than one dot keep only their first two segments for the
			// match below.
			if(tgLevel.length < 2) {
				selectTgs[i] = tgLevel[0] + "." + tgLevel[0];
			}
		}
		
		// A null list, from a failed or rejected request, becomes a JSONException so that
		// getAllDimensions logs it and returns null.
		JSONArray allTargets = getAllTargets(packageName);
		if(allTargets == null) {
			throw new JSONException("ERROR_GET_TARGETS");
		}
		JSONArray allFields = getAllFieldDatas(allTargets);
		JSONArray selectFields = new JSONArray();
		List<String> selectNames = new ArrayList<String>();
        
		// Only the first field whose table name and field name both match is taken. Names with no
		// match are dropped, so selectFields and selectNames stay the same length and line up by
		// index.
		for(int i = 0; i < selectTgs.length; i++) {
			String[] levels = selectTgs[i].split("\\.");
			for(int j = 0; j < allFields.length(); j++) {
				boolean isSameTable = ComparatorUtils.equals(getJSonObjectTableName(allFields.getJSONObject(j)), levels[0]);
				if(isSameTable) {
					if(ComparatorUtils.equals(allFields.getJSONObject(j).optString("field_name", null), levels[1])) {
						selectFields.put(allFields.getJSONObject(j));
						selectNames.add(selectTgs[i]);
						break;
					}
				}
			}
		}
		
		JSONArray jsTarget = new JSONArray();
		for(int i = 0; i < selectFields.length(); i ++) {
			String name = StringUtils.isBlank(selectNames.get(i)) ? selectFields.getJSONObject(i).optString("field_name", null) : selectNames.get(i);
			JSONObject jo = new JSONObject();
			jo.put("name", name);
			jo.put("type", FineBiCubeDatabaseConnection.BI_TARGET_NUMBER);
			jo.put("statistics_element", selectFields.getJSONObject(i));
			jo.put("summary", FineBiCubeDatabaseConnection.BI_SUMMARY_SUM);
			jsTarget.put(jo);
		}
		
		return jsTarget;
	}

	/**
	 * Prefers table_name_text over table_name. When neither key exists it returns an empty string,
	 * so the table comparisons simply fail to match.
	 */
	private String getJSonObjectTableName(JSONObject jo) {
		String tbName = "";
		if (jo.has("table_name_text")) {
			tbName = jo.optString("table_name_text", "");
		} else if (jo.has("table_name")) {
			tbName = jo.optString("table_name", "");
		}
		return tbName;
	}
	
	/**
	 * Flattens the fields arrays of all entries into one list. An entry without a fields array is
	 * logged and skipped, so the result may be shorter than expected, but it is never null.
	 */
	public JSONArray getAllFieldDatas(JSONArray allTargets) {
		JSONArray allFields = new JSONArray();
		for(int i = 0; i < allTargets.length(); i++) {
	   		try {
				JSONArray cField = allTargets.getJSONObject(i).getJSONArray("fields");
				
				for(int j = 0; j < cField.length(); j++) {
					allFields.put(cField.getJSONObject(j));
				}
				
			} catch (JSONException e) {
				FRLogger.getLogger().error(e.getMessage());
			}
	   	}
        return allFields;
	}
	
	/**
	 * Turns comma-separated table.field or table.field.group names into dimension objects, using
	 * the flattened field list from dimensionData. A blank selection returns null.
	 */
	public JSONArray createDimensions(String selectdimensions, JSONArray dimensionData) throws JSONException {
		if(StringUtils.isBlank(selectdimensions)) {
			return null;
		}
		
		String[] selectDms = selectdimensions.split(",");
        JSONArray allSelectDmDatas = new JSONArray();
        
        JSONArray allDms = getAllFieldDatas(dimensionData);
        
        for(int i = 0; i < selectDms.length; i++) {
        	String[] levelData = selectDms[i].split("\\.");
        	
        	int j = 0;
        	// jo is added even when no field matches. The result therefore has one entry per
        	// selected name, possibly an empty object, in input order.
        	JSONObject jo = new JSONObject();
        	while(j < allDms.length()) {
        		
        		boolean isSameDm = ComparatorUtils.equals(getJSonObjectTableName(allDms.getJSONObject(j)), levelData[0]);
				if(isSameDm) {
        			if(ComparatorUtils.equals(allDms.getJSONObject(j).optString("field_name", null), levelData[1])) {	
        				jo.put("name", selectDms[i]);
        				jo.put("type", allDms.getJSONObject(j).get("field_type"));
        				jo.put("statistics_element", allDms.getJSONObject(j));
        				jo.put("sort", new JSONObject().put("type", FineBiCubeDatabaseConnection.BI_SORT_ASC));

        				int dataGroup = 0;
        				// Only a third segment adds a group, and it is compared with localized
        				// labels. For example, Orders.Date followed by the localized Month label
        				// gives group type 3. An unrecognized label gives 0.
        				if(levelData.length == 3) {
        					if(ComparatorUtils.equals(levelData[2], Inter.getLocText("Year"))) {
        						dataGroup = FineBiCubeDatabaseConnection.BI_DATEGROUP_Y;
        					} else if(ComparatorUtils.equals(levelData[2], Inter.getLocText("Month"))){
        						dataGroup = FineBiCubeDatabaseConnection.BI_DATEGROUP_M;
        					} else if(ComparatorUtils.equals(levelData[2], Inter.getLocText("Quarter"))){
        						dataGroup = FineBiCubeDatabaseConnection.BI_DATEGROUP_S;
        					} else if(ComparatorUtils.equals(levelData[2], Inter.getLocText("Sche-Week"))){
        						dataGroup = FineBiCubeDatabaseConnection.BI_DATEGROUP_W;
        					} else {
        						dataGroup = FineBiCubeDatabaseConnection.BI_DATEGROUP_YMD;
        					}
        					jo.put("group", new JSONObject().put("type", dataGroup));
        				}
        				break;
        			}
				}
				j++;
        	}
        	allSelectDmDatas.put(jo);
        }
        
        return allSelectDmDatas;
	}
	
	
    /**
     * Builds an and-joined filter object. Its condition array has one entry per joined field of a
     * list field, or a single entry for a tree node. Each field's first edit value is read as
     * table.field and matched against the flattened condition fields. The matched field_type then
     * picks the number, string or date handler. A JSONException inside the loop is logged and ends
     * it, keeping the conditions gathered so far.
     */
    public JSONObject createSelectConditions(XMLATreeNodeField fields, JSONArray allConditions, ParameterProvider[] parameters) throws JSONException{
    	if(fields == null) {
    		return new JSONObject();
    	}
    	JSONObject jsonOb = new JSONObject();
        jsonOb.put("andor","and");
        
        JSONArray allcon = this.getAllFieldDatas(allConditions);
        JSONArray condition = new JSONArray();
        boolean isTreeField = fields.isNode();
        int size = isTreeField ? 1 : ((XMLAListField) fields).getJoinFieldCount();
        
        try {
        	for(int i = 0; i < size; i++) {
        		JSONObject jo = new JSONObject();
        		int j = 0;
        		while(j < allcon.length()) {
        			XMLATreeNodeField currentField = isTreeField ? fields : ((XMLAListField) fields).getJoinField(i).getField();
        			
        			String[] conLevels = currentField.getFirstEditValue().toString().split("\\.");
        			boolean isSameCon = ComparatorUtils.equals(getJSonObjectTableName(allcon.getJSONObject(j)), conLevels[0]);
    				if(isSameCon) {
    					if(ComparatorUtils.equals(allcon.getJSONObject(j).optString("field_name", null), conLevels[1])) {
    						int field_type = allcon.getJSONObject(j).getInt("field_type");
    						jo.put("field_type", field_type);
    						jo.put("statistics_element", allcon.getJSONObject(j));
    						
    						// 字段类型: 0 数值, 1 字符串, 3 日期
    						if(field_type == 0) {
    					        this.dealWithNumberField(jo, currentField, parameters);
    						} else if(field_type == 1) {
    							this.dealWithStringField(jo, currentField, parameters);
    					    } else if(field_type == 3) {
    					    	this.dealWithDateField(jo, currentField, parameters);
    					    }
    				    	break;
    					}
    				}
    				j++;
        		}
        		
        		// Added even when nothing matched or the type was not 0, 1 or 3. In that case jo
        		// is empty, or holds only field_type and statistics_element.
        		condition.put(jo);
        	}
		} catch (JSONException e) {
			FRLogger.getLogger().error(e.getMessage());
		}
        
        jsonOb.put("condition", condition);
        return jsonOb;
	}

	/**
	 * Compare code 12 maps to type 0 and 13 maps to type 1, both with a min/max range. Codes 14
	 * and 15 map to types 2 and 3 with an empty value object. Any other code stays type 0 with no
	 * range.
	 */
	private void dealWithNumberField(JSONObject jo, XMLATreeNodeField field, ParameterProvider[] parameters) throws JSONException {
		int type = 0;
        JSONObject jo_value = new JSONObject();
		if(ComparatorUtils.equals(field.getFirstCompare(), Integer.valueOf(12))) {
			type = 0;
			this.putDataWhenContainOrNot(jo_value, field, parameters);
        } else if (ComparatorUtils.equals(field.getFirstCompare(), Integer.valueOf(13))) {
        	type = 1;
        	this.putDataWhenContainOrNot(jo_value, field, parameters);
        } else if(ComparatorUtils.equals(field.getFirstCompare(), Integer.valueOf(14))) {
        	type = 2;
        } else if(ComparatorUtils.equals(field.getFirstCompare(), Integer.valueOf(15))) {
        	type = 3;
        } 
        jo.put("type", type);
        jo.put("value", jo_value);
	}

	/**
	 * Reads the first two edit values as range bounds. A bound is closed when its compare code
	 * equals 5. The field must carry at least two values and two compares, or the array access
	 * throws.
	 */
	private void putDataWhenContainOrNot(JSONObject jo_value, XMLATreeNodeField field, ParameterProvider[] parameters) throws JSONException {
		Object[] values = field.getEditValues();
		Integer[] compares = field.getCompares();
		
		jo_value.put("min", this.dealWithNumber(values[0], parameters));   	    		
    	jo_value.put("closemin", ComparatorUtils.equals(Integer.valueOf(5), compares[0]));
		jo_value.put("max", this.dealWithNumber(values[1], parameters));
		jo_value.put("closemax", ComparatorUtils.equals(Integer.valueOf(5), compares[1]));
	}

	/**
	 * Converts a bound to a Double. Doubles pass through and Integers are widened. Formulas are
	 * evaluated with a fresh Calculator and fall back to their raw text if evaluation fails.
	 * Parameters are resolved against the given list. A null or empty result becomes 0.0, so an
	 * Integer 7 returns 7.0 and a missing bound returns 0.0. Text that is not a number makes
	 * parseDouble throw NumberFormatException.
	 */
	private Object dealWithNumber(Object value, ParameterProvider[] parameters) {
		Object number = null;
		if(value instanceof ParameterProvider) {
			number = ParameterHelper.analyze4Templatee(value.toString(), parameters);
		} else if (value instanceof Double){
			return value;
		} else if (value instanceof Integer){
			return Double.parseDouble(value.toString());
		} else if (value instanceof FormulaProvider) {
			String content = ((FormulaProvider) value).getContent();
			try {
				number = Calculator.createCalculator().evalValue(content);
			} catch (UtilEvalError e) {
				number = content;
			}
		} else if (value != null) {
			number = value;
		}
		// 条件为空返回0
		if(number == null || ComparatorUtils.equals(number.toString(), "")){
			return 0.0;
		}else{
			return Double.parseDouble(number.toString());
		}
	}

	/**
	 * Turns the first edit value into text. Formulas are resolved against the parameters and
	 * rendered, falling back to their raw text on any error. Dates use their GMT string.
	 * Parameters are wrapped as ${name} and resolved. Anything else goes through String.valueOf,
	 * so null becomes the text null.
	 */
	private void dealWithStringField(JSONObject jo, XMLATreeNodeField field, ParameterProvider[] parameters) throws JSONException {
		int type = 0;
        String value = null;
        Integer compare = field.getFirstCompare();
        Object result = field.getEditValues()[0];
        if(result instanceof FormulaProvider) {
           try{
        	   value = TemplateUtils.render(ParameterHelper.analyze4Templatee(result.toString(), parameters), Calculator.createCalculator());
           }catch (Exception ex){
                value = result.toString();
           }
        } else if(result instanceof Date) {
            value = ((Date) result).toGMTString();
        } else if(result instanceof ParameterProvider) {
            String valueToString = "${" + ((ParameterProvider)result).getName() +"}";
            value = ParameterHelper.analyze4Templatee(valueToString, parameters);
        }else {
            value = String.valueOf(result);
        }
        
        // For codes 12 and 13 the text is used as a list: parentheses are removed and it is split
        // on commas, so (a,b,c) becomes the array a, b, c.
        if(ComparatorUtils.equals(compare, Integer.valueOf(12))) {
			type = 0;
			jo.put("value",value.replaceAll("[()]","").split(","));
        } else if (ComparatorUtils.equals(compare, Integer.valueOf(13))) {
        	type = 1;
        	jo.put("value",value.replaceAll("[()]","").split(","));
        } else if(ComparatorUtils.equals(compare, Integer.valueOf(10))) {
        	type = FineBiCubeDatabaseConnection.BI_STRING_TYPE_LIKE;
        	jo.put("value",value);
        } else if(ComparatorUtils.equals(compare, Integer.valueOf(11))) {
        	type = FineBiCubeDatabaseConnection.BI_STRING_TYPE_NOTLIKE;
        	jo.put("value",value);
        } else if(ComparatorUtils.equals(compare, Integer.valueOf(14))) {
        	type = 2;
        } else if(ComparatorUtils.equals(compare, Integer.valueOf(15))) {
        	type = 3;
        } else if(ComparatorUtils.equals(compare, Integer.valueOf(6))) {
        	type = FineBiCubeDatabaseConnection.BI_STRING_TYPE_START;
        	jo.put("value",value);
        } else if(ComparatorUtils.equals(compare, Integer.valueOf(8))) {
        	type = FineBiCubeDatabaseConnection.BI_STRING_TYPE_END;
        	jo.put("value",value);
        } 
        jo.put("type", type);
	}

	/**
	 * Uses the same code mapping as dealWithNumberField, except that codes 12 and 13 fill start
	 * and end dates instead of a numeric range.
	 */
	private void dealWithDateField(JSONObject jo, XMLATreeNodeField field, ParameterProvider[] parameters) throws JSONException {
		int type = 0;
        JSONObject jo_value = new JSONObject();
        Integer compare = field.getFirstCompare();
        if(ComparatorUtils.equals(compare, Integer.valueOf(12))) {
			type = 0;
			this.dealWithDateNumber(jo_value, field, parameters);
        } else if (ComparatorUtils.equals(compare, Integer.valueOf(13))) {
        	type = 1;
        	this.dealWithDateNumber(jo_value, field, parameters);  
        } else if(ComparatorUtils.equals(compare, Integer.valueOf(14))) {
        	type = 2;
        } else if(ComparatorUtils.equals(compare, Integer.valueOf(15))) {
        	type = 3;
        } 
        jo.put("type", type);
        jo.put("value", jo_value);
	}

	/**
	 * Edit values must be Date instances or null here, because the casts throw ClassCastException
	 * otherwise. When the second value is missing or null, end is not set, which leaves the range
	 * open-ended.
	 */
	private void dealWithDateNumber(JSONObject jo_value, XMLATreeNodeField field, ParameterProvider[] parameters) throws JSONException {
		Object[] values = field.getEditValues();
		
		if(values[0] != null) {
   	    	jo_value.put("start", (Date) values[0]);
        }
	
		if(values.length > 1) {
	    	if(values[1] != null) {
	    		jo_value.put("end", (Date) values[1]);
	    	}
		}
	}

	/**
	 * Reports itself as neither a database connection nor an XMLA connection, only as a BI
	 * connection.
	 */
	@Override
	public boolean isDatabaseConnection() {
		return false;
	}

	@Override
	public boolean isXMLAConnection() {
		return false;
	}
	
	public boolean isFineBIConnection() {
		return true;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getHostName() {
		return hostName;
	}

	/**
	 * Changing any of the four address parts clears path so the next request rebuilds the URL. The
	 * user and password setters do not clear it, because those values travel in the form body.
	 */
	public void setHostName(String hostName) {
		this.hostName = hostName;
		this.path = "";
	}

	public String getConPort() {
		return conPort;
	}

	public void setConPort(String conPort) {
		this.conPort = conPort;
		this.path = "";
	}

	public String getWebName() {
		return webName;
	}

	public void setWebName(String webName) {
		this.webName = webName;
		this.path = "";
	}

	public String getServletName() {
		return servletName;
	}

	public void setServletName(String servletName) {
		this.servletName = servletName;
		this.path = "";
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getOriginalCharsetName() {
		return null;
	}

	/**
	 * Equality and hashCode use only the six saved settings. path and sessionID are ignored, so
	 * two connections to the same server with different sessions are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof FineBiCubeDatabaseConnection)){
			return false;
		}
		FineBiCubeDatabaseConnection other = (FineBiCubeDatabaseConnection)obj;
		return ComparatorUtils.equals(this.hostName, other.hostName) &&
	               ComparatorUtils.equals(this.conPort, other.conPort) &&
	               ComparatorUtils.equals(this.webName, other.webName) &&
	               ComparatorUtils.equals(this.servletName, other.servletName) &&
	               ComparatorUtils.equals(this.user, other.user) &&
	               ComparatorUtils.equals(this.password, other.password);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[]{this.hostName, this.conPort, this.webName, this.servletName, this.user, this.password});
	}

	/**
	 * Lists package names from a fresh session. A null package list throws. An entry that
	 * getString cannot read is left null in the result.
	 */
	public String[] getAllCube() throws Exception {
		JSONArray packages = this.getAllPackages();
		if(packages == null) {
			throw new Exception("ERROR_GET_PACKAGES");
		}
		String[] cubes = new String[packages.length()];
		for(int i = 0; i < packages.length(); i++) {
			try {
				cubes[i] = packages.getString(i);
			} catch (JSONException e) {
				cubes[i] = null;
			}
		}
		
		return cubes;
	}
	
	/**
	 * Posts to the cached path with 30-second connect and socket timeouts. Each name and each
	 * value goes through CodeUtils.cjkEncode before form encoding. With no pairs, the request has
	 * no body.
	 */
	public HttpPost createHttpMethod(BasicNameValuePair[] nameValuePairs) throws UnsupportedEncodingException {
 		HttpPost method = new HttpPost(this.path);
        RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(TIME_OUT).setConnectTimeout(TIME_OUT).build();
        method.setConfig(requestConfig);
        List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();

        if (nameValuePairs != null && nameValuePairs.length > 0) {
            for (int i = 0; i < nameValuePairs.length; i++) {
                BasicNameValuePair pair = new BasicNameValuePair(CodeUtils.cjkEncode(nameValuePairs[i].getName()), CodeUtils.cjkEncode(nameValuePairs[i].getValue()));
                valuePairs.add(pair);
            }
            method.setEntity(new UrlEncodedFormEntity(valuePairs));
        }

        return method;
	}
	
	/**
	 * Runs the post with a new client, which is closed in finally. Any status other than 200
	 * throws with the status line. Otherwise the whole body is copied into memory and returned, or
	 * null is returned when there is no content stream.
	 */
	public byte[] execute4Bytes(HttpPost method) throws Exception{
		CloseableHttpClient hc = HttpClients.createDefault();
		try {
			HttpResponse response = hc.execute(method);
			
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new Exception("Method failed: " + response.getStatusLine());
			}
			
			InputStream in = null;
			if(response != null) {
				in = response.getEntity().getContent();
			}
			if(response != null && in != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				GeneralUtils.copyBinaryTo(in, out);
				byte[] bytes = out.toByteArray();

				in.close();
				out.close();
				method.releaseConnection();

				return bytes;
			}
			
			return null;
		} finally {
			hc.close();
		}
	}

    private String getResponseMessage(BasicNameValuePair[] nameValuepairs) throws Exception{	
		if(StringUtils.isBlank(this.path)) {
			this.path = "http://" + this.hostName + ":" + this.conPort + "/" +
		                  this.webName + "/" + this.servletName + "?";	
		}
		
		HttpPost method = createHttpMethod(nameValuepairs);
		
		return new String(GeneralUtils.inputStream2Bytes(new ByteArrayInputStream(execute4Bytes(method))));
	}
    
	/**
	 * Returns null instead of throwing in three cases: ERROR_LOGIN or ERROR_SESSION_TIMEOUT
	 * replies, request failures (which are logged), and bodies that are not a JSON array (which
	 * are not logged).
	 */
	private JSONArray getJSONData(BasicNameValuePair[] nameValuepairs) {
		String res = null;
		
		try {
			res = this.getResponseMessage(nameValuepairs);
			if(ComparatorUtils.equals(res, "ERROR_LOGIN") || ComparatorUtils.equals(res, "ERROR_SESSION_TIMEOUT")) {
				return null;
			}	
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
			return null;
		}
		
		JSONArray result = null;

		try {
			result = new JSONArray(res);
		} catch (JSONException e) {
			return null;
		}
	    
		return result;
	}
	/**
	 * Setting path directly overrides the URL built from the address fields, until one of their
	 * setters clears it.
	 */
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	
	public String getSessionID() {
		return sessionID;
	}

	
	/**
	 * Lets a caller reuse an existing session id. getAllTargets, getAllDimensions and getAllFields
	 * then refresh that session instead of creating a new one.
	 */
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
	
}
