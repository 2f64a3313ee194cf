/*
 * Holds the front-end interaction state of one group of result cells: its name, cell type, sort
 * order and sort target, the dimension path, the child index path and whether it is expanded. The
 * fields are filled one by one through setters, and createJSON then turns them into a single JSON
 * object for the front end.
 */
package com.fr.bi.cube.engine.report;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * 结果表中一组单元格(表头、维度值、指标值、汇总)在前台的交互信息：排序、展开、联动的维度值
 */
public class CBBoxElement implements Serializable {
    private static final long serialVersionUID = 4637297614025911539L;

    private List<CBCell> cells;

    private String name;

    /**
     * 单元格的种类，比如2为维度值 3为汇总 7为维度名 9为指标名
     */
    private int type;

    /**
     * 0升序 1降序 3不排序
     */
    private int sortType;

    private String sortTargetName;

    private String sortTargetValue;

    /**
     * 联动、钻取时用的从本节点到第一层维度的值
     */
    private String dimensionJSON;

    /**
     * 展开时用的子节点序号路径，比如[0, 2]
     */
    private String indexString_x;

    private boolean expand;

    /**
     * The list is stored as given, not copied.
     */
    public CBBoxElement(List<CBCell> cells) {
        this.cells = cells;
    }



    public void setName(String name) {
        this.name = name;
    }


    public void setType(int type) {
        this.type = type;
    }


    public void setSortType(int sortType) {
        this.sortType = sortType;
    }


    public void setSortTargetName(String sortTargetName) {
        this.sortTargetName = sortTargetName;
    }


    public void setSortTargetValue(String sortTargetValue) {
        this.sortTargetValue = sortTargetValue;
    }


    public void setDimensionJSON(String dimensionJSON) {
        this.dimensionJSON = dimensionJSON;
    }


    public void setIndexString_x(String indexString_x) {
        this.indexString_x = indexString_x;
    }


    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    /**
     * @return 前台用的交互信息
     */
    public JSONObject createJSON() throws JSONException {
        // Each field is written under a key equal to its field name, so the front end reads the
        // child index path as indexString_x; the cells list is not included.
        return new JSONObject()
                .put("name", name)
                .put("type", type)
                .put("sortType", sortType)
                .put("sortTargetName", sortTargetName)
                .put("sortTargetValue", sortTargetValue)
                .put("dimensionJSON", dimensionJSON)
                .put("indexString_x", indexString_x)
                .put("expand", expand);
    }
}
