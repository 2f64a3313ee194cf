/*
 * Reads serialized GroupValueIndex objects from the same three-file layout as ArrayIndexReader: a
 * per-row offset, a per-row length, and a byte data file. Each record is gzip-compressed Java
 * serialization. get rebuilds the bytes, decompresses them and deserializes the object, and an
 * LRUWithKHashMap keyed by row holds the results. clear clears the three readers and releases the
 * cache.
 */
package com.fr.bi.cube.engine.reader;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.base.LRUWithKHashMap;
import com.fr.bi.cube.engine.base.NeedRelease;
import com.fr.bi.cube.engine.base.ValueCreater;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.newio.NIOReader;
import com.fr.bi.cube.engine.newio.read.ByteNIOReader;
import com.fr.bi.cube.engine.newio.read.IntNIOReader;
import com.fr.bi.cube.engine.newio.read.LongNIOReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.zip.GZIPInputStream;

public class GroupValueIndexReader implements NIOReader<GroupValueIndex>, NeedRelease {

    private LongNIOReader indexReader;
    private IntNIOReader sizeReader;
    private ByteNIOReader dataReader;
    private LRUWithKHashMap<Long, GroupValueIndex> cache;
    private long rowCount;

    private static final int CACHE_SIZE = 1024;

    public GroupValueIndexReader(String name, long rowCount){
        indexReader = new LongNIOReader(new File(name + "_index" + ".fcube"));
        sizeReader = new IntNIOReader(new File(name + "_size" + ".fcube"));
        dataReader = new ByteNIOReader(new File(name));
        this.rowCount = rowCount;
        // Below 1024 rows, the capacity is half the row count (100 rows give 50, and 1 row gives
        // 0). Otherwise it is 1024/4 = 256.
        cache = new LRUWithKHashMap<Long, GroupValueIndex>((int)(rowCount < CACHE_SIZE ? rowCount>>1 : CACHE_SIZE/4));
    }

    public int getRowCount() {
        return (int)rowCount;
    }

    @Override
    public GroupValueIndex get(final long pos) {
        // pos is final because the anonymous creator reads it. cache.get decides whether the
        // creator is called for this row.
        return cache.get(pos, new ValueCreater<GroupValueIndex>() {
            @Override
            public GroupValueIndex createNewObject() {
                long offset = indexReader.get(pos).longValue();
                int len = sizeReader.get(pos).intValue();
                // A zero length means nothing was stored for this row, so null is returned.
                if(len == 0){
                    return null;
                }
                byte[] data = new byte[len];
                for (int i = 0; i < len; i++) {
                    byte b = dataReader.get(offset + i).byteValue();
                    data[i] = b;
                }
                ByteArrayInputStream bais = null;
                GZIPInputStream gzip = null;
                ObjectInputStream ois = null;
                try {
                    // Bytes pass through gzip decompression, and then one object is deserialized
                    // and cast to GroupValueIndex; a record that is not a GroupValueIndex throws
                    // ClassCastException.
                    bais = new ByteArrayInputStream(data);
                    gzip = new GZIPInputStream(bais);
                    ois = new ObjectInputStream(gzip);
                    Object obj = ois.readObject();
                    return (GroupValueIndex) obj;
                } catch (IOException e) {
                    // IO and class-lookup errors are logged and then fall through to the final
                    // null, so the caller gets null, the same as for an empty row.
                    FRContext.getLogger().error(e.getMessage(), e);
                } catch (ClassNotFoundException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                } finally {
                    // Streams are closed innermost first, each in its own try, so a failed close
                    // does not skip the others.
                    if (ois != null) {
                        try {
                            ois.close();
                        } catch (IOException e) {
                        }
                    }
                    if (gzip != null) {
                        try {
                            gzip.close();
                        } catch (IOException e) {
                        }
                    }
                    if (bais != null) {
                        try {
                            bais.close();
                        } catch (IOException e) {
                        }
                    }
                    data = null;
                }
                return null;
            }
        });
    }

    @Override
    public void clear() {
        indexReader.clear();
        sizeReader.clear();
        dataReader.clear();
        cache.release();
    }

    @Override
    public void release() {
        clear();
    }
}
