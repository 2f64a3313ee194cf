/*
 * Holds a role's granted template paths in four FileFrag lists (view, write, design and Excel
 * submit) plus a set of data connection names. A check asks each FileFrag in a list whether it
 * contains a path, and the folder state builds on that check with a prefix match. readXML handles
 * one child element per call and sorts it into a list by tag name, writeXML emits the same tags
 * back, and clone copies each collection so the copy can be changed separately.
 */
package com.fr.privilege.allocation;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 一个角色分到的权限: 可查看、填报、设计、Excel提交的模板或文件夹, 可用的数据连接.
 */
public class Allocation implements XMLable {

    private List views = new ArrayList();
    private List writes = new ArrayList();
    private List designs = new ArrayList();
    private List excelSubmits = new ArrayList();
    /**
     * Connection names are kept in a set, so a name added twice is stored once.
     */
    private HashSet dsPrivilege = new HashSet();

    public void addView(FileFrag ff) {
        add(views, ff);
    }

    public FileFrag getView(int index) {
        return (FileFrag) views.get(index);
    }

    public int getViewCount() {
        return views.size();
    }

    public void addWrite(FileFrag ff) {
        add(writes, ff);
    }

    public FileFrag getWrite(int index) {
        return (FileFrag) writes.get(index);
    }

    public int getWriteCount() {
        return writes.size();
    }

    public void addDesign(FileFrag ff) {
        add(designs, ff);
    }

    public FileFrag getDesign(int index) {
        return (FileFrag) designs.get(index);
    }

    public int getDesignCount() {
        return designs.size();
    }

    public void addExcelSubmit(FileFrag ff) {
        add(excelSubmits, ff);
    }

    public void removeExcelSubmit(FileFrag ff) {
        excelSubmits.remove(ff);
    }

    public FileFrag getExcelSubmit(int index) {
        return (FileFrag) excelSubmits.get(index);
    }

    public int getExcelSubmitCount() {
        return excelSubmits.size();
    }

    public HashSet getDSPrivilege() {
        return dsPrivilege;
    }

    public void setDSPrivilege(HashSet dsPrivilege) {
        // A null argument is replaced by an empty set, so addDSPrivilege and writeXML can use the
        // field without a null check.
        this.dsPrivilege = dsPrivilege == null ? new HashSet() : dsPrivilege;
    }

    public void addDSPrivilege(String connectionName) {
        dsPrivilege.add(connectionName);
    }

    /**
     * 是否可以查看该模板(路径以"/"开头)
     */
    public boolean canView(String path) {
        return contains(views, path);
    }

    public boolean canWrite(String path) {
        return contains(writes, path);
    }

    public boolean canDesign(String path) {
        return contains(designs, path);
    }

    /**
     * 文件夹的状态: 0没有, 1整个文件夹, 2其中的部分
     */
    int viewFolderState(String folderPath) {
        // The result is 0 for no access, 1 when the whole folder is granted and 2 when only part
        // of it is; folderState below shows how each value is reached.
        return folderState(views, folderPath);
    }

    int writeFolderState(String folderPath) {
        return folderState(writes, folderPath);
    }

    int designFolderState(String folderPath) {
        return folderState(designs, folderPath);
    }

    private static void add(List list, FileFrag ff) {
        // Null fragments and ones equal to an existing entry are ignored, so each list keeps its
        // insertion order without repeats.
        if (ff != null && !list.contains(ff)) {
            list.add(ff);
        }
    }

    private static boolean contains(List list, String path) {
        for (int i = 0, len = list.size(); i < len; i++) {
            // The loop returns at the first fragment that accepts the path, and an empty list
            // gives false.
            if (((FileFrag) list.get(i)).contains(path)) {
                return true;
            }
        }
        return false;
    }

    private static int folderState(List list, String folderPath) {
        // A fragment covering the folder itself returns 1 before any prefix test runs.
        if (contains(list, folderPath)) {
            return 1;
        }
        for (int i = 0, len = list.size(); i < len; i++) {
            String path = ((FileFrag) list.get(i)).getPath();
            // Returns 2 when a granted path begins with the folder path; for example, folder
            // "/reports" with a granted "/reports/a.cpt" gives 2. The test is a plain string
            // prefix.
            if (path != null && folderPath != null && path.startsWith(folderPath)) {
                return 2;
            }
        }
        return 0;
    }

    public void readXML(XMLableReader reader) {
        // Each child element is handled on its own, and anything that is not a child element is
        // ignored.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            String path = reader.getAttrAsString("path", null);
            // DS elements carry a name instead of a path; every other tag needs a path, and a tag
            // with a path but an unknown name is dropped.
            if (ComparatorUtils.equals("DS", tagName)) {
                String name = reader.getAttrAsString("name", null);
                if (name != null) {
                    dsPrivilege.add(name);
                }
            } else if (path != null) {
                // folder defaults to false when the attribute is absent.
                FileFrag ff = new FileFrag(path, reader.getAttrAsBoolean("folder", false));
                if (ComparatorUtils.equals("View", tagName)) {
                    addView(ff);
                } else if (ComparatorUtils.equals("Write", tagName)) {
                    addWrite(ff);
                } else if (ComparatorUtils.equals("Design", tagName)) {
                    addDesign(ff);
                } else if (ComparatorUtils.equals("ExcelSubmit", tagName)) {
                    addExcelSubmit(ff);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writeFrags(writer, "View", views);
        writeFrags(writer, "Write", writes);
        writeFrags(writer, "Design", designs);
        writeFrags(writer, "ExcelSubmit", excelSubmits);
        // Connection names come out in HashSet iteration order, which need not match the order
        // they were added.
        Iterator it = dsPrivilege.iterator();
        while (it.hasNext()) {
            Object name = it.next();
            if (name != null) {
                writer.startTAG("DS").attr("name", name.toString()).end();
            }
        }
    }

    private static void writeFrags(XMLPrintWriter writer, String tag, List list) {
        for (int i = 0, len = list.size(); i < len; i++) {
            FileFrag ff = (FileFrag) list.get(i);
            // Fragments whose path StringUtils.isNotEmpty rejects are not written.
            if (StringUtils.isNotEmpty(ff.getPath())) {
                writer.startTAG(tag).attr("path", ff.getPath());
                if (ff.isFolder()) {
                    // folder is written only when true, because readXML treats a missing attribute
                    // as false.
                    writer.attr("folder", true);
                }
                writer.end();
            }
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies only the references, so each collection is copied into a new one; the
        // FileFrag objects and names inside are still shared with the original.
        Allocation cloned = (Allocation) super.clone();
        cloned.views = new ArrayList(views);
        cloned.writes = new ArrayList(writes);
        cloned.designs = new ArrayList(designs);
        cloned.excelSubmits = new ArrayList(excelSubmits);
        cloned.dsPrivilege = new HashSet(dsPrivilege);
        return cloned;
    }
}
