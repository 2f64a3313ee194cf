package com.fr.base.headerfooter;

/**
 * 页眉页脚里的页码, 显示时按当前页换成实际的值.
 */
public class PageNumberHFElement extends TextHFElement {
}
