/*
 * Collects, for one cell, the cells whose formulas refer to it, in insertion order and without
 * duplicates.
 */
package com.fr.report.core.cal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 一个格子的关联关系: 公式中引用了它的格子. 它的值变了, 这些格子要重算.
 */
public class FormulaRelation implements Serializable {
    private Set linkRelation;

    public void addLinkRelation(RelationElem relationElem) {
        if (linkRelation == null) {
            // The set is created on the first add, so getLinkRelation returns null before then. A
            // RelationElem equal to one already present, meaning the same sheet and the same cell
            // object, is not added twice.
            linkRelation = new LinkedHashSet();
        }
        linkRelation.add(relationElem);
    }

    public Set getLinkRelation() {
        return linkRelation;
    }

    /**
     * 没有关联的格子时为 null.
     */
    public List getLinkRelationAsList() {
        return linkRelation == null || linkRelation.isEmpty() ? null : new ArrayList(linkRelation);
    }
}
