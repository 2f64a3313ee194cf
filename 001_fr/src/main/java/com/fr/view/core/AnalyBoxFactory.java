/*
 * Factory that swaps the base box elements for their analysis-mode variants (BE_ANALY, BCE_ANALY,
 * BCE_Extend_ANALY) and passes each argument through unchanged.
 */
package com.fr.view.core;

import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.BoxCE_Extend;
import com.fr.report.core.cal.BoxFactory;
import com.fr.report.core.cal.PE;
import com.fr.view.core.cal.BCE_ANALY;
import com.fr.view.core.cal.BCE_Extend_ANALY;
import com.fr.view.core.cal.BE_ANALY;

public class AnalyBoxFactory extends BoxFactory
{

    public AnalyBoxFactory() {
    }

    public BE createBE(PE left, PE up)
    {
        return new BE_ANALY(left, up);
    }

    public BoxCE createBoxCE(Object obj, BE from)
    {
        return new BCE_ANALY(obj, from);
    }

    /**
     * resultIndex is handed over as given.
     */
    public BoxCE_Extend createBoxCEExtend(int resultIndex[], Object value, BE beForm)
    {
        return new BCE_Extend_ANALY(resultIndex, value, beForm);
    }
}
