/*
 * User record for table-data storage. Name and password are fixed at construction and profile
 * fields are set later. Custom roles and jobs are gathered into sets by looking names up through
 * the TableDataSyncDB singleton. getUser builds a User from id, name, password, real name, email
 * and mobile only, leaving out department, post, role, custom roles and jobs.
 */
package com.fr.fs.cache.tabledata;

import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.Job;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TableDataUser extends TableDataDAOBean implements Cloneable {
    private String userName;
    private String password;
    private String department;
    private Long departmentPid;
    private String post;
    private String name;
    private String email;
    private String mobile;

    private String role;
    /**
     * Holds CustomRole objects; as a HashSet it keeps one of any two roles that are equal by
     * CustomRole equality.
     */
    private Set sroles = new HashSet();
    private Set jobs = new HashSet();

    /**
     * Only constructor; the user name and password setters are private, so those values cannot
     * change after this.
     */
    public TableDataUser(long id, String username, String password){
        this.setId(id);
        this.setUserName(username);
        this.setPassword(password);
    }

    public User getUser(){
        User user = new User(id);
        user.setUsername(userName);
        user.setPassword(password);
        user.setRealname(name);
        user.setEmail(email);
        user.setMobile(mobile);
        return user;
    }

    public String getUserName() {
        return userName;
    }

    private void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    private void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return this.email;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getPostValue() {
        return post;
    }

    public void setPostValue(String post) {
        this.post = post;
    }

    public String getDepartmentValue() {
        return department;
    }

    public void setDepartmentValue(String department) {
        this.department = department;
    }
    public Long getDepartmentPid() {
        return departmentPid;
    }

    public void setDepartmentPid(Long departmentPid) {
        this.departmentPid = departmentPid;
    }

    public String getRoleValue() {
        return role;
    }

    public void setRoleValue(String role) {
        this.role = role;
    }

    /**
     * Adds whatever findSRoleBySRoleName returns for the name, null included.
     */
    public void addSrole(String rolename) throws CloneNotSupportedException{
    	CustomRole cr = TableDataSyncDB.getInstance().findSRoleBySRoleName(rolename);
    	sroles.add(cr);
    }

    public Iterator getSroleIterator(){
    	return sroles.iterator();
    }

    /**
     * Resolves the department by name and parent id and the post by name, then stores a Job built
     * from their two ids. A lookup that returns null makes getId throw NullPointerException before
     * anything is added.
     */
    public void addJob(String departmentname, String postname, Long pid) throws CloneNotSupportedException{
    	Job job = new Job(TableDataSyncDB.getInstance().findDepartmentByDPNameAndPid(departmentname, pid).getId() , TableDataSyncDB.getInstance().findPostByPostName(postname).getId());
    	jobs.add(job);
    }

    /**
     * Iterators come straight from the sets, so removing through them changes this user.
     */
    public Iterator getJobIterator(){
    	return jobs.iterator();
    }

}
