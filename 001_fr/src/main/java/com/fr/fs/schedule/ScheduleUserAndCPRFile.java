/*
 * Keeps a map from user name to a cpr file path and round-trips it through XML. writeXML emits a
 * ScheduleUserAndCPRFile element with one UserAndCprFile child per entry, carrying username and
 * cprpath attributes, and readXML rebuilds entries from those children. readFileContent reads into
 * a new instance rather than this one, and errorHandler returns an empty instance.
 */
package com.fr.fs.schedule;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLFileReader;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ScheduleUserAndCPRFile implements Serializable, XMLWriter, XMLFileReader, XMLReadable {
	private static final long serialVersionUID = 1L;
    private Map userAndCprMap = new HashMap();
 
    public ScheduleUserAndCPRFile(){
    }
    
    /**
     * Returns the empty string both for an unknown user and for a user mapped to null; otherwise
     * it returns the stored value as text.
     */
    public String getPath(String key) {
    	if(userAndCprMap.get(key)== null)
    		return "";
		return String.valueOf(userAndCprMap.get(key));
	}
    
    /**
     * Replaces any path already stored for the same user name.
     */
    public void addPath(String username,String path) {
    	userAndCprMap.put(username, path);
	}
    
    public boolean hasUser(String username) {
    	return userAndCprMap.containsKey(username);
	}
    
    public boolean isEmpty() {
    	return userAndCprMap.isEmpty();
	}
    
    public void readXML(XMLableReader reader) {
        if(reader.isChildNode()) {
            String name = reader.getTagName();
            if (ComparatorUtils.equals(name,"UserAndCprFile")) {
            	reader.readXMLObject(new XMLReadable(){
            		
					public void readXML(XMLableReader reader) {
						if(reader.isAttr()){
							String username = reader.getAttrAsString("username", null);
							String cprpath = reader.getAttrAsString("cprpath", null);
							// A child missing either attribute is skipped, so entries read from
							// XML never hold a null name or path.
							if (username == null || cprpath == null)
								return;
							userAndCprMap.put(username, cprpath);
						}
					}});
            }
        }
    }
    
	public Object readFileContent(XMLableReader reader) {
		ScheduleUserAndCPRFile scheduleUserAndCPRFile = new ScheduleUserAndCPRFile();
        reader.readXMLObject(scheduleUserAndCPRFile);
        return scheduleUserAndCPRFile;
    }
	
	public Object errorHandler() {
		return new ScheduleUserAndCPRFile();
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("ScheduleUserAndCPRFile");
		// Entries are written in HashMap iteration order, which need not match the order they were
		// added.
		Iterator ite = userAndCprMap.keySet().iterator();
		while(ite.hasNext()) {
			String key = String.valueOf(ite.next());
			String value = String.valueOf(userAndCprMap.get(key));
			writer.startTAG("UserAndCprFile").attr("username", key).attr("cprpath", value);
			writer.end();
		}
		writer.end();
	}
}
