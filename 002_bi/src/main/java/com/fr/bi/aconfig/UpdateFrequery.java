/*
 * Stores when the cube is rebuilt on schedule, as a frequency and an hour written as the frequency
 * and update_hour attributes of one tag.
 */
package com.fr.bi.aconfig;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 定时更新cube的时间：每天或每周某一天的某个小时
 */
public class UpdateFrequery implements XMLable {
    private static final long serialVersionUID = -1658622212380451087L;

    public static final String XML_TAG = "UpdateFrequery";

    /**
     * 0为每天，否则为星期几(1为星期日)
     */
    private int frequency;

    private int updateHour;

    public UpdateFrequery() {
    }

    public UpdateFrequery(int frequency, int updateHour) {
        this.frequency = frequency;
        this.updateHour = updateHour;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getUpdateHour() {
        return updateHour;
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("frequency", frequency).attr("update_hour", updateHour).end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Missing attributes read as 0, which for frequency means every day, so a bare tag yields
        // a daily update at hour 0.
        frequency = reader.getAttrAsInt("frequency", 0);
        updateHour = reader.getAttrAsInt("update_hour", 0);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy suffices, since both fields are ints.
        return super.clone();
    }
}
