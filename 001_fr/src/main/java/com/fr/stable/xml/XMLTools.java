/*
 * Reads objects from UTF-8 XML and writes them back out, connecting XMLReadable and XMLWriter
 * objects to streams and files. The file methods wrap the stream methods: readFileXML opens the
 * file and passes it to readInputStreamXML, while writeFileXML prepares the directory and a target
 * file, then passes an output stream to writeOutputStreamXML. The object decides which elements to
 * read or write; these helpers only open, flush and close the streams.
 */
package com.fr.stable.xml;

import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 通过XMLReadable和XMLWriter来简化读写现有xml流/文件的需求
 * <p/>
 * 使用前提: 需要读写的类继承了XMLReadable和XMLWriter类,并读写了自己的属性
 *
 */
public abstract class XMLTools {

    /**
     * 根据一个XMLReadable从inputStream中读入一个对应的xml流
     *
     * @param xmlReadable 一个XMLReadable对象,必须和xml的内容对应
     * @param inputStream 数据来源的流,即xml内容对应(utf8)的inputstream
     * @throws Exception 出错则抛出异常
     */
    public static void readInputStreamXML(XMLReadable xmlReadable, InputStream inputStream) throws Exception {
        // The bytes are decoded as UTF-8 here, so the input must be UTF-8 encoded.
        InputStreamReader reader = new InputStreamReader(inputStream, "UTF8");
        XMLableReader xmlReader = XMLableReader.createXMLableReader(reader);
        // When no reader is created, the object is left untouched and no error is raised.
        if (xmlReader != null) {
            xmlReader.readXMLObject(xmlReadable);
        }
    }

    /**
     * @param xmlReadable 一个XMLReadable对象,必须和xml的内容对应
     * @param xmlFile     数据来源的文件,即xml的utf8的文件路径
     * @throws Exception 出错则抛出异常
     */
    public static void readFileXML(XMLReadable xmlReadable, File xmlFile) throws Exception {
        // A null or missing file counts as nothing to read, so the object keeps its current state.
        if (xmlFile == null || !xmlFile.exists()) {
            return;
        }
        InputStream xmlInputStream = new FileInputStream(xmlFile);
        // The finally block closes the file even when parsing throws.
        try {
            readInputStreamXML(xmlReadable, xmlInputStream);
        } finally {
            xmlInputStream.close();
        }
    }

    public static void writeOutputStreamXML(XMLWriter xmlWriter, OutputStream outputStream) {
        XMLPrintWriter writer = XMLPrintWriter.create(outputStream);
        xmlWriter.writeXML(writer);
        // Flushed before closing so that all buffered output reaches outputStream.
        writer.flush();
        writer.close();
    }

    public static void writeFileXML(XMLWriter xmlWriter, File xmlFile) throws IOException {
        if (xmlFile == null) {
            return;
        }
        //如果目标文件夹不存在就创建一下
        if (xmlFile.getParentFile() != null && !xmlFile.getParentFile().exists()) {
            StableUtils.mkdirs(xmlFile.getParentFile());
        }
        try {
            //保证原来有个xml存在至少在磁盘空间不足的情况下不会丢了
            //如果文件存在tmpFile变成了xml.1,xml.1.1,...
            File tmpFile = xmlFile;
            // Example: if config.xml and config.xml.1 both exist, the loop stops at
            // config.xml.1.1, the first name not yet on disk.
            while (tmpFile.exists()) {
                tmpFile = new File(tmpFile.getParentFile(), tmpFile.getName() + ".1");
            }
            OutputStream fout = new FileOutputStream(tmpFile);
            try {
                XMLTools.writeOutputStreamXML(xmlWriter, fout);
                fout.flush();
            } finally {
                fout.close();
            }
            //写到临时文件的情况下把它改回xml
            if (tmpFile != xmlFile) {
                // The old file is deleted only after the new content is fully written and closed,
                // and then the temporary file takes its name.
                if (xmlFile.exists()) {
                    xmlFile.delete();
                }
                tmpFile.renameTo(xmlFile);
            }
        } catch (IOException ioe) {
            // IO errors reach the caller, so a failed save is not taken for a success.
            throw ioe;
        }
    }

}
