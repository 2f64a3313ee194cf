/*
 * Turns a target table and a dimension field, both given as JSON, into cube keys and asks the
 * index utilities for the relation paths between them. Only the target's table key is used, while
 * the dimension becomes a column key.
 */
package com.fr.bi.web.action;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BITableField;
import com.fr.json.JSONObject;

/**
 * 找出维度所在的表连到指标所在的表的全部关联路径
 */
public class RelationListBuilder {

    private RelationListBuilder() {
    }

    /**
     * @param target    指标所在的表{connection_name, schema_name, table_name, dbLink}
     * @param dimension 维度字段{connection_name, schema_name, table_name, dbLink, field_name}
     * @return 各条关联路径，连不到时为null
     */
    public static BITableRelation[][] createNewRelationListByJson(JSONObject target, JSONObject dimension) throws Exception {
        BITableField targetTable = new BITableField();
        targetTable.parseJSON(target);
        BITableField field = new BITableField();
        field.parseJSON(dimension);
        BITableKey targetKey = targetTable.createKey();
        // The dimension's column key comes from the query engine's singleton, and the search runs
        // from that column to the target's table key.
        return IndexUtils.findRelationPaths(CubeQueryEngine.getInstance().createColumnKey2(field), targetKey);
    }
}
