/*
 * Writes one byte per index; null is stored as 0, and any other value must be a Number and is
 * narrowed by byteValue, so 300 is stored as 44.
 */
package com.fr.bi.cube.engine.newio.write;

import java.io.File;
import java.nio.MappedByteBuffer;

/**
 * 写byte文件，null写为0
 */
public class ByteNIOWriter extends AbstractNIOWriter<Object> {

    public ByteNIOWriter(File f) {
        super(f);
    }

    @Override
    protected int getValueShift() {
        return 0;
    }

    @Override
    protected void put(MappedByteBuffer buffer, int position, Object value) {
        buffer.put(position, value == null ? 0 : ((Number) value).byteValue());
    }
}
