/*
 * Maps each member to a standard java.util.logging Level and looks members up by name or by level.
 * Unknown names and a null Level fall back to INFO.
 */
package com.fr.general;

import java.util.logging.Level;

/**
 * 日志级别, 名字和java.util.logging的级别对应
 */
public enum FRLevel {

    /**
     * Members are declared from highest to lowest level, and getByLevel(int) depends on that order
     * to return the first member that is not above the given value.
     */
    SEVERE(Level.SEVERE),
    WARNING(Level.WARNING),
    INFO(Level.INFO),
    CONFIG(Level.CONFIG),
    FINE(Level.FINE),
    FINER(Level.FINER),
    FINEST(Level.FINEST);

    private final Level level;

    FRLevel(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /**
     * 按名字(不分大小写)找级别, 找不到时为INFO
     */
    public static FRLevel getByName(String name) {
        FRLevel[] values = values();
        for (int i = 0; i < values.length; i++) {
            // equalsIgnoreCase is false for a null name, so getByName(null) falls through to INFO.
            if (values[i].name().equalsIgnoreCase(name)) {
                return values[i];
            }
        }
        return INFO;
    }

    /**
     * 按java的日志级别找级别, 没有完全相同的时取不高于它的最高一级
     */
    public static FRLevel getByLevel(Level level) {
        if (level == null) {
            return INFO;
        }
        return getByLevel(level.intValue());
    }

    /**
     * 按级别的数值找
     */
    public static FRLevel getByLevel(int value) {
        FRLevel[] values = values();
        for (int i = 0; i < values.length; i++) {
            // For value 850, SEVERE (1000) and WARNING (900) are too high, so the loop stops at
            // INFO (800). A value below FINEST's 300 matches nothing and falls through to FINEST.
            if (values[i].level.intValue() <= value) {
                return values[i];
            }
        }
        return FINEST;
    }
}
