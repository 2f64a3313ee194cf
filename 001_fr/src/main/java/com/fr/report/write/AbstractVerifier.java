/*
 * Base for write-report checks: the type field holds a verifier's outcome, and isValid is true
 * only when that type is TYPE_PASS, so TYPE_ERROR and any other value count as failed.
 */
package com.fr.report.write;

import com.fr.data.Verifier;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import java.io.Serializable;

/**
 * 填报校验的公共部分: 按计算器校验, 得到校验结果.
 */
public abstract class AbstractVerifier extends Verifier implements Serializable {
    public static final int TYPE_ERROR = 1;

    public boolean isValid() {
        return type == TYPE_PASS;
    }

    /**
     * 校验, 返回结果(自己的一个副本, 类型为 TYPE_PASS 或 TYPE_ERROR).
     */
    public abstract Verifier verify(Calculator calculator);

    /**
     * 模板插入删除行列后调整其中的格子引用.
     */
    public abstract void __mod_column_row(MOD_COLUMN_ROW mod);
}
