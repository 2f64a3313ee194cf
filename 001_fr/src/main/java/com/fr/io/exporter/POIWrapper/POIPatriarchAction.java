package com.fr.io.exporter.POIWrapper;

/**
 * Excel工作表绘图层的操作
 */
public interface POIPatriarchAction {

    /**
     * 在锚定的位置放一张已加入工作簿的图片
     *
     * @param anchor     位置
     * @param pictureIndex 图片序号
     */
    public void createPicture(POIClientAnchorAction anchor, int pictureIndex);
}
