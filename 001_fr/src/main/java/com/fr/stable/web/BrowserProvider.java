/*
 * Describes one browser for page output: its version string and a set of yes/no answers. These say
 * whether it is IE, Firefox or mobile, what it supports (canvas, VML, base64 images, box model)
 * and which table, border and layout workarounds the output should apply. Only
 * justDealWithTheHiddenRowsOfTail and getEncodedFileName4Download take an argument.
 */
package com.fr.stable.web;

/**
 * 浏览器的类型和它在输出网页时需要的特殊处理
 */
public interface BrowserProvider {

    public String getVersion();

    public boolean isIE();

    public boolean isFireFox();

    public boolean isMobile();

    public boolean isLowIEVersion();

    public boolean shouldCheckHTMLType();

    public boolean isQuirksModel();

    public boolean supportBoxModel();

    public boolean shouldLoadCanvas();

    public boolean supportCanvas();

    public boolean shouldConsiderVML();

    public boolean supportIMAGEBase64Decode();

    public boolean shouldWriteResizableFeature();

    public boolean shouldConsiderHeavyTD();

    public boolean skipEmptyPart();

    public boolean addHiddenTRAhead();

    public boolean shouldAddHiddenTr();

    public boolean fixFrozenOffsetByBorder();

    public boolean fixRowByBorder();

    public boolean shouldDoSomeStuff4MissingRightBorderOfTable();

    public boolean justDealWithTheHiddenRowsOfTail(boolean mayHideTailRows);

    public boolean isUseTDWidthInTable();

    public boolean shouldWrapCenter();

    public boolean shouldRelativePosition4ZoomCSS();

    public boolean shouldModifyWidth4PainterAccordingToBorderWidth();

    public boolean isNoBlurInImage();

    public boolean shouldSetContentTypeOnZipDownload();

    /**
     * Turns a file name into the form this browser needs in a download response.
     */
    public String getEncodedFileName4Download(String fileName);
}
