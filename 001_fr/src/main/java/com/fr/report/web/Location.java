/*
 * Holds where a toolbar sits, at the top or bottom of the report and embedded or not, and keeps
 * both as attributes of a Location tag. readXML only acts when the reader is at the tag's
 * attributes, and a missing attribute falls back to top and embedded, the same as the field
 * defaults.
 */
package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import java.io.Serializable;

/**
 * 工具栏的位置: 嵌在报表上方或下方, 或者浮动.
 */
public class Location implements XMLable, Serializable {
    public static final int TOP = 0;
    public static final int BOTTOM = 1;

    /**
     * Any int is accepted, but only BOTTOM (1) counts as bottom, so a value such as 2 reads as top
     * in isBottom.
     */
    private int position = TOP;
    private boolean embed = true;

    public Location() {
    }

    public Location(int position, boolean embed) {
        this.position = position;
        this.embed = embed;
    }

    public static Location createTopEmbedLocation() {
        return new Location(TOP, true);
    }

    public static Location createBottomEmbedLocation() {
        return new Location(BOTTOM, true);
    }

    public int getPosition() {
        return position;
    }

    public boolean isEmbed() {
        return embed;
    }

    public boolean isBottom() {
        return position == BOTTOM;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            position = reader.getAttrAsInt("position", TOP);
            embed = reader.getAttrAsBoolean("embed", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Location").attr("position", position).attr("embed", embed).end();
    }

    /**
     * Both fields are primitives, so Object.clone's field copy already gives an independent
     * Location.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof Location && ((Location) o).position == position && ((Location) o).embed == embed;
    }

    public int hashCode() {
        // Matches equals and is distinct for each pair: TOP not embedded gives 0, TOP embedded
        // gives 1, and BOTTOM embedded gives 2 + 1 = 3.
        return position * 2 + (embed ? 1 : 0);
    }
}
