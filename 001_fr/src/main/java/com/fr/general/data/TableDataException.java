/*
 * Checked exception for failures while reading data, carrying a message and optionally the
 * underlying cause.
 */
package com.fr.general.data;

/**
 * 读取数据出错
 */
public class TableDataException extends Exception {

    public TableDataException(String message) {
        super(message);
    }

    public TableDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
