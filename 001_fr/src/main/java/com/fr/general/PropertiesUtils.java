/*
 * Loads properties files on demand and keeps one of them, sequence.properties, in a static field
 * guarded by the class lock.
 */
package com.fr.general;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取配置用的properties文件: 先在当前环境的resources中找, 再在类路径的根上找; 都没有时为空的Properties
 */
public class PropertiesUtils {

    private static final String SEQUENCE = "sequence";

    /**
     * Stays null until the first initSequenceProperties call and is never reloaded after that,
     * even if the file later changes.
     */
    private static Properties sequenceProperties;

    private PropertiesUtils() {
    }

    /**
     * 读取name.properties
     */
    public static Properties getProperties(String name) {
        Properties properties = new Properties();
        String fileName = name + ".properties";
        InputStream in = GeneralContext.getResourceStream(fileName, false);
        if (in == null) {
            in = PropertiesUtils.class.getResourceAsStream("/" + fileName);
        }
        // A load failure is only logged, so the caller gets whatever entries were read before the
        // error, possibly none.
        if (in != null) {
            try {
                properties.load(in);
            } catch (IOException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            } finally {
                try {
                    in.close();
                } catch (IOException ignore) {
                    // 已经读完
                }
            }
        }
        return properties;
    }

    /**
     * 读取表的自增主键配置(sequence.properties), 只读一次
     */
    public static synchronized void initSequenceProperties() {
        if (sequenceProperties == null) {
            sequenceProperties = getProperties(SEQUENCE);
        }
    }

    public static synchronized Properties getSequenceProperties() {
        // Both methods lock the class, so this nested call re-enters the same lock, and every
        // later caller sees the one instance loaded by the first.
        initSequenceProperties();
        return sequenceProperties;
    }
}
