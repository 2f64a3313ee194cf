/*
 * Reads single bytes by position; positions at or past the end of the file read as 0, matching a
 * writer that cuts the file after the last byte written.
 */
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

    /**
     * 写文件时截到最后一个值，之后的字节读为0，比如最后一行字符串没有写满的部分
     */
    @Override
    public Byte get(long pos) {
        // Example: for a 10-byte file, position 10 returns 0 without mapping any block.
        return pos < getFileLength() ? super.get(pos) : Byte.valueOf((byte) 0);
    }

    @Override
    protected Byte read(MappedByteBuffer buffer, int position) {
        return buffer.get(position);
    }
}
