/*
 * Turns one typed XML value into a Java object, choosing the parser from the otype code that names
 * the value's kind. Short and long spellings, such as S and String or D and Double, lead to the
 * same branch. Each branch reads either the element text or a nested XML object from the reader.
 * Class-driven branches create the class named in the reader's class attribute, falling back to a
 * built-in default, and log failures instead of throwing. An unrecognized otype returns null,
 * while NULL returns the Primitive.NULL marker.
 */
package com.fr.base;

import com.fr.cache.AttachmentSource;
import com.fr.general.DateUtils;
import com.fr.general.Decrypt;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.PageCalObj;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * 可预置的各种数据类型的解析器
 */
public class BaseObjectTokenizer implements ObjectTokenizer {

	/* (non-Javadoc)
	 * @see com.fr.stable.xml.ObjectTokenizer#tokenizerObject(com.fr.stable.xml.XMLableReader, boolean, java.lang.String, java.lang.ThreadLocal)
	 */
	public Object tokenizerObject(XMLableReader reader,
			boolean isTrasferEqualStringToFormula, String otype, ThreadLocal threadLocal) {
		//先判断下是不是空值
		if ("NULL".equals(otype)) {
            return Primitive.NULL;
        }
		//然后通过otype进入解析
		//处理字符串类型 String
		if(StringUtils.isBlank(otype) || "S".equals(otype) || "String".equals(otype)){
			// Starts empty, so a failed read is logged and an empty string is returned.
			String ovalue = "";
			
			try {
				ovalue = StableUtils.readSpecailString(GeneralXMLTools.elementValue(reader));
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
			
			// 如果isTrasferEqualStringToFormula为true，则将string转换为formula
			if (isTrasferEqualStringToFormula && ovalue != null 
					&& ovalue.startsWith("=") && !ovalue.matches("^[\\=]+$")) {
				// Only text that starts with = and is not made solely of = characters becomes a
				// formula: =A1+1 becomes one, while = or === stays a plain string.
				FormulaProvider fp = (FormulaProvider) StableFactory.createXmlObject("Formula");
				fp.setContent(ovalue);
				return fp;
			}else{
				return ovalue;
			}
		}
		//处理double数字
		else if("D".equals(otype) || "Double".equals(otype)){
			//这里出现异常把它catch住，不要再抛出
			Double result;
			try {
				result = Double.valueOf(GeneralXMLTools.elementValue(reader));
			} catch (NumberFormatException numExp) {
				FRLogger.getLogger().error(numExp.getMessage(), numExp);
				// A malformed number is logged and read as 0.0 instead of being passed on to the
				// caller.
				result = 0.0D; // 不知道默认情况下该NaN还是该返回0 ...
			}
			return result;
		}
		//处理Boolean类型
		else if("B".equals(otype) || "Boolean".equals(otype)){
			// Boolean.valueOf gives true only for the text true in any case; any other text,
			// including empty, gives false.
			return Boolean.valueOf(GeneralXMLTools.elementValue(reader));
		}
		else if("I".equals(otype) || "Integer".equals(otype) || "Inteter".equals(otype)){
			// Unlike the Double branch, malformed text in the integer, long, float and big-number
			// branches throws NumberFormatException to the caller.
			return Integer.valueOf(GeneralXMLTools.elementValue(reader));
		}
		else if("L".equals(otype) || "Long".equals(otype)){
			return Long.valueOf(GeneralXMLTools.elementValue(reader));
		}
		else if("F".equals(otype) || "Float".equals(otype)){
			return Float.valueOf(GeneralXMLTools.elementValue(reader));
		}
		else if ("BigInteger".equals(otype)) {
            return new BigInteger(GeneralXMLTools.elementValue(reader));
        }
		else if("BigDecimal".equals(otype)){
			return new BigDecimal(GeneralXMLTools.elementValue(reader));
		}
		else if ("Date".equals(otype)) {
            return DateUtils.object2Date(GeneralXMLTools.elementValue(reader), true);
        }
		else if ("FARRAY".equals(otype)) {
            return reader.readXMLObject(new FArray());
        }
		else if("RFormula".equals(otype)){
			XMLable rfXMLObject = null;
			String rfClassName = reader.getAttrAsString("class", null);
			// An absent class attribute, or the bare name RFormula, falls back to ResultFormula;
			// if the class can't be created the result is null, and if only reading fails the
			// partly read object is returned.
			if (rfClassName == null || "RFormula".equals(rfClassName)) {
		        //默认的
		        rfClassName = "com.fr.base.ResultFormula";
		    }
		    try {
		        rfXMLObject = (XMLable) GeneralUtils.classForName(rfClassName).newInstance();
		        reader.readXMLObject(rfXMLObject);
		    } catch (Exception e) {
		        FRLogger.getLogger().error(e.getMessage(), e);
		    }
			return rfXMLObject;
		}
		else if("Formula".equals(otype)){
			XMLable fXMLObject = null;
			String fClassName = reader.getAttrAsString("class", null);
			if (fClassName == null || "Formula".equals(fClassName)) {
		        //默认的
		        fClassName = "com.fr.base.Formula";
		    }
		    try {
		        fXMLObject = (XMLable) GeneralUtils.classForName(fClassName).newInstance();
		        reader.readXMLObject(fXMLObject);
		    } catch (Exception e) {
		        FRLogger.getLogger().error(e.getMessage(), e);
		    }
			return fXMLObject;
		}
		else if ("WidgetName".equals(otype)) {
            XMLable wnXMLObject = null;
            String wnClassName = reader.getAttrAsString("class", null);
            if (wnClassName == null || "WidgetName".equals(wnClassName)) {
                //默认的
                wnClassName = "com.fr.stable.js.WidgetName";
            }
            try {
                wnXMLObject = (XMLable) GeneralUtils.classForName(wnClassName).newInstance();
                reader.readXMLObject(wnXMLObject);
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
            return wnXMLObject;
        }
		else if ("Image".equals(otype)) {
			XMLObject xml_obj = new XMLObject(null){
				public void readXML(XMLableReader reader) {
            		// Only child tags are handled: IM uses the current image reader, Image uses
            		// the older-format reader, and other tags are ignored.
            		if (reader.isChildNode()) {
            			if (reader.getTagName().equals("IM")) {
	    	        		obj = GeneralXMLTools.readImage(reader);
            			} else if ("Image".equals(reader.getTagName())) {
            				//旧格式的图片
	            			obj = GeneralXMLTools.deprecatedReadImage(reader);
	            		}
            		}
            	}
			};
			reader.readXMLObject(xml_obj);
			return xml_obj.getObject();
		}
		else if ("Parameter".equals(otype)) {
            return StableXMLUtils.readParameter(reader);
        }
		else if ("Attachment".equals(otype)) {
            return AttachmentSource.getAttachment(GeneralXMLTools.elementValue(reader));
        }
		else if ("Attachments".equals(otype)) {
            // The element text is a comma-separated list of attachment ids, each looked up in
            // order; for example, a,b gives a two-entry FArray, and a repeated id gives a repeated
            // entry.
            String[] id = GeneralXMLTools.elementValue(reader).split(",");
            FArray fa = new FArray();
            for (int i = 0; i < id.length; i++) {
                fa.add(AttachmentSource.getAttachment(id[i]));
            }
            return fa;
        }
		else if ("Encrypt".equals(otype)) {
            return new Decrypt(GeneralXMLTools.elementValue(reader), "655");
        }
		else if ("PCOBJ".equals(otype)) {
			 XMLObject xml_obj = new XMLObject(null){
             	public void readXML(XMLableReader reader) {
             		// Only a child PCOBJ tag is read, into a fresh PageCalObj, and the result of
             		// that read becomes the returned object.
             		if (reader.isChildNode() && reader.getTagName().equals("PCOBJ")) {
             			PageCalObj obj = new PageCalObj(null);
         	            this.obj = reader.readXMLObject(obj);
             		}
             	}
             };
             reader.readXMLObject(xml_obj);
             return xml_obj.getObject();
		}
		else if ("XMLable".equals(otype)) {
        XMLable xmlable = null;
        String tmpVal;
        // Unlike the formula branches, this branch has no default class: without a class attribute
        // the result is null.
        if ((tmpVal = reader.getAttrAsString("class", null)) != null) {
            try {
                xmlable = (XMLable) GeneralUtils.classForName(tmpVal).newInstance();
                reader.readXMLObject(xmlable);
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return xmlable;
    } else {
        // Unknown type codes give null, the same result as an XMLable with no class or one that
        // can't be created.
        return null;
    }
	}
}
