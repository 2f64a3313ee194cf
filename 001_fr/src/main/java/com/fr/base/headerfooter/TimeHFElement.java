package com.fr.base.headerfooter;

/**
 * 页眉页脚里的时间, 显示时按当前页换成实际的值.
 */
public class TimeHFElement extends TextHFElement {
}
