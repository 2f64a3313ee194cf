/*
 * Pairs a role's Authority with its Allocation for the filter's map, which is keyed by the
 * authority's name. The constructor and setAllocation both swap null for an empty Allocation, so
 * getAllocation never returns null.
 */
package com.fr.privilege.allocation;

import com.fr.privilege.Authority;

import java.io.Serializable;

/**
 * 一个角色和分给它的权限
 */
public class AuthorityAllocation implements Serializable {

    private Authority authority;
    private Allocation allocation;

    public AuthorityAllocation(Authority authority, Allocation allocation) {
        this.authority = authority;
        this.allocation = allocation == null ? new Allocation() : allocation;
    }

    public Authority getAuthority() {
        return authority;
    }

    public Allocation getAllocation() {
        return allocation;
    }

    public void setAllocation(Allocation allocation) {
        this.allocation = allocation == null ? new Allocation() : allocation;
    }
}
