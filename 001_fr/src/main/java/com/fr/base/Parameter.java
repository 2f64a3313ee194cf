/*
 * A named parameter holding a single value, with XML read and write, deep cloning, display
 * formatting and JSON conversion. The constructors route through setName and setValue, so a
 * subclass that overrides those methods sees every assignment, including the one made during
 * construction. parameters2JSONString tags each value with the simple name of its class, and
 * getParameterFromJson turns those tags back into typed values using the string constants declared
 * here. equals and hashCode both depend on the name and the value together.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.DefaultValues;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.text.ParseException;
import java.util.Date;

/**
 * 参数
 */
public class Parameter implements ParameterProvider {
	// 成员
	protected String name = null;
	/**
	 * Can be any object, including a formula, a Date or a number; the constructors without a value
	 * argument start it as the empty string rather than null.
	 */
	protected Object value = null;

	/**
	 * Type tags used in JSON. The simple class names of String, Integer, Double, Long, Date and
	 * Boolean values match these, so such values survive a round trip through the two JSON
	 * methods.
	 */
	public static final String STRING = "String";
	public static final String INTEGER = "Integer" ;
	public static final String DOUBLE = "Double";
	public static final String DATE = "Date";
	public static final String BOOLEAN = "Boolean";
	public static final String FORMULA = "Formula";
	public static final String LONG = "Long";
    public static final String MULTI = "Multi";
    public static final String JSONARRAY = "JSONArray";

    /**
	 * 缺省构造函数
	 */
	public Parameter() {
		this("");
	}
	
	/**
	 * 一个名字的构造函数
	 * @param name 名
	 */
	public Parameter(String name) {
		this(name,"");
	}
	
	/**
	 * 构建参数
	 * @param name 名
	 * @param value 值
	 */
	public Parameter(String name,Object value) {
		// Setters rather than direct field writes, so subclass overrides apply even while an
		// object is being constructed.
		this.setName(name);
		this.setValue(value);
	}

	/**
	 * 返回名字
	 * @return 名字
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * 设置名字
	 * @param name 名字
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 返回值
	 * @return 值
	 */
	public Object getValue() {
		return this.value;
	}
	
	/**
	 * 设置值
	 * @param value 值
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * 计算值
	 * @param value 计算
	 */
	public void setCalculateValue(Object value){
		this.value = value;
	}

	/**
	 * XML标签
	 * @return Parameter
	 */
	public String xmlTag() {
		return "Parameter";
	}

	/**
	 * XML数组标签
	 * @return Parameters
	 */
	public String arrayXMLTag() {
		return "Parameters";
	}

	/**
	 * 从xml中读取.
	 * @param reader  输入流
	 */
	public void readXML(XMLableReader reader){
		// Only child nodes are handled: an Object or O child replaces the value, and an Attributes
		// child sets the name only if it carries a name attribute, so a missing attribute keeps
		// the current name.
		if (reader.isChildNode()) {
			String name = reader.getTagName();
			if ("Object".equals(name) || "O".equals(name)) {
				Object value = GeneralXMLTools.readObject(reader);
				this.setValue(value);
			} else if ("Attributes".equals(name)) {
				String tmpVal;
				if ((tmpVal = reader.getAttrAsString("name", null)) != null) {
					this.setName(tmpVal);
				}
			}
		}
	}

	/**
	 * 输出到xml
	 * @param writer   输出流
	 */
	public void writeXML(XMLPrintWriter writer){
		writer.startTAG("Attributes").attr("name", this.getName()).end();
		// A null value writes no Object element, so reading the XML back leaves the value at the
		// constructor default, the empty string.
		if(this.getValue() != null) {
			GeneralXMLTools.writeObject(writer,getValue());
		}
	}
	
	/**
	 * Clone
	 * @return objcect
	 */
	public Object clone() throws CloneNotSupportedException{
		Parameter cloned = (Parameter)super.clone();
		if(this.value != null){
			// The value is cloned through StableUtils.cloneObject, so the copy does not share a
			// cloneable value with the original.
			cloned.value = StableUtils.cloneObject(value);		
		}	
		return cloned;	
	}

	/**
	 * 参数名
	 * @return 名字
	 */
	public String toString() {
		return "$" + this.getName();
	}

	/**
	 * Returns the empty string for a null value. A formula returns its stored result when it has
	 * one, and is otherwise evaluated on the spot.
	 */
	public  String valueToString() {
		String valueString = "";
		if (value!= null) {
			if (value instanceof FormulaProvider){
				Object tmpObj = ((FormulaProvider)value).getResult();
				if(tmpObj == null){
					try{
						// The first character of the formula content is dropped before evaluation.
						// If evaluation throws, the error is logged and the method returns the
						// empty string.
						tmpObj = Calculator.createCalculator().evalValue(((FormulaProvider)this.value).getContent().substring(1));
					}catch (Exception e){
						FRLogger.getLogger().error( e.getMessage(), e);
					}
				}   
				if(tmpObj != null){
				   return tmpObj.toString();
				}
				return "";
			}
			else if (value instanceof Date) {
				DefaultValues defaultValues = GeneralContext.getDefaultValues();
				valueString = defaultValues.getDateTimeFormat().format(value);
			} else if (value instanceof Double) {
				// Doubles go through StableUtils.doubleToString rather than Double.toString.
				valueString = StableUtils.doubleToString(((Double) value).doubleValue());
			} else {
				valueString = value.toString() ;
			}
		}

		return valueString;
	}

	/**
	 * Combines the same two fields that equals compares, so parameters that are equal also hash
	 * equally; null fields count as 0.
	 */
	public int hashCode() {
	    final int prime = 31;
	    int result = 1;
	    result = prime * result + ((name == null) ? 0 : name.hashCode());
	    result = prime * result + ((value == null) ? 0 : value.hashCode());
	    return result;
	}

	public boolean equals(Object obj) {
        return 
            obj instanceof Parameter &&
            ComparatorUtils.equals(name, ((Parameter)obj).name) &&
            ComparatorUtils.equals(value, ((Parameter)obj).value);
	}
	
    /**
     * 讲目前两个版本join在一起了,方便做转换
     * 
     * @param providers 要转换的东西
     * @return 转成二者都可以作用的parameterProvider
     */
    public static Parameter[] providers2Parameter(ParameterProvider[] providers){
        // A null or empty array gives an empty array. Every element must actually be a Parameter,
        // or the cast throws ClassCastException.
        if(ArrayUtils.isEmpty(providers)){
            return new Parameter[0];
        }
        
        Parameter[] parameters = new Parameter[providers.length];
        for(int i = 0, len = providers.length; i < len; i++){
            parameters[i] = (Parameter)providers[i];
        }
        
        return parameters;
    }
    
    public static Parameter getParameterFromJson(JSONObject jsonObject) throws JSONException {
        Parameter parameter = new Parameter();
        parameter.setName(jsonObject.getString("name"));
        String type = jsonObject.getString("type");
        // Without a value key, and for any type not listed here, the value stays the empty string
        // set by the constructor.
        if (jsonObject.has("value")) {
              if(STRING.equals(type)) {
                  parameter.setValue(jsonObject.getString("value"));
              } else if(INTEGER.equals(type)) {
                  parameter.setValue(Integer.valueOf(jsonObject.getString("value")));
              } else if(DOUBLE.equals(type)) {
                  parameter.setValue(Double.valueOf(jsonObject.getString("value")));
              } else if(LONG.equals(type)) {
                  parameter.setValue(Long.valueOf(jsonObject.getString("value")));
              } else if (DATE.equals(type)) {
                  String dateString = jsonObject.getString("value");
                  try  {
                        // An unparseable date is logged, and the parameter keeps its empty-string
                        // value instead of failing the whole conversion.
                        parameter.setValue(DateUtils.DATEFORMAT2.parse(dateString));
                  }  catch (ParseException e)  {
                        FRLogger.getLogger().error(e.getMessage(),e);
                  }
              } else if (BOOLEAN.equals(type)) {
                  parameter.setValue(jsonObject.getBoolean("value"));
              } else if (FORMULA.equals(type)) {
                  FormulaProvider fp = (FormulaProvider)StableFactory.createXmlObject(Parameter.FORMULA);
                  fp.setContent(jsonObject.getString("value"));
                  parameter.setValue(fp);
              } else if(MULTI.equals(type) || JSONARRAY.equals(type)){
                  // The Multi and JSONArray tags return a MultiFieldParameter with the same name
                  // instead of the plain parameter built above.
                  MultiFieldParameter multiParameter = new MultiFieldParameter(parameter.getName());
                  JSONArray multiParameters = jsonObject.getJSONArray("value");
                  multiParameter.parseValueJSON(multiParameters);
                  return multiParameter;
              }
        }
        
        return parameter;
    }
    
    public static JSONArray parameters2JSONString(Parameter[] parameters) throws JSONException{
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < parameters.length; i++) {
            JSONObject jsonObject = new JSONObject();
            Parameter parameter = parameters[i];
            jsonObject.put("name", parameter.getName());
            if (parameter.getValue() instanceof Date) {
                // Dates are formatted with DATEFORMAT2, the same format getParameterFromJson uses
                // to parse them, so dates round-trip.
                String dateString = DateUtils.DATEFORMAT2.format(parameter.getValue());
                jsonObject.put("value", dateString);
            } else {
                jsonObject.put("value", parameter.getValue());
            }
            // The tag is the class name after its last dot: for java.lang.Integer, lastIndexOf
            // gives 9, so firstChar is 10 and the tag becomes Integer. A null value is tagged
            // String, and a name with no dot gives firstChar 0 and is kept whole.
            String type = parameter.getValue() == null ? STRING : parameter.getValue().getClass().getName();
            int firstChar = type.lastIndexOf('.') + 1;
            if (firstChar > 0) {
                type = type.substring(firstChar);
            }
            jsonObject.put("type", type);
            jsonArray.put(jsonObject);
        }  
        
        return jsonArray;
    }

}
