/*
 * Holds one role's privileges, mainly per-plate sets of permitted values in platePrivilegeMap
 * keyed by plate name. addPrivileges4Plates loads those sets from the company or custom role DAO,
 * and the other methods add to them, query them and clear them.
 */
package com.fr.fs.cache;

import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.PlateFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RoleCacheInfo {
    protected String name;
    protected Set entryPrivilegeSet = new HashSet();
    protected Set ESPrivilegeSet = new HashSet();
    protected Set moduleSet = new HashSet();
    protected Set depandcrolePrivilegeSet = null;
    protected Set templateSet = null;
    protected Set dataConnectionSet = null;
    
    /**
     * Maps each plate name to a Set of values produced by RelationObject.getValue with that
     * plate's relation class.
     */
    private Map platePrivilegeMap = new HashMap();
    
    public RoleCacheInfo() {
        depandcrolePrivilegeSet = new HashSet();
        templateSet = new HashSet();
        dataConnectionSet = new HashSet();
        name = null;
    }
    
    /**
     * Only plates whose needPrivilege() is true are queried, and a fresh set replaces any earlier
     * one. When the DAO returns null for a plate, that plate's existing entry is left unchanged.
     */
    public void addPrivileges4Plates(long id, boolean isCompanyRole) throws Exception {
        Iterator nameIt = PlateFactory.plateNameIterator();
        while (nameIt.hasNext()) {
            String plateName = (String)nameIt.next();
            if (PlateFactory.getPlateWithPlateName(plateName).needPrivilege()) {
                Set relationObjectSet = isCompanyRole ? FSConfig.getInstance().getControl().getCompanyRoleDAO().getPrivilegesWithPlateName(id, plateName) : FSConfig.getInstance().getControl().getCustomRoleDAO().getPrivilegesWithPlateName(id, plateName);
                if( relationObjectSet != null) {
                    Iterator it = relationObjectSet.iterator();
                    Set valueSet = new HashSet();
                    while(it.hasNext()) {
                        RelationObject relationObject = (RelationObject)it.next();
                        // Each relation object is reduced to the value for the plate's relation
                        // class, so the set holds plain values rather than RelationObject
                        // instances.
                        valueSet.add(relationObject.getValue(PlateFactory.getRelationClassWithPlateName(plateName)));
                    }
                    platePrivilegeMap.put(plateName, valueSet);
                }
            }
        }
    }
    
    /**
     * Expects the plate to have a set already, for example from addPrivileges4Plates; for a plate
     * with no entry, get returns null and the add throws NullPointerException.
     */
    public void addPlatePrivileges(RelationObject ro, String plateName) {
        Set privilegeSet =  (Set)platePrivilegeMap.get(plateName);
        privilegeSet.add(ro.getValue(PlateFactory.getRelationClassWithPlateName(plateName)));
    }
    
    public Set getPlatePrivilege(String plateName) {
        return (Set)platePrivilegeMap.get(plateName);
    }
    
    /**
     * Matches only values that equal a Long of the given id; an unknown plate returns false.
     */
    public boolean containPlatePrivilege(long id, String plateName) {
        Set privilegeSet =  (Set)platePrivilegeMap.get(plateName);
        return privilegeSet == null? false : privilegeSet.contains(new Long(id));
    }
    
    /**
     * Empties the set but keeps the key, so addPlatePrivileges still works for that plate
     * afterwards.
     */
    public void clearPlatePrivileges(String plateName){
        Set privilegeSet =  (Set)platePrivilegeMap.get(plateName);
        if(privilegeSet != null){
            privilegeSet.clear();
        }
    }
}
