package com.fr.web.core.upload;

import java.io.ByteArrayOutputStream;

/**
 * Grows past initialSize as needed. Each getByteArray call returns a new copy of everything
 * appended so far.
 */
public class MemByteArrayBuffer implements ByteArrayBuffer {
    private ByteArrayOutputStream buf;

    public MemByteArrayBuffer(int initialSize) {
        this.buf = new ByteArrayOutputStream(initialSize);
    }

    /**
     * add.
     * @param ba array.
     */
    public void append(byte[] ba) {
        // A null array throws NullPointerException.
        append(ba, 0, ba.length);
    }

    /**
     * add.
     * @param ba array
     * @param off num
     * @param len num
     */
    public void append(byte[] ba, int off, int len) {
        this.buf.write(ba, off, len);
    }

    /**
     * get array.
     * @return array.
     */
    public byte[] getByteArray() {
        return this.buf.toByteArray();
    }

}
