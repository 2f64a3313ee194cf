/*
 * A group of checkboxes whose selection is returned either as an array or as one joined string.
 * The string form is shaped by a delimiter and by optional start and end symbols. The same
 * settings go to the client in createJSONConfig and are saved in XML, where an RAAttr child marks
 * string mode and a ChooseAll child turns on the select-all option.
 */
package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class CheckBoxGroup extends ButtonGroup {
	
	private String delimiter = ",";
	private String startSymbol = "";
	private String endSymbol = "";
	//标志位：返回数组还是字符串
	private boolean returnArray = true;
	private boolean chooseAll = false;//选择所有

    public String getXType() {
        return "checkboxgroup";
    }

	public boolean isChooseAll() {
		return chooseAll;
	}

	public void setChooseAll(boolean chooseAll) {
		this.chooseAll = chooseAll;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public String getStartSymbol() {
		return startSymbol;
	}

	public void setStartSymbol(String start) {
		this.startSymbol = start;
	}

	public String getEndSymbol() {
		return endSymbol;
	}

	public void setEndSymbol(String end) {
		this.endSymbol = end;
	}
	
	public boolean isReturnString() {
		return !returnArray;
	}
	
	public void setReturnString(boolean returnString) {
		this.returnArray = !returnString;
	}
	
    /**
     * Only settings that differ from their defaults are sent, which keeps the config small. For
     * example, a delimiter of ";" is written but the default "," is left out, and empty start or
     * end symbols are skipped. The dependence array is added only when it is non-empty.
     */
    public JSONObject createJSONConfig(Repository repo, Calculator c)
            throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, c);
        if(isChooseAll()){
        	jo.put("chooseAll", true);
        }
        if(returnArray){
        	jo.put("returnArray", true);
        }
        if(!ComparatorUtils.equals(this.delimiter, ",")){
        	jo.put("delimiter", this.delimiter);
        }
        if(!StringUtils.isEmpty(this.startSymbol)){
        	jo.put("startSymbol", this.startSymbol);
        }
        if(!StringUtils.isEmpty(this.endSymbol)){
        	jo.put("endSymbol", this.endSymbol);
        }
        if(!ArrayUtils.isEmpty(this.dependence(c))){
        	jo.put("dependence", this.dependence(c));
        }
        
        return jo;
    }
    
    /**
     * Child tags are read one at a time. The presence of RAAttr alone switches to string mode,
     * whatever its isArray attribute holds. Each of its attributes replaces the current value only
     * when it is present, so a missing delimiter keeps ",".
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        
        if (reader.isChildNode()) {
        	if(reader.getTagName().equals("RAAttr")){
        		returnArray = false;
        		if(reader.getAttrAsString("delimiter", null) != null){
        			this.delimiter = reader.getAttrAsString("delimiter", null);
        		}
        		if(reader.getAttrAsString("start", null) != null){
        			this.startSymbol = reader.getAttrAsString("start", null);
        		}
        		if(reader.getAttrAsString("end", null) != null){
        			this.endSymbol = reader.getAttrAsString("end", null);
        		}
        	} else if(reader.getTagName().equals("ChooseAll")){
        		this.setChooseAll(true);
        	}
        }
    }
    /**
     * Mirrors readXML. RAAttr is written only in string mode, and it carries just the non-default
     * delimiter and non-empty symbols. A group in array mode with default settings writes nothing
     * beyond the parent's XML.
     */
    public void writeXML(XMLPrintWriter writer) {
    	super.writeXML(writer);
    	if(!returnArray){
    		writer.startTAG("RAAttr").attr("isArray", returnArray);
    		if(!",".equals(this.delimiter)){
    			writer.attr("delimiter", this.delimiter);
    		}
    		if(!StringUtils.isEmpty(this.startSymbol)){
    			writer.attr("start", this.startSymbol);
    		}
    		if(!StringUtils.isEmpty(this.endSymbol)){
    			writer.attr("end", this.endSymbol);
    		}
    		writer.end();
    	}
    	if(this.isChooseAll()){
    		writer.startTAG("ChooseAll").end();
    	}
    }
	/**
	 * Two groups are equal only when the parent state, the delimiter, the symbols and the return
	 * mode all match.
	 */
	public boolean equals(Object obj) {
		return obj instanceof CheckBoxGroup
		&& super.equals(obj)
		&& ComparatorUtils.equals(this.delimiter, ((CheckBoxGroup)obj).delimiter)
		&& this.returnArray == ((CheckBoxGroup)obj).returnArray
		&& ComparatorUtils.equals(this.startSymbol, ((CheckBoxGroup)obj).startSymbol)
		&& ComparatorUtils.equals(this.endSymbol, ((CheckBoxGroup)obj).endSymbol)
		&& super.equals(obj);
	}
	/**
	 * Each field is folded in with a multiplier of 13, starting from 7, and null strings count as
	 * 0. The parent hash is added at the end.
	 */
	public int hashCode() {
		int hash = 7;
		hash = 13 * hash + (delimiter != null ? delimiter.hashCode() : 0);
		hash = 13 * hash + (startSymbol != null ? startSymbol.hashCode() : 0);
		hash = 13 * hash + (endSymbol != null ? endSymbol.hashCode() : 0);
		hash = 13 * hash + (returnArray ? 1 : 0);
		
		hash += super.hashCode();
		return hash;
	}
}
