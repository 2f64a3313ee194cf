package com.fr.web.platform.data;

/**
 * 缓存设置(frplatform.frm), 数据模型是com.fr.web.platform.dataModel.CacheSetDataModel
 */
public class CacheSet extends AbstractPlatformData {
}
