package com.fr.report.web;

/**
 * 数据分析的网页设置.
 */
public class WebView extends WebContent {
}
