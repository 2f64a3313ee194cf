package com.fr.web.platform.data;

/**
 * 打印设置(frplatform.frm), 数据模型是com.fr.web.platform.dataModel.PrintSetDataModel
 */
public class PrintSet extends AbstractPlatformData {
}
