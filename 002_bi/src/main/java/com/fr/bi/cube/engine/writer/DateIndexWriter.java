/*
 * Writes a date column as one long per row into the file named by getDateFileName, deleting any
 * old file first, and keeps the largest and smallest non-null time seen. A null date is stored as
 * Long.MIN_VALUE and is left out of max and min. save writes max and then min to the max_min_value
 * file that DateIndexReader loads.
 */
package com.fr.bi.cube.engine.writer;

import com.fr.bi.cube.engine.index.build.CubeFileWriter;
import com.fr.bi.cube.engine.newio.NIOWriter;
import com.fr.bi.cube.engine.newio.write.LongNIOWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateIndexWriter implements NIOWriter<Date> {


    private LongNIOWriter dateWriter;
    private String baseDir, name;
    private long maxValue = 0L, minValue = 0L;
    /**
     * first stays true until the first value arrives, so max and min start from a real value
     * rather than 0.
     */
    private boolean first = true;

    public DateIndexWriter(String baseDir, String name){
        this.baseDir = baseDir;
        this.name = name;
        File f = new File(baseDir, getDateFileName(name, "_date"));
        dateWriter = new LongNIOWriter(deleteExisting(f));
    }

    private File deleteExisting(File f){
        if(f.exists()){
            f.delete();
        }
        return f;
    }

    @Override
    public void add(long row, Date value) {
        if(value == null){
            dateWriter.add(row, new Long(Long.MIN_VALUE));
            return;
        }
        long v = value.getTime();
        if(first){
            first = false;
            maxValue = v;
            minValue = v;
        }else{
            maxValue = Math.max(maxValue, v);
            minValue = Math.min(minValue, v);
        }

        dateWriter.add(row, new Long(v));
    }

    private void writeMaxMinValues(){
        File f = new File(baseDir, "index_"+name+"max_min_value" + ".fcube");
        List<String> cache = new ArrayList<String>();
        cache.add(String.valueOf(maxValue));
        cache.add(String.valueOf(minValue));
        CubeFileWriter.writeValueListToFile(cache, f);
    }

    @Override
    public void clear() {
        if(dateWriter != null){
            dateWriter.clear();
        }
    }

    /**
     * 类似于add
     * @param maxValue
     * @param minValue
     */
    public void updateMinMax(long maxValue, long minValue){
        // Merges a range that was worked out elsewhere. For example, a current range of 5..9
        // merged with 3..7 gives 3..9, and the first call takes the given range as it is.
        if(first){
            first = false;
            this.maxValue = maxValue;
            this.minValue = minValue;
            return;
        }
        this.maxValue = Math.max(this.maxValue, maxValue);
        this.minValue = Math.min(this.minValue, minValue);
    }

    public static String getDateFileName(String name, String postFix){
        StringBuffer sb = new StringBuffer();
        // For example, name col with postFix _date gives group_number_col_date.fcube.
        sb.append("group_").append("number_").append(name).append(postFix).append(".fcube");
        return sb.toString();
    }

    @Override
    public void save() {
       writeMaxMinValues();
    }

    @Override
    public File getBaseFile() {
        // Returns the directory, not the date file.
        return new File(baseDir);
    }

    public File getDateFile(){
        return new File(baseDir, getDateFileName(name, "_date"));
    }

    public File getMaxMinFile(){
        return new File(baseDir, "index_"+name+"max_min_value" + ".fcube");
    }

    /**
     * The arguments come min first, unlike updateMinMax. Setting first to false makes later add
     * and updateMinMax calls widen this range.
     */
    public void setMinMax(long min, long max){
        this.minValue = min;
        this.maxValue = max;
        first = false;
    }
}
