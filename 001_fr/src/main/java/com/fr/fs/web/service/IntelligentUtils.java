/*
 * Guesses which column of a header row holds a given kind of field (user name, password,
 * department, post or display name) by scoring each column name against a fixed keyword list. Each
 * public getter passes its own list to findIndex, which counts the keyword hits per column and
 * returns the position of the best-scoring column.
 */
package com.fr.fs.web.service;

public class IntelligentUtils {

    private final static String[] usernameNames = {
            "username", "usernames", "用户名", "user", "users", "用户", "用户名", "名称", "name", "names", "名字", "un"
    };

    private final static String[] passwordNames = {
            "password", "passwords", "pass", "密码", "密", "pw", "pws"
    };

    private final static String[] departmentNames = {
            "dp", "department", "departments", "dps",
            "部门", "科室", "depart", "科系", "院系"
    };

    private final static String[] postNames = {
            "post", "posts", "postname", "postnames", "job", "work",
            "部门", "职业", "职", "职务", "职业"
    };

    private final static String[] nameNames = {
            "name", "names", "descrip", "des", "名字", "名称", "描述", "displayname", "显示名"
    };

    public static int getUserNameIntelligentIndex(String[] cols) {
        return findIndex(cols, usernameNames);
    }

    public static int getPasswordIntelligentNameIndex(String[] cols) {
        return findIndex(cols, passwordNames);
    }

    public static int getDepartmentIntelligentNameIndex(String[] cols) {
        return findIndex(cols, departmentNames);
    }

    public static int getPostIntelligentNameIndex(String[] cols) {
        return findIndex(cols, postNames);
    }

    public static int getNameIntelligentNameIndex(String[] cols) {
        return findIndex(cols, nameNames);
    }

    /**
     * Gives each column a score: the number of keywords found in it as a case-sensitive substring.
     * Null cols gives -1. When nothing matches, every score is 0 and 0 is returned.
     */
    private static int findIndex(String[] cols, String[] bases) {
        int index = -1;

        if (cols == null) {
            return index;
        }

        int[] res = new int[cols.length];

        for (int i = 0; i < cols.length; i++) {
            res[i] = 0;

            for (int j = 0; j < bases.length; j++) {
                // For example, "username" scored against usernameNames hits "username", "user" and
                // "name", so it scores 3. A null entry in cols throws NullPointerException here.
                if (cols[i].indexOf(bases[j]) > -1) {
                    res[i]++;
                }
            }
        }

        // 从大到小查找 Result
        int maxCount = -1;
        index = 0;
        for (int k = 0; k < res.length; k++) {
            // The strict > keeps the earliest column on a tie, so scores {2, 2} return 0.
            if (res[k] > maxCount) {
                maxCount = res[k];
                index = k;
            }
        }

        return index;
    }
}
