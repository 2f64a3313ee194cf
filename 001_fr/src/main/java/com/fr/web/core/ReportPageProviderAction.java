package com.fr.web.core;

/**
 * 报表页的处理动作，由ReportSessionIDInfor.regiestProviderAction按类名登记
 */
public interface ReportPageProviderAction {
}
