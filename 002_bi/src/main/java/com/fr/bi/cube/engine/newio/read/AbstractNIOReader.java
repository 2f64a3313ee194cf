/*
 * Reads fixed-width values from a cube file by value index, mapping the file read-only in 32 MB
 * blocks that are created only when first touched. get turns an index into a byte offset using the
 * subclass's value shift, picks the block and the offset inside it, and hands both to the
 * subclass's read. Mapped blocks are published through a volatile array that is replaced rather
 * than edited, so get runs without a lock once a block exists. clear unmaps every block and closes
 * the channel and the file.
 */
package com.fr.bi.cube.engine.newio.read;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.newio.NIOReader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 把文件按块只读映射到内存后读取定长的值，块在第一次用到时映射.
 *
 * @param <T> 值的类型
 */
public abstract class AbstractNIOReader<T> implements NIOReader<T> {

    /**
     * 每块的字节数的位数，一块32M，与写文件时相同
     */
    private static final int BLOCK_SHIFT = 25;

    /**
     * Low 25 bits of a byte offset, which give the position inside its block.
     */
    private static final long BLOCK_MASK = (1L << BLOCK_SHIFT) - 1;

    private RandomAccessFile file;

    private FileChannel channel;

    private long fileLength;

    private volatile MappedByteBuffer[] blocks;

    public AbstractNIOReader(File f) {
        try {
            file = new RandomAccessFile(f, "r");
            channel = file.getChannel();
            fileLength = channel.size();
            // One slot per started block plus one; a file of exactly 32 MB gets two slots, and the
            // second would be mapped with length zero if ever asked for.
            blocks = new MappedByteBuffer[(int) ((fileLength >> BLOCK_SHIFT) + 1)];
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return 一个值的字节数的位数，比如long为3
     */
    protected abstract int getValueShift();

    /**
     * @return 文件的字节数
     */
    protected long getFileLength() {
        return fileLength;
    }

    /**
     * 读出buffer中position处的值
     */
    protected abstract T read(MappedByteBuffer buffer, int position);

    /**
     * Double-checked: the unlocked read serves blocks already mapped, and the second read under
     * the lock stops two threads from mapping the same block.
     */
    private MappedByteBuffer getBlock(int block) {
        MappedByteBuffer buffer = blocks[block];
        if (buffer == null) {
            synchronized (this) {
                buffer = blocks[block];
                if (buffer == null) {
                    long start = (long) block << BLOCK_SHIFT;
                    try {
                        // Maps at most up to the end of the file, so the last block is usually
                        // shorter than 32 MB.
                        buffer = channel.map(FileChannel.MapMode.READ_ONLY, start, Math.min(1L << BLOCK_SHIFT, fileLength - start));
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    // The new array is published through the volatile field, so a thread that
                    // reads it without the lock also sees the mapped buffer in this slot.
                    MappedByteBuffer[] copy = blocks.clone();
                    copy[block] = buffer;
                    blocks = copy;
                }
            }
        }
        return buffer;
    }

    @Override
    public T get(long pos) {
        // Example with shift 3 (8-byte values): index 4,194,305 gives byte offset 33,554,440,
        // which is block 1, position 8.
        long offset = pos << getValueShift();
        return read(getBlock((int) (offset >> BLOCK_SHIFT)), (int) (offset & BLOCK_MASK));
    }

    @Override
    public synchronized void clear() {
        // A second clear returns here, since channel is set to null at the end.
        if (channel == null) {
            return;
        }
        for (int i = 0; i < blocks.length; i++) {
            if (blocks[i] != null) {
                IndexUtils.unmapBuffer(blocks[i]);
                blocks[i] = null;
            }
        }
        try {
            channel.close();
            file.close();
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        channel = null;
    }
}
