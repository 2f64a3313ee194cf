/*
 * Pairs a field's table and field name with a relation path and is registered as a relation in
 * use. Two keys are equal only when the inherited field equality holds and the relation arrays
 * match element by element. The hash mixes in the same array, so equal keys hash alike.
 * relationEquals compares only the paths, and the relation array is kept by reference.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.data.BIAbstractFieldDefine;

import java.util.Arrays;

/**
 * 一个字段加上从它所在的表连出去的关联，用于生成关联索引
 */
public class ColumnFieldKey extends BIAbstractFieldDefine {
    private static final long serialVersionUID = 1306853693520950812L;

    private BITableRelation[] relations;

    public ColumnFieldKey(BIAbstractFieldDefine field, BITableRelation[] relations) {
        super(field.getDbName(), field.getSchema(), field.getTableName(), field.getDBLink(), field.getFieldName());
        this.relations = relations;
    }

    public BITableRelation[] getRelations() {
        return relations;
    }

    /**
     * @return 关联路径相同时返回true
     */
    public boolean relationEquals(ColumnFieldKey key) {
        return key != null && Arrays.equals(relations, key.relations);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Arrays.hashCode(relations);
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Arrays.equals(relations, ((ColumnFieldKey) obj).relations);
    }

    @Override
    public String toString() {
        return super.toString() + (relations == null ? "" : Arrays.toString(relations));
    }
}
