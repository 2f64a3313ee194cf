/*
 * Builds relation (linked) indexes for a set of column field keys, where each key names a field
 * and a chain of table relations. generateCube walks the keys and fetches each key's table reader
 * from the cube cache. It writes the linked index into the table's temporary linkedindex folder
 * unless a copy in the published cube folder passes the version checks. The static
 * createLinkIndexName overloads produce the folder names, and TableCubeBuilder2 reuses them so
 * both agree on the layout.
 */
package com.fr.bi.cube.engine.index.build;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.data.BIFieldDefine;
import com.fr.bi.log.BILogManager;
import com.fr.general.ComparatorUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class LinkedIndexBuilder implements CubeGenerator, Callable<Object> {

	/**
	 * Because this is a hash set, a duplicate key is built only once and the iteration order is
	 * not fixed.
	 */
	private Set<ColumnFieldKey> columnKeys = new HashSet<ColumnFieldKey>();
	private boolean forceRebuild;

	/**
	 * 构造方法
	 * 
	 * @param key
	 *            需要生成关联索引的字段
	 * @param forceRebuild
	 *            是否强制重新生成
	 */
	public LinkedIndexBuilder(ColumnFieldKey key, boolean forceRebuild) {
		if (key != null) {
			columnKeys.add(key);
		}
		this.forceRebuild = forceRebuild;
	}

	public void addColumnFieldKey(ColumnFieldKey key) {
		columnKeys.add(key);
	}

	/**
	 * An empty set accepts any key, including null. Otherwise the argument is compared, by
	 * relationEquals, with whichever key the set iterates first.
	 */
	public boolean basicRealationEquals(ColumnFieldKey columnKey) {
		if (columnKeys.size() == 0) {
			return true;
		}
		if (columnKey == null) {
			return false;
		}
		ColumnFieldKey lastKey = columnKeys.iterator().next();
		return lastKey.relationEquals(columnKey);
	}

	@Override
	public Object call() throws Exception {
		generateCube();
		return null;
	}

	protected TableIndexProvider getLoader() {
		return CubeTableIndexCache.getInstance();
	}

	@Override
	public void generateCube() {
		TableIndexProvider loader = getLoader();
		for (ColumnFieldKey columnKey : columnKeys) {
			try {
				CubeTableReader reader = (CubeTableReader) loader.getTableIndex(columnKey.createKey());
				BITableRelation[] relations = columnKey.getRelations();
				// A missing or empty chain ends the whole method, so keys not yet visited are not
				// built either.
				if (relations == null || relations.length == 0) {
					return;
				}
				//字段与首个关联的主键字段相同时不生成，并结束
				if (!ComparatorUtils.equals(relations[0].getPrimaryKey().getFieldName(), columnKey.getFieldName())) {
					String dbName = columnKey.getDbName();
					String schema = columnKey.getSchema();
					String tableName = columnKey.getTableName();
					String dbLink = columnKey.getDBLink();
					String tmpDir = IndexUtils.getTempTablePath(dbName, schema, tableName, dbLink) + File.separator + "linkedindex";
					String desDir = IndexUtils.getCubeTablePath(dbName, schema, tableName, dbLink) + File.separator + "linkedindex";
					File desTmp = new File(tmpDir);
					if (!desTmp.exists()) {
						desTmp.mkdirs();
					}
					String name = createLinkIndexName(relations);
					File indexTempDir = new File(tmpDir, name);
					File desCubeDir = new File(desDir, name);
					// The row count passed to the build comes from the table at the far end of the
					// chain, the last relation's foreign key.
					BITableKey key = relations[relations.length - 1].getForeignKey().createKey();
					long foreignRowCount = loader.getTableIndex(key).getRowCount();
					// Unless the build is forced, a published folder whose version files match
					// skips this key; otherwise the index is rebuilt into the temporary folder.
					if (!forceRebuild) {
						if (desCubeDir.exists()) {
							if (isCubeVersionValid(desCubeDir, IndexUtils.getRelationsVersion(loader, columnKey.getRelations()), columnKey)) {
								continue;
							}
						}
					}
					try {
						reader.buildRelationIndex(loader, columnKey, indexTempDir, foreignRowCount);
					} catch (Throwable e) {
						FRContext.getLogger().error(e.getMessage(), e);
						BILogManager.getInstance().error_relation(columnKey, e.getClass().getName() + ":" + e.getMessage());
					}
					continue;
				}
				return;
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
				BILogManager.getInstance().error_relation(columnKey, e.getClass().getName() + ":" + e.getMessage());
				continue;
			}
		}
	}

	/**
	 * Example: primary key db/s/T/id and foreign key db/s/U/tid give
	 * "linkedindexdb_s_T_id_TO_db_s_U_tid".
	 */
	public static String createLinkIndexName(BITableRelation relation) {
		BIFieldDefine key = relation.getPrimaryKey();
		BIFieldDefine fKey = relation.getForeignKey();
		StringBuffer sb = new StringBuffer();
		sb.append("linkedindex");
		sb.append(key.getDbName());
		sb.append('_');
		sb.append(key.getSchema());
		sb.append('_');
		sb.append(key.getTableName());
		sb.append('_');
		sb.append(key.getFieldName());
		sb.append("_TO_");
		sb.append(fKey.getDbName());
		sb.append('_');
		sb.append(fKey.getSchema());
		sb.append('_');
		sb.append(fKey.getTableName());
		sb.append('_');
		sb.append(fKey.getFieldName());
		return sb.toString();
	}

	public static String createLinkIndexName(String parent, BITableRelation[] array) {
		// Yields the parent, then a linkedindex folder, then one nested folder per relation.
		return parent + File.separator + "linkedindex" + File.separator + createLinkIndexName(array);
	}

	public static String createLinkIndexName(BITableRelation[] array) {
		StringBuffer sb = new StringBuffer();
		for (BITableRelation rel : array) {
			sb.append(createLinkIndexName(rel));
			sb.append(File.separator);
		}
		// Drops the trailing separator. An empty array makes this substring(0, -1), which throws
		// StringIndexOutOfBoundsException.
		return sb.substring(0, sb.length() - 1);
	}

	/**
	 * Valid only when version_index<field>.fcube starts with CUBEVERSION (30) and the relation
	 * version file starts with the given version. A missing or empty file, or an unparsable first
	 * line, gives false.
	 */
	private boolean isCubeVersionValid(File childDir, int version, ColumnFieldKey key) {
		try {
			File versionFile = new File(childDir, "version_index" + key.getFieldName() + ".fcube");
			if (versionFile.exists()) {
				List<String> list = IndexUtils.readValueList(versionFile);
				if (list.size() > 0) {
					int len = Integer.parseInt(list.get(0));
					return len == CUBEVERSION && isRelationVersionValid(childDir, version, key);
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	private boolean isRelationVersionValid(File childDir, int version, ColumnFieldKey key) {
		try {
			File versionFile = new File(childDir, "version_relation" + key.getFieldName() + ".fcube");
			if (versionFile.exists()) {
				List<String> list = IndexUtils.readValueList(versionFile);
				if (list.size() > 0) {
					int len = Integer.parseInt(list.get(0));
					return len == version;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	public void release() {
	}
}
