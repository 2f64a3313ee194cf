/*
 * Process-wide registry of plates keyed by name, backed by one static map. Plates are added with
 * putPlate2Factory, and lookups forward to the named plate's own methods. savePlate2Module
 * persists each registered plate's module through the caller's DAO session.
 */
package com.fr.fs;

import com.fr.data.dao.DAOSession;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.base.entity.Module;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PlateFactory {
    /**
     * Registering under an existing name replaces the earlier plate; a null plate is never stored,
     * so stored values are non-null.
     */
    private static Map<String, FSPlate> plateMap = new HashMap<String, FSPlate>();

    private PlateFactory() {

    }


    public static Iterator<String> plateNameIterator() {
        // Iterates the live key set of a HashMap, so adding a plate while a caller is walking it
        // makes the iterator fail.
        return plateMap.keySet().iterator();
    }

    public static Class getRelationClassWithPlateName(String plateName) {
        // The name must be registered: the looked-up plate is used directly, here and in the other
        // forwarding lookups below.
        return getPlateWithPlateName(plateName).getRelationClass();
    }

    public static TableDataDAOControl.ColumnColumn[] getTableDataColumnsWithPlateName(String plateName) {
        FSPlate fsPlate = getPlateWithPlateName(plateName);
        if (fsPlate != null) {
            return getPlateWithPlateName(plateName).getTableDataColumns();
        }
        // An unknown name gives an empty column array instead of a lookup failure.
        return new TableDataDAOControl.ColumnColumn[0];
    }

    public static void putPlate2Factory(String plateName, FSPlate plate) {
        if (plate != null) {
            plateMap.put(plateName, plate);
        }
    }

    public static FSPlate getPlateWithPlateName(String plateName) {
        return plateMap.get(plateName);
    }

    public static RelationFCMapper getRelationFCMapper4Company(String plateName) {
        return getPlateWithPlateName(plateName).getRelationFCMapper4Company();
    }

    public static RelationFCMapper getRelationFCMapper4Custom(String plateName) {
        return getPlateWithPlateName(plateName).getRelationFCMapper4Custom();
    }

    public static Object createPrivilegeObject4Plate(long id, String plateName) {
        return getPlateWithPlateName(plateName).createPrivilegeObject(id);
    }

    public static void savePlate2Module(DAOSession session, long id) {

        Iterator it = plateNameIterator();
        while (it.hasNext()) {
            String plateName = (String) it.next();
            FSPlate plate = getPlateWithPlateName(plateName);

            // Saves modules in map order, one save per registered plate, all within the caller's
            // session.
            session.save(plate.getModule());
        }

    }

    public static void deletePlateModule(DAOSession session, FSPlateConfig plateConfig) {
        Module plateModule = plateConfig.toFSModule();
        if (plateModule != null) {
            session.delete(plateModule);
        }
    }

    public static boolean containsPlate(String name) {
        return plateMap.containsKey(name);
    }
}
