/*
 * Reads fixed-width string cells. Row pos takes columnWidth bytes starting at pos * columnWidth,
 * where columnWidth is columnSize times CODE_LEN. get reads up to the first zero byte and decodes
 * the bytes with GBK. It remembers the last row and its value, so reading the same row again
 * returns the cached value without touching the file.
 */
package com.fr.bi.cube.engine.reader;

import com.fr.bi.cube.engine.newio.NIOReader;
import com.fr.bi.cube.engine.newio.read.ByteNIOReader;
import com.fr.bi.data.BIConstant;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class StringIndexReader implements NIOReader<String> {

    private int columnWidth;
    private ByteNIOReader dataReader;
    /**
     * Starts at -1 so that no real row matches before the first read.
     */
    private transient long lastRow = -1;
    private transient String lastValue;
    public StringIndexReader(File file, int columnSize){
        columnWidth = columnSize * BIConstant.CUBEINDEX.CODE_LEN;
        dataReader = new ByteNIOReader(file);
    }

    @Override
    public String get(long pos) {
        if(pos == lastRow){
            return lastValue;
        }
        // For example, if columnWidth is 20, row 3 starts at byte 60.
        long offset = pos * columnWidth;
        int len = columnWidth;
        byte[] bytes = new byte[len];
        int i = 0;
        // Reading stops at the first zero byte or after columnWidth bytes. A byte whose read
        // throws makes the whole get fail.
        for(; i<len; i++){
            try {
                byte b = dataReader.get(offset + i).byteValue();
                if(b == 0){
                    break;
                }
                bytes[i] = b;
            }catch (Exception e){
                throw new RuntimeException(e);
            }
        }

        byte[] nData = new byte[i];
        System.arraycopy(bytes, 0, nData, 0, i);
        String value = null;
        // A cell that holds only the byte -1 is read as null.
        if(nData.length == 1 && nData[0] == -1){
        	value = null;
        } else{
        	try {
            	value =  new String(nData, "GBK");
            } catch (UnsupportedEncodingException e) {
            	// If GBK is not available, the platform default charset is used instead.
            	value = new String(nData);
            }
        }

        lastValue = value;
        lastRow = pos;

        return value;
    }

    public int getStartOffset(){
        return 0;
    }

    @Override
    public void clear() {
        if(dataReader != null){
            dataReader.clear();
            dataReader = null;
        }
    }

    public void closeReader(){
        clear();
    }
}
