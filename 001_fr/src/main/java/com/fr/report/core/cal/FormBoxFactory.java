/*
 * Replaces each product of BoxFactory with its form variant, so code holding this factory builds
 * BE_Form, BCE_Form and BCE_Extend_Form.
 */
package com.fr.report.core.cal;

/**
 * 这个工厂用于生成form相关的boxElement.
 */

public class FormBoxFactory extends BoxFactory {

	public FormBoxFactory() {
		super();
	}

	public BE createBE(PE left, PE up){
		return new BE_Form(left, up);
	}

	public BoxCE createBoxCE(Object obj, BE from){
		return new BCE_Form(obj, from);
	}

	public BoxCE_Extend createBoxCEExtend(int[] rows, Object obj, BE from){
		return new BCE_Extend_Form(rows, obj, from);
   }
}
