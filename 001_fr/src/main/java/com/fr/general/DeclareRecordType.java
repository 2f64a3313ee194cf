/*
 * Enumerates the execute, export, print and web-output record kinds. Each constant pairs a fixed
 * numeric code with a short name, and parse maps a stored code back to its constant.
 */
package com.fr.general;

/**
 * 记录(执行, 导出, 打印, 网页输出)的类型. 类型码写进记录中, 不能改.
 */
public enum DeclareRecordType {

    /**
     * Codes are grouped per family: execution from 0, export from 10, print from 30 and web output
     * from 40, with unused codes between the groups.
     */
    EXECUTE_TYPE_PAGE(0, "page"),
    EXECUTE_TYPE_WRITE(1, "write"),
    EXECUTE_TYPE_VIEW(2, "view"),
    EXECUTE_TYPE_FORM(3, "form"),
    EXECUTE_TYPE_EDIT(4, "edit"),
    EXECUTE_TYPE_ANALYSIS(5, "analysis"),

    EXPORT_TYPE_PDF(10, "pdf"),
    EXPORT_TYPE_EXCEL_ORIGINAL(11, "excel_original"),
    EXPORT_TYPE_EXCEL_PAGE(12, "excel_page"),
    EXPORT_TYPE_EXCEL_PAGESHEET(13, "excel_pagesheet"),
    EXPORT_TYPE_EXCEL_LARGE(14, "excel_large"),
    EXPORT_TYPE_WORD(15, "word"),
    EXPORT_TYPE_SVG(16, "svg"),
    EXPORT_TYPE_CSV(17, "csv"),
    EXPORT_TYPE_TEXT(18, "text"),
    EXPORT_TYPE_CPT(19, "cpt"),
    EXPORT_TYPE_HTML(20, "html"),
    EXPORT_TYPE_WRITE_HTML(21, "write_html"),
    EXPORT_TYPE_IMAGE_PNG(22, "png"),
    EXPORT_TYPE_IMAGE_JPG(23, "jpg"),
    EXPORT_TYPE_IMAGE_GIF(24, "gif"),
    EXPORT_TYPE_IMAGE_BMP(25, "bmp"),
    EXPORT_TYPE_IMAGE_WBMP(26, "wbmp"),

    PRINT_TYPE_PDF(30, "pdf_print"),
    PRINT_TYPE_APPLET(31, "applet_print"),
    PRINT_TYPE_FLASH(32, "flash_print"),

    WEB_WRITE_TYPE_PAGE(40, "web_page"),
    WEB_WRITE_TYPE_WRITE(41, "web_write"),
    WEB_WRITE_TYPE_VIEW(42, "web_view"),
    WEB_WRITE_TYPE_FORM(43, "web_form"),
    WEB_WRITE_TYPE_EDIT(44, "web_edit");

    private final int typeValue;
    private final String typeString;

    DeclareRecordType(int typeValue, String typeString) {
        this.typeValue = typeValue;
        this.typeString = typeString;
    }

    /**
     * 写进记录中的类型码
     */
    public int getTypeValue() {
        return typeValue;
    }

    public String getTypeString() {
        return typeString;
    }

    /**
     * 按类型码找类型, 找不到为null
     */
    public static DeclareRecordType parse(int typeValue) {
        // values() builds a new array on each call, and the scan is linear. An unused code such as
        // 6 gives null, so callers have to handle a missing type.
        DeclareRecordType[] values = values();
        for (int i = 0; i < values.length; i++) {
            if (values[i].typeValue == typeValue) {
                return values[i];
            }
        }
        return null;
    }
}
