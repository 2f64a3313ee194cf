package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 解决form前端控件
 */
public abstract class DirectWriteEditor extends FieldEditor implements WaterMark{
    /**
     * Defaults to true. Only false is written to XML.
     */
    protected boolean directEdit = true;
    protected String waterMark;  //水印

    /**
     * Is direct edit
     * @return whether direct edit the current cell or not.
     */
    public boolean isDirectEdit(){
        return directEdit;
    }

    /**
     * Set direct edit flag
     * @param directEdit    whether direct edit the current cell or not.
     */
    public void setDirectEdit(boolean directEdit) {
        this.directEdit = directEdit;
    }

    @Override
    public void setWaterMark(String waterMark) {
        this.waterMark = waterMark;
    }

    @Override
    public String getWaterMark() {
        return waterMark;
    }

    /**
     * 所支持的事件
     * @return 事件集合
     */
    public String[] supportedEvents(){
        // Adds "click" to the events supported by the superclass.
        return (String[]) ArrayUtils.addAll(super.supportedEvents(),new String[]{"click"});
    }

    /**
     * 序列化
     * @param repo repo
     * @return json
     * @throws JSONException 异常
     */
    public JSONObject createJSONConfig(Repository repo, Calculator c) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, c);
        // directEdit is always sent. The watermark is sent only when it is not blank.
        jo.put("directEdit", directEdit);
        if (StringUtils.isNotBlank(waterMark)) {
            jo.put("watermark", waterMark);
        }
        return jo;
    }

    /**
     * 读取 xml 文件.
     *
     * @param reader xml 读入流
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String nodeName = reader.getTagName();
            // Both tag names set the same flag.
            if (nodeName.equals("DirectEdit") || nodeName.equals("Editable")) {
                readDirectEditXML(reader);
            }else  if (nodeName.equals("watermark")) {
                setWaterMark(reader.getElementValue());
            }
        }
    }

    /**
     * 读取XML文件
     * @param reader xml
     */
    protected void readDirectEditXML(XMLableReader reader){
        // Any text other than "true" (case-insensitive), including null, yields false.
        directEdit = Boolean.valueOf(reader.getElementValue()).booleanValue();
    }

    /**
     * 输出为xml
     *
     * @param writer xml流
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Only the non-default false value is written, so a missing tag reads back as true.
        if (!directEdit) {
            writer.startTAG("DirectEdit").
                    textNode(String.valueOf(directEdit)).end();
        }
        if(StringUtils.isNotBlank(waterMark))
            writer.startTAG("watermark").textNode(waterMark).
                    end();
    }

    /**
     * 是否相等
     * @param obj 比较对象
     * @return 是否相等
     */
    public boolean equals(Object obj) {
        return obj instanceof DirectWriteEditor && super.equals(obj)
                && this.directEdit == ((DirectWriteEditor) obj).directEdit
                && ComparatorUtils.equals(this.waterMark, ((DirectWriteEditor) obj).waterMark);
    }
}
