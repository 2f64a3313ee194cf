/*
 * Abstract access check: a subclass returns a PrivilegeVote for an authentication and an int id
 * for its kind of control.
 */
package com.fr.web.platform;

import com.fr.privilege.Authentication;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;

/**
 * 微件的访问控制: 判断认证过的用户能否访问
 */
public abstract class SimpleControl implements XMLable, Serializable {

    public abstract PrivilegeVote access(Authentication authentication);

    /**
     * 控制的类型
     */
    public abstract int getID();

    /**
     * Object.clone makes a shallow copy and throws unless the class implements Cloneable.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
