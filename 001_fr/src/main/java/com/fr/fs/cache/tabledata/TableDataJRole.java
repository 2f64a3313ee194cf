/*
 * A position role row whose id is fixed at construction; its department and post fields, and its
 * description, are filled in afterwards through setters.
 */
package com.fr.fs.cache.tabledata;

/**
 * 同步数据集方式下的岗位角色: 部门(名字和id)与岗位名.
 */
public class TableDataJRole extends TableDataDAOBean {

    private String dpName;
    /**
     * A boxed Long, so the department id can be null, unlike the primitive row id.
     */
    private Long dpId;
    private String postName;
    private String description;

    public TableDataJRole(long id) {
        this.id = id;
    }

    public String getDpName() {
        return dpName;
    }

    public void setDpName(String dpName) {
        this.dpName = dpName;
    }

    public Long getDpId() {
        return dpId;
    }

    public void setDpId(Long dpId) {
        this.dpId = dpId;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
