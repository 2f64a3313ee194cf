/*
 * Base class for cube tasks. Each instance gets a random id and records wall-clock times when
 * start and end are called. Equality and hash depend only on the concrete class and the task type,
 * so a queue can recognise a task of the same kind as a duplicate.
 */
package com.fr.bi.cube.engine;

import java.util.UUID;

/**
 * 生成cube的任务
 */
public abstract class CubeTask {

    /**
     * 检查现有的cube
     */
    public static final int CHECK = 0;

    /**
     * 更新全部
     */
    public static final int ALL = 1;

    /**
     * 更新单表
     */
    public static final int SINGLE_TABLE = 2;

    private String uuid = UUID.randomUUID().toString();

    private long startTime;

    private long endTime;

    /**
     * @return CHECK, ALL或SINGLE_TABLE
     */
    public abstract int getTaskType();

    public String getUUID() {
        return uuid;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void end() {
        endTime = System.currentTimeMillis();
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * 同类型的任务相同
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof CubeTask && obj.getClass() == getClass() && ((CubeTask) obj).getTaskType() == getTaskType();
    }

    @Override
    public int hashCode() {
        // Equal tasks share a type, so the type alone gives a hash that agrees with equals.
        return getTaskType();
    }
}
