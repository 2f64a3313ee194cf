package com.fr.bi.cube.engine.newio.read;

import java.io.File;
import java.nio.MappedByteBuffer;

/**
 * 读byte文件
 */
public class ByteNIOReader extends AbstractNIOReader<Byte> {

    public ByteNIOReader(File f) {
        super(f);
    }

    @Override
    protected int getValueShift() {
        return 0;
    }

    @Override
    protected Byte read(MappedByteBuffer buffer, int position) {
        return buffer.get(position);
    }
}
