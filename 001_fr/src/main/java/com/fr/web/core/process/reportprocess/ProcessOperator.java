/*
 * Resolves who may edit a report in a fill-in process from an operator string, and answers
 * membership and naming questions about that set. The one-argument constructor reads ':'-separated
 * nodes of the form type-source-ids. Nodes with source 3 pull ids from a named data set by
 * matching column values against the full user or role list from ProcessUtils.P(). Later nodes
 * narrow the result through parentIDs, which carries one node's outcome into the next. The
 * two-argument constructor reads the plain type-id-id form that toString writes. Role ids look
 * like prefix_id, with prefix 1 for company roles and 2 for custom roles, and contains,
 * isUnderTakeBy and the static helpers rely on that underscore to tell roles from users.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.base.fservice.FServicePrivilegeProvider;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.process.ProcessUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 填报流程报表编辑人
 * 每个节点形如 类型-来源-id-id，多个节点以':'分隔
 */
public class ProcessOperator {

    /**
     * 用户类型
     */
    public final static int TYPE_USER = 1;

    /**
     * 角色类型
     */
    public final static int TYPE_ROLE = 2;

    /**
     * 数据源类型
     */
    public final static int TYPE_DATASOURCE = 3;

    /**
     * 公司角色
     */
    public final static int ROLE_COMPANY = 1;

    /**
     * 自定义角色
     */
    public final static int ROLE_CUSTOM = 2;

    /**
     * Positions inside one '-'-split node: the type comes first, then the source, then the table
     * name for data-set nodes.
     */
    private static final int TYPE_INDEX = 0;

    private static final int DATASOURCE_INDEX = 1;

    private static final int TABLE_INDEX = 2;

    /**
     * Number of leading parts, type and source, that come before any ids. A node must have more
     * parts than this to be used, so "1-2" is ignored.
     */
    private static final int MIN_LENGTH = 2;

    /**
     * Data-set nodes with four parts are type-source-table-column, and five parts add a parent
     * column before the current column. Any other length yields no ids.
     */
    private static final int MIN_SOURCE_LENGTH = 4;

    private static final int MAX_SOURCE_LENGTH = 5;

    /**
     * Each parsed node overwrites both fields, so after construction they hold the values of the
     * last usable node.
     */
    private int type = 0;

    private int dataSource = 1;

    /**
     * Stays null when no node yields ids.
     */
    private String[] ids;

    /**
     * Ids gathered by earlier nodes. Data-set nodes after the first keep only rows whose parent
     * column matches one of these ids, then replace the list with their own result.
     */
    private ArrayList<String> parentIDs = new ArrayList<>();

    public ProcessOperator() {
    }

    public ProcessOperator(String str) {
        // Nodes are handled in order and each one rewrites ids, so the final ids come from the
        // last usable node. The ids are then sorted as strings, so {"9","10"} becomes {"10","9"}.
        if (str != null) {
            String[] arr = str.split(":");
            for (int m = 0; m < arr.length; m++) {
                String nodeStr = arr[m];
                // m is the index in the ':' split, counting empty segments, so a leading ':' makes
                // the first real node count as m = 1.
                if (StringUtils.isNotEmpty(nodeStr)) {
                    String[] operatorStr = nodeStr.split("-");
                    int operatorStrL = operatorStr.length;
                    if (operatorStrL > MIN_LENGTH) {
                        dealNodeString(operatorStr, operatorStrL, m);
                    }
                }
            }
        }
        if (ids != null) {
            Arrays.sort(ids);
        }
    }

    private void dealNodeString(String[] operatorStr, int operatorStrL, int m) {
        // A non-numeric type or source throws NumberFormatException out of the constructor, since
        // nothing on this path catches it.
        type = Integer.parseInt(operatorStr[TYPE_INDEX]);
        dataSource = Integer.parseInt(operatorStr[DATASOURCE_INDEX]);
        boolean isUser;
        JSONArray ja;
        // Type 1 matches against all users; any other type matches against all roles.
        if (type == TYPE_USER) {
            isUser = true;
            ja = ProcessUtils.P().getAllUsers(false);
        } else {
            isUser = false;
            ja = ProcessUtils.P().getAllRoles();
        }
        // Source 3 means a data set. Any other source lists ids directly from the third part on:
        // "1-2-5-7" gives ids {"5","7"}, which are also appended to parentIDs.
        if (dataSource == TYPE_DATASOURCE) {
            dealIDS4Node(ja, operatorStr, operatorStrL, m, isUser);
        } else {
            // 直接给出的id
            ids = new String[operatorStrL - MIN_LENGTH];
            for (int i = 0; i < operatorStrL - MIN_LENGTH; i++) {
                ids[i] = operatorStr[i + MIN_LENGTH];
                parentIDs.add(ids[i]);
            }
        }
    }

    /**
     * 从数据集中取出节点的id，格式为 类型-来源-表名-列 或 类型-来源-表名-上级列-当前列
     */
    private void dealIDS4Node(JSONArray ja, String[] operatorStr, int operatorStrL, int m, boolean isUser) {
        try {
            // An empty table name yields nothing. A missing table or a failed model creation is
            // logged and leaves ids as they were.
            String tableName = operatorStr[TABLE_INDEX];
            if (StringUtils.isEmpty(tableName)) {
                return;
            }
            TableData tableData = DatasourceManager.getInstance().getTableData(tableName);
            Calculator c = Calculator.createCalculator();
            DataModel dataModel = tableData.createDataModel(c, tableName);
            int rowCount = dataModel.getRowCount();
            // With four parts, the first-node rule is always applied to the last column. With five
            // parts, the first node (m = 0) uses only its current column, and later nodes filter
            // by the parent column.
            if (operatorStrL == MIN_SOURCE_LENGTH) {
                String currentNode = operatorStr[operatorStrL - 1];
                dealIDS4FirstNode(rowCount, dataModel, currentNode, ja, isUser);
            } else if (operatorStrL == MAX_SOURCE_LENGTH) {
                String parentNode = operatorStr[operatorStrL - 2];
                String currentNode = operatorStr[operatorStrL - 1];
                if (m == 0) {
                    dealIDS4FirstNode(rowCount, dataModel, currentNode, ja, isUser);
                } else {
                    dealIDS4OtherNode(rowCount, dataModel, parentNode, currentNode, ja, isUser);
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * For each row, the cell in column currentNode, a numeric column index, is compared with each
     * candidate's value, username and realname (or its department and post names for roles). The
     * first matching candidate not yet in parentIDs is added. If the first match is already
     * present, the search moves on to a later match. ids is rebuilt after each row and stays
     * unchanged when the data set has no rows.
     */
    private void dealIDS4FirstNode(int rowCount, DataModel dataModel, String currentNode, JSONArray ja, boolean isUser) {
        try {
            for (int i = 0; i < rowCount; i++) {
                // The cast needs String cells. A non-string cell throws, the error is logged, and
                // the loop stops with the rows read so far kept in ids.
                String id = (String) dataModel.getValueAt(i, Integer.parseInt(currentNode));
                int k = ja.length();
                for (int j = 0; j < k; j++) {
                    JSONObject jb = ja.getJSONObject(j);
                    boolean isNeed = isNeedInProcess(jb, isUser, id);
                    String node = jb.getString("value");
                    if (isNeed && !parentIDs.contains(node)) {
                        parentIDs.add(jb.getString("value"));
                        break;
                    }
                }
                ids = parentIDs.toArray(new String[parentIDs.size()]);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * 只保留上级列属于上一节点id的行所对应的当前列id
     */
    private void dealIDS4OtherNode(int rowCount, DataModel dataModel, String parentNode, String currentNode,
                                   JSONArray ja, boolean isUser) {
        // Example: with parentIDs {"u1"} and a row whose parent column holds u1's username and
        // whose current column holds another user's realname, that other user's value is
        // collected. Rows whose parent value matches no id in parentIDs add nothing, and each
        // current value adds the first matching candidate not already in list.
        ArrayList<String> list = new ArrayList<>();
        try {
            for (int i = 0; i < rowCount; i++) {
                String value = (String) dataModel.getValueAt(i, Integer.parseInt(parentNode));
                int k = ja.length();
                for (int j = 0; j < k; j++) {
                    JSONObject jb = ja.getJSONObject(j);
                    boolean isNeed = isNeedInProcess(jb, isUser, value);
                    String id = jb.getString("value");
                    if (isNeed && parentIDs.contains(id)) {
                        String currentID = (String) dataModel.getValueAt(i, Integer.parseInt(currentNode));
                        for (int m = 0; m < k; m++) {
                            JSONObject jsonObject = ja.getJSONObject(m);
                            boolean isCurrentNeed = isNeedInProcess(jsonObject, isUser, currentID);
                            if (isCurrentNeed) {
                                String node = jsonObject.getString("value");
                                if (!list.contains(node)) {
                                    list.add(jsonObject.getString("value"));
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when every row succeeds. The list then becomes both ids and the new
            // parentIDs, so the next node filters against this level. On an exception, both keep
            // their earlier contents.
            ids = list.toArray(new String[list.size()]);
            parentIDs.clear();
            parentIDs = list;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * Matches the candidate's value or one of its two name fields, so a data set may hold either
     * ids or names. A missing key throws JSONException, which ends the caller's whole row loop.
     */
    private boolean isNeedInProcess(JSONObject jb, boolean isUser, String value) throws JSONException {
        if (isUser) {
            return ComparatorUtils.equals(jb.getString("value"), value)
                    || ComparatorUtils.equals(jb.getString("username"), value)
                    || ComparatorUtils.equals(jb.getString("realname"), value);
        }
        return ComparatorUtils.equals(jb.getString("value"), value)
                || ComparatorUtils.equals(jb.getString("departmentname"), value)
                || ComparatorUtils.equals(jb.getString("postname"), value);
    }

    /**
     * 创建ProcessOperator
     *
     * @param str         operator字段
     * @param sortedIndex 只取该位置的id，越界时取全部id
     */
    public ProcessOperator(String str, int sortedIndex) {
        // Expects type-id-id with no source part. sortedIndex picks one id, counted from zero
        // after the type: "1-5-7" with 1 gives {"7"}, while -1 or 2 gives {"5","7"}. Ids are not
        // sorted here, and a string with no '-' leaves ids null and type 0.
        if (str != null) {
            String[] arr = str.split("-");
            if (arr.length > 1) {
                type = Integer.parseInt(arr[0]);
                if (sortedIndex < 0 || sortedIndex >= arr.length - 1) {
                    ids = new String[arr.length - 1];
                    for (int i = 0; i < arr.length - 1; i++) {
                        ids[i] = arr[i + 1];
                    }
                } else {
                    ids = new String[1];
                    ids[0] = arr[sortedIndex + 1];
                }
            }
        }
    }

    /**
     * 是否为用户类型
     *
     * @return 是则返回true
     */
    public boolean isUser() {
        return type == TYPE_USER;
    }

    /**
     * 是否为角色类型
     *
     * @return 是则返回true
     */
    public boolean isRole() {
        // Any type other than 1 counts as a role, including the 0 left when nothing was parsed.
        return !isUser();
    }

    /**
     * 返回节点id组
     *
     * @return 节点id组
     */
    public String[] getIds() {
        return ids;
    }

    /**
     * 返回节点数
     *
     * @return 节点数
     */
    public int getOperatorCount() {
        return ArrayUtils.getLength(ids);
    }

    /**
     * 是否包含该指定id
     *
     * @param id 用户id
     * @return 包含则返回true
     */
    public boolean contains(long id) {
        // Converts the id to decimal text. For role operators this never matches, because role ids
        // need an underscore.
        return contains(id + "");
    }

    /**
     * 是否包含该指定id
     *
     * @param id 用户id
     * @return 包含则返回true
     */
    public boolean contains(String id) {
        if (id != null) {
            // Only user operators, and role operators asked about a prefix_id string, search ids;
            // every other case returns false.
            if (type == TYPE_USER || (type == TYPE_ROLE && id.contains("_"))) {
                return ArrayUtils.contains(ids, id);
            }
        }
        return false;
    }

    /**
     * 用户是否有资格填此报表
     *
     * @param userid 用户id
     * @return 有资格则为true
     */
    public boolean isUnderTakeBy(long userid) {
        // Checks the user id directly, then each company role as "1_<role>", then each custom role
        // as "2_<role>". For a role operator holding "2_4", a member of custom role 4 passes at
        // the last step.
        if (contains(userid)) {
            return true;
        }
        FServicePrivilegeProvider p = ProcessUtils.P();
        long[] companyRoles = p.getCompanyRolesByUserId(userid);
        if (checkRolesUnderTake(companyRoles, true)) {
            return true;
        }
        long[] customRoles = p.getCustomRolesByUserId(userid);
        if (checkRolesUnderTake(customRoles, false)) {
            return true;
        }
        return false;
    }

    /**
     * 判断角色id数组是否具有填完该报表的权限
     *
     * @param ids       id数组
     * @param isCompany 公司角色则为true
     * @return 有权限则为true
     */
    public boolean checkRolesUnderTake(long[] ids, boolean isCompany) {
        // Builds strings such as "1_12" for company role 12 and returns on the first match. An
        // empty array gives false.
        String prefix = (isCompany ? ROLE_COMPANY : ROLE_CUSTOM) + "";
        for (int i = 0; i < ids.length; i++) {
            if (contains(prefix + "_" + ids[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取'-'转义的字符串的类型(TYPE_USER 或 TYPE_ROLE)，没有匹配即返回-1
     *
     * @param str '-'转义的字符串
     * @return 类型(TYPE_USER 或 TYPE_ROLE)，没有匹配即返回-1
     */
    public static int getOperatorType(String str) {
        // Decided only by whether an underscore is present; nothing else in the string is checked.
        if (str != null) {
            if (str.contains("_")) {
                return TYPE_ROLE;
            } else {
                return TYPE_USER;
            }
        }
        return -1;
    }

    /**
     * 返回保存形式的字符串
     *
     * @return type-ids
     */
    @Override
    public String toString() {
        // Writes type-ids without the source part, so type 1 with {"3","5"} gives "1-3-5". That is
        // the form the two-argument constructor reads; the one-argument constructor would take the
        // 3 as a source.
        String s = type + "";
        for (int i = 0; i < ids.length; i++) {
            s += "-" + ids[i];
        }
        return s;
    }

    /**
     * 返回显示形式的字符串
     *
     * @return type-names
     */
    public String toNameString() {
        // Builds a localized label, a colon, then comma-separated names. Role ids {"1_3","2_4"}
        // give the role label followed by the name of company role 3 and the name of custom role
        // 4.
        String s = "";
        if (type == TYPE_USER) {
            s += Inter.getLocText("User") + ":";
            for (int i = 0; i < ids.length; i++) {
                s += ProcessUtils.getUserName(ProcessUtils.getIdFromStr(ids[i]));
                if (i < ids.length - 1) {
                    s += ",";
                }
            }
        } else {
            s += Inter.getLocText("Role") + ":";
            for (int i = 0; i < ids.length; i++) {
                s += getRoleName(ids[i]);
                if (i < ids.length - 1) {
                    s += ",";
                }
            }
        }
        return s;
    }

    /**
     * 返回JSONArray形式
     *
     * @return JSONArray
     */
    public JSONArray toJSONArray() {
        JSONArray ja = new JSONArray();
        for (int i = 0; i < ids.length; i++) {
            ja.put(getOperatorJSON(ids[i]));
        }
        return ja;
    }

    /**
     * 返回所有用户id
     *
     * @return userid组
     */
    public long[] getAllUserId() {
        // User operators return their ids in order, with duplicates kept. Role operators expand
        // each role to its members and pass the combined result through ProcessUtils.unique.
        if (type == TYPE_USER) {
            long[] res = new long[ids.length];
            for (int i = 0; i < ids.length; i++) {
                res[i] = ProcessUtils.getIdFromStr(ids[i]);
            }
            return res;
        } else {
            long[] res = new long[0];
            for (int i = 0; i < ids.length; i++) {
                res = ArrayUtils.addAll(res, getRoleUserId(ids[i]));
            }
            return ProcessUtils.unique(res);
        }
    }

    /**
     * 返回该节点描述串所定义的所有用户id
     *
     * @param idStr idStr
     * @return 用户id组
     */
    public static long[] getAllUserId(String idStr) {
        if (idStr == null) {
            return new long[0];
        }
        // An underscore marks a role, whose members are returned; otherwise the string is read as
        // a single user id.
        if (idStr.contains("_")) {
            return getRoleUserId(idStr);
        }
        return new long[]{ProcessUtils.getIdFromStr(idStr)};
    }

    /**
     * 返回角色所对应的所有用户id
     *
     * @param idStr idStr
     * @return 用户id组
     */
    public static long[] getRoleUserId(String idStr) {
        if (idStr == null || !idStr.contains("_")) {
            return new long[0];
        }
        long[] res = new long[0];
        // The part after the first underscore is the role id. A prefix other than 1 or 2 yields an
        // empty array.
        String[] arr = idStr.split("_");
        if (isCompanyRole(idStr)) {
            res = ArrayUtils.addAll(res, ProcessUtils.P().getUsersByCompanyRoleId(ProcessUtils.getIdFromStr(arr[1])));
        } else if (isCustomRole(idStr)) {
            res = ArrayUtils.addAll(res, ProcessUtils.P().getUsersByCustomRoleId(ProcessUtils.getIdFromStr(arr[1])));
        }
        return res;
    }

    /**
     * 根据idStr返回JSONObject
     *
     * @param idStr idStr
     * @return JSONObject  {value:"idstr", text:"user/rolename"}
     */
    public static JSONObject getOperatorJSON(String idStr) {
        JSONObject jo = new JSONObject();
        if (idStr == null) {
            return jo;
        }
        try {
            String name = "";
            long id;
            // If the name lookup throws, the error is logged and the returned object stays empty,
            // with neither value nor text.
            if (idStr.contains("_")) {
                name = getRoleName(idStr);
            } else {
                id = ProcessUtils.getIdFromStr(idStr);
                name = ProcessUtils.getUserName(id);
            }
            jo.put("value", idStr);
            jo.put("text", name);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        return jo;
    }

    /**
     * 返回是否为公司角色的id
     *
     * @param id id
     * @return 是则为true
     */
    public static boolean isCompanyRole(String id) {
        if (id == null) {
            return false;
        }
        if (!id.contains("_")) {
            return false;
        }
        // Compares the numeric prefix before the first underscore. A non-numeric prefix throws
        // NumberFormatException to the caller.
        return Integer.parseInt(id.split("_")[0]) == ROLE_COMPANY;
    }

    /**
     * 返回是否为自定义角色的id
     *
     * @param id id
     * @return 是则为true
     */
    public static boolean isCustomRole(String id) {
        if (id == null) {
            return false;
        }
        if (!id.contains("_")) {
            return false;
        }
        return Integer.parseInt(id.split("_")[0]) == ROLE_CUSTOM;
    }

    /**
     * 返回其名字
     *
     * @param id userid，roleid
     * @return userName，roleName
     */
    public static String getOperatorName(String id) {
        if (id == null) {
            return null;
        }
        if (!id.contains("_")) {
            return ProcessUtils.getUserName(ProcessUtils.getIdFromStr(id));
        }
        return getRoleName(id);
    }

    /**
     * 返回角色名
     *
     * @param idStr 角色类型_角色id
     * @return 角色名
     */
    public static String getRoleName(String idStr) {
        // Takes the role id from the last underscore-separated part, whereas getRoleUserId uses
        // the second part. Any prefix other than 1 falls through to the custom role name.
        String[] arr = idStr.split("_");
        long id = ProcessUtils.getIdFromStr(arr[arr.length - 1]);//角色id
        if (isCompanyRole(idStr)) {
            return ProcessUtils.getCompanyRoleName(id);
        }
        return ProcessUtils.getCustomRoleName(id);
    }

    @Override
    public boolean equals(Object obj) {

        // Equal means the same type and the same ids in the same order. Because the one-argument
        // constructor sorts ids, two strings listing the same ids in different orders compare
        // equal. Null ids on either side give false, and dataSource and parentIDs are not
        // compared.
        if (!(obj instanceof ProcessOperator)) {
            return false;
        }
        ProcessOperator p = (ProcessOperator) obj;

        if (p.type != type) {
            return false;            // 先判 类型

        }
        if (p.ids == null || ids == null) {
            return false;            // 再判 非空
        }

        if (p.ids.length != ids.length) return false;        // 最后判 每一个元素的index应该一样

        for (int i = 0; i < ids.length; i++) {
            if (!ComparatorUtils.equals(p.ids[i], ids[i])) {
                return false;
            }
        }
        return true;
    }

}
