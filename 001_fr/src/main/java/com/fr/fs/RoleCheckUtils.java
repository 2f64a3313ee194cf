package com.fr.fs;

public class RoleCheckUtils {
    private RoleCheckUtils(){};

    /**
     * 验证是否为一个普通的角色ID
     * @param id id
     * @return bool
     */
    public static boolean isNormaID(long id){
        // Zero and positive ids are normal role ids; negative ids are not.
        return id >= 0L;
    }

    /**
     * 验证是否为一个系统超级用户组
     * @param id id
     * @return bool
     */
    public static boolean isNotNormalID(long id){
        return !isNormaID(id);
    }
}
