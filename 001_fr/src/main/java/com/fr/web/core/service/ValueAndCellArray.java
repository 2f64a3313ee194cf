/*
 * Pairs one value with the cells that hold it, plus the flags filtered and grouped, both false by
 * default. ValueAndCellArrayComparator orders these objects by value alone.
 */
package com.fr.web.core.service;

import com.fr.report.cell.AnalyCellElement;

/**
 * 某网格内容及其对应网格的组合
 * 
 */
public class ValueAndCellArray {
    private Object value;                       //某网格内容
    private AnalyCellElement[] cells;       //该内容对应的网格
    
    //分组和筛选
    private boolean filtered = false; 
    private boolean grouped = false;
    
    /**
     * Both fields go through the setters; the array reference is stored as given.
     */
    public ValueAndCellArray(Object value, AnalyCellElement[] cells) {
        setValue(value);
        setCells(cells);
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return this.value;
    }

    public void setCells(AnalyCellElement[] cells) {
        this.cells = cells;
    }

    public AnalyCellElement[] getCells() {
        return cells;
    }
    
    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }
    
    public boolean isFiltered() {
        return filtered;
    }
    
    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }
    
    public boolean isGrouped() {
        return grouped;
    }    
}
