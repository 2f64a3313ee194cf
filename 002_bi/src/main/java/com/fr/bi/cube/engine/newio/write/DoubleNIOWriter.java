/*
 * Writes 8-byte doubles at byte 8n for index n; null becomes NaN, so an empty value stays
 * distinguishable from a stored 0.
 */
package com.fr.bi.cube.engine.newio.write;

import java.io.File;
import java.nio.MappedByteBuffer;

/**
 * 写double文件，null写为NaN
 */
public class DoubleNIOWriter extends AbstractNIOWriter<Object> {

    public DoubleNIOWriter(File f) {
        super(f);
    }

    @Override
    protected int getValueShift() {
        return 3;
    }

    @Override
    protected void put(MappedByteBuffer buffer, int position, Object value) {
        buffer.putDouble(position, value == null ? Double.NaN : ((Number) value).doubleValue());
    }
}
