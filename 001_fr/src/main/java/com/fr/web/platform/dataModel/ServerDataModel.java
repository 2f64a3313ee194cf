package com.fr.web.platform.dataModel;

/**
 * 服务器配置(ConfigManager)里各项设置的数据
 */
public abstract class ServerDataModel extends AbstractPlatformDataModel {
}
