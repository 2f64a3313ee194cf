/*
 * Extends the base module so that the services it registers are the inherited ones with one
 * RemoteDesignService appended at the end; start adds nothing beyond the parent's start.
 */
package com.fr.remote.module;

import com.fr.module.BaseModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.web.core.Service;
import com.fr.web.core.service.RemoteDesignService;

public class RemoteModule extends BaseModule {
    @Override
    public void start() {
        super.start();
    }

    @Override
    public Service[] service4Register () {
        return (Service[]) ArrayUtils.addAll(super.service4Register(),
                new Service[]{
                        new RemoteDesignService()
                });
    }
}
