/*
 * An automatic task holding class and method name fields, which default to empty strings. Its
 * rectangle is null, and its XML read and write do nothing.
 */
package com.fr.process.pdl.task;

import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.processdefine.TaskRect;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class JavaTask extends AutoTask {
    private String className = "";

    private String methodName = "";

    protected void execute(ProcessExecutor pe) {}

    public TaskRect getTaskRectangle() {
        return null;
    }

    public void readXML(XMLableReader reader) {}

    public void writeXML(XMLPrintWriter writer) {}
}
