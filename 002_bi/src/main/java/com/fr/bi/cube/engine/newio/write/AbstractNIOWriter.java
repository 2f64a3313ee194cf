/*
 * Writes fixed-width values into a cube file by value index through one read-write mapped 32 MB
 * block at a time. add maps the block holding the index, flushing and unmapping the previous block
 * when it switches, records the highest byte reached, and lets the subclass put the value. save
 * only flushes the current block; clear flushes, unmaps, truncates the file to the bytes reached
 * and closes it. add, save and clear share the mapped buffer and are synchronized on the writer.
 */
package com.fr.bi.cube.engine.newio.write;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.newio.NIOWriter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 把文件按块映射到内存后写入定长的值，写完后截到最后一个值.
 *
 * @param <T> 值的类型
 */
public abstract class AbstractNIOWriter<T> implements NIOWriter<T> {

    /**
     * 每块的字节数的位数，一块32M
     */
    private static final int BLOCK_SHIFT = 25;

    private static final long BLOCK_MASK = (1L << BLOCK_SHIFT) - 1;

    private File baseFile;

    private RandomAccessFile file;

    private FileChannel channel;

    private MappedByteBuffer buffer;

    /**
     * Index of the block currently mapped; -1 before the first add, so the first call always maps.
     */
    private long currentBlock = -1;

    /**
     * End, in bytes, of the highest-placed value written so far; clear truncates the file to this.
     */
    private long length;

    public AbstractNIOWriter(File f) {
        try {
            // A bare file name has no parent, so directories are created only when there is one.
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            baseFile = f;
            file = new RandomAccessFile(f, "rw");
            channel = file.getChannel();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return 一个值的字节数的位数，比如long为3
     */
    protected abstract int getValueShift();

    /**
     * 在buffer的position处写入值
     */
    protected abstract void put(MappedByteBuffer buffer, int position, T value);

    /**
     * 取得能写下pos处的值的块
     *
     * @return 值在块中的字节位置
     */
    private int prepare(long pos) {
        // Example with shift 3: index 5,000,000 gives offset 40,000,000, which is block 1
        // (starting at byte 33,554,432), position 6,445,568. Writes that jump between blocks remap
        // on every jump.
        long offset = pos << getValueShift();
        long block = offset >> BLOCK_SHIFT;
        if (block != currentBlock) {
            // The old block is flushed and unmapped before the next one is mapped, so only one
            // block is held at a time.
            IndexUtils.forceAndUnmap(buffer);
            try {
                // A full block is mapped even at the end of the file, which grows the file to the
                // block boundary; clear later cuts it back to length.
                buffer = channel.map(FileChannel.MapMode.READ_WRITE, block << BLOCK_SHIFT, 1L << BLOCK_SHIFT);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            currentBlock = block;
        }
        // Keeps the maximum, so with ints, writing index 9 and then index 2 still leaves length at
        // 40.
        length = Math.max(length, offset + (1L << getValueShift()));
        return (int) (offset & BLOCK_MASK);
    }

    @Override
    public synchronized void add(long pos, T value) {
        int position = prepare(pos);
        put(buffer, position, value);
    }

    @Override
    public synchronized void save() {
        if (buffer != null) {
            buffer.force();
        }
    }

    @Override
    public File getBaseFile() {
        return baseFile;
    }

    @Override
    public synchronized void clear() {
        // Repeat calls return here, as channel is set to null at the end.
        if (channel == null) {
            return;
        }
        IndexUtils.forceAndUnmap(buffer);
        buffer = null;
        try {
            // Removes the padding past the last value that the full-size block mapping added.
            channel.truncate(length);
            channel.close();
            file.close();
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        channel = null;
    }
}
