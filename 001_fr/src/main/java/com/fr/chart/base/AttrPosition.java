/*
 * Stores a small integer position for a data series condition. It writes the value to the position
 * attribute of an Attr element and to the JSON position key, and reads it back from the XML
 * attribute.
 */
package com.fr.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class AttrPosition extends DataSeriesCondition
{
    private static final long serialVersionUID = -9143721712833342000L;
	public static final String XML_TAG = "AttrPosition";
	/**
	 * Defaults to 1, which is also the fallback readXML uses when the attribute is missing.
	 */
	private int position = 1;

	public int getPosition() {
		return position;
	}

	public void readXML(XMLableReader reader)
	{
		if (reader.isChildNode())
        {
            String tagName = reader.getTagName();
            if (tagName.equals("Attr"))
            {
                // The attribute is parsed as a byte, defaulting to 1, and then widened into the
                // int field.
                this.position = reader.getAttrAsByte("position", (byte)1);
            }
        }
	}

    /**
	 * 输出XML
	 */
	public void writeXML(XMLPrintWriter writer) 
	{
        writer.startTAG(XML_TAG);
		// attr leaves the Attr tag open, so two end calls follow: one closes Attr and the other
		// closes the outer tag.
		writer.startTAG("Attr").attr("position", this.getPosition());
		writer.end();
		writer.end();
	}

    public boolean equals(Object ob)
    {
        return ob instanceof AttrPosition && ((AttrPosition)ob).position == this.position;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = new JSONObject();

        js.put("position", position);

        return js;
    }
      
    public  String getConditionType(){
    	return XML_TAG;
    }

}
