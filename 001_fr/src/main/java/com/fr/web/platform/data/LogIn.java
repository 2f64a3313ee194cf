package com.fr.web.platform.data;

/**
 * 登录界面设置(loginboardsetting.frm), 数据模型是com.fr.web.platform.dataModel.LogInDataModel
 */
public class LogIn extends AbstractPlatformData {
}
