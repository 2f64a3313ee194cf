/*
 * Base for data sets read from a file; subclasses store and use the file path.
 */
package com.fr.data.impl;

import com.fr.data.AbstractParameterTableData;

/**
 * 数据来自文件(文本, Excel等)的数据集.
 */
public abstract class FileTableData extends AbstractParameterTableData {

    public abstract String getFilePath();

    public abstract void setFilePath(String filePath);
}
