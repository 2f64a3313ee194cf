/*
 * Keeps two process-wide tables for chart maps, category label to a list of map names and map name
 * to an attribute object, and loads them from and saves them to the chartmap/map.xml resource.
 * getInstance creates the single instance on first use and reloads it whenever an environment
 * change has cleared it; reset empties both tables and the MapCacheAttr cache before each load.
 * readXML and writeXML use the same layout: one OneMapAttr element per map, holding a One child,
 * then a CateMapNames block with one OneCate element per category and name pair. Edits made
 * through the instance methods reach disk only when writerMapSourceWhenEditMap or readInputStream
 * writes the singleton out.
 */
package com.fr.base;

import com.fr.file.XMLFileManager;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MapXMLHelper extends XMLFileManager implements XMLReadable, XMLWriter {
	/**
	 * Null means nothing is loaded yet, or envChanged has discarded the previous load; the next
	 * getInstance call reloads from the XML file.
	 */
	private static MapXMLHelper mapXMLHelper = null;
	
	/**
	 * The labels are localized once, when the class loads, and are the keys asJsonOfCategoriedMaps
	 * looks up in cateMaps, so they must match the cateName values stored in the XML.
	 */
	public static final String MAP_CATEGORY_WORLD = Inter.getLocText("World Map"); 
	public static final String MAP_CATEGORY_NATION = Inter.getLocText(new String[]{"Nation", "Chart-Map"});
	public static final String MAP_CATEGORY_PROVINCE = Inter.getLocText(new String[]{"State", "Chart-Map"});
	public static final String MAP_CATEGORY_CUSTOMER = Inter.getLocText(new String[]{"Datasource-User_Defined", "Chart-Map"});

	/**
	 * Both tables are static, so every instance shares them, and reset on any instance clears what
	 * all callers see.
	 */
	private static HashMap cateMaps = null;
	private static HashMap mapAttrsMap = null;

	static {
		// Registered once per class load, so switching environments drops the singleton and the
		// next getInstance reads the new environment's file.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				MapXMLHelper.envChanged();
			}
		});

		cateMaps = new HashMap();
		mapAttrsMap = new HashMap();
	}

	/**
	 * Synchronized on the class lock, like envChanged and readInputStream, so a reload cannot
	 * interleave with a reset or with another reload.
	 */
	public synchronized static MapXMLHelper getInstance() {
		if (mapXMLHelper == null) {
			readMapXml();
		}
		return mapXMLHelper;
	}
	
	/**
	 * 有没有加载mapxml
	 * 
	 * @return 如果有，返回true
	 */
	public static boolean hasLoadMap(){
		return mapXMLHelper != null;
	}

	/**
	 * 增加类别的名称
	 * 
	 * @param cateName
	 *            地图一级类的名称
	 * @param value
	 *            该级类别与其地图名称的对应
	 */
	public void addCateNames(String cateName, Object value) {
		// A name is stored at most once per category; adding an existing pair changes nothing.
		if (cateMaps.containsKey(cateName)) {
			List v = (List) cateMaps.get(cateName);
			if (!v.contains(value)) {
				v.add(value);
			}
		} else {
			List v = new ArrayList();
			v.add(value);
			cateMaps.put(cateName, v);
		}
	}

	/**
	 * 按地图类别名称返回该类别的地图集合
	 * 
	 * @param name
	 *            cateName 的值
	 * 
	 * @return 地图集合的名称：List
	 */
	public List getNamesListWithCateName(Object name) {
		// Looking up an unknown category inserts an empty list, so the returned list is live and a
		// later writeXML would include whatever callers add to it.
		if (!cateMaps.containsKey(name)) {
			cateMaps.put(name, new ArrayList());
		}
		return (List) cateMaps.get(name);
	}

	/**
	 * 清除类别的名称
	 */
	public void clearCateNames() {
		cateMaps.clear();
	}

	public void reset() {
		cateMaps.clear();
		mapAttrsMap.clear();

		// The cache is cleared with the tables so cached map data does not outlive the attributes
		// it came from.
		MapCacheAttr.getInstance().clearAllCache();
	}

	public void pushMapAttr(String name, Object mapAttr) {
		mapAttrsMap.put(name, mapAttr);
	}

	public Object getMapAttr(String name) {
		if (mapAttrsMap.containsKey(name)) {
			return mapAttrsMap.get(name);
		}
		return null;
	}

	public void removeMapAttr(String name) {
		if (mapAttrsMap.containsKey(name)) {
			mapAttrsMap.remove(name);
		}
	}
	
	public JSONArray asJsonOfCategoriedMaps() throws JSONException {
		// Always yields four entries in the fixed order world, nation, province, custom; a
		// category with no names comes out as an empty list, and the lookup adds it to cateMaps.
		return new JSONArray().put(
				new JSONObject().put("category", MAP_CATEGORY_WORLD)
								.put("map_names", getNamesListWithCateName(MAP_CATEGORY_WORLD))
		).put(
				new JSONObject().put("category", MAP_CATEGORY_NATION)
								.put("map_names", getNamesListWithCateName(MAP_CATEGORY_NATION))
		).put(
				new JSONObject().put("category", MAP_CATEGORY_PROVINCE)
								.put("map_names", getNamesListWithCateName(MAP_CATEGORY_PROVINCE))
		).put(
				new JSONObject().put("category", MAP_CATEGORY_CUSTOMER)
								.put("map_names", getNamesListWithCateName(MAP_CATEGORY_CUSTOMER))
		);
	}

	/**
	 * 判断时候已经包含某地图名（针对自定义类添加地图时）
	 * 
	 * @param name
	 *            地图名称
	 * @return 已经包含返回true，否则返回false
	 */
	public boolean containsMapName(String name) {
		return mapAttrsMap.containsKey(name);
	}

	/**
	 * The result has one more element than there are maps: element 0 is the localized "None" text,
	 * followed by every map name sorted with a Chinese-locale collator.
	 */
	public String[] mapAllNames() {
		List nameList = new ArrayList();
		Iterator maps = mapAttrsMap.keySet().iterator();
		while (maps.hasNext()) {
			Object name = maps.next();
			nameList.add(name.toString());
		}
		String[] result = (String[]) nameList.toArray(new String[nameList.size()]);

		Comparator cmp = Collator.getInstance( Locale.CHINA );
		Arrays.sort( result, cmp);

		List allList = new ArrayList();
		allList.add(Inter.getLocText("None"));
		for (int i = 0; i < result.length; i++) {
			allList.add(result[i]);
		}
		return (String[]) allList.toArray(new String[allList.size()]);
	}

	private static synchronized void envChanged() {
		mapXMLHelper = null;
	}

	private static void readMapXml() {
		if(mapXMLHelper == null) {
			mapXMLHelper = new MapXMLHelper();
		}
		// Reset runs before reading, so a reload replaces the tables instead of merging into them.
		mapXMLHelper.reset();
		mapXMLHelper.readXMLFile();
	}

	/**
	 * 返回地图配置文件的名字
	 * @return 文件名
	 */
	public String fileName() {
		return "chartmap/map.xml";
	}
	
	public void writerMapSourceWhenEditMap(){
        // Writes the static singleton, not this instance. With no current environment, nothing is
        // written.
        Env env = FRContext.getCurrentEnv();
        if (env == null) {
            return;
        }

        try {
            env.writeResource(mapXMLHelper);
        } catch (IOException e) {
            // An I/O failure logs only a localized save-failed message; any other exception logs
            // its message.
            FRLogger.getLogger().error(Inter.getLocText(new String[]{"Chart-Map", "MConfig-SaveButton", "Failed"}));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
	}

	public synchronized static void readInputStream(InputStream input) throws Exception{
		if (mapXMLHelper == null) {
			mapXMLHelper = new MapXMLHelper();
		}
		// Parsing goes into freshly cleared tables, and the result is written straight back
		// through the environment provider; errors from either step propagate to the caller.
		mapXMLHelper.reset();

		XMLTools.readInputStreamXML(mapXMLHelper, input);
		
		GeneralContext.getEnvProvider().writeResource(mapXMLHelper);
	}

	public void readXML(XMLableReader reader) {
		// Tag names are matched with endsWith, so a prefixed tag also matches. A OneMapAttr whose
		// value attribute is empty is read but not stored.
		if (reader.getTagName().endsWith("OneMapAttr")) {
			final String nameValue = reader.getAttrAsString("value", StringUtils.EMPTY);
			reader.readXMLObject(new XMLReadable(){
				public void readXML(XMLableReader reader) {
					if (reader.getTagName().equals("One")) {
						XMLable able = GeneralXMLTools.readXMLable(reader);
						if (StringUtils.isNotEmpty(nameValue)) {
							mapAttrsMap.put(nameValue, able);
						}
					}
				}
			});

		} else if (reader.getTagName().endsWith("CateMapNames")) {
			reader.readXMLObject(new XMLReadable(){
				public void readXML(XMLableReader reader) {
					if (reader.getTagName().equals("OneCate")) {
						String cateName = reader.getAttrAsString("cateName", StringUtils.EMPTY);
						String value = reader.getAttrAsString("value", StringUtils.EMPTY);
						// Routed through addCateNames, so duplicate OneCate entries in the file
						// collapse into one name.
						addCateNames(cateName, value);
					}

				}
			});

		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("MapXMLHelper");
		Iterator mapAttrNames = mapAttrsMap.keySet().iterator();
		while (mapAttrNames.hasNext()) {
			Object name = mapAttrNames.next();
			// The map name goes into the value attribute and the attribute object into a child
			// named One, which is the shape readXML expects.
			writer.startTAG("OneMapAttr").attr("value", name.toString());
			GeneralXMLTools.writeXMLable(writer, (XMLable) mapAttrsMap.get(name), "One");
			writer.end();
		}

		writer.startTAG("CateMapNames");
		Iterator mapCate = cateMaps.keySet().iterator();
		while (mapCate.hasNext()) {
			String cateName = (String) mapCate.next();
			List list = (List) cateMaps.get(cateName);
			for (int i = 0; i < list.size(); i++) {
				writer.startTAG("OneCate");
				writer.attr("cateName", cateName);
				writer.attr("value", list.get(i).toString());
				writer.end();
			}

		}
		// The first end closes CateMapNames and the second closes the outer MapXMLHelper tag.
		writer.end();
		writer.end();
	}
}
