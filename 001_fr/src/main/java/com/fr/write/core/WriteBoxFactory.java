/*
 * Box factory for write mode: each of its three factory methods returns the write variant
 * (BE_WRITE, BCE_WRITE, BCE_Extend_WRITE), passing its arguments straight to the constructor.
 */
package com.fr.write.core;

import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.BoxCE_Extend;
import com.fr.report.core.cal.BoxFactory;
import com.fr.report.core.cal.PE;
import com.fr.write.core.cal.BCE_Extend_WRITE;
import com.fr.write.core.cal.BCE_WRITE;
import com.fr.write.core.cal.BE_WRITE;

public class WriteBoxFactory extends BoxFactory {

	public BE createBE(PE left, PE up) {
		return new BE_WRITE(left, up);
	}
	
	public BoxCE createBoxCE(Object obj, BE from) {
		return new BCE_WRITE(obj, from);
	}
	
	public BoxCE_Extend createBoxCEExtend(int[] rows, Object obj, BE from) {
		return new BCE_Extend_WRITE(rows, obj, from);
	}
}
