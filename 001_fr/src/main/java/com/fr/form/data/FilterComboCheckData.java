package com.fr.form.data;

/**
 * 下拉复选框的选项: 全选要选中所有的选项, 所以不分页, 一次取出所有过滤后的选项
 */
public abstract class FilterComboCheckData extends FilterComboBoxData {

    /**
     * 不分页
     *
     * @return false
     */
    protected boolean usePaging() {
        return false;
    }
}
