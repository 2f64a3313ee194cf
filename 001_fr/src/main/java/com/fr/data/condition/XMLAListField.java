/*
 * Groups XMLATreeNodeField children into an ordered list joined by and/or codes, so fields can be
 * nested as a tree. isNode returns false to mark list nodes, and addJoinField relies on that mark
 * to treat a child as a list. Lists are written as an XMLAListFieldAttr element wrapping one
 * JoinField per entry, and clone copies every entry.
 */
package com.fr.data.condition;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;

public class XMLAListField extends XMLATreeNodeField {
	public static final String XMLALISTFIELD_TAG="XMLAListFieldAttr";
	private ArrayList joinFieldList = null;
	
	public XMLAListField() {
		this.joinFieldList = new ArrayList();		
	}
	
	/**
	 * The given list is kept by reference, and its entries are not filtered.
	 */
	public XMLAListField(ArrayList fieldList) {
		this.joinFieldList = fieldList;
	}
	
	public boolean isNode() {
		return false;
	}
	
	public int getJoinFieldCount() {
		return joinFieldList.size();
	}
	
	/**
	 * 这个函数中的条件默认认为是用' and '连接的
	 * @param field
	 */
	public void addField(XMLATreeNodeField field) {
		addJoinField(new XMLAJoinField(0, field));
	}
	
	public void addField(int join, XMLATreeNodeField field) {
		addJoinField(new XMLAJoinField(join, field));
	}
	
	public void addJoinField(XMLAJoinField joinField) {
		XMLATreeNodeField field = joinField.getField();
		if(field == null) {
			return;
		}
		// Any field whose isNode is false is cast to XMLAListField, so only list fields may return
		// false. Empty sublists are dropped like null fields.
		if(!field.isNode()) {
			if(((XMLAListField)field).getJoinFieldCount() == 0) {
				return;
			}
		}
		joinFieldList.add(joinField);
	}
	
	public XMLAJoinField getJoinField(int index) {
		if(index < 0 || index >= joinFieldList.size()) {
			return null;
		}
		return (XMLAJoinField)joinFieldList.get(index);
	}
	
	public void setJoinField(int index,XMLAJoinField joinField){
		joinFieldList.set(index, joinField);
	}
	
	public void clearJoinFields() {
		joinFieldList.clear();
	}
	
    /**
     * Unlike ListCondition, there are no surrounding parentheses, so nested lists print flat.
     */
    public String toString() {
        StringBuffer sBuf = new StringBuffer();
        
        for (int i = 0; i < joinFieldList.size(); i++) {
            XMLAJoinField joinField = (XMLAJoinField) joinFieldList.get(i);
            if (i != 0) {
                if (joinField.getJoin() == 0){
                    sBuf.append(" and ");
                }else{
                    sBuf.append(" or ");
                }
            }
            
            if (joinField.getField() != null){
                sBuf.append(joinField.getField().toString());
            }
        }
        
        return sBuf.toString();
    }
	
	public void readXML(XMLableReader reader) {
		// Clearing on attributes keeps a second read from adding to old entries.
		if (reader.isAttr()) {
            clearJoinFields();
		}
    	
    	// Only children tagged XMLAListFieldAttr become entries, and they are added without the
    	// checks in addJoinField.
    	if((reader.isChildNode()) && reader.getTagName().equals(XMLALISTFIELD_TAG)){
			XMLAJoinField joinField = new XMLAJoinField();
			reader.readXMLObject(joinField);
			joinFieldList.add(joinField);
    	}
	}

	public void writeXML(XMLPrintWriter writer) {
		// The same tag name is used for the wrapper element written here.
		writer.startTAG(XMLALISTFIELD_TAG);
		int count = getJoinFieldCount();
    	for(int i=0;i<count;i++){
    		XMLAJoinField joinField = getJoinField(i);
    		joinField.writeXML(writer);
    	}
    	writer.end();
	}
	
    public Object clone() throws CloneNotSupportedException {
		XMLAListField field = (XMLAListField)super.clone();
		// Each XMLAJoinField is cloned, so the copy's list and fields are independent of this one.
		ArrayList fieldList = new ArrayList();
    	for(int index = 0; index < getJoinFieldCount(); index++){
    		fieldList.add(getJoinField(index).clone());
    	}
		field.joinFieldList = fieldList;
		
		return field;
    }

}
