/*
 * Reads 8-byte longs; value shift 3 places index n at byte 8n, so index 5 is read from byte 40.
 */
package com.fr.bi.cube.engine.newio.read;

import java.io.File;
import java.nio.MappedByteBuffer;

/**
 * 读long文件
 */
public class LongNIOReader extends AbstractNIOReader<Long> {

    public LongNIOReader(File f) {
        super(f);
    }

    @Override
    protected int getValueShift() {
        return 3;
    }

    @Override
    protected Long read(MappedByteBuffer buffer, int position) {
        return buffer.getLong(position);
    }
}
