/*
 * Lets shared export code place pictures on an xls sheet's drawing layer.
 */
package com.fr.io.exporter.POIWrapper;

import com.fr.third.org.apache.poi.hssf.usermodel.HSSFPatriarch;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFClientAnchor;

/**
 * xls绘图层的包装
 */
public class HssfPatriarchWrapper implements POIPatriarchAction {

    private HSSFPatriarch patriarch;

    public HssfPatriarchWrapper(HSSFPatriarch patriarch) {
        this.patriarch = patriarch;
    }

    /**
     * The anchor must wrap an HSSFClientAnchor, or the cast throws ClassCastException; the picture
     * index is the value returned by the workbook's addPicture.
     */
    public void createPicture(POIClientAnchorAction anchor, int pictureIndex) {
        patriarch.createPicture((HSSFClientAnchor) anchor.getAnchor(), pictureIndex);
    }
}
