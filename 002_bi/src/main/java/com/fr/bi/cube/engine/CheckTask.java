/*
 * Cube task of type CHECK, so any two instances compare equal.
 */
package com.fr.bi.cube.engine;

/**
 * 启动后检查现有的cube，生成缺少的部分
 */
public class CheckTask extends CubeTask {

    @Override
    public int getTaskType() {
        return CHECK;
    }
}
