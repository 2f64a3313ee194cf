/*
 * Shared constants and small factories for the BI engine. It sets the thread pool size from the
 * processor count, gives the null markers used when writing cube columns, and defines sort
 * comparators that handle null. It lists the chart types, and it builds number and string filter
 * values from a JSON "type" code. Each factory picks a class by type, lets that object parse the
 * same JSON, and returns null for an unknown code.
 */
package com.fr.bi.data;

import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.report.data.filter.value.number.NumberFilterValue;
import com.fr.bi.report.data.filter.value.number.NumberRangeFilterValue;
import com.fr.bi.report.data.filter.value.string.StringBOTTOMNFilterValue;
import com.fr.bi.report.data.filter.value.string.StringEndWithFilterValue;
import com.fr.bi.report.data.filter.value.string.StringFilterValue;
import com.fr.bi.report.data.filter.value.string.StringINFilterValue;
import com.fr.bi.report.data.filter.value.string.StringLikeFilterValue;
import com.fr.bi.report.data.filter.value.string.StringNotINFilterValue;
import com.fr.bi.report.data.filter.value.string.StringNotLikeFilterValue;
import com.fr.bi.report.data.filter.value.string.StringNotNullFilterValue;
import com.fr.bi.report.data.filter.value.string.StringNullFilterValue;
import com.fr.bi.report.data.filter.value.string.StringStartWithFilterValue;
import com.fr.bi.report.data.filter.value.string.StringTOPNFilterValue;
import com.fr.bi.report.widget.BIChartDefine;
import com.fr.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * BI的常量
 */
public class BIConstant {

    /**
     * Read once, when the class loads; a later change in available processors is not reflected.
     */
    public static final int AVAILABLEPROCESSORS = Runtime.getRuntime().availableProcessors();

    /**
     * The pool is sized to one thread per available processor.
     */
    public static final int THREADPOOLSIZE = AVAILABLEPROCESSORS;

    /**
     * cube文件的常量
     */
    public static final class CUBEINDEX {
        /**
         * 未设置cube路径时，cube在环境路径下的位置
         */
        public static final String BASEPATH = File.separator + "cubes";

        /**
         * 字符串按GBK存储，一个字符最多占的字节数
         */
        public static final int CODE_LEN = 2;

        /**
         * 字符串列的空值，读回时为null
         */
        public static final byte[] NULLSTRING = new byte[]{-1};

        /**
         * 空行，读回时为null
         */
        public static final byte[] NULLBYTES = new byte[0];

        /**
         * 日期列的空值
         */
        public static final DateKey NULLDATEKEY = createNullDateKey();

        /**
         * Sets positions 0 through 4 of a new key to -1; no other positions are touched.
         */
        private static DateKey createNullDateKey() {
            DateKey key = new DateKey();
            for (int i = 0; i < 5; i++) {
                key.set(i, -1);
            }
            return key;
        }
    }

    /**
     * 排序用的比较器，空值在最前
     */
    public static final class COMPARATOR {

        /**
         * Comparators for values that implement Comparable, with null handled before compareTo is
         * called.
         */
        public static final class COMPARABLE {
            public static final Comparator ASC = new ComparableComparator(true);
            public static final Comparator DESC = new ComparableComparator(false);
        }

        public static final class STRING {
            /**
             * 按中文拼音顺序
             */
            public static final Comparator ASC_STRING_CC = new ChineseStringComparator(true);
            public static final Comparator DESC_STRING_CC = new ChineseStringComparator(false);
        }
    }

    /**
     * Puts null before any value, then negates the whole result for descending order. So in
     * descending order nulls come last: compare(null, "a") gives -1 for ASC and 1 for DESC.
     */
    private static class ComparableComparator implements Comparator, Serializable {
        private static final long serialVersionUID = -2342455062768213683L;
        private boolean asc;

        ComparableComparator(boolean asc) {
            this.asc = asc;
        }

        @Override
        public int compare(Object o1, Object o2) {
            int result;
            if (o1 == o2) {
                result = 0;
            } else if (o1 == null) {
                result = -1;
            } else if (o2 == null) {
                result = 1;
            } else {
                // Throws ClassCastException if o1 does not implement Comparable.
                result = ((Comparable) o1).compareTo(o2);
            }
            return asc ? result : -result;
        }
    }

    /**
     * Orders values by the Chinese-locale collation of their toString text, with the same null
     * rule and sign flip as ComparableComparator.
     */
    private static class ChineseStringComparator implements Comparator, Serializable {
        private static final long serialVersionUID = 7283659716522310478L;
        private boolean asc;
        /**
         * Transient and created lazily in compare, so a deserialized comparator builds its own
         * collator on first use.
         */
        private transient Collator collator;

        ChineseStringComparator(boolean asc) {
            this.asc = asc;
        }

        @Override
        public int compare(Object o1, Object o2) {
            if (collator == null) {
                collator = Collator.getInstance(Locale.CHINA);
            }
            int result;
            if (o1 == o2) {
                result = 0;
            } else if (o1 == null) {
                result = -1;
            } else if (o2 == null) {
                result = 1;
            } else {
                String s1 = o1.toString();
                String s2 = o2.toString();
                // When the collator calls two strings equal, String.compareTo breaks the tie.
                // Different strings such as variants that collate alike then still get a fixed,
                // repeatable order.
                result = collator.compare(s1, s2);
                if (result == 0) {
                    result = s1.compareTo(s2);
                }
            }
            return asc ? result : -result;
        }
    }

    /**
     * 图表组件的图表类型
     */
    public static final class CHARTDEFINE {
        /**
         * Each chart type pairs a numeric id with a name; the ids are not contiguous, since DONUT
         * uses 15.
         */
        public static final BIChartDefine BAR = new BIChartDefine(0, "bar");
        public static final BIChartDefine ACCUMULATED_BAR = new BIChartDefine(1, "accumulated_bar");
        public static final BIChartDefine LINE = new BIChartDefine(2, "line");
        public static final BIChartDefine SQUARE = new BIChartDefine(3, "square");
        public static final BIChartDefine PIE = new BIChartDefine(4, "pie");
        public static final BIChartDefine TIAO = new BIChartDefine(5, "tiao");
        public static final BIChartDefine ACCUMULATED_TIAO = new BIChartDefine(6, "accumulated_tiao");
        public static final BIChartDefine DASHBOARD = new BIChartDefine(7, "dashboard");
        public static final BIChartDefine MAP = new BIChartDefine(8, "map");
        public static final BIChartDefine DONUT = new BIChartDefine(15, "donut");
    }

    /**
     * 指标值的过滤条件，按json中的type创建：0在范围内 1不在范围内
     */
    public static final class TARGETFILTERTYPE {

        /**
         * @return 过滤条件，type不认识时为null
         */
        public static NumberFilterValue createNumberFilterValue(JSONObject jo, long userId) throws Exception {
            NumberFilterValue filterValue;
            // A missing type is read as 0, so JSON without a type yields an in-range filter.
            switch (jo.optInt("type", 0)) {
                case 0:
                    filterValue = new NumberRangeFilterValue(true);
                    break;
                case 1:
                    filterValue = new NumberRangeFilterValue(false);
                    break;
                default:
                    // Unknown codes return null before any parsing, so callers must check for
                    // null.
                    return null;
            }
            filterValue.parseJSON(jo, userId);
            return filterValue;
        }
    }

    /**
     * 字符串过滤条件，按json中的type创建
     */
    public static final class STRINGFILTERTYPE {

        /**
         * @param jo     过滤条件，type取值与各过滤条件的getType相同
         * @param userId 当前用户
         * @return 过滤条件，type不认识时为null
         */
        public static StringFilterValue createStringFilterValue(JSONObject jo, long userId) throws Exception {
            StringFilterValue filterValue;
            // A missing type is read as 0, which gives an IN filter.
            switch (jo.optInt("type", 0)) {
                case 0:
                    filterValue = new StringINFilterValue();
                    break;
                case 1:
                    filterValue = new StringNotINFilterValue();
                    break;
                case 2:
                    filterValue = new StringLikeFilterValue();
                    break;
                case 3:
                    filterValue = new StringNotLikeFilterValue();
                    break;
                case 4:
                    filterValue = new StringNullFilterValue();
                    break;
                case 5:
                    filterValue = new StringNotNullFilterValue();
                    break;
                case 6:
                    filterValue = new StringStartWithFilterValue();
                    break;
                case 7:
                    filterValue = new StringEndWithFilterValue();
                    break;
                case 8:
                    filterValue = new StringTOPNFilterValue();
                    break;
                case 9:
                    filterValue = new StringBOTTOMNFilterValue();
                    break;
                default:
                    return null;
            }
            // The chosen filter reads the rest of its settings from the same JSON object, using
            // the current user id.
            filterValue.parseJSON(jo, userId);
            return filterValue;
        }
    }
}
