package com.fr.base.headerfooter;

/**
 * 页眉页脚里的日期, 显示时按当前页换成实际的值.
 */
public class DateHFElement extends TextHFElement {
}
