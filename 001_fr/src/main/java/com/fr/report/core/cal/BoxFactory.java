/*
 * Builds BE and the two BoxCE kinds from their parts; subclasses override each method to return
 * other implementations.
 */
package com.fr.report.core.cal;

public class BoxFactory {

	public BoxFactory() {
		super();
	}

	public BE createBE(PE left, PE up){
		return new BE(left, up);
	}

	public BoxCE createBoxCE(Object obj, BE from){
		return new BCE(obj, from);
	}

	public BoxCE_Extend createBoxCEExtend(int[] rows, Object obj, BE from){
		return new BCE_Extend(rows, obj, from);
    }

}
