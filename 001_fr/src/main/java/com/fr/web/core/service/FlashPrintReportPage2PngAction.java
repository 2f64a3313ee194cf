/*
 * Answers fs_png by running FlashPrintReportPage2FlashAction's shared page renderer with isFlash
 * false, so the page comes back as a PNG image.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 打印预览 导出图片
 */
public class FlashPrintReportPage2PngAction extends ActionNoSessionCMD{

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
    	throws Exception{
		FlashPrintReportPage2FlashAction.dealWithPaintReportPage(req, res, false);
    }
	
	public String getCMD(){
		return "fs_png";
	}
	
}
