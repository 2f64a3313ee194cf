/*
 * Writes 4-byte ints at byte 4n for index n; null becomes 0, and other Numbers are narrowed by
 * intValue, so a Double 2.9 is stored as 2.
 */
package com.fr.bi.cube.engine.newio.write;

import java.io.File;
import java.nio.MappedByteBuffer;

/**
 * 写int文件，null写为0
 */
public class IntNIOWriter extends AbstractNIOWriter<Object> {

    public IntNIOWriter(File f) {
        super(f);
    }

    @Override
    protected int getValueShift() {
        return 2;
    }

    @Override
    protected void put(MappedByteBuffer buffer, int position, Object value) {
        buffer.putInt(position, value == null ? 0 : ((Number) value).intValue());
    }
}
