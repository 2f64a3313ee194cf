/*
 * prepareCell and prepareFloat both take a clipped page, its column-width and row-height lists,
 * and pixel offsets; convert takes no inputs.
 */
package com.fr.page;

import com.fr.base.DynamicNumberList;

/**
 * 把一页画到 Graphics 上.
 */
public interface PagePainterProvider {
    void convert();

    void prepareCell(ClippedPageProvider page, DynamicNumberList columnWidthList, DynamicNumberList rowHeightList, int offsetX, int offsetY);

    void prepareFloat(ClippedPageProvider page, DynamicNumberList columnWidthList, DynamicNumberList rowHeightList, int offsetX, int offsetY);
}
