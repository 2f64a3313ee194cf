/*
 * Keeps per-role privilege caches in step with their sources and answers privilege checks against
 * them. Every method looks up a RoleCacheInfo in a map the caller supplies, keyed by role id as a
 * Long or by role name as a String, and works only while holding that RoleCacheInfo's monitor.
 * Each refresh clears one set and refills it from the given set. A check that locks the same
 * instance therefore sees either the old contents or the new ones, never a half-filled set. Checks
 * throw when the role is absent, while refreshes do nothing.
 */
package com.fr.fs.cache;

import com.fr.data.dao.RelationObject;
import com.fr.fs.RoleCheckUtils;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.stable.StringUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Stateless holder of static helpers; the caller owns the role map and decides which key type its
 * entries use.
 */
public class RoleCacheUtils {
    /**
     * Scans the role's module privileges one by one and returns true on the first whose module id
     * matches. A negative module id is rejected before the map is read, so -1 gives false even for
     * an unknown role, while 0 or more for an unknown role throws.
     */
    protected static boolean containModulePrivilege(Map roleMap, long roleid, long moduleid) {
        if (moduleid < 0) {
            return false;
        } else {
            // The long is autoboxed to Long, so this finds only entries stored under a Long key,
            // not under a String role name.
            RoleCacheInfo cache = (RoleCacheInfo) roleMap.get(roleid);

            if (cache != null) {
                synchronized (cache) {
                    Iterator iterator = cache.moduleSet.iterator();
                    while (iterator.hasNext()) {
                        RoleModulePrivilege rmp = (RoleModulePrivilege) iterator.next();
                        if (rmp.getModuleid() == moduleid) {
                            return true;
                        }
                    }
                    return false;
                }
            } else {
                throw new RuntimeException("No role exist!");
            }
        }
    }

    /**
     * The guard lets entry id -1 through, unlike the module check, so -1 is looked up while -2
     * returns false at once. The match is delegated to FSPrivilegeTools over the role's entry
     * privilege set.
     */
    protected static boolean containEntryPrivilege(Map roleMap, long roleid, int type, long entryid) {
        if (entryid < -1) {
            return false;
        } else {
            RoleCacheInfo cache = (RoleCacheInfo) roleMap.get(roleid);

            if (cache != null) {
                synchronized (cache) {
                    EntryTypeAndID entryPrivilege = FSPrivilegeTools.getInstance().getEntryPrivilege(cache.entryPrivilegeSet, EntryTypeAndID.getInstance(type, entryid));
                    // Relies on getEntryPrivilege returning a record rather than null; the role
                    // holds the entry only when that record's view value is not 0.
                    return entryPrivilege.getView() != 0;
                }
            } else {
                throw new RuntimeException("No role exist!");
            }
        }
    }

    /**
     * Same guard as the entry check: id -1 goes on to RoleCacheInfo.containPlatePrivilege together
     * with the plate name, and anything below -1 returns false.
     */
    protected static boolean containPlatePrivilege(Map roleMap, long roleid, long id, String plateName) {
        if (id < -1) {
            return false;
        } else {
            RoleCacheInfo cache = (RoleCacheInfo) roleMap.get(roleid);

            if (cache != null) {
                synchronized (cache) {
                    return cache.containPlatePrivilege(id, plateName);
                }
            } else {
                throw new RuntimeException("Not role exist");
            }
        }
    }

    /**
     * Replaces the role's module set with the elements of mSet; a null mSet leaves the set empty,
     * and an unknown id changes nothing. Each element is cast to RoleModulePrivilege, so a foreign
     * element throws ClassCastException after the set has already been cleared.
     */
    public static void refreshModulePrivileges(Map roleMap, long id, Set mSet) {
        RoleCacheInfo cache = (RoleCacheInfo) roleMap.get(new Long(id));
        if (cache != null) {
            synchronized (cache) {
                // Clearing first, inside the lock, is what makes this a replacement rather than a
                // merge.
                cache.moduleSet.clear();
                if (mSet != null) {
                    Iterator it = mSet.iterator();
                    while (it.hasNext()) {
                        RoleModulePrivilege rmp = (RoleModulePrivilege) it.next();
                        cache.moduleSet.add(rmp);
                    }
                }
            }
        }

    }

    /**
     * Name-keyed twin of the id overload; a name that StringUtils.isBlank rejects returns before
     * the map is read.
     */
    public static void refreshModulePrivileges(Map roleMap, String roleName, Set eSet) {
        if (StringUtils.isBlank(roleName)) {
            return;
        }
        RoleCacheInfo cache = (RoleCacheInfo) roleMap.get(roleName);
        if (cache != null) {
            synchronized (cache) {
                cache.moduleSet.clear();
                if (eSet != null) {
                    Iterator epIt = eSet.iterator();
                    while (epIt.hasNext()) {
                        RoleModulePrivilege rmp = (RoleModulePrivilege) epIt.next();
                        cache.moduleSet.add(rmp);
                    }
                }
            }
        }
    }

    /**
     * Same clear-and-refill pattern, applied to template privileges and keyed by id.
     */
    public static void refreshTemplatePrivileges(Map roleMap, long id, Set mSet) {
        RoleCacheInfo cache = (RoleCacheInfo) roleMap.get(new Long(id));
        if (cache != null) {
            synchronized (cache) {
                cache.templateSet.clear();
                if (mSet != null) {
                    Iterator it = mSet.iterator();
                    while (it.hasNext()) {
                        RoleTemplatePrivilege rtp = (RoleTemplatePrivilege) it.next();
                        cache.templateSet.add(rtp);
                    }
                }
            }
        }

    }

    public static void refreshTemplatePrivileges(Map roleMap, String roleName, Set tSet) {
        if (StringUtils.isBlank(roleName)) {
            return;
        }
        RoleCacheInfo cache = (RoleCacheInfo) roleMap.get(roleName);
        if (cache != null) {
            synchronized (cache) {
                cache.templateSet.clear();
                if (tSet != null) {
                    Iterator it = tSet.iterator();
                    while (it.hasNext()) {
                        RoleTemplatePrivilege rtp = (RoleTemplatePrivilege) it.next();
                        cache.templateSet.add(rtp);
                    }
                }
            }
        }
    }

    /**
     * Unlike the module and template refreshes, this does not store the given objects. Each
     * RoleEntryPrivilege becomes an EntryTypeAndID carrying its type, entry id, view, authorized
     * and edit values, which is the set containEntryPrivilege reads.
     */
    public static void refreshEntryPrivileges(Map roleMap, long id, Set eSet) {
        RoleCacheInfo cache = (RoleCacheInfo) roleMap.get(new Long(id));
        if (cache != null) {
            synchronized (cache) {
                cache.entryPrivilegeSet.clear();
                if (eSet != null) {
                    Iterator epIt = eSet.iterator();
                    while (epIt.hasNext()) {
                        RoleEntryPrivilege rep = (RoleEntryPrivilege) epIt.next();
                        cache.entryPrivilegeSet.add(EntryTypeAndID.getInstance(rep.getType(), rep.getEntryid(), rep.getView(), rep.getAuthorized(), rep.getEdit()));
                    }
                }
            }
        }

    }

    /**
     * Name-keyed twin of the entry refresh, with the same conversion of each element.
     */
    public static void refreshEntryPrivileges(Map roleMap, String roleName, Set eSet) {
        if (StringUtils.isBlank(roleName)) {
            return;
        }
        RoleCacheInfo cache = (RoleCacheInfo) roleMap.get(roleName);
        if (cache != null) {
            synchronized (cache) {
                cache.entryPrivilegeSet.clear();
                if (eSet != null) {
                    Iterator epIt = eSet.iterator();
                    while (epIt.hasNext()) {
                        RoleEntryPrivilege rep = (RoleEntryPrivilege) epIt.next();
                        cache.entryPrivilegeSet.add(EntryTypeAndID.getInstance(rep.getType(), rep.getEntryid(), rep.getView(), rep.getAuthorized(), rep.getEdit()));
                    }
                }
            }
        }
    }

    /**
     * The primitive id autoboxes to Long here, so this finds the same entries as the overloads
     * that box with new Long.
     */
    public static void refreshDepAndCRolePrivileges(Map roleMap, long id, Set dSet) {
        RoleCacheInfo cache = (RoleCacheInfo) roleMap.get(id);
        if (cache != null) {
            synchronized (cache) {
                cache.depandcrolePrivilegeSet.clear();
                if (dSet != null) {
                    Iterator dpIt = dSet.iterator();
                    while (dpIt.hasNext()) {
                        RoleDepAndCRolePrivilege rdp = (RoleDepAndCRolePrivilege) dpIt.next();
                        cache.depandcrolePrivilegeSet.add(rdp);
                    }
                }
            }
        }
    }

    public static void refreshDepAndCRolePrivileges(Map roleMap, String roleName, Set dSet) {
        if (StringUtils.isBlank(roleName)) {
            return;
        }
        RoleCacheInfo cache = (RoleCacheInfo) roleMap.get(roleName);
        if (cache != null) {
            synchronized (cache) {
                cache.depandcrolePrivilegeSet.clear();
                if (dSet != null) {
                    Iterator dpIt = dSet.iterator();
                    while (dpIt.hasNext()) {
                        RoleDepAndCRolePrivilege rdp = (RoleDepAndCRolePrivilege) dpIt.next();
                        cache.depandcrolePrivilegeSet.add(rdp);
                    }
                }
            }
        }
    }

    /**
     * Same clear-and-refill pattern for data connection privileges; elements are stored as given.
     */
    public static void refreshDataConnectionPrivileges(Map roleMap, long id, Set set) {
        RoleCacheInfo cache = (RoleCacheInfo) roleMap.get(id);
        if (cache != null) {
            synchronized (cache) {
                cache.dataConnectionSet.clear();
                if (set != null) {
                    Iterator dcpIt = set.iterator();
                    while (dcpIt.hasNext()) {
                        RoleDataConnectionPrivilege rdp = (RoleDataConnectionPrivilege) dcpIt.next();
                        cache.dataConnectionSet.add(rdp);
                    }
                }
            }
        }
    }

    public static void refreshDataConnectionPrivileges(Map roleMap, String roleName, Set set) {
        if (StringUtils.isBlank(roleName)) {
            return;
        }
        RoleCacheInfo cache = (RoleCacheInfo) roleMap.get(roleName);
        if (cache != null) {
            synchronized (cache) {
                cache.dataConnectionSet.clear();
                if (set != null) {
                    Iterator dpIt = set.iterator();
                    while (dpIt.hasNext()) {
                        RoleDataConnectionPrivilege rdp = (RoleDataConnectionPrivilege) dpIt.next();
                        cache.dataConnectionSet.add(rdp);
                    }
                }
            }
        }
    }

    /**
     * Skips negative ids. Entries are reduced to type and entry id only, so this set gets none of
     * the view, authorized or edit values that refreshEntryPrivileges keeps.
     */
    public static void refreshESPrivileges(Map roleMap, long id, Set eSet) {
        if (id < 0) {
            return;
        }
        RoleCacheInfo cache = (RoleCacheInfo) roleMap.get(new Long(id));
        if (cache != null) {
            synchronized (cache) {
                cache.ESPrivilegeSet.clear();
                if (eSet != null) {
                    Iterator epIt = eSet.iterator();
                    while (epIt.hasNext()) {
                        RoleEntryPrivilege rep = (RoleEntryPrivilege) epIt.next();
                        cache.ESPrivilegeSet.add(EntryTypeAndID.getInstance(rep.getType(), rep.getEntryid()));
                    }
                }
            }
        }
    }

    /**
     * Skips ids that RoleCheckUtils.isNotNormalID flags. Both the clearing and each add of a
     * RelationObject are passed plateName, so the role's plate privileges are handled per plate
     * name.
     */
    public static void refreshPlatePrivileges(Map roleMap, long id, Set pSet, String plateName) {
        if (RoleCheckUtils.isNotNormalID(id)) {
            return;
        }

        RoleCacheInfo cache = (RoleCacheInfo) roleMap.get(new Long(id));
        if (cache != null) {
            synchronized (cache) {
                cache.clearPlatePrivileges(plateName);
                if (pSet != null) {
                    Iterator it = pSet.iterator();
                    while (it.hasNext()) {
                        RelationObject ro = (RelationObject) it.next();
                        cache.addPlatePrivileges(ro, plateName);
                    }
                }
            }
        }
    }

    /**
     * Moves one entry privilege from oldEntryID to newEntryID for the given type. For example,
     * type 1 moving from entry 5 to 9 removes a record built from (1, 5) and adds one built from
     * (1, 9). The removal matches only if EntryTypeAndID equality accepts a record built from type
     * and id alone.
     */
    public static void refreshEntryPrivileges(Map roleMap, long id, int entryType, long oldEntryID, long newEntryID) {
        if (id < 0){
            return;
        }

        RoleCacheInfo cache = (RoleCacheInfo)roleMap.get(new Long(id));
        if (cache != null){
            synchronized (cache){
                cache.entryPrivilegeSet.remove(EntryTypeAndID.getInstance(entryType, oldEntryID));
                cache.entryPrivilegeSet.add(EntryTypeAndID.getInstance(entryType, newEntryID));
            }
        }
    }
}
