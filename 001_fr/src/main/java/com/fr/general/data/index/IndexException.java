/*
 * Subtype of TableDataException for index failures, so handlers that catch TableDataException also
 * receive these.
 */
package com.fr.general.data.index;

import com.fr.general.data.TableDataException;

/**
 * 建立或使用索引出错
 */
public class IndexException extends TableDataException {

    public IndexException(String message) {
        super(message);
    }

    public IndexException(String message, Throwable cause) {
        super(message, cause);
    }
}
