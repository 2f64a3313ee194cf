/*
 * Reads the server's printer setup and print-popup flags into the form for display, and writes
 * edited values back into the global configuration. loadData lists the printers the system reports
 * beside the printers saved on the ReportWebAttr global attribute, and creates that attribute and
 * its Printer when they are absent. store reads the comma-separated active list back, updates the
 * four boolean print options on ConfigManager, then persists ConfigManager through the current
 * environment.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.report.web.Printer;
import com.fr.web.attr.ReportWebAttr;

public class PrintSetDataModel extends ServerDataModel {

	/**
	 * 获取服务器信息
	 */
	@Override
	protected void loadData(PlatFormData formdata) throws JSONException {
		// 查询当前可用打印机列表
		String[] serverPrinterList = GeneralUtils.getSystemPrinterNameArray();

		// 获得保存的打印机列表
		ReportWebAttr webAttr = (ReportWebAttr) ConfigManager.getInstance()
				.getGlobalAttribute(ReportWebAttr.class);
		// When no ReportWebAttr is configured yet, a new one is registered so the printer lookup
		// below has an object to read.
		if (webAttr == null) {
			webAttr = new ReportWebAttr();
			ConfigManager.getInstance().putGlobalAttribute(
					ReportWebAttr.class, webAttr);
		}
		Printer p = webAttr.getPrinter();
		if (p == null) {
			p = new Printer();
			webAttr.setPrinter(p);
		}
		// A Printer with no saved names yields an empty array rather than null, so FArray always
		// receives an array.
		String[] serverActivePrinterList = p != null ? (p.getPrinters() != null ? p
				.getPrinters() : new String[0])
				: new String[0];

		formdata.put("serverActivePrinterList", new FArray(
				serverActivePrinterList).toString());
		formdata.put("serverPrinterList",
				new FArray(serverPrinterList).toString());

		formdata.put("isPopupFlashPrintSetting", ConfigManager.getInstance()
				.isPopupFlashPrintSetting());
		formdata.put("isFitPaper", ConfigManager.getInstance().isFitPaper());

		formdata.put("isPopupPdfPrintSetting", ConfigManager.getInstance()
				.isPopupPdfPrintSetting());
		formdata.put("isPopupAppletPrintSetting", ConfigManager.getInstance().isPopupAppletPrintSetting());
	}

	/*
	 * 存储数据
	 */
	@Override
	protected void store(PlatFormData formdata) throws Exception {
		ReportWebAttr webAttr = (ReportWebAttr) ConfigManager.getInstance()
				.getGlobalAttribute(ReportWebAttr.class);
		if (webAttr == null) {
			webAttr = new ReportWebAttr();
			ConfigManager.getInstance().putGlobalAttribute(
					ReportWebAttr.class, webAttr);
		}
		// The field holds printer names joined by commas; String.split drops trailing empty parts,
		// so "a,b," gives a length of 2.
		int activePrintLength = formdata.getData("serverActivePrinterList") == null ? 0
				: ((String) formdata.getData("serverActivePrinterList")).split(",").length;

		// When the field is missing, the saved printer list stays as it was.
		if (formdata.getData("serverActivePrinterList") != null && activePrintLength != 0) {
			String[] activePrinters = new String[activePrintLength];
			for (int i = 0; i < activePrintLength; i++) {
				activePrinters[i] = ((String)formdata.getData("serverActivePrinterList")).split(",")[i];
			}
			webAttr.getPrinter().setPrinters(activePrinters);
		}

		ConfigManager.getInstance().setPopupFlashPrintSetting(
				formdata.getBoolean("isPopupFlashPrintSetting"));
		ConfigManager.getInstance().setFitPaper(
				formdata.getBoolean("isFitPaper"));

		ConfigManager.getInstance().setPopupPdfPrintSetting(
				formdata.getBoolean("isPopupPdfPrintSetting"));
		ConfigManager.getInstance().setPopupAppletPrintSetting(formdata.getBoolean("isPopupAppletPrintSetting"));
		// None of the changes above reach storage until this write of the whole ConfigManager.
		FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());

	}
}
