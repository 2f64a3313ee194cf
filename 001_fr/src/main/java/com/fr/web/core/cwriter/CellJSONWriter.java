/*
 * Declares no fields or methods, only a public no-argument constructor.
 */
package com.fr.web.core.cwriter;

/**
 * 把报表单元格转成json时的写法控制，由JSONConverter交给JSONWriter使用
 */
public class CellJSONWriter {

	public CellJSONWriter() {
	}
}
