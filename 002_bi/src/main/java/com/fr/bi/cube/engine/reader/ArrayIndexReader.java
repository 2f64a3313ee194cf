/*
 * Reads variable-length byte arrays from three files: name_index.fcube holds a long start offset
 * per row, name_size.fcube holds an int length per row, and the file called name holds the bytes
 * end to end, which is the layout ArrayIndexWriter writes. get finds a row's offset and length,
 * then copies that many bytes one at a time from the data reader. clear and release both clear all
 * three readers.
 */
package com.fr.bi.cube.engine.reader;

import com.fr.bi.cube.engine.base.NeedRelease;
import com.fr.bi.cube.engine.newio.NIOReader;
import com.fr.bi.cube.engine.newio.read.ByteNIOReader;
import com.fr.bi.cube.engine.newio.read.IntNIOReader;
import com.fr.bi.cube.engine.newio.read.LongNIOReader;

import java.io.File;

public class ArrayIndexReader implements NIOReader<byte[]>, NeedRelease {

    private LongNIOReader indexReader;
    private IntNIOReader sizeReader;
    private ByteNIOReader dataReader;
    private long rowCount;

    public ArrayIndexReader(String name, long rowCount){
        indexReader = new LongNIOReader(new File(name + "_index" + ".fcube"));
        sizeReader = new IntNIOReader(new File(name + "_size" + ".fcube"));
        dataReader = new ByteNIOReader(new File(name));
        this.rowCount = rowCount;
    }

    public int getRowCount() {
        // The cast keeps only the low 32 bits, so a row count above Integer.MAX_VALUE comes out
        // wrong.
        return (int)rowCount;
    }

    @Override
    public byte[] get(long pos) {
        long offset = indexReader.get(pos).longValue();
        int len = sizeReader.get(pos).intValue();
        byte[] data = null;
        // A zero length gives null, not an empty array.
        if(len == 0){
           return data;
        }
        data = new byte[len];
        for(int i=0; i<len; i++){
            byte b = dataReader.get(offset + i).byteValue();
            data [i] = b;
        }
        return  data;
    }

    @Override
    public void clear() {
        indexReader.clear();
        sizeReader.clear();
        dataReader.clear();
    }

    @Override
    public void release() {
        clear();
    }
}
