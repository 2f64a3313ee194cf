/*
 * Wraps an HSSFClientAnchor so shared code can set the anchor type and pass the anchor on to an
 * xls drawing layer.
 */
package com.fr.io.exporter.POIWrapper;

import com.fr.third.org.apache.poi.hssf.usermodel.HSSFClientAnchor;

/**
 * xls绘图锚点的包装
 */
public class HssfClientAnchorWrapper implements POIClientAnchorAction {

    private HSSFClientAnchor anchor;

    public HssfClientAnchorWrapper(HSSFClientAnchor anchor) {
        this.anchor = anchor;
    }

    /**
     * Returns the raw POI anchor so HssfPatriarchWrapper can cast it back when placing a picture.
     */
    public Object getAnchor() {
        return anchor;
    }

    public void setAnchorType(int type) {
        anchor.setAnchorType(type);
    }
}
