/*
 * Wraps a POI ClientAnchor so shared code can set its type and hand it to an xlsx drawing.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.ss.usermodel.ClientAnchor;

/**
 * xlsx绘图锚点的包装
 */
public class XssfClientAnchorWrapper implements POIClientAnchorAction {

    private ClientAnchor anchor;

    public XssfClientAnchorWrapper(ClientAnchor anchor) {
        this.anchor = anchor;
    }

    /**
     * Returns the raw anchor so XssfPatriarchWrapper can cast it back.
     */
    public Object getAnchor() {
        return anchor;
    }

    public void setAnchorType(int type) {
        anchor.setAnchorType(type);
    }
}
