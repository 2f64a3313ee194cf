/*
 * Derives a new DateRange from the date filter on a bound control, using the control name and
 * period settings read from JSON. With a bare number in periodvalue, the bound range is either
 * returned as is or mirrored to the equal span just before it. With first and second settings, an
 * anchor date taken from the bound filter is shifted by the first period. It is then widened to a
 * whole year, quarter, month, seven days or one day by the second. parseJSON must run before
 * transPara, which reads every field it sets.
 */
package com.fr.bi.report.data.filter.value.date;

import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.report.data.target.filter.DateFilter;
import com.fr.bi.report.data.target.filter.TargetFilter;
import com.fr.json.JSONObject;
import com.fr.json.JSONParser;
import com.fr.stable.StringUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PeriodPara implements JSONParser {

    /**
     * Key into the control filter map that transPara looks up; empty or unset yields an empty
     * range.
     */
    private String bindwidget;
    /**
     * Unit of the first shift: 0 moves years and 2 moves months; any other value shifts nothing.
     */
    private int firstType;
    /**
     * Unit of the second step: -1 whole year, 1 quarter, 2 month, 3 a seven-day span, 4 a single
     * day.
     */
    private int secondType = -1;
    private int firstValue = -1;
    private int secondValue = -1;

    /**
     * Stays -1 unless periodvalue is a bare number; then 0 returns the bound range itself and any
     * other value mirrors it.
     */
    private int useSameStep = -1;

    /**
     * True when the matching isbefore flag is 0, which makes the shift go back in time.
     */
    private boolean firstBefore;
    private boolean secondBefore;


    public PeriodPara() {

    }

    public String getBindwidget() {
        return this.bindwidget;
    }


    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("bindwidget")) {
            bindwidget = jo.getString("bindwidget");
        }
        if (jo.has("periodvalue")) {
            Object periodvalue = jo.get("periodvalue");
            if (periodvalue instanceof JSONObject) {
                JSONObject periodJo = jo.getJSONObject("periodvalue");
                // Once first is present, firstvalue and firstisbefore must be there too or getInt
                // throws; the same holds for second.
                if (periodJo.has("first")) {
                    firstValue = periodJo.getInt("firstvalue");
                    firstType = periodJo.getInt("first");
                    firstBefore = periodJo.getInt("firstisbefore") == 0;
                }
                if (periodJo.has("second")) {
                    secondValue = periodJo.getInt("secondvalue");
                    secondType = periodJo.getInt("second");
                    secondBefore = periodJo.getInt("secondisbefore") == 0;
                }
            } else {
                // A bare periodvalue is cast straight to Integer.
                useSameStep = (Integer) periodvalue;
            }

        }
    }

    /**
     * No binding, an empty filter list or a non-date filter gives an empty DateRange, while a date
     * filter without a value gives null.
     */
    public DateRange transPara(Map<String, List<TargetFilter>> controlFilter) {
        DateRange newRange = new DateRange();
        if (StringUtils.isEmpty(bindwidget) || controlFilter.get(bindwidget) == null || controlFilter.get(bindwidget).size() == 0) {
            return newRange;
        }
        TargetFilter filter = controlFilter.get(bindwidget).get(0);
        if (!(filter instanceof DateFilter)) {
            return newRange;
        }
        DateFilterValue filterValue = ((DateFilter) filter).getFilterValue();
        if (filterValue == null) {
            return null;
        }
        // DateKey slots: 0 is the year, 1 the quarter, 2 the month, 4 the day
        if (useSameStep != -1) {
            // This branch casts the bound value to DateRangeFilterValue.
            DateRange newrangeValue = ((DateRangeFilterValue) filterValue).getRange();
            if (useSameStep == 0 || newrangeValue == null) {
                return newrangeValue;
            }
            DateKey start = newrangeValue.getStart();
            DateKey end = newrangeValue.getEnd();
            if (start == null || end == null) {
                return newrangeValue;
            }
            DateKey newStart = new DateKey();
            DateKey newEnd = new DateKey();
            // Month slots feed Calendar.MONTH directly, so they are zero-based here; the time of
            // day in each calendar comes from the current clock.
            Calendar farCalendar = Calendar.getInstance();
            farCalendar.set(Calendar.YEAR, start.get(0));
            farCalendar.set(Calendar.MONTH, start.get(2));
            farCalendar.set(Calendar.DAY_OF_MONTH, start.get(4));
            Calendar nearCalendar = Calendar.getInstance();
            nearCalendar.set(Calendar.YEAR, end.get(0));
            nearCalendar.set(Calendar.MONTH, end.get(2));
            nearCalendar.set(Calendar.DAY_OF_MONTH, end.get(4));
            Calendar newFarCalendar = Calendar.getInstance();
            // The new span ends at the old start and reaches back by the old length: 2015-03-10 to
            // 2015-03-20 gives 2015-02-28 to 2015-03-10.
            newFarCalendar.setTimeInMillis(farCalendar.getTimeInMillis() * 2 - nearCalendar.getTimeInMillis());
            newStart.set(0, newFarCalendar.get(Calendar.YEAR));
            newStart.set(2, newFarCalendar.get(Calendar.MONTH));
            newStart.set(4, newFarCalendar.get(Calendar.DAY_OF_MONTH));
            newEnd.set(0, farCalendar.get(Calendar.YEAR));
            newEnd.set(2, farCalendar.get(Calendar.MONTH));
            newEnd.set(4, farCalendar.get(Calendar.DAY_OF_MONTH));
            newRange = new DateRange(newStart, newEnd);
        } else {
            DateKey range = null;

            // The anchor is the first key in a value set or the start of a bound range; an empty
            // set leaves it null.
            if (filterValue instanceof DateKeyTargetFilterValue) {
                Set values = ((DateKeyTargetFilterValue) filterValue).getValues();
                if (values.size() > 0) {
                    range = (DateKey) values.iterator().next();
                }
            } else {
                DateRange rangevalue = ((DateRangeFilterValue) filterValue).getRange();
                if (rangevalue == null) {
                    return null;
                } else {
                    range = ((DateRangeFilterValue) filterValue).getRange().getStart();
                }
            }
            // Any exception in here, such as from a null anchor, is swallowed and leaves newRange
            // as the empty range made at the top.
            try {

                Calendar sCalendar = Calendar.getInstance();
                sCalendar.set(Calendar.YEAR, range.get(0));
                // A nonzero quarter slot wins over the month slot: quarter 2 gives Calendar month
                // 3. A day of 0 or less becomes 1.
                sCalendar.set(Calendar.MONTH, range.get(1) == 0 ? range.get(2) : (range.get(1) - 1) * 3);
                sCalendar.set(Calendar.DAY_OF_MONTH, Math.max(range.get(4), 1));
                DateKey newStart = new DateKey();
                DateKey newEnd = new DateKey();
                // Example: anchor 2015-05-10 with first 0, value 1 and before set moves to
                // 2014-05-10.
                switch (firstType) {
                    case 0:
                        sCalendar.add(Calendar.YEAR, firstBefore ? 0 - firstValue : firstValue);
                        break;
                    case 2:
                        sCalendar.add(Calendar.MONTH, firstBefore ? 0 - firstValue : firstValue);
                        break;
                    default:
                        break;
                }
                switch (secondType) {
                    case -1://只根据第一个周期来
                        // Covers the full calendar year of the shifted date: 2014-05-10 gives
                        // 2014-01-01 to 2014-12-31.
                        sCalendar.set(Calendar.DAY_OF_MONTH, 1);
                        sCalendar.set(Calendar.MONTH, Calendar.JANUARY);
                        newStart.set(0, sCalendar.get(Calendar.YEAR));
                        newStart.set(2, sCalendar.get(Calendar.MONTH));
                        newStart.set(4, 1);
                        sCalendar.add(Calendar.YEAR, 1);
                        sCalendar.add(Calendar.DAY_OF_MONTH, -1);
                        newEnd.set(0, sCalendar.get(Calendar.YEAR));
                        newEnd.set(2, sCalendar.get(Calendar.MONTH));
                        newEnd.set(4, sCalendar.get(Calendar.DAY_OF_MONTH));
                        break;
                    case 1:
                        // Setting day 1 before moving months keeps a lenient Calendar from rolling
                        // a day such as the 31st into the next month.
                        sCalendar.set(Calendar.DAY_OF_MONTH, 1);
                        // Snaps to the quarter's first month, then moves whole quarters: May
                        // becomes April, and one quarter before gives January 1 to March 31.
                        sCalendar.set(Calendar.MONTH, sCalendar.get(Calendar.MONTH) / 3 * 3);
                        sCalendar.add(Calendar.MONTH, secondBefore ? 0 - secondValue * 3 : secondValue * 3);
                        newStart.set(0, sCalendar.get(Calendar.YEAR));
                        newStart.set(2, sCalendar.get(Calendar.MONTH));
                        newStart.set(4, 1);
                        // Adding three months and then taking away one day lands on the last day
                        // of that quarter.
                        sCalendar.add(Calendar.MONTH, 3);
                        sCalendar.add(Calendar.DAY_OF_MONTH, -1);
                        newEnd.set(0, sCalendar.get(Calendar.YEAR));
                        newEnd.set(2, sCalendar.get(Calendar.MONTH));
                        newEnd.set(4, sCalendar.get(Calendar.DAY_OF_MONTH));
                        break;
                    case 2:
                        // One calendar month: one month after 2015-05-10 gives 2015-06-01 to
                        // 2015-06-30.
                        sCalendar.set(Calendar.DAY_OF_MONTH, 1);
                        sCalendar.add(Calendar.MONTH, secondBefore ? 0 - secondValue : secondValue);
                        newStart.set(0, sCalendar.get(Calendar.YEAR));
                        newStart.set(2, sCalendar.get(Calendar.MONTH));
                        newStart.set(4, 1);
                        sCalendar.add(Calendar.MONTH, 1);
                        sCalendar.add(Calendar.DAY_OF_MONTH, -1);
                        newEnd.set(0, sCalendar.get(Calendar.YEAR));
                        newEnd.set(2, sCalendar.get(Calendar.MONTH));
                        newEnd.set(4, sCalendar.get(Calendar.DAY_OF_MONTH));
                        break;
                    case 4:
                        // Start and end are the same day, secondValue days before or after the
                        // anchor.
                        sCalendar.add(Calendar.DAY_OF_MONTH, secondBefore ? 0 - secondValue : secondValue);
                        newStart.set(0, sCalendar.get(Calendar.YEAR));
                        newStart.set(2, sCalendar.get(Calendar.MONTH));
                        newStart.set(4, sCalendar.get(Calendar.DAY_OF_MONTH));
                        newEnd.set(0, sCalendar.get(Calendar.YEAR));
                        newEnd.set(2, sCalendar.get(Calendar.MONTH));
                        newEnd.set(4, sCalendar.get(Calendar.DAY_OF_MONTH));
                        break;
                    case 3:
                        // Forward steps add seven days per step plus one and backward steps
                        // subtract seven per step, then the span runs seven days: one week after
                        // 2015-05-10 gives 2015-05-18 to 2015-05-24.
                        sCalendar.add(Calendar.DAY_OF_MONTH, secondBefore ? 0 - secondValue * 7 : secondValue * 7 + 1);
                        newStart.set(0, sCalendar.get(Calendar.YEAR));
                        newStart.set(2, sCalendar.get(Calendar.MONTH));
                        newStart.set(4, sCalendar.get(Calendar.DAY_OF_MONTH));
                        sCalendar.add(Calendar.DAY_OF_MONTH, 6);
                        newEnd.set(0, sCalendar.get(Calendar.YEAR));
                        newEnd.set(2, sCalendar.get(Calendar.MONTH));
                        newEnd.set(4, sCalendar.get(Calendar.DAY_OF_MONTH));
                        break;
                    // Any other second type leaves both new keys unset.
                    default:
                        break;
                }
                newRange = new DateRange(newStart, newEnd);
            } catch (Exception e) {

            }
        }
        return newRange;

    }

}
