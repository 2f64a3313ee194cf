/*
 * Form that takes over another form's content through takeContent and remembers the class path it
 * was built from.
 */
package com.fr.form.main;

/**
 * 由类(Formlet的实现类)生成的表单, 记下类名, 用作执行记录中表单的来源
 */
public class WebClassForm extends Form {

    private String classPath;

    public WebClassForm(Form form, String classPath) {
        this.classPath = classPath;
        takeContent(form);
    }

    public String getClassPath() {
        return classPath;
    }
}
