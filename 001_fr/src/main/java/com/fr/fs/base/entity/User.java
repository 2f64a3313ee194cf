/*
 * Holds one platform user's account fields, turns them into the JSON shapes the platform sends
 * out, and reads a submitted object back through parseJSON. Identity comes from the id inherited
 * from DAOBean. hashCode4Properties mixes only id and username, while equals4Properties compares
 * every field, so users that compare equal always hash alike. The JSON writers build on each
 * other: the edit view is the base, and the uneditable view adds id to it. clone is public, and
 * toString prints just the username.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.Date;

/**
 * 平台用户
 */
public class User extends DAOBean implements Cloneable {

    private String username;
    private String password;
    private String realname;
    private Date birthday;
    /**
     * New users default to male; parseJSON never touches this flag, and it also leaves birthday
     * and workphone alone.
     */
    private boolean male = true;
    private String mobile;
    private String workphone;
    private String email;

    public User() {
    }

    /**
     * Sets only the inherited id; every other field stays null and male stays true.
     */
    public User(long id) {
        this.id = id;
    }

    /**
     * Private: only the full constructor below chains here, to set the three account fields.
     */
    private User(String username, String password, String realname) {
        this.username = username;
        this.password = password;
        this.realname = realname;
    }

    public User(String username, String password, String realname, Date birthday, boolean male,
                String mobile, String workphone, String email) {
        this(username, password, realname);
        this.birthday = birthday;
        this.male = male;
        this.mobile = mobile;
        this.workphone = workphone;
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public boolean isMale() {
        return male;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWorkphone() {
        return workphone;
    }

    public void setWorkphone(String workphone) {
        this.workphone = workphone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * 用户自己可以修改的信息: 真实姓名, 手机和邮箱
     */
    public JSONObject createEditInfoJSONConfig() throws JSONException {
        // Also writes username, and leaves out password, birthday, gender and workphone.
        JSONObject jo = new JSONObject();
        jo.put("username", username);
        jo.put("realname", realname);
        jo.put("mobile", mobile);
        jo.put("email", email);
        return jo;
    }

    /**
     * 权限配置里列出的用户信息, 不含密码
     */
    public JSONObject createUnEditInfoJSONConfig() throws JSONException {
        // Reuses the edit view and only adds id, so any key added there appears here as well.
        JSONObject jo = createEditInfoJSONConfig();
        jo.put("id", id);
        return jo;
    }

    /**
     * 分享模板时选择的用户
     */
    public JSONObject createJSON4Share() throws JSONException {
        // Builds a fresh object rather than reusing the edit view, so mobile and email stay out.
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("username", username);
        jo.put("realname", realname);
        return jo;
    }

    /**
     * 读取用户名、真实姓名、手机和邮箱, 没有id的是新用户; 新用户才从这里读密码.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        // An absent id becomes -1, which the check below treats as a new user; an id of 0 counts
        // as an existing user.
        this.id = jo.optLong("id", -1);
        // Missing keys become null and overwrite any value this user already held.
        this.username = jo.optString("username", null);
        this.realname = jo.optString("realname", null);
        this.mobile = jo.optString("mobile", null);
        this.email = jo.optString("email", null);
        // For an existing user, the password field keeps whatever it held before the call.
        if (this.id < 0) {
            this.password = jo.optString("password", null);
        }
    }

    protected int hashCode4Properties() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int, then mixes in the username; for example, id 5 with a
        // null username gives 31 * (31 + 5) + 0 = 1116.
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + (username == null ? 0 : username.hashCode());
        return result;
    }

    public boolean equals4Properties(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        User ano = (User) obj;
        // Compares id and all eight properties, with ComparatorUtils comparing the object-valued
        // ones; the hash uses only a subset of these, so equal users still hash the same.
        return id == ano.id
                && ComparatorUtils.equals(username, ano.username)
                && ComparatorUtils.equals(password, ano.password)
                && ComparatorUtils.equals(realname, ano.realname)
                && male == ano.male
                && ComparatorUtils.equals(birthday, ano.birthday)
                && ComparatorUtils.equals(mobile, ano.mobile)
                && ComparatorUtils.equals(workphone, ano.workphone)
                && ComparatorUtils.equals(email, ano.email);
    }

    /**
     * Widens clone to public and delegates to DAOBean; UserCacheInfo.getUser hands out the result
     * of this call.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Returns the bare username, which is null for a user built from an id alone.
     */
    public String toString() {
        return username;
    }
}
