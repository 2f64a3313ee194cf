package com.fr.bi;

import com.fr.bi.web.actions.FBIEntryService;
import com.fr.fs.PlateFactory;
import com.fr.fs.web.FSConstants;
import com.fr.general.RegistEditionException;
import com.fr.web.TestServer;
import com.fr.web.core.ActionCMD;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * BI joins the program through its plate, which the platform takes only where the licence supports FS_BI; no
 * licence ships, so op fbi (data configuration, cube building and analysis commands) is refused.
 */
public class BIEntryTest {

    @Test
    public void fbiIsRefusedWithoutTheLicence() throws Exception {
        String page = TestServer.get("op=fbi&cmd=get_cube_path");
        assertTrue(page.contains("Cannot find the op &quot;fbi&quot;"));
        assertFalse(PlateFactory.containsPlate(FSConstants.PLATE.BIS));
        assertFalse(new BIPlate().isSupport());
        try {
            new FBIEntryService().process(null, null, "fbi");
            fail("fbi served without the licence");
        } catch (RegistEditionException e) {
            // the entry's own check refuses before any command runs
        }
    }

    @Test
    public void everyCommandOfFbiHasItsOwnName() throws Exception {
        Field f = FBIEntryService.class.getDeclaredField("commands");
        f.setAccessible(true);
        ActionCMD[] commands = (ActionCMD[]) f.get(null);
        Set<String> names = new HashSet<String>();
        for (ActionCMD c : commands) {
            assertTrue("two commands named " + c.getCMD(), names.add(c.getCMD()));
        }
        assertTrue(names.contains("login") && names.contains("get_resource") && names.contains("add_mining_table"));
        assertEquals(33, names.size());
    }
}
