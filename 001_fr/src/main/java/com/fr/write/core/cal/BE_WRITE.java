/*
 * Extension element whose only change is the cell factory, so the cells it extends from data rows
 * become BCE_Extend_WRITE.
 */
package com.fr.write.core.cal;

import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BoxCE_Extend;
import com.fr.report.core.cal.PE;

/**
 * 填报中的扩展元素, 扩展出填报结果格.
 */
public class BE_WRITE extends BE {
    public BE_WRITE(PE left, PE up) {
        super(left, up);
    }

    protected BoxCE_Extend createBoxCE_Extends(int[] rows, Object obj, BE be) {
        return new BCE_Extend_WRITE(rows, obj, be);
    }
}
