/*
 * Base for configuration managers that load and save one XML file, named by fileName, through the
 * current environment's resources. readXMLFile feeds the file to the subclass's readXML, and
 * writeXMLFile hands the object to the environment to write. Both return false when there is no
 * current environment.
 */
package com.fr.file;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;

import java.io.InputStream;

/**
 * 保存在环境的resources目录下的xml配置文件(fileName())的管理器.
 */
public abstract class XMLFileManager implements XMLFileManagerProvider, XMLReadable, XMLWriter {

    /**
     * 配置文件名, 相对于环境的resources目录
     *
     * @return 文件名
     */
    public abstract String fileName();

    /**
     * 从当前环境读配置文件. 没有环境或没有文件时保持现在的内容.
     *
     * @return 是否读到了文件
     */
    public boolean readXMLFile() {
        Env env = FRContext.getCurrentEnv();
        if (env == null) {
            return false;
        }
        InputStream in = null;
        try {
            in = env.readResource(fileName());
            // A missing resource is not an error; the current content stays as it is.
            if (in == null) {
                return false;
            }
            // What is read is added to what the object already holds; this method clears nothing
            // first.
            XMLTools.readInputStreamXML(this, in);
            return true;
        } catch (Exception e) {
            // Read failures are logged and reported as false rather than thrown.
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // 已读完
                }
            }
        }
    }

    /**
     * 把现在的内容写回当前环境的配置文件
     *
     * @return 是否写成功
     */
    public boolean writeXMLFile() {
        Env env = FRContext.getCurrentEnv();
        if (env == null) {
            return false;
        }
        try {
            return env.writeResource(this);
        } catch (Exception e) {
            // Whatever the environment reports is returned; an exception becomes false after
            // logging.
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        }
    }
}
