package com.fr.form.main;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.io.IOFile;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 表单在环境(reportlets目录)中的读写
 */
public class FormIO {

    private static final String PREFIX = "reportlets";

    private FormIO() {
    }

    /**
     * 读表单
     *
     * @param env  环境
     * @param path 相对于reportlets的路径
     * @return 表单, 没有这个文件时为null
     * @throws Exception 读出错
     */
    public static Form readForm(Env env, String path) throws Exception {
        InputStream in = env.readBean(path, PREFIX);
        if (in == null) {
            return null;
        }
        try {
            Form form = new Form();
            form.readStream(in);
            return form;
        } finally {
            in.close();
        }
    }

    /**
     * 写表单
     *
     * @param env  环境
     * @param form 表单
     * @param path 相对于reportlets的路径
     * @return 是否写成功
     * @throws Exception 写出错
     */
    public static boolean writeForm(Env env, IOFile form, String path) throws Exception {
        OutputStream out = env.writeBean(path, PREFIX);
        if (out == null) {
            FRContext.getLogger().error("Can not write form: " + path);
            return false;
        }
        return form.export(out);
    }
}
