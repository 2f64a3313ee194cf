/*
 * Builds date groupings for one date column from separate year, quarter, month, day-of-month and
 * weekday groupings. createMap returns a CubeTreeMap keyed by DateKey, taking one field's groups
 * directly or, for full dates, intersecting year, month and day indexes. createGroupValueIndex
 * uses the same intersection to collect the rows in a date range, then restricts them to
 * allShowIndex. release frees every underlying grouping, and the generator should not be used
 * afterwards.
 */
package com.fr.bi.cube.engine.index.collection;

import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.reader.DateIndexReader;
import com.fr.bi.cube.engine.store.DateGetGroupKey;
import com.fr.bi.data.BIConstant;

import java.util.Iterator;
import java.util.Map;

/**
 * 日期列的各种分组：由年、季度、月、日、星期的分组索引生成按日期分组的Map.
 * <p>
 * 分组类型：0几号 1年 2季度 3月 4星期；日期分组：0年月日 1年 2季度 3月 4星期.
 */
public class DateMapGenerator {

    /**
     * Rows still shown; null means no restriction is applied.
     */
    private GroupValueIndex allShowIndex;

    private IntReadGroupMap yearMap;

    private IntReadGroupMap monthMap;

    private IntReadGroupMap quarterMap;

    /**
     * 0为几号，1为星期
     */
    private IntReadGroupMap[] dayMaps;

    /**
     * Used as the size of every empty index created here.
     */
    private long rowLength;

    private GroupValueIndex nullDate;

    private DateKey maxDateKey;

    private DateKey minDateKey;

    public DateMapGenerator(GroupValueIndex allShowIndex, DateIndexReader reader, IntReadGroupMap yearMap, IntReadGroupMap monthMap,
                            IntReadGroupMap quarterMap, IntReadGroupMap[] dayMaps) {
        // Takes row count, null-date rows and the min and max dates from the reader.
        this(allShowIndex, yearMap, monthMap, quarterMap, dayMaps, reader.getCount(), reader.getNullIndex(),
                IndexUtils.toDateKey(reader.getMaxValue()), IndexUtils.toDateKey(reader.getMinValue()));
    }

    public DateMapGenerator(GroupValueIndex allShowIndex, IntReadGroupMap yearMap, IntReadGroupMap monthMap, IntReadGroupMap quarterMap,
                            IntReadGroupMap[] dayMaps, long rowLength, GroupValueIndex nullDate, DateKey maxDateKey, DateKey minDateKey) {
        this.allShowIndex = allShowIndex;
        this.yearMap = yearMap;
        this.monthMap = monthMap;
        this.quarterMap = quarterMap;
        // A null array is replaced by two null slots so dayMaps[0] and dayMaps[1] can be read
        // without a null check.
        this.dayMaps = dayMaps == null ? new IntReadGroupMap[2] : dayMaps;
        this.rowLength = rowLength;
        this.nullDate = nullDate;
        this.maxDateKey = maxDateKey;
        this.minDateKey = minDateKey;
    }

    /**
     * @param type 0几号 1年 2季度 3月 4星期
     */
    public IntReadGroupMap getMapByType(int type) {
        // This numbering differs from createMap's: type 0 is day of month here, while groupDate 0
        // there means full dates.
        switch (type) {
            case 0:
                return dayMaps[0];
            case 1:
                return yearMap;
            case 2:
                return quarterMap;
            case 3:
                return monthMap;
            case 4:
                return dayMaps[1];
            default:
                return null;
        }
    }

    public long getRowLength() {
        return rowLength;
    }

    /**
     * @return 日期为空的行
     */
    public GroupValueIndex getNullDate() {
        return nullDate;
    }

    /**
     * 日期为空的行中显示的行，用于过滤：读出的空日期行包括已删除的行
     *
     * @return 没有空日期时为空索引
     */
    public GroupValueIndex getNulldate() {
        // Unlike getNullDate, this returns an empty index instead of null and drops rows not in
        // allShowIndex.
        if (nullDate == null) {
            return LargeGroupValueIndex.createAllEmptyIndex(rowLength);
        }
        return allShowIndex == null ? nullDate : nullDate.AND(allShowIndex);
    }

    public DateKey getMaxDateKey() {
        return maxDateKey;
    }

    public DateKey getMinDateKey() {
        return minDateKey;
    }

    public DateGetGroupKey createDateGetGroupKey(int groupDate, int sortType) {
        return new DateGetGroupKey(minDateKey, maxDateKey, groupDate, sortType);
    }

    /**
     * @param key 日期分组和排序：0升序 1降序
     * @return DateKey到行的分组
     */
    public CubeCollectionGetter createMap(DateGetGroupKey key) {
        // sortType 1 sorts descending; any other value sorts ascending.
        CubeTreeMap<DateKey, GroupValueIndex> map = new CubeTreeMap<DateKey, GroupValueIndex>(
                key.getSortType() == 1 ? BIConstant.COMPARATOR.COMPARABLE.DESC : BIConstant.COMPARATOR.COMPARABLE.ASC);
        switch (key.getGroupDate()) {
            case 0:
                putFullDates(map, null, null);
                break;
            case 1:
                // The third argument is the DateKey field that receives each group value; the
                // full-date path sets fields 0, 2 and 4 instead.
                putSingleField(map, yearMap, 0);
                break;
            case 2:
                putSingleField(map, quarterMap, 1);
                break;
            case 3:
                putSingleField(map, monthMap, 2);
                break;
            case 4:
                putSingleField(map, dayMaps[1], 3);
                break;
            // An unknown groupDate returns an empty map.
            default:
                break;
        }
        return map;
    }

    private void putSingleField(Map<DateKey, GroupValueIndex> map, IntReadGroupMap groupMap, int field) {
        // A missing grouping adds no entries.
        if (groupMap == null) {
            return;
        }
        for (Iterator it = groupMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            DateKey dateKey = new DateKey();
            // Group values are Integers; the other DateKey fields keep the values a new DateKey
            // starts with.
            dateKey.set(field, ((Integer) entry.getKey()).intValue());
            map.put(dateKey, (GroupValueIndex) entry.getValue());
        }
    }

    /**
     * 年、月、几号的分组两两相与得到每一天的行，只放入start到end之间(null表示不限)且有行的日期
     */
    private void putFullDates(Map<DateKey, GroupValueIndex> map, DateKey start, DateKey end) {
        // Full dates need all three groupings, otherwise nothing is added.
        if (yearMap == null || monthMap == null || dayMaps[0] == null) {
            return;
        }
        for (Iterator yit = yearMap.entrySet().iterator(); yit.hasNext(); ) {
            Map.Entry year = (Map.Entry) yit.next();
            GroupValueIndex yearIndex = (GroupValueIndex) year.getValue();
            for (Iterator mit = monthMap.entrySet().iterator(); mit.hasNext(); ) {
                Map.Entry month = (Map.Entry) mit.next();
                // Empty year-month pairs are skipped before the day loop. Example: 2 years, 12
                // months and 31 days give at most 744 day intersections, fewer once empty pairs
                // are dropped.
                GroupValueIndex monthIndex = yearIndex.AND((GroupValueIndex) month.getValue());
                if (monthIndex.isAllEmpty()) {
                    continue;
                }
                for (Iterator dit = dayMaps[0].entrySet().iterator(); dit.hasNext(); ) {
                    Map.Entry day = (Map.Entry) dit.next();
                    DateKey dateKey = new DateKey();
                    dateKey.set(0, ((Integer) year.getKey()).intValue());
                    dateKey.set(2, ((Integer) month.getKey()).intValue());
                    dateKey.set(4, ((Integer) day.getKey()).intValue());
                    // Only dates strictly before start or after end are skipped, so both ends are
                    // included.
                    if ((start != null && dateKey.compareTo(start) < 0) || (end != null && dateKey.compareTo(end) > 0)) {
                        continue;
                    }
                    GroupValueIndex dayIndex = monthIndex.AND((GroupValueIndex) day.getValue());
                    // Combinations that never occur, such as day 30 of month 2, give empty indexes
                    // and are not stored.
                    if (!dayIndex.isAllEmpty()) {
                        map.put(dateKey, dayIndex);
                    }
                }
            }
        }
    }

    /**
     * 释放各分组的文件
     */
    public void release() {
        // Covers all five groupings; null slots are skipped.
        IntReadGroupMap[] maps = new IntReadGroupMap[]{yearMap, monthMap, quarterMap, dayMaps[0], dayMaps[1]};
        for (IntReadGroupMap map : maps) {
            if (map != null) {
                map.release();
            }
        }
    }

    /**
     * @param start 开始日期，null表示不限
     * @param end   结束日期，null表示不限
     * @return 日期在start到end之间(包括两端)的行
     */
    public GroupValueIndex createGroupValueIndex(DateKey start, DateKey end) {
        // The map only collects the day indexes; since they are OR-ed, its order does not affect
        // the result.
        CubeTreeMap<DateKey, GroupValueIndex> map = new CubeTreeMap<DateKey, GroupValueIndex>(BIConstant.COMPARATOR.COMPARABLE.ASC);
        putFullDates(map, start, end);
        // Starts from an empty index of rowLength rows, so a range with no dates gives an empty
        // result.
        GroupValueIndex result = LargeGroupValueIndex.createAllEmptyIndex(rowLength);
        for (GroupValueIndex gvi : map.values()) {
            result = result.OR(gvi);
        }
        // The result is restricted to shown rows only when allShowIndex is set.
        return allShowIndex == null ? result : result.AND(allShowIndex);
    }
}
