/*
 * A value pair of a department id and a post id, usable as a set element or a map key.
 */
package com.fr.fs.cache;

/**
 * 用户的一个职务: 某部门的某岗位.
 */
public class Job {

    private long departmentid;
    private long postid;

    public Job(long departmentid, long postid) {
        this.departmentid = departmentid;
        this.postid = postid;
    }

    public long getDepartmentid() {
        return departmentid;
    }

    public long getPostid() {
        return postid;
    }

    public boolean equals(Object obj) {
        return obj instanceof Job
                && ((Job) obj).departmentid == this.departmentid
                && ((Job) obj).postid == this.postid;
    }

    public int hashCode() {
        // Each long is folded to an int by xoring its two halves; department 2 with post 3 gives
        // 31 * 2 + 3 = 65.
        return 31 * (int) (departmentid ^ (departmentid >>> 32)) + (int) (postid ^ (postid >>> 32));
    }
}
