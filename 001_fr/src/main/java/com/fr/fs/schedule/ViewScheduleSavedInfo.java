/*
 * Records the files a scheduled view produced. mapList and templateFileNameList are parallel lists
 * in which the i-th parameter map gives the parameter values behind the i-th file name, kept
 * alongside a parameter array and a showType. getFileName and its Excel, Word and PDF wrappers
 * pick a file name by suffix and matching parameter values. getParameterNames and
 * getParameterValues expose the saved maps, and readXML and writeXML round-trip everything through
 * XML.
 */
package com.fr.fs.schedule;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ListMap;
import com.fr.stable.xml.XMLFileReader;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewScheduleSavedInfo implements Serializable, Cloneable, XMLWriter, XMLFileReader, XMLReadable {
	private static final long serialVersionUID = 1L;
	private List mapList = new ArrayList();
	private List templateFileNameList = new ArrayList();
	private Parameter[] fArrayParameters = null;
    private int showType;
    
	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public Parameter[] getFArrayParameters() {
		return fArrayParameters;
	}
	
	public void setFArrayParameters(Parameter[] arrayParameters) {
		this.fArrayParameters = arrayParameters;
	}

	public void addMapTemplateFileName(Map map, String templateFileName) {
		// Skipping the pair when either part is null keeps both lists the same length, so their
		// indexes stay aligned.
		if ((map == null) || (templateFileName == null)) {
			return;
		}
		mapList.add(map);
		templateFileNameList.add(templateFileName);
	}
	
	/**
	 * 判断是否存在该TemplateFileName
	 * 
	 * @param templateFileName
	 *            文件名
	 * @return 是则返回true，否则返回false。
	 */
	public boolean containTemplateFileName(String templateFileName) {
		return templateFileNameList.contains(templateFileName);
	}
	
	/**
	 * Each key of paraMap is compared against the saved maps in order; a key that a saved map
	 * lacks or holds as null counts as a match. Example: saved maps {dept=a} for x.xls and
	 * {dept=b} for y.xls, with paraMap {dept=b} and ".xls": the first map fails on dept, the
	 * second matches, and y.xls is returned; "" means no match.
	 */
	private String getFileName(Map paraMap, String format) {
		// With no parameters, the first name with the suffix is returned, whatever its map holds.
		if (paraMap.size() < 1) {
			return getSingleFileName(format);
		}
		String parameters[] = paraName(paraMap);
		int mapCount = mapList.size();
		for (int i = 0; i < mapCount; i++) {
			Map tmpMap = (Map) mapList.get(i);
			boolean isEqual = true;
			int jen = paraMap.size();
			for (int j = 0; j < jen; j++) {
				Object value = tmpMap.get(parameters[j]);
				if (tmpMap.get(parameters[j]) != null) {
					if (!ComparatorUtils.equals(value, paraMap.get(parameters[j]))) {
						isEqual = false;
						break;
					}
				}
			}
			if (isEqual && ((String) templateFileNameList.get(i)).endsWith(format))
				return (String) templateFileNameList.get(i);
		}
		return "";
	}

	/**
	 * Each key is cast to String, so a map with a non-String key throws ClassCastException here.
	 */
	private String[] paraName(Map paraMap) {
		Set set = paraMap.keySet();
		String[] names = new String[set.size()];
		Iterator it = set.iterator();
		int i = 0;
		while (it.hasNext()) {
			names[i] = (String) it.next();
			i++;
		}
		return names;
	}
	
	public String getSingleFileName(String format) {
		int len = templateFileNameList.size();
		for (int i = 0; i < len; i++) {
			if (templateFileNameList.get(i).toString().endsWith(format)) {
				return templateFileNameList.get(i).toString();
			}
		}
		return "";
	}
	
	public String getExcelName(Map paraMap) {
		return getFileName(paraMap,".xls");
	}
	
	public String getWordName(Map paraMap) {
		return getFileName(paraMap,".doc");
	}
	
	public String getPDFName(Map paraMap) {
		return getFileName(paraMap,".pdf");
	}
	
	/**
	 * Uses only the first saved map's keys, so at least one map must exist; with none, get(0)
	 * throws IndexOutOfBoundsException.
	 */
	public String[] getParameterNames() {
		List nameList = new ArrayList();
		Map tmpMap = (Map) mapList.get(0);
		Iterator keyIterator = tmpMap.keySet().iterator();
		while (keyIterator.hasNext()) {
			nameList.add("" + keyIterator.next());
		}
		String[] nObjects = new String[nameList.size()];
		nameList.toArray(nObjects);
		return nObjects;
	}
	
	/**
	 * Returns one value per saved map in list order, with null where a map lacks the parameter, so
	 * index i lines up with templateFileNameList.
	 */
	public Object[] getParameterValues(String parameterName) {
		List vList = new ArrayList();
		int mapCount = mapList.size();
		for (int i = 0; i < mapCount; i++) {
			Map tmpMap = (Map) mapList.get(i);
			vList.add(tmpMap.get(parameterName));
		}
		Object[] vObjects = new Object[vList.size()];
		vList.toArray(vObjects);
		return vObjects;
	}
	
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String name = reader.getTagName();
			if ("Map".equals(name)) {
				// The ListMap is added to mapList before its contents are read, and the inner
				// readers fill it through the captured reference.
				Map map = new ListMap();
				mapList.add(map);
				reader.readXMLObject(new XMLReadable() {
					
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							String name = reader.getTagName();
							if ("MapKV".equals(name)) {
								// A MapKV element with no key attribute is skipped; its value
								// comes from a nested O element.
								String keyObj = reader.getAttrAsString("key", null);
								if (keyObj == null)
									return;
								reader.readXMLObject(new XMLReadable() {
									public void readXML(XMLableReader reader) {
										if (reader.isChildNode()&&"O".equals(reader.getTagName())) {
											Object value = GeneralXMLTools.readObject(reader);												
											map.put(keyObj, value);
										}
									}
								});
							}
						}
					}
				});
			} else if ("TemplateFileName".equals(name)) {
				String tmpVal;
				if ((tmpVal = reader.getElementValue()) != null) {
					templateFileNameList.add(tmpVal);
				}
			} else if ("showType".equals(name)) {
				String tempType;
				if ((tempType = reader.getElementValue()) != null) {
					// Integer.parseInt throws NumberFormatException if the trimmed text is not a
					// number.
					showType=Integer.parseInt(tempType.trim());
				}
			} else if ("Parameters".equals(name)) {
				setFArrayParameters(BaseXMLUtils.readParameters(reader));
			}
		}

	}
	
	public Object readFileContent(XMLableReader reader) {
		ViewScheduleSavedInfo viewScheduleSavedInfo = new ViewScheduleSavedInfo();
		reader.readXMLObject(viewScheduleSavedInfo);
		return viewScheduleSavedInfo;
	}
	
	public Object errorHandler() {
		return new ViewScheduleSavedInfo();

	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("ViewScheduleSavedInfo");
		for (int i = 0; i < mapList.size(); i++) {
			Map map = (Map) mapList.get(i);
			writer.startTAG("Map");
			Iterator keyIterator = map.keySet().iterator();
			while (keyIterator.hasNext()) {
				Object keyObj = keyIterator.next();
				Object value = map.get(keyObj);
				writer.startTAG("MapKV").attr("key", Utils.objectToString(keyObj));
				GeneralXMLTools.writeObject(writer, value);
				writer.end();
			}
			// Each map also gets a showtype entry holding showType as text, which readXML later
			// reads back as an ordinary map key.
			writer.startTAG("MapKV").attr("key", "showtype");
			GeneralXMLTools.writeObject(writer, showType + "");
			writer.end();
			writer.end();
		}
		for (int i = 0; i < templateFileNameList.size(); i++) {
			String templateFileName = (String) templateFileNameList.get(i);
			writer.startTAG("TemplateFileName").textNode(templateFileName).end();
		}
		if (!ArrayUtils.isEmpty(fArrayParameters))
			BaseXMLUtils.writeParameters(writer, fArrayParameters);
		writer.end();
	}
	
	/**
	 * Object.clone copies fields shallowly, so the copy shares both lists and the parameter array
	 * with this instance.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
