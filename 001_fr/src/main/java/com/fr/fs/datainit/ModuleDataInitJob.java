/*
 * Writes the platform's module tree in one transaction. It saves a root manager module with parent
 * -1, then seven child modules under it, then the plate modules that PlateFactory saves with the
 * root's id. Display names come from Inter when the job runs. When FSConfig reports that an update
 * is needed, all module rows are deleted first. Failures roll back and rethrow, and
 * closeTransaction always runs.
 */
package com.fr.fs.datainit;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.DataInitJob;
import com.fr.fs.FSConfig;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.Module;
import com.fr.fs.web.FSConstants;
import com.fr.general.Inter;

/*
 此类对模块表的数据进行初始化或更新.
 */

public class ModuleDataInitJob implements DataInitJob {

    private static ModuleDataInitJob SC = new ModuleDataInitJob();


    private ModuleDataInitJob() {

    }

    public static ModuleDataInitJob getInstance() {
        return SC;
    }

    public String errorInfo() {
        return "Default module data init failed!";
    }

    public void initData(DAOSession session, boolean newTable) throws Exception {
        try {
            session.beginTransaction();
            updateModule(session);
            // The root is saved before any child so that m.getId() can be given to each child as
            // its parent id.
            Module m = new Module(Inter.getLocText("Platform_Module_FSManager"), "", FSConstants.MODULEID.FSMANAGER, -1);
            session.save(m);
            // cm is reused for each child. Only the localized name and the module id constant
            // change between them.
            Module cm = new Module(Inter.getLocText("Platform_Module_ReportManager"), "", FSConstants.MODULEID.REPORTMANAGER, m.getId());
            session.save(cm);
            cm = new Module(Inter.getLocText("Platform_Module_Customer"), "", FSConstants.MODULEID.USER, m.getId());
            session.save(cm);
            cm = new Module(Inter.getLocText("PM-Privilege_Manager"), "", FSConstants.MODULEID.PRIVILEGE, m.getId());
            session.save(cm);
            cm = new Module(Inter.getLocText("platform_Module_ServerSettings"), "", FSConstants.MODULEID.SERVERCONFIG, m.getId());
            session.save(cm);
            cm = new Module(Inter.getLocText("FS-Look_And_Feel"), "", FSConstants.MODULEID.TITLE, m.getId());
            session.save(cm);
            cm = new Module(Inter.getLocText("Platform_Module_RegisterInfo"), "", FSConstants.MODULEID.REGISTER, m.getId());
            session.save(cm);
            cm = new Module(Inter.getLocText("Platform_Module_Monitor"), "", FSConstants.MODULEID.MONITOR, m.getId());
            session.save(cm);

            // This runs in the same transaction, so a failure here also rolls back the modules
            // saved above.
            PlateFactory.savePlate2Module(session, m.getId());

            session.commit();
        } catch (Exception e) {
            try {
                session.rollback();
            } catch (Exception e1) {
                FRContext.getLogger().error("RollBack Failed : " + e1.getMessage(), e1);
            }
            throw e;
        } finally {
            session.closeTransaction();
        }
    }


    /*
    * 需要更新时删除所有的模块信息.
    */
    private void updateModule(DAOSession session) throws Exception {
        // Deletes every Module row, not only the ones this job writes, before the tree is written
        // again.
        if (FSConfig.getInstance().needUpdate()) {
            session.delete(Module.class);
        }
    }

}
