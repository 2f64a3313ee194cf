/*
 * Writes 8-byte longs at byte 8n for index n; null becomes 0, so a missing value reads back the
 * same as a stored 0.
 */
package com.fr.bi.cube.engine.newio.write;

import java.io.File;
import java.nio.MappedByteBuffer;

/**
 * 写long文件，null写为0
 */
public class LongNIOWriter extends AbstractNIOWriter<Object> {

    public LongNIOWriter(File f) {
        super(f);
    }

    @Override
    protected int getValueShift() {
        return 3;
    }

    @Override
    protected void put(MappedByteBuffer buffer, int position, Object value) {
        buffer.putLong(position, value == null ? 0 : ((Number) value).longValue());
    }
}
