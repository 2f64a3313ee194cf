/*
 * Holds one Excel picture: subclasses supply the image bytes and set clientAnchor, from which the
 * top-left column and row are read.
 */
package com.fr.io.importer;

import com.fr.third.org.apache.poi.ddf.EscherClientAnchorRecord;

/**
 * Excel中的一张图片: 图片数据和它的锚点(所在的单元格和偏移)
 */
public abstract class AbstractExcelPicture {

    protected EscherClientAnchorRecord clientAnchor;

    /**
     * 图片数据
     *
     * @return 图片文件的字节
     */
    public abstract byte[] getData();

    public EscherClientAnchorRecord getClientAnchor() {
        return clientAnchor;
    }

    /**
     * 左上角所在的列
     */
    public int getColumn() {
        // Without an anchor the picture is placed at column 0, row 0.
        return clientAnchor == null ? 0 : clientAnchor.getCol1();
    }

    /**
     * 左上角所在的行
     */
    public int getRow() {
        return clientAnchor == null ? 0 : clientAnchor.getRow1();
    }
}
