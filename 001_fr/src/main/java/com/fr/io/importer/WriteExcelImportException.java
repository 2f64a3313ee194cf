/*
 * Checked exception thrown by importExcel2Book when the converted Excel does not fit the fill-in
 * workbook.
 */
package com.fr.io.importer;

/**
 * 把Excel的数据导入填报报表时出错, 信息给填报页面显示
 */
public class WriteExcelImportException extends Exception {

    public WriteExcelImportException(String message) {
        super(message);
    }

    public WriteExcelImportException(String message, Throwable cause) {
        super(message, cause);
    }
}
