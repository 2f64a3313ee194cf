/*
 * Reads 4-byte ints; value shift 2 places index n at byte 4n, so index 5 is read from byte 20.
 */
package com.fr.bi.cube.engine.newio.read;

import java.io.File;
import java.nio.MappedByteBuffer;

/**
 * 读int文件
 */
public class IntNIOReader extends AbstractNIOReader<Integer> {

    public IntNIOReader(File f) {
        super(f);
    }

    @Override
    protected int getValueShift() {
        return 2;
    }

    @Override
    protected Integer read(MappedByteBuffer buffer, int position) {
        return buffer.getInt(position);
    }
}
