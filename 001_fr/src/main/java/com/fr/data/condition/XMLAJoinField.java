/*
 * Pairs an XMLATreeNodeField with a join code (0 for and, any other value for or) and saves it as
 * a JoinField element with a join attribute. When reading, a missing join attribute falls back to
 * 0.
 */
package com.fr.data.condition;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class XMLAJoinField implements XMLable {
	
	/**
	 * 用0,1表示连接的关系
	 * 如果是AND则为0
	 * 如果是OR则为1
	 */
	private int join = 0;
	private XMLATreeNodeField field;
	
	public XMLAJoinField() {
		
	}

	public XMLAJoinField(int join, XMLATreeNodeField field) {
		this.join = join;
		this.field = field;
	}
	
	public void setJoin(int join) {
		this.join = join;
	}
	
	public int getJoin() {
		return join;
	}
	
	public void setField(XMLATreeNodeField field) {
		this.field = field;
	}
	
	public XMLATreeNodeField getField() {
		return field;
	}
	
	/**
	 * 转化为String描述，便于理解的形式
	 * @return string 描述
	 */
	public String toString() {
		StringBuffer sBuf = new StringBuffer();
		if (this.getJoin() == 0){
			sBuf.append("and ");
		}else{
			// The extra space after "or" keeps both prefixes four characters wide.
			sBuf.append("or  ");
		}
		
		if (this.getField() != null){
			sBuf.append(this.getField().toString());
		}
		
		return sBuf.toString();
	}
	
	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			join = reader.getAttrAsInt("join", 0);
		}
		
		if (reader.isChildNode()) {
			if(reader.getTagName().equals("JoinField")){
				// The field is read from the nested JoinField child through DataCoreXmlUtils.
				field = DataCoreXmlUtils.readXMLField(reader);
			}
		}
	}
	
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("JoinField").
			attr("join", getJoin());
		DataCoreXmlUtils.writeXMLField(writer,field);
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		XMLAJoinField joinField = (XMLAJoinField)super.clone();
		joinField.join = join;
		// The field is cloned deeply when present; a null field stays null in the copy.
		if(field!=null){
			joinField.field = (XMLATreeNodeField)field.clone();
		}
		return joinField;
	}
}
