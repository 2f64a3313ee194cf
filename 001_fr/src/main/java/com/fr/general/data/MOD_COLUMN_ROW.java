package com.fr.general.data;

import com.fr.stable.ModColumnRowProvider;

/**
 * 插入或删除行列时对报表内容的调整
 */
public interface MOD_COLUMN_ROW extends ModColumnRowProvider {
}
