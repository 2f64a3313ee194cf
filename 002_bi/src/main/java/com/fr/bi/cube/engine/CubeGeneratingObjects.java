/*
 * Mutable holder that is passed through one cube generation. Setters store the configuration
 * snapshot: business packs, pack groups, user info, added columns and field relations. They also
 * store the directed relations found during generation, indexed by table twice: once by the table
 * that holds the primary key and once by the table that holds the foreign key. The query methods
 * read those two maps and treat a map that was never set like an empty one, returning an empty
 * iterator or false rather than failing.
 */
package com.fr.bi.cube.engine;

import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BITableFieldRelation;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.aconfig.fieldrelation.BIAddedColumns;
import com.fr.bi.aconfig.userInfo.BILoginUserInfo;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIFieldDefine;
import com.fr.general.ComparatorUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 一次生成cube所用的配置的快照，以及生成过程中得到的有方向的关联
 */
public class CubeGeneratingObjects {

    private BIBusiPack[] packs;

    private Map<String, ArrayList<String>> packGroup;

    private BILoginUserInfo userInfo;

    private BIAddedColumns fieldRelation;

    private Set<BITableFieldRelation> relationSet;

    /**
     * 生成的有方向的关联
     */
    private Set<BITableRelation> connectionSet;

    /**
     * 表到主键在这张表的关联
     */
    private Map<BITableKey, Set<BITableRelation>> primaryKeyMap;

    /**
     * 表到外键在这张表的关联
     */
    private Map<BITableKey, Set<BITableRelation>> foreignKeyMap;

    public BIBusiPack[] getPacks() {
        return packs;
    }

    public void setPacks(BIBusiPack[] packs) {
        this.packs = packs;
    }

    public Map<String, ArrayList<String>> getPackGroup() {
        return packGroup;
    }

    public void setPackGroup(Map<String, ArrayList<String>> packGroup) {
        this.packGroup = packGroup;
    }

    public BILoginUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(BILoginUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public BIAddedColumns getFieldRelation() {
        return fieldRelation;
    }

    public void setFieldRelation(BIAddedColumns fieldRelation) {
        this.fieldRelation = fieldRelation;
    }

    public Set<BITableFieldRelation> getRelationSet() {
        return relationSet;
    }

    public void setRelationSet(Set<BITableFieldRelation> relationSet) {
        this.relationSet = relationSet;
    }

    public Set<BITableRelation> getConnectionSet() {
        return connectionSet;
    }

    public void setConnectionSet(Set<BITableRelation> connectionSet) {
        this.connectionSet = connectionSet;
    }

    public Map<BITableKey, Set<BITableRelation>> getPrimaryKeyMap() {
        return primaryKeyMap;
    }

    public void setPrimaryKeyMap(Map<BITableKey, Set<BITableRelation>> primaryKeyMap) {
        this.primaryKeyMap = primaryKeyMap;
    }

    /**
     * @return 主键在这张表的关联
     */
    public Iterator<BITableRelation> getImportConnectionIterator(BITableKey table) {
        // When the map is unset or has no entry for the table, a fresh empty iterator is returned,
        // so callers can loop without null checks. Otherwise the iterator walks the stored set
        // itself rather than a copy.
        Set<BITableRelation> relations = primaryKeyMap == null ? null : primaryKeyMap.get(table);
        return relations == null ? new HashSet<BITableRelation>().iterator() : relations.iterator();
    }

    /**
     * @return 这一列是某个关联的主键时返回true
     */
    public boolean isPrimayKey(BIFieldDefine column) {
        return containsField(primaryKeyMap, column, true);
    }

    /**
     * @return 这一列是某个关联的外键时返回true
     */
    public boolean isForeignKey(BIFieldDefine column) {
        return containsField(foreignKeyMap, column, false);
    }

    /**
     * Looks up the relations stored under the column's own table key. It then compares only field
     * names, against either the primary-key side or the foreign-key side of each relation as
     * chosen by the flag. Example: if primaryKeyMap maps table T to a relation whose primary key
     * is field id, isPrimayKey gives true for T.id and false for T.name.
     */
    private static boolean containsField(Map<BITableKey, Set<BITableRelation>> map, BIFieldDefine column, boolean primary) {
        Set<BITableRelation> relations = map == null ? null : map.get(column.createKey());
        if (relations != null) {
            for (BITableRelation relation : relations) {
                BITableRelation.BITableField field = primary ? relation.getPrimaryKey() : relation.getForeignKey();
                if (ComparatorUtils.equals(field.getFieldName(), column.getFieldName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public Map<BITableKey, Set<BITableRelation>> getForeignKeyMap() {
        return foreignKeyMap;
    }

    public void setForeignKeyMap(Map<BITableKey, Set<BITableRelation>> foreignKeyMap) {
        this.foreignKeyMap = foreignKeyMap;
    }
}
