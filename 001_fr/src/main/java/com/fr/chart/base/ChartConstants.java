/*
 * Holds the column names that condition attributes use to refer to series index, series name,
 * project name, category index, category name and value. Each name comes with an array of
 * equivalent localised spellings to accept in their place.
 */
package com.fr.chart.base;

/**
 * 图表用到的常量.
 * 条件属性中用来取系列序号, 系列名, 项目名的列名, 以及各语言下与之等价的列名.
 */
public class ChartConstants {

    /**
     * 条件中表示系列序号的列名
     */
    public static final String SERIES_INDEX = "SERIES_INDEX";

    /**
     * 条件中表示系列名的列名
     */
    public static final String SERIES_NAME = "SERIES_NAME";

    /**
     * 条件中表示甘特图项目名(即系列名)的列名
     */
    public static final String PROJECT_ID = "PROJECT_ID";

    /**
     * 条件中表示分类序号的列名
     */
    public static final String CATEGORY_INDEX = "CATEGORY_INDEX";

    /**
     * 条件中表示分类名的列名
     */
    public static final String CATEGORY_NAME = "CATEGORY_NAME";

    /**
     * 条件中表示值的列名
     */
    public static final String VALUE = "VALUE";

    /**
     * 与SERIES_INDEX等价的列名
     */
    public static final String[] SERIES_INDEX_KEYS = new String[]{"系列序号", "Series Index", "SeriesIndex"};

    /**
     * 与SERIES_NAME等价的列名
     */
    public static final String[] SERIES_NAME_KEYS = new String[]{"系列名", "Series Name", "SeriesName"};

    /**
     * 与PROJECT_ID等价的列名
     */
    public static final String[] PROJECT_ID_KEYS = new String[]{"项目名", "Project ID", "ProjectID"};

    /**
     * 与CATEGORY_INDEX等价的列名
     */
    public static final String[] CATEGORY_INDEX_KEYS = new String[]{"分类序号", "Category Index", "CategoryIndex"};

    /**
     * 与CATEGORY_NAME等价的列名
     */
    public static final String[] CATEGORY_NAME_KEYS = new String[]{"分类名", "Category Name", "CategoryName"};

    /**
     * 与VALUE等价的列名
     */
    public static final String[] VALUE_KEYS = new String[]{"值", "Value"};

    /**
     * The constructor is private, so the class is used only through its static constants.
     */
    private ChartConstants() {
    }
}
