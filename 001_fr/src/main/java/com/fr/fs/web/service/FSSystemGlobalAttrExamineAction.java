/*
 * Runs the globalattr check. It scans every template under reportlets, including subfolders, and
 * lists each named style a template refers to that is not among the globally configured style
 * names. Each call rebuilds the known names and the result array in static fields while holding a
 * lock on the class. It walks the tree and then prints the array, so concurrent requests cannot
 * mix their findings. A template that fails to parse shows up as an entry with style_name false
 * and does not stop the scan.
 */
package com.fr.fs.web.service;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 系统检测-模板全局样式检测
 */
public class FSSystemGlobalAttrExamineAction extends ActionNoSessionCMD {

    /**
     * Global style names for the current request, read by examCptsForGlobalAttrs; only meaningful
     * inside the synchronized block in actionCMD.
     */
    private static List nameStyleList;
    /**
     * Collects one object per finding, each shaped as {cpt_name, style_name}.
     */
    private static JSONArray globalAttrResult = new JSONArray();

    public String getCMD() {
        return "globalattr";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter pw = WebUtils.createPrintWriter(res);
        synchronized (FSSystemGlobalAttrExamineAction.class) {
            // Reloaded on every request so that styles added or removed since the last check are
            // taken into account.
            nameStyleList = getAllNameStyle();
            // Reset before the scan so that findings from an earlier request are not printed
            // again.
            globalAttrResult = new JSONArray();
            examCptsForGlobalAttrs("reportlets");

            // Printed before the lock is released, because the next request replaces this static
            // array.
            pw.print(BaseUtils.jsonEncode(globalAttrResult));
        }
        pw.flush();
        pw.close();
    }

    private List getAllNameStyle() {
        List nameStyleList = new ArrayList();
        // With no styles configured the list stays empty, so every named style found in a template
        // is reported.
        if (ConfigManager.getInstance().hasStyle()) {
            Iterator iterato = ConfigManager.getInstance().getStyleNameIterator();
            while (iterato.hasNext()) {
                nameStyleList.add(iterato.next());
            }
        }

        return nameStyleList;
    }

    /**
     * Fills the static fields, so it must be called only after nameStyleList is loaded and
     * globalAttrResult is reset.
     */
    private void examCptsForGlobalAttrs(String directory) throws Exception {
        // Lists template nodes of a directory relative to the environment; folders recurse and
        // files are parsed.
        FileNode[] fn = FRContext.getCurrentEnv().listCpt(directory);
        for (int m = 0; m < fn.length; m++) {
            if (!fn[m].isDirectory()) {
                JSONObject jo = new JSONObject();
                try {
                    String name = StableUtils.pathJoin(new String[]{directory, fn[m].getName()});
                    // The absolute path joins the environment path, the relative directory and the
                    // file name, for example <env path>/reportlets/sub/a.cpt.
                    String cptPath = StableUtils.pathJoin(new String[]{StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), directory}), fn[m].getName()});
                    File file = new File(cptPath);
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    // 不解析外部实体
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(file);
                    Element root = doc.getDocumentElement();

                    // Only direct children of the root named StyleList are searched, and within
                    // them only direct Style children.
                    for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
                        if ("StyleList".equals(child.getNodeName())) {
                            NodeList styleAttr = child.getChildNodes();
                            for (int i = 0; i < styleAttr.getLength(); i++) {
                                Node attr = styleAttr.item(i);
                                if ("Style".equals(attr.getNodeName())) {

                                    // Style elements without a style_name attribute are skipped,
                                    // since only named styles can be matched against the global
                                    // list.
                                    Node nameStyleNode = attr.getAttributes().getNamedItem("style_name");
                                    if (nameStyleNode != null) {
                                        String nameStyle = nameStyleNode.getNodeValue();
                                        // A template that uses the same missing name in two Style
                                        // elements produces two entries.
                                        if (!nameStyleList.contains(nameStyle)) {
                                            JSONObject missingStyle = new JSONObject();
                                            // cpt_name uses the relative directory joined with a
                                            // slash, for example reportlets/sub/a.cpt.
                                            missingStyle.put("cpt_name", directory + '/' + fn[m].getName());
                                            missingStyle.put("style_name", nameStyle);
                                            globalAttrResult.put(missingStyle);
                                        }

                                    }

                                }
                            }

                        }


                    }
                } catch (Exception e) {
                    // Any exception while reading or parsing this file gives one entry for it,
                    // marked by style_name false instead of a name.
                    jo.put("cpt_name", directory + '/' + fn[m].getName());
                    jo.put("style_name", false);
                    globalAttrResult.put(jo);
                }
            } else {
                // Subfolders are walked depth first, with the joined relative path as the new
                // directory.
                examCptsForGlobalAttrs(StableUtils.pathJoin(new String[]{directory, fn[m].getName()}));
            }

        }
    }
}
