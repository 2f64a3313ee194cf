/*
 * Writes variable-length byte arrays to three files: the file called name holds all bytes end to
 * end, name_index.fcube holds each row's start offset as a long, and name_size.fcube holds its
 * length as an int. offset keeps the next free byte in the data file across calls. save saves all
 * three writers and clear clears them.
 */
package com.fr.bi.cube.engine.writer;

import com.fr.bi.cube.engine.newio.NIOWriter;
import com.fr.bi.cube.engine.newio.write.ByteNIOWriter;
import com.fr.bi.cube.engine.newio.write.IntNIOWriter;
import com.fr.bi.cube.engine.newio.write.LongNIOWriter;
import com.fr.bi.data.BIConstant;

import java.io.File;

public class ArrayIndexWriter implements NIOWriter<byte[]> {

    protected LongNIOWriter indexWriter;
    protected IntNIOWriter sizeWriter;
    protected ByteNIOWriter dataWriter;
    protected long offset = 0L;


    public ArrayIndexWriter(String name){
        indexWriter = new LongNIOWriter(new File(name + "_index" + ".fcube"));
        sizeWriter = new IntNIOWriter(new File(name + "_size" + ".fcube"));
        dataWriter = new ByteNIOWriter(new File(name));
    }

    @Override
    public void add(long pos, byte[] value) {
        if (value == null) {
            // null is stored as NULLBYTES, so its length comes from that constant.
            value = BIConstant.CUBEINDEX.NULLBYTES;
        }
        int len = value.length;
        // Offsets follow the order of calls, not pos. For example, adding 3 bytes and then 5 bytes
        // gives offsets 0 and 3, and offset ends at 8.
        long beginOffset = offset;
        indexWriter.add(pos, new Long(beginOffset));
        sizeWriter.add(pos, new Integer(len));
        for (int i = 0; i < len; i++) {
            byte v = value[i];
            dataWriter.add(beginOffset + i, v);
        }
        offset += len;
    }

    @Override
    public void clear() {
        indexWriter.clear();
        sizeWriter.clear();
        dataWriter.clear();
    }

    @Override
    public void save() {
        indexWriter.save();
        sizeWriter.save();
        dataWriter.save();
    }

    @Override
    public File getBaseFile() {
        return dataWriter.getBaseFile();
    }
}
