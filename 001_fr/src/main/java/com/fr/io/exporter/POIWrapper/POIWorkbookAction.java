package com.fr.io.exporter.POIWrapper;

/**
 * Excel工作簿的操作, 让xls(HSSF)和xlsx(XSSF)的导出共用同一段代码
 */
public interface POIWorkbookAction {

    /**
     * 包装的POI工作簿
     */
    public Object getWorkbook();

    /**
     * 按名字取工作表, 没有时为null
     */
    public Object getSheet(String name);

    public int getNumberOfSheets();

    public void setSheetName(int index, String name);

    /**
     * 新建一个字体, 返回POI的字体对象
     */
    public Object createFont();

    /**
     * 加一张图片
     *
     * @param data   图片数据
     * @param format 图片格式(POI的常量, 6为png)
     * @return 图片的序号
     */
    public int addPicture(byte[] data, int format);

    public POIFontAction getFontAt(short index);
}
