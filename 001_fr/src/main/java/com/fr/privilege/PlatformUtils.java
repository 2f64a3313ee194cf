/*
 * Turns the session attribute fr_free_authority into Authority objects and turns Authority arrays
 * back into an FArray of their names.
 */
package com.fr.privilege;

import com.fr.general.FArray;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * platform 权限 工具类，主要用来生成 Authority
 */
public class PlatformUtils {

    private PlatformUtils() {
    }

    /**
     * A String value is split on commas, so "a,b" gives two authorities named a and b; a String[]
     * gives one authority per element; a missing attribute or any other type gives an empty array.
     */
    public static Authority[] createSessionAuthorities(HttpServletRequest req, HttpServletResponse res){
        HttpSession session = req.getSession(false);
        Object resultInfo = session.getAttribute("fr_free_authority");
        Authority[] authorities = new Authority[0];
        if (resultInfo instanceof String){
            String[] result = ((String) resultInfo).split(",");
            List<Authority> list = new ArrayList<Authority>();
            for (String aResult : result) {
                list.add(new Authority(aResult));
            }
            authorities = list.toArray(new Authority[list.size()]);

        }else if (resultInfo instanceof String[]){
            String[] result = (String[]) resultInfo;
            int len = result.length;
            authorities = new Authority[len];
            for (int i = 0; i < len;i ++){
                authorities[i] = new Authority(result[i]);
            }
        }
        return authorities;
    }

    /**
     * Names are added in array order; a null array yields an empty FArray instead of null.
     */
    public static FArray obtainAuthority(Authority[] authorities) {
        FArray authorityNameArray = new FArray();
        if (authorities != null) {
            for (Authority authority : authorities) {
                authorityNameArray.add(authority.getName());
            }
        }
        return authorityNameArray;
    }
}
