package com.fr.web.platform.data;

/**
 * 基础属性(frplatform.frm), 数据模型是com.fr.web.platform.dataModel.BaseSetDataModel
 */
public class BaseSet extends AbstractPlatformData {
}
