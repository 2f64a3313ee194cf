/*
 * Shared contract for JSON-parsed groupings that can report having none configured.
 */
package com.fr.bi.report.data.group;

import com.fr.json.JSONParser;

import java.io.Serializable;

public interface Group extends JSONParser, Cloneable, Serializable{
	
	public abstract boolean isNullGroup();

}
