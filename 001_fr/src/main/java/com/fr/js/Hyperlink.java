/*
 * Common base for link actions, holding a target frame that defaults to _blank plus window width
 * and height. These turn into a window-features string and a TargetFrame and Features XML pair.
 * putExtendParameters copies report parameters into a JSON object, skipping filtered names, names
 * over 20 characters, and names this link sets to a non-empty value. para2JSON adds the link's own
 * parameters, formatting formulas, dates and doubles. Both can CJK-encode names and values, and
 * ChartHyperlink combines them into a query string.
 */
package com.fr.js;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.DefaultValues;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.CodeUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * js links类. 所有用于存储生成以超链作为html结果的类(标填链接，文字链接，按钮链接)，都继承这个接口.
 */
public abstract class Hyperlink extends AbstractJavaScript {
	public static final String BLANK_FRAME = "_blank";
	/**
	 * Report parameter names longer than this are left out of the putExtendParameters output.
	 */
	private static final int MAX_PARA_LENGTH = 20;
	private static final String WIDTH = "width";
	private static final String HEIGHT = "height";

	private String targetFrame = BLANK_FRAME;
	/**
	 * Zero or less means unset, so the value is left out of features4NewWindow and out of the
	 * written Features tag.
	 */
	private int width = 0;
	private int height = 0;
	
	public String features4NewWindow() {
		StringBuffer sb = new StringBuffer();
		
		if (width > 0) {
			// Example: width 500 and height 270 give width=500,height=270, with a trailing comma;
			// both unset give an empty string.
			sb.append(WIDTH).append('=').append(width).append(',');
		}
		
		if (height > 0) {
			sb.append(HEIGHT).append('=').append(height).append(',');
		}
		
		return sb.toString();
	}

    /**
     * 将报表参数中未被超链参数设置的参数加入参数对象
     * 
     * @param repo    repo
     * @param jo      参数对象
     * @param useCJK  是否需要编码 汉字
     * @throws JSONException    解析json的时候异常
     */
	public void putExtendParameters(Repository repo, JSONObject jo, boolean useCJK) throws JSONException{
		// Filtered names are removed from the map the repository returns before that map is read.
		Map paraMap = repo.getReportParameterMap();
		String[] Extend_Paramter_Filters = BaseSessionFilterParameterManager.getFilterParameters();
		for (int i = 0; i < Extend_Paramter_Filters.length; i++) {
			if (paraMap != null && paraMap.containsKey(Extend_Paramter_Filters[i])) {
				paraMap.remove(Extend_Paramter_Filters[i]);
			}
		}
		
		ParameterProvider[] paras = this.getParameters();

		if (paraMap != null) {
			Iterator paraIterator = paraMap.entrySet().iterator();
			while (paraIterator.hasNext()) {
				Map.Entry entry = (Map.Entry) paraIterator.next();
				String key = (String) entry.getKey();
				Object value = entry.getValue();
				
				//参数名过长将被过滤掉
				if (key.length() > MAX_PARA_LENGTH) {
					continue;
				}
				
				String tempParaValue = "";					
				// Names compare case-insensitively, and if several parameters match, the last
				// one's value is used.
				for (int i = 0; i < paras.length; i++) {					
					if (key.equalsIgnoreCase(paras[i].getName())) {
						tempParaValue = paras[i].getValue().toString();
					}
				}
				// A report parameter is kept unless this link sets the same name to a non-empty
				// value; a link parameter whose value prints as empty does not block it.
				if (StringUtils.isEmpty(tempParaValue)) {
					// With useCJK both key and value become encoded strings; otherwise the value
					// object is put as it is.
					jo.put(useCJK ? CodeUtils.cjkEncode(key) : key, useCJK ? CodeUtils.cjkEncode(String.valueOf(value)) : value);
				}					
			}
		}
	}

	/**
	 * 返回打开页面的位置比如"_blank","_parent"之类的.
	 *
	 * @return 打开页面的位置
	 */
	public String getTargetFrame() {
		return this.targetFrame;
	}

	/**
	 * 设置打开页面的位置比如"_blank","_parent"之类的。
	 *
	 * @param targetFrame 打开页面的位置
	 */
	public void setTargetFrame(String targetFrame) {
		//本地化的名称也转换成对应的位置
		if (ComparatorUtils.equals(targetFrame, Inter.getLocText("Hyperlink-Self_Window"))
				|| ComparatorUtils.equals(targetFrame, "_self")) {
			// The localized label or the literal name maps to the same frame string, and the same
			// holds for _dialog and _blank below.
			this.targetFrame = "_self";
		} else if (ComparatorUtils.equals(targetFrame, Inter.getLocText("Dialog"))
				|| ComparatorUtils.equals(targetFrame, "_dialog")) {
			this.targetFrame = "_dialog";
		} else if (ComparatorUtils.equals(targetFrame, Inter.getLocText("Hyperlink-New_Window"))
				|| ComparatorUtils.equals(targetFrame, "_blank")) {
			this.targetFrame = "_blank";
		} else {
			// Any other value, null included, is stored unchanged.
			this.targetFrame = targetFrame;
		}
	}
	
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
     * 读取XML文件
     * @param reader  reader读取器
     * @see com.fr.stable.xml.XMLable#readXML(com.fr.stable.xml.XMLableReader)
     */
    public void readXML(XMLableReader reader) {
    	super.readXML(reader);
        if (reader.isChildNode()) {
        	if (ComparatorUtils.equals(reader.getTagName(), "TargetFrame")) {
        		String tmpVal = null;
        		// A blank TargetFrame element keeps the current value, which starts as _blank.
        		if (StringUtils.isNotBlank(tmpVal = reader.getElementValue())) {
        			this.setTargetFrame(tmpVal);
        		}
        	} else if (ComparatorUtils.equals(reader.getTagName(), "Features")) {
        		String tmpVal = null;
        		// Attributes are read first; width= or height= pairs in the element text, as in
        		// width=600,height=400, then override them.
        		this.setWidth(reader.getAttrAsInt(WIDTH, 0));
        		this.setHeight(reader.getAttrAsInt(HEIGHT, 0));
        		if (StringUtils.isNotBlank(tmpVal = reader.getElementValue())) {
        			String feature = tmpVal;
        			String[] feArray = feature.split(",");
        			for (int i = 0; i < feArray.length; i++) {
        				String fe = feArray[i];
        				String[] nameAndValue = fe.split("=");
        				// Pieces without exactly one equals sign, and names other than width or
        				// height, are skipped.
        				if (nameAndValue.length == 2) {
        					String feName = nameAndValue[0];
        					String feValue = nameAndValue[1];
        					if (WIDTH.equalsIgnoreCase(feName)) {
        						this.setWidth(Utils.string2Number(feValue).intValue());
        					} else if (HEIGHT.equalsIgnoreCase(feName)) {
        						this.setHeight(Utils.string2Number(feValue).intValue());
        					}
        				}
					}
        			
        		}
        	}
        }
    }

    /**
     * 参数转到json里
     * @param jo 参数对象
     * @param useCJK 是否需要编码
     * @throws Exception    抛出解析异常
     */
	protected void para2JSON(JSONObject jo, boolean useCJK) throws Exception {
		if (this.parameters != null) {
			for (int i = 0; i < this.parameters.length; i++) {
				ParameterProvider reportletParameter = this.parameters[i];
				Object value = reportletParameter.getValue();
				String valueString = "";
				if (value != null) {
				    if (value == null) {
                        continue;
                    }
					if (value instanceof Formula) {
						// A formula contributes its result, not its text.
						value = ((Formula) value).getResult();
					}

					// Dates use the configured date-time format and doubles go through
					// doubleToString; only other values have % replaced by %25.
					if (value instanceof Date) {
						DefaultValues defaultValues = FRContext.getDefaultValues();
						valueString = defaultValues.getDateTimeFormat().format(value);
					} else if (value instanceof Double) {
						valueString = Utils.doubleToString(((Double) value).doubleValue());
					} else {
						valueString = value.toString();
						
						//将%替换成%25
						String replacement = "%25";
						valueString = valueString.replaceAll("%", replacement);
					}
				}

				String key = reportletParameter.getName();
				if (useCJK) {
				    // Encoded keys are upper-cased. The plain branch keeps the name's case and
				    // passes an FArray value through as an object instead of a string.
				    jo.put(CodeUtils.cjkEncode(key.toUpperCase()), CodeUtils.cjkEncode(valueString));
				} else {
				    jo.put(reportletParameter.getName(), value instanceof FArray ? value : valueString);
				}
			}
		}
	}

	 /**
     * 将Hyperlink里的元素写入到XML
     *
     * @param writer writer
     * @see com.fr.stable.xml.XMLable#writeXML(com.fr.stable.xml.XMLPrintWriter)
     */
    public void writeXML(XMLPrintWriter writer) {
    	super.writeXML(writer);
    	// TargetFrame is written only when not blank, matching readXML, which ignores blank text.
    	if (StringUtils.isNotBlank(this.getTargetFrame())) {
    		writer.startTAG("TargetFrame").textNode(this.getTargetFrame()).end();
    	}
    	// Features is always written, possibly with no attributes, in which case readXML sets
    	// width and height back to 0.
    	writer.startTAG("Features");
    	if (this.width > 0) {
    		writer.attr(WIDTH, this.width);
    	}
    	if (this.height > 0) {
    		writer.attr(HEIGHT, this.height);
    	}
    	writer.end();
    }

    protected boolean isPost() {
		return false;
	}
    
    public boolean equals(Object obj) {
		// Two links are equal when their parameters, size and target frame all match.
		return obj instanceof Hyperlink && super.equals(obj) && 
		this.height == ((Hyperlink) obj).height &&
		this.width == ((Hyperlink) obj).width &&
		ComparatorUtils.equals(this.targetFrame, ((Hyperlink) obj).targetFrame);
	}
}
