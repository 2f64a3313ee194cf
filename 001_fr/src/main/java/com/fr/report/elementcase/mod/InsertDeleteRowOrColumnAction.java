/*
 * Adds mod_sheetAttr to MOD_COLUMN_ROW reference rewriting, so that WorkSheetAttr ranges move too.
 */
package com.fr.report.elementcase.mod;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.report.stable.WorkSheetAttr;

/**
 * 插入或删除一行(列). 除了格子引用, 还要调整分栏设置中的行(列)范围.
 */
public interface InsertDeleteRowOrColumnAction extends MOD_COLUMN_ROW {
    void mod_sheetAttr(WorkSheetAttr workSheetAttr);
}
