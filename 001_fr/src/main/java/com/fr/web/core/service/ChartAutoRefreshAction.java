/*
 * Reuses ChartRefreshRelateDataAction unchanged, under the command name chart_auto_refresh.
 */
package com.fr.web.core.service;

public class ChartAutoRefreshAction extends ChartRefreshRelateDataAction {

	public String getCMD() {
		return "chart_auto_refresh";
	}
}
