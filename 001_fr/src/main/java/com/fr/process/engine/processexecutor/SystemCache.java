/*
 * Keeps process systems in a static map from system name to SystemOfProcesses, filled when the
 * class loads by reading one XML file for each system the DAO lists. Lookups scan that map.
 * addSystemOfProcesses writes the file and then caches the system, and removeSystem drops the
 * entry and then deletes the file. createSystemName proposes an unused "SystemN" key for a new
 * system, and getOrCreateSystemName falls back to it when no cached system lists a process.
 */
package com.fr.process.engine.processexecutor;

import com.fr.base.FRContext;
import com.fr.process.pdl.io.SystemIOUtils;
import com.fr.process.pdl.processdefine.SystemOfProcesses;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

public class SystemCache {
	/**
	 * Shared by every static method; values are objects read from files, each given the id of its
	 * DAO record.
	 */
	private static HashMap map = new HashMap();

	static {
		// A load failure is logged, not rethrown. A system whose file fails to read is skipped, and
		// the others are still loaded.
		try {
			initSystemCache();
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}

	private static void initSystemCache() throws Exception {
		// Loads only into an empty map. The DAO list supplies names and ids; each object is read
		// from its own file, given the DAO id, and keyed by the name read back from the file.
		if (map.size() == 0) {
			List sl = SystemOfProcesses.getDaoAccess().findAll();
			Iterator it = sl.iterator();
			while (it.hasNext()) {
				SystemOfProcesses sp = (SystemOfProcesses) it.next();
				try {
					SystemOfProcesses ob = SystemIOUtils.readSystem(sp
							.getSystemName());
					ob.setId(sp.getId());
					map.put(ob.getSystemName(), ob);
				} catch (Exception e) {
					FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				}
			}
		}
	}

	public static String getSystemNameOfProcess(String processName) {
		if (map.size() == 0) {
			return "";
		}
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) { //systemName
			String systemName = (String) it.next();
			SystemOfProcesses system = (SystemOfProcesses) map.get(systemName);
			int len = system.getProcessesLength();
			for (int i = 0; i < len; i++) {
				// Returns the first system whose process list holds the name; when several do,
				// HashMap iteration order decides which one wins.
				if (processName.equals(system.getProcess(i))) {
					return systemName;
				}
			}
		}
		return "";
	}

	public static String getOrCreateSystemName(String processName) {

		String systemName = getSystemNameOfProcess(processName);
		if (systemName.equals("")) {
			return createSystemName();

		}
		return systemName;
	}

	public static String createSystemName() {
		int size = map.size();
		if (size == 0) {
			return "System1";
		}
		Set systemNameSet = map.keySet();
		// Starts at size plus one: with keys System1 and System2 it returns System3; with keys A
		// and System3 it tries System3, finds it taken, and returns System4. Gaps below size plus
		// one are not reused.
		for (int i = size + 1; i < 1000; i++) {
			String newName = "System" + i;
			if (!systemNameSet.contains(newName)) {
				return newName;
			}
		}
		return "Systemsomanysystem";
	}

	public static SystemOfProcesses getSystem(String name) {
		if (!map.containsKey(name)) {
			return null;
		}
		return (SystemOfProcesses) map.get(name);
	}

	public static SystemOfProcesses getSystemByID(long id) throws Exception {
		if (id < 0) {
			return null;
		}
		SystemOfProcesses[] sps = getAllSystem();
		int len = sps.length;
		for (int i = 0; i < len; i++) {
			if (sps[i].getId() == id) {
				return sps[i];
			}
		}
		return null;
	}

	public static SystemOfProcesses[] getAllSystem() throws Exception {

		return map.size() == 0 ? new SystemOfProcesses[0]
				: (SystemOfProcesses[]) map.values()
						.toArray(new SystemOfProcesses[map.size()]);
	}

	/**
	 * The file is written before the cache is updated, so a failed write leaves the map unchanged.
	 */
	public static void addSystemOfProcesses(SystemOfProcesses ob)
			throws Exception {
		SystemIOUtils.writeSystem(ob);
		map.put(ob.getSystemName(), ob);
	}

	private static void removeSystemByID(long id) throws Exception {
		SystemOfProcesses sp = getSystemByID(id);

		if (sp != null) {
			removeSystem(sp.getSystemName());
		}

	}

	public static void removeSystem(String name) throws Exception {
		if (getSystem(name) == null) {
			return;
		}
		// The cached entry goes first; a name that is not cached returns above and leaves any file
		// alone.
		map.remove(name);
		SystemIOUtils.removeSystemFile(name);

	}

	public void clearCache() {
		map.clear();
	}

}
