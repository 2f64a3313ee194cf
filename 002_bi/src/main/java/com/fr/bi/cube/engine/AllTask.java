/*
 * Cube task of type ALL, so any two instances compare equal.
 */
package com.fr.bi.cube.engine;

/**
 * 按更新频率定时更新全部cube
 */
public class AllTask extends CubeTask {

    @Override
    public int getTaskType() {
        return ALL;
    }
}
