/*
 * Turns objects into XML for the exchange between server and designer during remote design, and
 * reads them back. Each writer wraps its content in one DAV root tag through write, which hands an
 * XMLPrintWriter to a small Writer callback; the callback writes one child tag per array element.
 * Readers parse the stream and return only the first child node that has a class attribute, cast
 * to the type the caller asks for. A stream whose first such object has another type makes that
 * cast throw ClassCastException.
 */
package com.fr.dav;

import com.fr.base.ModifiedTable;
import com.fr.base.TableData;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.filetree.FileNode;
import com.fr.general.LogRecordTime;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.LogRecord;

/**
 * 远程设计时服务器与设计器之间传送的xml: 对象写成带class属性的标签, 一组对象放在一个根标签里.
 */
public class DavXMLUtils {

    /**
     * Root tag name for every written document; readers don't check it and only look for a child
     * with a class attribute.
     */
    private static final String ROOT = "DAV";

    private DavXMLUtils() {
    }

    // ---------------------------------------------------------------- 读

    /**
     * 读出流中第一个带class属性的对象, 没有时为null
     */
    private static XMLable readXMLable(InputStream input) throws Exception {
        // A one-slot array lets the anonymous reader store its result, because a local variable
        // captured by the inner class must be final and can't be reassigned.
        final XMLable[] result = new XMLable[1];
        XMLTools.readInputStreamXML(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // The result[0] == null test keeps the first match only, so later class-bearing
                // nodes in the same stream are ignored; nodes without a class attribute are passed
                // over.
                if (result[0] == null && reader.isChildNode() && reader.getAttrAsString("class", null) != null) {
                    result[0] = GeneralXMLTools.readXMLable(reader);
                }
            }
        }, input);
        // Null when no child node had a class attribute.
        return result[0];
    }

    public static TableData readXMLTableData(InputStream input) throws Exception {
        // A null result passes through the cast unchanged; an object of another type throws
        // ClassCastException here.
        return (TableData) readXMLable(input);
    }

    public static Connection readXMLDatabaseConnection(InputStream input) throws Exception {
        return (Connection) readXMLable(input);
    }

    public static StoreProcedure readXMLStoreProcedure(InputStream input) throws Exception {
        return (StoreProcedure) readXMLable(input);
    }

    public static ModifiedTable readXMLModifiedTables(InputStream input) throws Exception {
        return (ModifiedTable) readXMLable(input);
    }

    // ---------------------------------------------------------------- 写

    private static void write(OutputStream out, final Writer content) {
        // Opens the root, lets content write the children, then calls end to close the root tag
        // opened just above.
        XMLTools.writeOutputStreamXML(new XMLWriter() {
            public void writeXML(XMLPrintWriter writer) {
                writer.startTAG(ROOT);
                content.write(writer);
                writer.end();
            }
        }, out);
    }

    /**
     * Callback that writes the children inside the root tag; each public writer supplies its own.
     */
    private interface Writer {
        void write(XMLPrintWriter writer);
    }

    private static void writeXMLables(OutputStream out, final Object[] objects, final String tag) {
        write(out, new Writer() {
            public void write(XMLPrintWriter writer) {
                // A null array still produces the DAV root, just with no children.
                for (int i = 0; objects != null && i < objects.length; i++) {
                    // Each element is cast to XMLable, so an element that doesn't implement it
                    // throws ClassCastException; tag names the child tag.
                    GeneralXMLTools.writeXMLable(writer, (XMLable) objects[i], tag);
                }
            }
        });
    }

    private static void writeStrings(OutputStream out, final String[] values, final String tag) {
        write(out, new Writer() {
            public void write(XMLPrintWriter writer) {
                for (int i = 0; values != null && i < values.length; i++) {
                    // Null strings are skipped instead of being written as empty tags, so
                    // writeXMLFileProcedureText(null, out) writes only the root.
                    if (values[i] != null) {
                        writer.startTAG(tag).textNode(values[i]).end();
                    }
                }
            }
        });
    }

    public static void writeXMLFileTableData(TableData tableData, OutputStream out) {
        // Wrapped in a one-element array so the single object goes through the same loop as the
        // array writers.
        writeXMLables(out, new Object[]{tableData}, "TableData");
    }

    public static void writeXMLFileTableDataArray(EmbeddedTableData[] tableDatas, OutputStream out) {
        writeXMLables(out, tableDatas, "TableData");
    }

    public static void writeXMLFileParameters(ParameterProvider[] parameters, OutputStream out) {
        writeXMLables(out, parameters, "Parameter");
    }

    public static void writeXMLModifiedTables(ModifiedTable modifiedTable, OutputStream out) {
        writeXMLables(out, new Object[]{modifiedTable}, "ModifiedTable");
    }

    public static void writeXMLFileNodes(FileNode[] nodes, OutputStream out) {
        writeXMLables(out, nodes, "FileNode");
    }

    public static void writeXMLFileSchema(String[] schemas, OutputStream out) {
        writeStrings(out, schemas, "Schema");
    }

    public static void writeXMLSPColumns(String[] columnNames, OutputStream out) {
        writeStrings(out, columnNames, "Column");
    }

    public static void writeXMLFileProcedureText(String text, OutputStream out) {
        writeStrings(out, new String[]{text}, "ProcedureText");
    }

    public static void writeXMLBoolean(final boolean value, OutputStream out) {
        write(out, new Writer() {
            public void write(XMLPrintWriter writer) {
                // The flag is written as the value attribute of a Boolean tag, not as text.
                writer.startTAG("Boolean").attr("value", value).end();
            }
        });
    }

    public static void writeXMLFileSQLTable(final TableProcedure[] tables, OutputStream out) {
        write(out, new Writer() {
            public void write(XMLPrintWriter writer) {
                for (int i = 0; tables != null && i < tables.length; i++) {
                    writer.startTAG("SQLTable");
                    // schema and type are optional and left out when null, while name is written
                    // for every table.
                    if (tables[i].getSchema() != null) {
                        writer.attr("schema", tables[i].getSchema());
                    }
                    writer.attr("name", tables[i].getName());
                    if (tables[i].getType() != null) {
                        writer.attr("type", tables[i].getType());
                    }
                    writer.end();
                }
            }
        });
    }

    public static void writeXMLFileLogRecords(final LogRecordTime[] records, OutputStream out) {
        write(out, new Writer() {
            public void write(XMLPrintWriter writer) {
                for (int i = 0; records != null && i < records.length; i++) {
                    LogRecord record = records[i].getLogRecord();
                    writer.startTAG("LogRecord").attr("time", records[i].getTime().getTime());
                    // An entry with no LogRecord gets only the time attribute; a record with a
                    // null message gets a level but no text.
                    if (record != null) {
                        writer.attr("level", record.getLevel().getName());
                        if (record.getMessage() != null) {
                            writer.textNode(record.getMessage());
                        }
                    }
                    writer.end();
                }
            }
        });
    }
}
