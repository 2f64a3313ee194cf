/*
 * Describes a file-upload form field that holds limits on file count, total size and accepted
 * types, sends them to the client in its JSON config and keeps them in a FileAttr XML element. The
 * value -1 marks "no limit" for both count and size; it is left out of JSON and XML, and readXML
 * restores it when an attribute is absent. The three edit events are routed onto the single upload
 * callback event.
 */
package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Map;

public class MultiFileEditor extends FieldEditor {
    
    public static final String EVENT_UPLOAD_CALLBACK = "callback";
	/**
	 * Maximum number of files, where -1 means no limit and 1 is how single-file mode is stored.
	 */
	private int maxLength = -1;
    private double maxSize = -1; //最大值，-1表示不限制
    private String accept; //文件接收类型

    
	@Override
	public boolean isEditor() {
		return true;
	}
	
	public void setMaxLength(int maxLength){
		this.maxLength = maxLength;
	}
	
	public int getMaxLength(){
		return this.maxLength;
	}
	
	public void setSingleFile(boolean single){
		// Turning single mode off resets the count to -1 (unlimited), so an earlier limit such as
		// 5 is lost.
		maxLength = single ? 1 : -1;
	}
	
	public boolean isSingleFile(){
		return maxLength == 1;
	}

	public void setAccept(String accept) {
		this.accept = accept;
	}

	public String getAccept() {
		return accept;
	}

    /**
     * 获取最大值
     * @return double
     */
    public double getMaxSize() {
        return maxSize;
    }

    /**
     * 设置最大值
     * @param maxSize  最大值
     */
    public void setMaxSize(double maxSize) {
        this.maxSize = maxSize;
    }
	
	public String getXType() {
		return "multifile";
	}

	@Override
	public boolean supportMobile() {
		return false;
	}

	@Override
	public String[] supportedEvents() {
		return new String[]{ "afterinit", EVENT_UPLOAD_CALLBACK};
	}

	@Override
	protected Map getConvertMap() {
        Map map = new HashMap();
        // Every edit event name maps to the upload callback, since this editor exposes only
        // afterinit and callback.
        map.put("beforeedit", EVENT_UPLOAD_CALLBACK);
        map.put("afteredit", EVENT_UPLOAD_CALLBACK);
        map.put("stopedit", EVENT_UPLOAD_CALLBACK);
        return map;
	}

	@Override
	public JSONObject createJSONConfig(Repository repo,
			Calculator calculator) throws JSONException {
		JSONObject jo = super.createJSONConfig(repo, calculator);
		if(!StringUtils.isEmpty(getAccept())){
			jo.put("accept", getAccept());
		}
	    if(maxLength != -1){
        	jo.put("maxlength", maxLength);
        }
        if(maxSize != -1){
            jo.put("maxSize", maxSize);
        }
		// Sent whatever limits are set.
		jo.put("needSubmit", true);
		return jo;
	}

	@Override
	public Object value2Config(Object value, CalculatorProvider cp) {
		return null;
	}
	
	@Override
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if(reader.isChildNode()){
			if(reader.getTagName().equals("FileAttr")){
				String tmpVal = null; 
		    	// A missing maxlength attribute gives -1, so an editor saved without a limit reads
		    	// back unchanged.
		    	setMaxLength(reader.getAttrAsInt("maxlength", -1));
		    	if ((tmpVal = reader.getAttrAsString("accept",null)) != null) {
		    		setAccept(tmpVal);
		    	}
                setMaxSize(reader.getAttrAsDouble("maxSize", -1));
			}
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// The FileAttr element is written even when every limit is at its default, in which case
		// it has no attributes.
		writer.startTAG("FileAttr");
		if (this.maxLength != -1) {
			writer.attr("maxlength", maxLength);
		}
		if(!StringUtils.isEmpty(getAccept())){
			writer.attr("accept", getAccept());
		}
        if (this.maxSize != -1) {
			writer.attr("maxSize", maxSize);
		}
		writer.end();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MultiFileEditor)) {
			return false;
		}
		// maxSize is compared with ==, so both editors need exactly the same size limit.
		return super.equals(obj)
                && ComparatorUtils.equals(((MultiFileEditor) obj).accept, this.accept)
                && this.maxLength == ((MultiFileEditor) obj).maxLength
                && this.maxSize == ((MultiFileEditor) obj).maxSize;
	}

}
