package com.fr.web.platform.data;

/**
 * 邮件设置(frplatform.frm), 数据模型是com.fr.web.platform.dataModel.MailSetDataModel
 */
public class MailSet extends AbstractPlatformData {
}
