/*
 * Lets shared export code place pictures on an xlsx sheet's drawing.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.ClientAnchor;

/**
 * xlsx绘图层的包装
 */
public class XssfPatriarchWrapper implements POIPatriarchAction {

    private Drawing patriarch;

    public XssfPatriarchWrapper(Drawing patriarch) {
        this.patriarch = patriarch;
    }

    /**
     * The anchor must wrap a POI ClientAnchor, or the cast throws ClassCastException.
     */
    public void createPicture(POIClientAnchorAction anchor, int pictureIndex) {
        patriarch.createPicture((ClientAnchor) anchor.getAnchor(), pictureIndex);
    }
}
