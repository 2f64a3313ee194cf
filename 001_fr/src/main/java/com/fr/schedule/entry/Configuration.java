/*
 * Loads key and value pairs from a classpath properties resource into one Properties object and
 * answers lookups by key. Each call to configure adds to the keys already loaded, so a key that
 * appears again takes the later value.
 */
package com.fr.schedule.entry;

import com.fr.general.FRLogger;
import com.fr.schedule.util.ScheduleLogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/*
 * 读取配置文件
 * 可来源于硬编码也可来源于配置文件
 */
public class Configuration {
    private Properties properties = null;

    private static FRLogger log = FRLogger.getLogger();

    public Configuration() {
        properties = new Properties();
    }

    public Configuration configure() {
        // The resource path starts with "/", so it resolves from the classpath root rather than
        // from this class's package.
        configure("/com/fr/schedule/entry/jdbc.properties");
        return this;
    }

    public Configuration configure(String resource) {
        InputStream inputStream = Configuration.class.getResourceAsStream(resource);
        if (properties == null) {
            properties = new Properties();
        }
        try {
            properties.load(inputStream);
        } catch (IOException e) {
            ScheduleLogUtils.error(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    ScheduleLogUtils.error(e);
                }
            }
        }
        return this;
    }

    /**
     * Returns null for a key that no loaded resource defined.
     */
    public String getProperty(String propertyName) {
        return properties.getProperty(propertyName);
    }
}
