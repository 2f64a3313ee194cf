/*
 * Groups one cached user with three raw sets that code in the same package fills directly, through
 * package access.
 */
package com.fr.fs.cache;

import com.fr.fs.base.entity.User;

import java.util.HashSet;
import java.util.Set;

/**
 * UserCache里缓存的一个用户: 用户本身, 他的自定义角色id(Long), 岗位角色(CompanyRole)和职务(Job).
 */
public class UserCacheInfo {

    final Set customRoleSet = new HashSet();
    final Set companyRoleSet = new HashSet();
    final Set jobSet = new HashSet();

    private User user;

    /**
     * 缓存中用户的副本: 改它不改缓存
     */
    public User getUser() {
        // When no user has been set, this returns null instead of a clone; a clone failure
        // surfaces as an unchecked IllegalStateException.
        if (user == null) {
            return null;
        }
        try {
            return (User) user.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setUser(User user) {
        this.user = user;
    }
}
