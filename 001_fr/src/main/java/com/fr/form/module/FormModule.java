/*
 * Registers the form module's pieces with the platform. On start it registers the "form" actor,
 * registers Form as the IO file type under this module's class name, and installs a form writer
 * that delegates to FormIO.writeForm. The service and weblet hooks append FormService and the
 * formlet creator to whatever the base module returns.
 */
package com.fr.form.module;

import com.fr.base.BaseFactory;
import com.fr.base.Env;
import com.fr.base.io.IOFile;
import com.fr.form.main.Form;
import com.fr.form.main.FormIO;
import com.fr.form.web.FormService;
import com.fr.general.Inter;
import com.fr.module.BaseModule;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FormActor;
import com.fr.stable.web.WebletCreator;
import com.fr.stable.web.core.Service;
import com.fr.web.weblet.FormletCreator;

/**
 * 表单模块: 表单服务(fr_form), 表单的weblet(formlet=), 表单模板(.frm)的读写, 报表的表单方式(op=form)
 */
public class FormModule extends BaseModule {

    public void start() {
        // The base module's start runs before this module's own registrations.
        super.start();
        // 报表的表单方式(op=form), 它的内容由fr_form的write_f_content写出
        ActorFactory.registerActor("form", new FormActor());
        // 别的模块按模块名新建表单和写表单
        BaseFactory.registerIOFile(FormModule.class.getName(), Form.class);
        BaseFactory.registerFormOperator(new BaseFactory.FormOperator() {
            public void writeForm(Env env, IOFile form, String path) throws Exception {
                // The writer's success flag is not passed on, because the operator method returns
                // void.
                FormIO.writeForm(env, form, path);
            }
        });
    }

    public Service[] service4Register() {
        // Appends to the base list, so base services come first and stay registered.
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{new FormService()});
    }

    public WebletCreator[] webletCreator4Register() {
        return (WebletCreator[]) ArrayUtils.addAll(super.webletCreator4Register(),
                new WebletCreator[]{FormletCreator.getInstance()});
    }

    public String getInterNationalName() {
        return Inter.getLocText("formModule");
    }
}
