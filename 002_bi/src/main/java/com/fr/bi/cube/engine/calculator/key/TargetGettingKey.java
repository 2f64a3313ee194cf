/*
 * Pair of a target calculation key and a target name, used as the map key for summary values in
 * result nodes. Equality and hash combine both parts, either of which may be null, and toString
 * shows only the name.
 */
package com.fr.bi.cube.engine.calculator.key;

import com.fr.general.ComparatorUtils;

import java.io.Serializable;

/**
 * 从结果节点中取指标值的键：指标的计算方式加上指标名
 */
public class TargetGettingKey implements Serializable {
    private static final long serialVersionUID = 2373946025418339637L;

    private BITargetKey targetKey;

    private String targetName;

    public TargetGettingKey(BITargetKey targetKey, String targetName) {
        this.targetKey = targetKey;
        this.targetName = targetName;
    }

    public BITargetKey getTargetKey() {
        return targetKey;
    }

    public String getTargetName() {
        return targetName;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, which compares both parts with null-aware equality.
        return 31 * (targetKey == null ? 0 : targetKey.hashCode()) + (targetName == null ? 0 : targetName.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TargetGettingKey)) {
            return false;
        }
        TargetGettingKey other = (TargetGettingKey) obj;
        return ComparatorUtils.equals(targetKey, other.targetKey) && ComparatorUtils.equals(targetName, other.targetName);
    }

    @Override
    public String toString() {
        return targetName;
    }
}
