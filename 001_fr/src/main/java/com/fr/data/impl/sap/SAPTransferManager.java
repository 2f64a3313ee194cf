/*
 * Holds the transfers read from saptransfer.xml in a map keyed by name, in file order. getInstance
 * creates the single instance and reads the file under a class lock. readInputStream fills a
 * separate manager from a stream, swaps it in only after parsing finishes, and then saves it
 * through the environment provider. Callers that took the old instance keep seeing the old map.
 */
package com.fr.data.impl.sap;

import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 服务器上定义的数据转移(saptransfer.xml), 按名字存取.
 */
public class SAPTransferManager extends XMLFileManager {
    private static SAPTransferManager manager = null;

    private Map transfers = new LinkedHashMap();

    private SAPTransferManager() {
    }

    /**
     * 唯一实例, 第一次取时读配置文件.
     */
    public static synchronized SAPTransferManager getInstance() {
        if (manager == null) {
            manager = new SAPTransferManager();
            manager.readXMLFile();
        }
        return manager;
    }

    /**
     * 用流里的内容替换现在的配置并写回环境.
     */
    public static synchronized void readInputStream(InputStream input) throws Exception {
        SAPTransferManager m = new SAPTransferManager();
        XMLTools.readInputStreamXML(m, input);
        manager = m;
        GeneralContext.getEnvProvider().writeResource(m);
    }

    public String fileName() {
        return "saptransfer.xml";
    }

    public SAPTransfer getSAPTransfer(String name) {
        return (SAPTransfer) transfers.get(name);
    }

    public Iterator getSAPTransferNameIterator() {
        // Returns an iterator over a copy of the names, so later changes to the map do not disturb
        // a caller that is still iterating.
        return new ArrayList(transfers.keySet()).iterator();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr() && "SAPTransferManager".equals(reader.getTagName())) {
            // The root tag's attributes mark the start of a read, so old entries are cleared
            // before any transfer is added.
            transfers.clear();
        }
        if (reader.isChildNode() && SAPTransfer.XML_TAG.equals(reader.getTagName())) {
            SAPTransfer transfer = new SAPTransfer();
            reader.readXMLObject(transfer);
            // A transfer with no name is dropped. For a repeated name the later one replaces the
            // earlier, and the key keeps its first position.
            if (transfer.getName() != null) {
                transfers.put(transfer.getName(), transfer);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("SAPTransferManager");
        for (Iterator it = transfers.values().iterator(); it.hasNext(); ) {
            ((SAPTransfer) it.next()).writeXML(writer);
        }
        writer.end();
    }
}
