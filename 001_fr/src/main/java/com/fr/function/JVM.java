/*
 * Builds a multi-line text report of the jar build number, the running Java home and version, and
 * the env home path from Consts.
 */
package com.fr.function;

import com.fr.base.BaseUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Consts;
import com.fr.stable.script.Function;

/**
 * 返回构建时间与JVM环境信息.
 */
public class JVM extends AbstractFunction {

    @Override
    public Object run(Object[] vs) {
        // All arguments are ignored; each part of the report is separated by a newline.
        String version = BaseUtils.readBuildNO();
        return "Jar build time: " + version + "\n" + "Home: " + System.getProperty("java.home") + "\n" +
                "Version: " + System.getProperty("java.version") + "\n" +
                "User home: " + Consts.getEnvHome();
    }

    @Override
    public Function.Type getType() {
        return Function.DELETE;
    }
}
