/*
 * A stored-procedure parameter that adds a java.sql.Types code and a schema number to a name and a
 * value. setValue turns string input into a typed object chosen by the current type code, and code
 * 31 wraps the value as a formula, so the type must be set before the value. getType reports 31
 * while the stored value is a string starting with "=", and getValue lazily replaces that string
 * with a formula object. XML output writes the attributes before the object, so reading back sets
 * the type before the value is converted.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.FormulaProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.Types;
import java.util.Date;

/**
 * sql参数
 *
 * 保存 java.sql.Types 中引用的类型代码.
 *
 * Users must declares java.sql.Types to know better about the  SQL type. 
 */
public class StoreProcedureParameter extends Parameter {
	/**
	 * Carried through XML and toString only; nothing in this class reads it for conversion.
	 */
	private int schema; 
    /**
     * Drives how setValue converts string input; getType can report 31 instead, depending on the
     * current value.
     */
    private int type;   
    
    public StoreProcedureParameter() {
    	// -10: 空类型, 值为 new Object()
    	this("",new Object(),2147483645,-10);
    }   
	
    /**
	 * SQLParameter
	 * @param name 名字
	 * @param schema 模式
     * @param type sql类型
	 */
    public StoreProcedureParameter(String name, int schema, int type) {
       this(name,"", schema, type);
    }
    

    /**
     * SQLParameter
     * @param name 名字
     * @param value 值
     * @param schema 模式
     * @param type sql类型
     */
    public StoreProcedureParameter(String name, Object value, int schema, int type) {
    	// super() already calls the overridden setValue with an empty string while type is still
    	// 0, which stores an empty string through the default branch of sqlType. The type is set
    	// before the real value so the conversion below uses it.
    	super();
        this.setName(name);
        this.setSchema(schema);
        this.setType(type);
        this.setValue(value); 
    }
   

    /**
     * 得到值
     * @param type 类型
     * @param value 字符串形式的值
     * @return 值
     */
    private static  Object sqlType(int type, String value){
    	// An empty string yields a per-type default: the current date for DATE, TRUE for BOOLEAN,
    	// 1.0 for DECIMAL, 1 for INTEGER and an empty string for VARCHAR. For example, INTEGER
    	// with "42" gives Integer 42, while text that cannot be parsed throws
    	// NumberFormatException.
    	switch (type) {
    		case -10 :
    			return new Object();

        	case Types.DATE :
        		return ComparatorUtils.equals(value, "")
                ? new java.util.Date()
		                : DateUtils.string2Date(value, false);

        	case Types.BOOLEAN :{
            	return ComparatorUtils.equals(value, "")
            	? Boolean.TRUE
            	        : Boolean.valueOf(value);
        	}
         	case Types.DECIMAL :{
                return ComparatorUtils.equals(value, "")
                        ? new Double(1.0)
                        : new Double(Double.parseDouble(value));
                }
            
            case Types.INTEGER :{
                                    
                    return ComparatorUtils.equals(value, "")
                            ? new Integer(1)
                            : new Integer(Integer.parseInt(value));
            }
            
            case Types.VARCHAR :{
            	return ComparatorUtils.equals(value, "")
                        ? new String()
                        : String.valueOf(value);
            }
            // 31: 公式类型
            case 31 : {
            	// Returns a new, empty formula object; the string passed in is not used.
            	return StableFactory.createXmlObject(Parameter.FORMULA);
            	
            }
            	
        	// Any other type code discards the input and stores an empty string.
        	default : 
        		return new String();
        }
    }

	
	/**
	 * 参数值
	 * @return 值
	 */
	public Object getValue() {
		 // Replaces a string value with a formula object the first time it is read under type 31.
		 // After that the value is no longer a string, so getType returns the stored code again.
		 if (getType() == 31 && value instanceof String) {
	    	 FormulaProvider fp = (FormulaProvider)StableFactory.createXmlObject(Parameter.FORMULA);
	    	 fp.setContent((String)value);
	    	 value = fp;
	     }
		 return value == null ? "" : value;
	}
	
	/**
	 * 参数值
	 * @param value 值
	 */
	public void setValue(Object value) {
		// Under type 31, any non-null value is wrapped as a formula first; since that object is
		// not a String, it skips the sqlType conversion below.
		if(getType() == 31 && value != null) {
			FormulaProvider fp = (FormulaProvider)StableFactory.createXmlObject(Parameter.FORMULA);
   	 		fp.setContent(value.toString());
   	 		value = fp;
		}
		if (value instanceof String) {
    		 this.value = sqlType(this.type, (String)value );
		} else {
			this.value = value;
		}
	}
	
	/**
	 * 自定义schema 默认是0
	 * @return schema
	 */
	public int getSchema() {
		return schema;
	}
	
	/**
	 * 设置自定义schema
	 * @param schema 模式
	 */
	public void setSchema(int schema) {
		this.schema = schema;
	}
	
	/**
	 * 查询出类型转换成字符串
	 * @param value 值
	 */
	public void setCalculateValue(Object value){
		// Switching a string result to VARCHAR keeps it as text; without this, a result such as
		// "abc" under INTEGER would go to parseInt and fail.
		if (value instanceof String){
			setType(Types.VARCHAR);
		}
		setValue(value);
	}
	
	/**
	 * 保存 java.sql.Types 中引用的类型代码
	 * @return sql类型 
	 */
	public int getType() {
		// A string starting with "=" counts as a formula whatever code is stored, so a VARCHAR
		// value "=A1" reports type 31.
		if(value instanceof String && ((String)value).startsWith("=")) {
			return 31;
		}
		return this.type;
	}

	/**
	 * 保存 java.sql.Types 中引用的类型代码
	 * @param type sql类型 
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * to  String
	 * @return 字符串 
	 */
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("[name:" + getName() + "]");
		buffer.append("[type:" + getType() + "]");
		buffer.append("[schema:" + getSchema() + "]");
		// getValue never returns null, so this does not fail on an empty parameter; a string value
		// starting with "=" becomes a formula object here as a side effect.
		buffer.append("[value:" + getValue().toString() + "]");
		return buffer.toString();
	}
	
	/**
	 * 输出到xml
	 * @param writer   输出流
	 */
	public void writeXML(XMLPrintWriter writer){
		writer.startTAG("Attributes").
		attr("name", this.getName()).
		attr("type", this.getType()).
		attr("schema", this.getSchema()).
		end();
		// Written unconditionally, because getValue returns an empty string instead of null.
		GeneralXMLTools.writeObject(writer,getValue());
	}
	
	public void readXML(XMLableReader reader){
		if (reader.isChildNode()) {
			String name = reader.getTagName();
			if ("Object".equals(name) || "O".equals(name)) {
				Object value = GeneralXMLTools.readObject(reader);
				this.setValue(value);
			} else if ("Attributes".equals(name)) {
				String tmpVal;
				if((tmpVal = reader.getAttrAsString("name", null))!= null) {
					this.setName(tmpVal);
				}
				
				// Missing schema or type attributes fall back to 0, and since Attributes is
				// written before Object, the value read afterwards is converted with the type read
				// here.
				this.setSchema(reader.getAttrAsInt("schema", 0));
				this.setType(reader.getAttrAsInt("type", 0));
			}
		}
	}
}
