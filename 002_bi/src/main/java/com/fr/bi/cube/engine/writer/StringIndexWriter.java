/*
 * Writes strings as GBK bytes into fixed-width cells, with row pos at byte pos * columnWidth,
 * which is the layout StringIndexReader reads. A value that is too long is cut to columnWidth /
 * CODE_LEN characters. Null values, and values whose encoding throws, are stored as NULLSTRING.
 * save does nothing.
 */
package com.fr.bi.cube.engine.writer;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.newio.NIOWriter;
import com.fr.bi.cube.engine.newio.write.ByteNIOWriter;
import com.fr.bi.data.BIConstant;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class StringIndexWriter implements NIOWriter<String> {

    private int columnWidth;
    private ByteNIOWriter dataWriter;

    public StringIndexWriter(File file, int columnSize){
        columnWidth = columnSize * BIConstant.CUBEINDEX.CODE_LEN;
        dataWriter = new ByteNIOWriter(file);
    }

    @Override
    public void add(long pos, String value) {
    	byte[] temp = null;
    	if(value != null){
    		String str = value;
    		try{
    			temp = str.getBytes("GBK");
    			if(temp.length > columnWidth){
    				// Only row 0 logs the width error, so a wrong column size is reported once
    				// rather than for every row.
    				if(pos == 0){
    					FRContext.getLogger().error("column_size 获取不正确 无法生成正确索引！！", new Exception("wrong column_size:" + columnWidth + ":" + str));
    				}
    				// Cuts by character count, and then the cut string is encoded again.
    				str = str.substring(0, columnWidth / BIConstant.CUBEINDEX.CODE_LEN);
    				temp = str.getBytes("GBK");
    			}
    		} catch (UnsupportedEncodingException e) {
    		}

    	}
        if(temp == null){
            temp = BIConstant.CUBEINDEX.NULLSTRING;
        }

        long offset = pos * columnWidth;
        int length = temp.length;
        // Only the encoded bytes are written; nothing fills the rest of the cell.
        for(int i=0; i<length; i++){
            dataWriter.add(offset + i, new Byte(temp[i]));
        }
    }

    @Override
    public void clear() {
        if(dataWriter != null){
            dataWriter.clear();
            dataWriter = null;
        }
    }

    @Override
    public void save() {

    }

    @Override
    public File getBaseFile() {
        return dataWriter.getBaseFile();
    }
}
