/*
 * Reads 8-byte doubles; value shift 3 places index n at byte 8n, so index 5 is read from byte 40.
 */
package com.fr.bi.cube.engine.newio.read;

import java.io.File;
import java.nio.MappedByteBuffer;

/**
 * 读double文件
 */
public class DoubleNIOReader extends AbstractNIOReader<Double> {

    public DoubleNIOReader(File f) {
        super(f);
    }

    @Override
    protected int getValueShift() {
        return 3;
    }

    @Override
    protected Double read(MappedByteBuffer buffer, int position) {
        return buffer.getDouble(position);
    }
}
