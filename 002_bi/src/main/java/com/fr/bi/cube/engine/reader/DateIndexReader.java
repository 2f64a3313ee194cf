/*
 * Reads a date column stored as one long of epoch milliseconds per row, where Long.MIN_VALUE marks
 * a null date, and it also reads the max and min values saved beside it. The constructor opens the
 * file named by DateIndexWriter.getDateFileName and loads max and min at once. Each grouping
 * method scans every row and gives each distinct key an index in first-seen order, or -1 for
 * excluded and null rows. buildGroupIndex then turns that per-row list into one GroupValueIndex
 * per key, inside a TreeMap sorted by ComparatorHolder.COMPARATOR. clear sets the date reader to
 * null, so it must come after all reads.
 */
package com.fr.bi.cube.engine.reader;

import com.fr.bi.cube.engine.build.ComparatorHolder;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.writer.DateIndexWriter;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.IntList;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.newio.NIOReader;
import com.fr.bi.cube.engine.newio.read.LongNIOReader;
import com.fr.general.DateUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DateIndexReader implements NIOReader<Date> {

    private LongNIOReader dateReader;
    private String baseDir, name;
    private long maxValue = 0l, minValue = 0l, count;
    private IntList excludeList;

    public DateIndexReader(String baseDir, String name, long rowCount, IntList excludeList) {
        this.baseDir = baseDir;
        this.name = name;
        this.count = rowCount;
        this.excludeList = excludeList;
        File file = new File(baseDir, DateIndexWriter.getDateFileName(name, "_date"));
        dateReader = new LongNIOReader(file);
        loadMaxMinValues();
    }

    public IntList getExcludeList(){
        return excludeList;
    }

    /**
     * Takes the zero-based Calendar.MONTH, so months 0-2 give 1; for example, 7 gives 7/3+1 = 3.
     */
    public static int getQuarter(int month){
        return  month/3 + 1;
    }

    /**
     * Uses integer division; for example, dayOfMonth 10 and dateOfWeek 13 give (13-10+1)/7+1 = 1.
     */
    public static int getWeekSpan(int dayOfMonth, int dateOfWeek){
        return (dateOfWeek - dayOfMonth + 1)/7+1;
    }

    /**
     * Only months in the same quarter are counted. For example, month 4 gives m = 1, so it adds
     * getMonthMaxDays(year, 3) once and then adds day. Month 3 gives m = 0 and returns just day.
     */
    public static int getDayOfYear(int year, int month, int day){
         int dayOfYear = 0;
         // 累加本季度内此前各月的天数
         int m = month % 3;
         for(int i=0; i<m; i++){
             // month is decremented before the call, so the first length added is for the month
             // just before the given one.
             month --;
             dayOfYear += DateUtils.getMonthMaxDays(year, month);
         }
        dayOfYear += day;
        return dayOfYear;
    }

    /**
     * The list holds max first and then min, as DateIndexWriter.writeMaxMinValues writes it. With
     * fewer than two entries, both values stay 0.
     */
    private void loadMaxMinValues() {
        File file = new File(baseDir, "index_" + name + "max_min_value" + ".fcube");
        List<String> values = IndexUtils.readValueList(file);
        if(values.size() > 1) {
            maxValue = Long.parseLong(values.get(0));
            minValue = Long.parseLong(values.get(1));
        }
    }

    /**
     * An empty hook that runs at the end of clear.
     */
    public void onClear() {
    }
    @Override
    public void clear() {
        // The null check makes a second clear do nothing.
        if (dateReader != null) {
            dateReader.clear();
            dateReader = null;
        }
        onClear();
    }

    public long getTimeMillis(long row) {
        return dateReader.get(row).longValue();
    }

    /**
     * Keys are Calendar.YEAR values in the default time zone. For example, rows whose years are A,
     * B, A give the map {A→0, B→1} and the groups [0, 1, 0].
     */
    public TreeMap groupByYear() {
        // Each row gets its key's index in first-seen order, or -1 when the date is null. Excluded
        // rows get -1.
        IntList groups = new IntList((int) count);
        LinkedHashMap year = new LinkedHashMap();
        // Every row, even an excluded or null one, must add exactly one entry, so that a row's
        // position in groups stays equal to its row number.
        for(int i=0; i<count; i++){
            if(excludeList != null && excludeList.contain(i)){
                groups.add(-1);
                continue;
            }
            // 查询data
            long date = dateReader.get(i).longValue();
            if(date != Long.MIN_VALUE){
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date(date));
                int y = cal.get(Calendar.YEAR);
                Integer yearInt = new Integer(y);
                Integer index = (Integer)year.get(yearInt);
                if(index == null){
                    index = new Integer(year.size());
                    year.put(yearInt, index);
                }
                groups.add(index.intValue());
            }else{
                groups.add(-1);
            }
        }

        return buildGroupIndex(year, groups);
    }

    /**
     * Makes one GroupValueIndex per key from the per-row group list, then maps each key to the
     * index at its first-seen position. The TreeMap re-sorts the keys with
     * ComparatorHolder.COMPARATOR, so the result comes out in key order, not first-seen order.
     */
    private TreeMap buildGroupIndex(LinkedHashMap year, IntList groups) {
        GroupValueIndex[] gs = IndexUtils.buildGroupIndexes(year.size(), groups, this.count);
        // groups is not read after this point, so it is cleared before the map is filled.
        groups.clear();
        TreeMap treeMap = new TreeMap(ComparatorHolder.COMPARATOR);
        Iterator it = year.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry entry = (Map.Entry)it.next();
            GroupValueIndex gvi = gs[((Integer)entry.getValue()).intValue()];
            treeMap.put(entry.getKey(), gvi);
        }

        return treeMap;
    }

    /**
     * Keys are quarters 1 to 4, worked out by getQuarter from the zero-based month.
     */
    public TreeMap groupByQuarter() {
        IntList groups = new IntList((int) count);
        LinkedHashMap season = new LinkedHashMap();
        for(int i=0; i<count; i++){
            if(excludeList != null && excludeList.contain(i)){
                groups.add(-1);
                continue;
            }
            // 查询data
            long date = dateReader.get(i).longValue();
            if(date != Long.MIN_VALUE) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date(date));
                int m = cal.get(Calendar.MONTH);
                int q = getQuarter(m);
                Integer quarter = new Integer(q);
                Integer index = (Integer)season.get(quarter);
                if(index == null){
                    index = new Integer(season.size());
                    season.put(quarter, index);
                }
                groups.add(index.intValue());
            }else{
                groups.add(-1);
            }
        }

        return buildGroupIndex(season, groups);
    }

    /**
     * Keys are the zero-based Calendar.MONTH values 0 to 11, so the same month of different years
     * shares one group.
     */
    public TreeMap groupByMonth() {
        IntList groups = new IntList((int) count);
        LinkedHashMap map = new LinkedHashMap();
        for(int i=0; i<count; i++){
            if(excludeList != null && excludeList.contain(i)){
                groups.add(-1);
                continue;
            }
            // 查询data
            long date = dateReader.get(i).longValue();
            if(date != Long.MIN_VALUE) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date(date));
                int month = cal.get(Calendar.MONTH);
                Integer monthPos = new Integer(month);
                Integer index = (Integer)map.get(monthPos);
                if(index == null){
                    index = new Integer(map.size());
                    map.put(monthPos, index);
                }
                groups.add(index.intValue());
            }else{
                groups.add(-1);
            }
        }

        return buildGroupIndex(map, groups);
    }

    /**
     * Type 0 gives the day of the month and type 1 gives DAY_OF_WEEK (1 is Sunday, 7 is Saturday).
     * Any other type falls back to type 1.
     */
    private int getCalendarField(Calendar cal, int groupType){
        switch (groupType){
            case 0:
                // 几号
                return cal.get(Calendar.DATE);
            case 1:
                // 星期几
                return cal.get(Calendar.DAY_OF_WEEK);
            default:
                return getCalendarField(cal, 1);
        }
    }

    /**
     * Groups by the exact stored millisecond value, with Long keys, so two rows share a group only
     * when their longs are equal.
     */
    public TreeMap groupByValue() {
        IntList groups = new IntList((int)count);
        LinkedHashMap posMap = new LinkedHashMap();
        for(int i=0; i< count; i++){
            if(excludeList != null && excludeList.contain(i)){
                groups.add(-1);
                continue;
            }
            // 查询data
            long date = dateReader.get(i).longValue();
            if(date != Long.MIN_VALUE) {
                Long dateValue = new Long(date);
                Integer pos = (Integer)posMap.get(dateValue);
                if(pos == null){
                    pos = new Integer(posMap.size());
                    posMap.put(dateValue, pos);
                }
                groups.add(pos.intValue());
            }else{
                groups.add(-1);
            }
        }

        return buildGroupIndex(posMap, groups);
    }

    /**
     * Scans all rows twice, once per field type. tms[0] groups by day of the month and tms[1] by
     * day of the week; each is built the same way as in groupByYear.
     */
    public TreeMap[] groupByDayFields() {
        TreeMap[] tms = new TreeMap[2];
        int size = tms.length;
        for(int j=0; j<size; j++){
            IntList groups = new IntList((int) count);
            LinkedHashMap map = new LinkedHashMap();
            for(int i=0; i<count; i++){
                if(excludeList != null && excludeList.contain(i)){
                    groups.add(-1);
                    continue;
                }
                // 查询data
                long date = dateReader.get(i).longValue();
                if(date != Long.MIN_VALUE) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date(date));
                    int f = getCalendarField(cal, j);
                    Integer field = new Integer(f);
                    Integer index = (Integer)map.get(field);
                    if(index == null){
                        index = new Integer(map.size());
                        map.put(field, index);
                    }
                    groups.add(index.intValue());
                }else{
                    groups.add(-1);
                }
            }

            tms[j] = buildGroupIndex(map, groups);
        }


        return tms;
    }

    /**
     * Stays 0 unless the saved max/min file held at least two values.
     */
    public long getMaxValue() {
        return maxValue;
    }

    public long getMinValue() {
        return minValue;
    }

    public long getCount(){
        return count;
    }

    /**
     * Makes a new Date on each call, and the null marker Long.MIN_VALUE comes back as null.
     */
    @Override
    public Date get(long row) {
        long value = dateReader.get(row).longValue();
        Date date = null;
        if(value != Long.MIN_VALUE) {
            date = new Date();
            date.setTime(value);
        }
        return date;
    }

    /**
     * Collects the rows whose stored value is Long.MIN_VALUE. Unlike the grouping methods, it does
     * not skip excluded rows. The row list and the total count go to LargeGroupValueIndex.
     */
    public GroupValueIndex getNullIndex(){
        IntList indexList = new IntList((int) this.count);
        for(int i=0; i<count; i++){
            // 查询data
            Long data = dateReader.get(i);
            if(data.longValue() == Long.MIN_VALUE) {
                indexList.add(i);
            }
        }

        return LargeGroupValueIndex.createLargeGroupValueIndex(this.count, indexList.toArray());
    }
}
