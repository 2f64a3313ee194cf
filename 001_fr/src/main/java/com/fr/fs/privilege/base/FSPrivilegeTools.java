/*
 * Decides what a user may see or edit in the platform's entry tree and in the report template
 * tree. Entry privileges arrive as a set of EntryTypeAndID values, where type 0 marks a folder and
 * folder id -1 acts as a grant on everything; the checks climb from an entry through its parent
 * folders via EntryControl until parentId is no longer positive. Template privileges arrive as
 * RoleTemplatePrivilege paths with page, write and design flags; filterFile and
 * getReportletsOfCurrentEnv recurse through report folders, keeping nodes whose path fits a
 * privilege at the requested level and copying that privilege's flags onto the node.
 */
package com.fr.fs.privilege.base;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.EntryControl;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.platform.entry.Entry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * 权限工具类
 *
 */
public class FSPrivilegeTools {

    /**
     * 页面权限
     */
    public final static int FILTERLEVELPAGE = 1;
    /**
     * 填报权限
     */
    public final static int FILTERLEVELWRITE = 2;
    /**
     * 设计权限
     */
    public final static int FILTERLEVELDESIGN = 3;
    /**
     * 没有任何权限，只是过滤后缀名
     */
    public final static int FILTERLEVELNONE = 0;

    private static FSPrivilegeTools INSTANCE = new FSPrivilegeTools();

    private FSPrivilegeTools(){}

    /**
     * 获取单例
     */
    public static FSPrivilegeTools getInstance(){
        return INSTANCE;
    }

    /**
     * Grants edit when the set holds the root marker, when the entry itself is held with edit 1,
     * or when any held folder with edit 1 is an ancestor of the entry; the ancestor climb repeats
     * once for each such folder grant.
     */
    public boolean hasFolderEditPrivilege(Set privileges, EntryTypeAndID entryTypeAndID) {
        if(privileges.contains(EntryTypeAndID.getInstance(0, -1L))){
            return true;
        } else {
            for(Object privilege : privileges) {
                EntryTypeAndID eti = (EntryTypeAndID)privilege;
                if( ComparatorUtils.equals(eti, entryTypeAndID) && eti.getEdit() == 1L) {
                    return true;
                }
                //如果不相等，查看其父目录是否拥有目录的可编辑权限
                if(eti.getType() == 0 && eti.getEdit() == 1) {
                    // The climb starts from the target entry, not from the privilege; e.g. entry 7
                    // in folder 5 inside folder 2 matches a folder grant on 2 on the second step.
                    Entry entry = EntryControl.getInstance().getEntry(entryTypeAndID.getType(), entryTypeAndID.getId());
                    while(entry.getParentId() > 0){
                        if( entry.getParentId() == eti.getId() ) {
                            return true;
                        }
                        entry = EntryControl.getInstance().getEntry(0, entry.getParentId());
                    }
                }
            }
        }

        return false;
    }

    /**
     * 获取文件和目录的权限
     * @param privileges 权限
     * @param entryTypeAndID 文件/目录相关信息
     *
     * 目录权限 从子到父按照距离进行查找
     *
     */
    public EntryTypeAndID getEntryPrivilege(Set privileges, EntryTypeAndID entryTypeAndID) {
        //查看file 自己本身
        EntryTypeAndID entryTypeAndIDNoFolder = getEntryPrivilegeNoFolder(privileges, entryTypeAndID);
        // getEntryPrivilegeNoFolder returns the held privilege when one equals the argument, else
        // the argument itself, so a caller's own non-zero view value also ends the search here.
        if(entryTypeAndIDNoFolder.getView() != 0L) {
            return entryTypeAndIDNoFolder;
        }

        //查看目录权限
        //只有没找到期望的查看或编辑目录，则从父目录中进行查找，这里要反向迭代查找！
        Entry entry = EntryControl.getInstance().getEntry(entryTypeAndID.getType(), entryTypeAndID.getId());
        // The nearest parent with any non-zero view decides and stops the climb, even if a farther
        // folder grants more. Rights are nested: authorized is copied only with view 1 and edit
        // only with authorized 1, and they are written onto the caller's entryTypeAndID object.
        while(entry.getParentId() > 0) {
            EntryTypeAndID pEntryTypeAndIDNoFolder = getEntryPrivilegeNoFolder(privileges, EntryTypeAndID.getInstance(0, entry.getParentId()));
            if(pEntryTypeAndIDNoFolder.getView() != 0L ) {
                if( pEntryTypeAndIDNoFolder.getView() == 1L) {
                    entryTypeAndID.setView(1L);
                    if(pEntryTypeAndIDNoFolder.getAuthorized() == 1L) {
                        entryTypeAndID.setAuthorized(1L);
                        if(pEntryTypeAndIDNoFolder.getEdit() == 1L) {
                            entryTypeAndID.setEdit(1L);
                        }
                    }
                }
                return entryTypeAndID;
            }
            entry = EntryControl.getInstance().getEntry(0, entry.getParentId());
        }
        //查看有没有root权限，-1的设置全部权限。
        if(privileges.contains(EntryTypeAndID.getInstance(0, -1L))) {
            entryTypeAndID.setView(1L);//所有目录都可查看
            entryTypeAndID.setAuthorized(1L);
            entryTypeAndID.setEdit(1L);
        }
        return entryTypeAndID;
    }

    /**
     * 某个用户是否拥有扩展配置的权限
     * @param reportPath 管理平台左侧文件目录树中的路径名
     * @param templateSets 用户对应的权限模板
     */
    public boolean hasDesignPrivilege(String reportPath, Set templateSets) throws Exception {
        // Both paths get the same leading-slash treatment before comparing. A design grant covers
        // its exact path and everything below it: a grant on a covers /a/b.cpt, while the added
        // trailing slash stops it from covering /ab.cpt.
        reportPath = StringUtils.perfectStart(reportPath, "/");
        Iterator iterator = templateSets.iterator();
        while (iterator.hasNext()) {
            RoleTemplatePrivilege roleTemplatePrivilege = (RoleTemplatePrivilege) iterator.next();
            String privilgePath = StringUtils.perfectStart(roleTemplatePrivilege.getPath(), "/");
            if( roleTemplatePrivilege.getDesign() == 1 && (ComparatorUtils.equals(reportPath, privilgePath)
                    || reportPath.startsWith(privilgePath.endsWith("/") ? privilgePath : privilgePath + "/"))){
                return true;
            }
        }
        return false;
    }

    public boolean hasPageOrWritePrivilege(String reportPath, Set templateSets) throws Exception  {
        reportPath = StringUtils.perfectStart(reportPath, "/");
        Iterator iterator = templateSets.iterator();
        while(iterator.hasNext()) {
            RoleTemplatePrivilege roleTemplatePrivilege = (RoleTemplatePrivilege)iterator.next();
            String privilgePath = StringUtils.perfectStart(roleTemplatePrivilege.getPath(), "/");
            // Unlike the design check, page or write rights match only the exact path, with no
            // inheritance from a granted folder.
            if( (roleTemplatePrivilege.getPage() == 1 || roleTemplatePrivilege.getWrite() == 1)
                    && ComparatorUtils.equals(privilgePath, reportPath)){
                return true;
            }
        }
        return false;
    }

    /**
     * 根据模板的权限过滤文件
     * @param fileNodes 过滤所有文件 包括报表和扩展
     * @param templateSets 模板权限，包括报表的展现，编辑，扩展权限
     * @param filteredNodes 过滤后保留的文件节点
     * @param level 过滤所依据的权限级别
     */
    public void filterFile(FileNode[] fileNodes, Set templateSets, ArrayList filteredNodes, int level) throws Exception {
        for (int i = 0; i < fileNodes.length; i++) {
            String nodePath = fileNodes[i].getEnvPath();// 绝对路径reportlets/测试/1.cpt，uuid路径reportlets/多路径整合/8a80d006446b6c7e.cpt
            int idx = nodePath.indexOf("/");
            // name is the path from the first slash on, so reportlets/测试/1.cpt gives /测试/1.cpt;
            // nodes whose remainder is blank are skipped.
            String name = nodePath.substring(idx);
            if(StringUtils.isBlank(name)){
                continue;
            }
            Iterator iterator = templateSets.iterator();
            while(iterator.hasNext()) {
                RoleTemplatePrivilege roleTemplatePrivilege = (RoleTemplatePrivilege) iterator.next();
                // Only privileges passing the level check are tested; the first whose path fits
                // wins, its page, write and design flags overwrite the node's, and the break keeps
                // later privileges from changing them, so with several fitting grants the set's
                // iteration order picks the flags.
                if(hasPrivilege(roleTemplatePrivilege, level)){
                    if(examineTemplatePath(fileNodes[i], roleTemplatePrivilege)) {
                        fileNodes[i].setPage(roleTemplatePrivilege.getPage());
                        fileNodes[i].setWrite(roleTemplatePrivilege.getWrite());
                        fileNodes[i].setDesign(roleTemplatePrivilege.getDesign());
                        filteredNodes.add(fileNodes[i]);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 判断是否能在管理平台目录树中展示这个节点
     * 如果是目录，那么它的子路径集合中存在一个templatePath，那么就显示，进入管理平台后根据操作权限再限制哪些节点是禁用可添加的
     * 如果不是目录，那么是文件，必须与RoleTemplatePrivilege的根目录相同，那么就显示
     *
     * @param fileNode 某个文件节点
     * @param rtp 从RoleTemplatePrivilege对象中抽取出来的路径对象
     * @return 是否可以展现在管理平台目录树中
     */
    private boolean examineTemplatePath(FileNode fileNode, RoleTemplatePrivilege rtp) {
        String nodePath = fileNode.getEnvPath();// 绝对路径reportlets/测试/1.cpt，uuid路径reportlets/多路径整合/8a80d006446b6c7e.cpt
        int idx = nodePath.indexOf("/");
        String tPath = nodePath.substring(idx);
        //路径一字不差相等的情况显示
        if(ComparatorUtils.equals(tPath, "/" + rtp.getPath())){
            return true;
        }
        String[] tPaths = StringUtils.perfectStart(tPath,"/").split("/");//用户名,目录1,目录2,报表cpt
        String[] rtpPaths = StringUtils.perfectStart(rtp.getPath(),"/").split("/");//rtp对象中只有用户名,目录

        //templatePaths和rtpPaths都不为空
        if(tPaths.length > rtpPaths.length){
            int len = rtpPaths.length;// 只用比较长度较小的排除长度较长的
            for(int i = 0; i < len; i++ ){
                if(!ComparatorUtils.equals(tPaths[i], rtpPaths[i])){
                    return false;
                }
            }
            return true;
        }else if(fileNode.isDirectory() && rtpPaths.length > tPaths.length){
            //一定要加上那种可以任意拖动的情况。
            int len = tPaths.length;
            for(int i = 0; i < len; i++ ){
                if(!ComparatorUtils.equals(tPaths[i], rtpPaths[i])){
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * 根据RoleTemplatePrivilege过滤扩展报表
     * @param fns 不包括iframe和作业，fns内容是扩展报表
     */
    public static JSONArray getReportletsOfCurrentEnv(FileNode[] fns, Set templateSets, IdGenerator idGenerator, String fileType, int level) throws Exception {

        JSONArray reportletsJSONA = new JSONArray();
        // The suffix filter runs on every level; privilege filtering of children happens below
        // through filterFile before recursion, so nodes passed in at the top are taken as given.
        fns = ReportWebUtils.filterAndSortFile(fns, fileType);//后缀过滤
        for (int i = 0; i < fns.length; i++) {
            FileNode fn = fns[i];
            // Drops the leading reportlets/ by its length plus the slash, 11 characters, so
            // reportlets/a/b.cpt yields a/b.cpt.
            String reportletPath = fn.getEnvPath().substring("reportlets".length() + 1);// 除去reportlets/
            JSONObject reportletsJSON = new JSONObject();
            // The object is added to the array before its fields are set, so when a put throws a
            // JSONException the error is logged and the partly filled object stays in the result.
            reportletsJSONA.put(reportletsJSON);
            try {
                reportletsJSON.put("id", idGenerator.generateId());
                reportletsJSON.put("text", fn.getName());
                reportletsJSON.put("value", fn.getName());
                reportletsJSON.put("path", reportletPath);
                reportletsJSON.put("complete", true);
                reportletsJSON.put("isexpand", false);

                reportletsJSON.put("page", fn.getPage());
                reportletsJSON.put("write", fn.getWrite());
                reportletsJSON.put("design", fn.getDesign());

                if (fn.isDirectory()) {
                    reportletsJSON.put("hasChildren", true);
                    // Each directory lists its children from the current environment, filters them
                    // at the same level and recurses, so the JSON depth follows the folder depth.
                    FileNode[] fileNodes = FRContext.getCurrentEnv().listFile(fn.getEnvPath());
                    ArrayList<FileNode> tempArrayList = new ArrayList<FileNode>();
                    FSPrivilegeTools.getInstance().filterFile(fileNodes, templateSets, tempArrayList, level);
                    FileNode[] resultChildrenNodes = new FileNode[tempArrayList.size()];
                    int len = tempArrayList.size();
                    for (int m = 0; m < len; m++) {
                        resultChildrenNodes[m] = tempArrayList.get(m);
                    }
                    reportletsJSON.put("ChildNodes", getReportletsOfCurrentEnv(resultChildrenNodes, templateSets, idGenerator, fileType, level));
                }

            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return reportletsJSONA;
    }


    /**
     *是否为报表的模板 cpt 和 frm文件
     */
    private boolean isCptOrFrm(RoleTemplatePrivilege roleTemplatePrivilege) {
        String path = roleTemplatePrivilege.getPath();
        return path.endsWith(".cpt") || path.endsWith(".frm");
    }

    /**
     * FILTERLEVELNONE and any unknown level accept every privilege, leaving only path matching and
     * the suffix filter.
     */
    private boolean hasPrivilege(RoleTemplatePrivilege roleTemplatePrivilege, int level){
        if(level == FILTERLEVELPAGE){
            return roleTemplatePrivilege.getPage() == 1;
        } else if(level == FILTERLEVELWRITE){
            return roleTemplatePrivilege.getWrite() == 1;
        } else if(level == FILTERLEVELDESIGN){
            return roleTemplatePrivilege.getDesign() == 1;
        } else {
            return true;
        }
    }

    /**
     * 查询parent的权限
     * @return edit的权限；
     */
    private long getEditFromParent(Set privilegeSet, Entry entry) {
        while(entry != null && entry.getParentId() > 0) {// 查看Entry表对应的目录
            EntryTypeAndID parentEntryTypeAndId = EntryTypeAndID.getInstance(0, entry.getParentId());
            for(Object privilege : privilegeSet) {
                EntryTypeAndID entryTypeAndID = (EntryTypeAndID)privilege;

                if(ComparatorUtils.equals(entryTypeAndID, parentEntryTypeAndId)) {
                    return entryTypeAndID.getEdit();
                }
            }

            entry = EntryControl.getInstance().getEntry(0, entry.getParentId());
        }
        return 0;
    }

    /**
     * 获取权限，包含 option 和 edit权限...
     * @param privileges 权限集合
     * @param entryTypeAndID 文件/目录
     * @return 返回的权限
     */
    private EntryTypeAndID getEntryPrivilegeNoFolder(Set privileges, EntryTypeAndID entryTypeAndID) {
        // Returns the element held in the set rather than the argument when they compare equal, so
        // callers read the stored view, authorized and edit values; with no match the argument
        // comes back unchanged.
        for(Object privilege : privileges) {
            EntryTypeAndID eti = (EntryTypeAndID)privilege;
            if( ComparatorUtils.equals(eti, entryTypeAndID)) {
                return eti;
            }
        }
        return entryTypeAndID;
    }

}
