/*
 * Builds every linked index reachable from one base table by following table relations
 * depth-first. generateCube prepares the table's temporary and published linkedindex folders and,
 * if the loader returns the table, starts the walk. Each step extends the current relation path
 * and nests a folder named after the relation. The base table's reader builds an index for the
 * whole path when forced, or when the published copy is absent or out of date. Paths that would
 * revisit a table are logged as loops instead of followed, and self relations branch into a
 * separate walk.
 */
package com.fr.bi.cube.engine.index.build;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldUnionRelation;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.SingleCubeManager;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.log.BILogManager;
import com.fr.general.ComparatorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 沿表关联生成跨表的linkedindex
 */
public class TableCubeBuilder2 implements CubeGenerator, Callable<Object> {

	protected BIBusiPack[] packs;
	private String dbName, tableName, schema, dbLink;
	private boolean forceRebuild;
	/**
	 * Relations grouped by the table they start from; getTableRelations reads it, and a table with
	 * no entry contributes none.
	 */
	private Map<BITableKey, Set<BITableRelation>> relationsByTable;

	/**
	 * @param bpacks 业务包
	 * @param tableName 表名
	 * @param forceRebuild 是否强制重新生成
	 */
	public TableCubeBuilder2(BIBusiPack[] bpacks, String dbName, String schema, String tableName, String dbLink, boolean forceRebuild, Map<BITableKey, Set<BITableRelation>> relationsByTable) {
		super();
		this.packs = bpacks;
		this.dbName = dbName;
		this.tableName = tableName;
		this.schema = schema;
		this.dbLink = dbLink;
		this.forceRebuild = forceRebuild;
		this.relationsByTable=relationsByTable;
	}

	@Override
	public Object call() throws Exception {
		// Any Throwable is printed rather than rethrown, and release runs either way, so call
		// returns null even when the build fails.
		try {
			generateCube();
		} catch (Throwable e) {
            e.printStackTrace();
		} finally {
			release();
		}
		return null;
	}
	
	protected boolean containsOneTable(BITableRelation[] realtions, ColumnFieldKey key) {
		// Delegates to containsTable, which is always true in this class, so every path is built
		// unless a subclass overrides one of them.
		return containsTable(realtions);
	}

	protected boolean containsTable(BITableRelation[] realtions) {
		return true;
	}

	@Override
	public void generateCube() {
	    String tmpDir=IndexUtils.getTempTablePath(dbName, schema, tableName,dbLink) + File.separator + "linkedindex";
		String desDir =IndexUtils.getCubeTablePath(dbName, schema, tableName,dbLink) + File.separator + "linkedindex";
		File desTmp = new File(tmpDir);
		if (!desTmp.exists()) {
			desTmp.mkdirs();
		}
		//先从缓存里读取
		BITableKey key = new BITableKey(dbName, schema, tableName,dbLink);
		TableIndexProvider loader = getLoader();
		TableIndex keyIndex = loader.getTableIndex(key);
		// When the loader returns null for the base table, nothing is built.
		if (keyIndex != null) {
			// The base key is passed twice. The first copy stays fixed as the table whose reader
			// builds every index; the second is the table whose relations are expanded next.
			buildIndexesAlongRelations(key, key, loader, new ArrayList<BITableRelation>(), desTmp, new File(desDir));
		}

	}

	protected TableIndexProvider getLoader() {
		return CubeTableIndexCache.getInstance();
	}

	protected Iterator<BITableRelation> getImportConnectionIterator(BITableKey key) {
	    return getTableRelations(key.getDbName(), key.getSchema(), key.getTableName(), key.getDBLink());
	}
	//获得relation用
	private Iterator<BITableRelation> getTableRelations(String dbName, String schema, String tableName,String dbLink) {
	    BITableKey key=new BITableKey(dbName, schema, tableName,dbLink);
        Set<BITableRelation> fieldRelations = relationsByTable.get(key);
        List<BITableRelation> fr=new ArrayList<BITableRelation>();
        if(fieldRelations!=null){
        	fr.addAll(fieldRelations);
        }
        // Adds one self relation per union column, from the union's id field to that column in the
        // same table. For example, three union columns add three relations T.id->T.colN.
        BIFieldUnionRelation unionRelation = SingleCubeManager.getInstance().getGeneratringObject().getFieldRelation().getFieldUnionRelation(dbName, schema, tableName, dbLink);
        if(unionRelation!=null) {
	        int size = unionRelation.getColumnLength();
			for (int i = 0; i < size; i++) {
				BITableRelation relation = new BITableRelation(dbName, schema, tableName, dbLink, unionRelation.getIdFieldName(), dbName, schema, tableName, dbLink, unionRelation.getFieldName(i));
				fr.add(relation);
			}
        }
		return fr.iterator();
	}

	private String getTranslatedTableName(BITableRelation.BITableField primaryKey) {
		return IndexUtils.getTableTranslater2(primaryKey.getDbName(), primaryKey.getSchema(), primaryKey.getTableName()).translateTableName(primaryKey.getSchema(),
				primaryKey.getTableName());
	}

	/**
	 * Collects, per table, the field names used at either end of each relation in the loop, and a
	 * single table yields false. Otherwise entries are checked in map order: scanning stops at the
	 * first entry without exactly two fields and returns true once an entry's two fields differ.
	 * Example: A.a1->B.b1 and B.b2->A.a2 give A:[a1,a2] and B:[b1,b2], so true. A.a1->B.b1 and
	 * B.b1->A.a1 give equal pairs, so false.
	 */
	private boolean hasDifferentJoinFields(ArrayList<BITableRelation> selfRelationList) {
		boolean result = false;
		//这是为了处理A与A的关联的情况,A.a1->A.a2
		Map<String, ArrayList> tableMap = new HashMap<String, ArrayList>();
		for(int i=0;i<selfRelationList.size();i++){
			String tableId = selfRelationList.get(i).getPrimaryKey().getTableString();
			String fieldName = selfRelationList.get(i).getPrimaryKey().getFieldName();
			if(tableMap.containsKey(tableId)){
				ArrayList<String> contentList = tableMap.get(tableId);
				contentList.add(fieldName);
			}else{
				ArrayList<String> contentList = new ArrayList<String>();
				contentList.add(fieldName);
				tableMap.put(tableId, contentList);
			}
			tableId = selfRelationList.get(i).getForeignKey().getTableString();
			fieldName = selfRelationList.get(i).getForeignKey().getFieldName();
			if(tableMap.containsKey(tableId)){
				ArrayList<String> contentList = tableMap.get(tableId);
				contentList.add(fieldName);
			}else{
				ArrayList<String> contentList = new ArrayList<String>();
				contentList.add(fieldName);
				tableMap.put(tableId, contentList);
			}
		}
		if(ComparatorUtils.equals(tableMap.size(),1)){
			return result;
		}
		for (Map.Entry<String, ArrayList> entry : tableMap.entrySet()) {
			ArrayList<String> contentList = entry.getValue();
			if(contentList.size()!=2){
				break;
			}
			if(!ComparatorUtils.equals(contentList.get(0), contentList.get(1))){
				result =true;
				break;
			}
		}
		return result;
	}

	/**
	 * Describes the loop formed when relation leads back to a table already on relationList.
	 * Printing starts at the first path relation touching that table, and every later relation,
	 * plus the closing one, is collected. Example: path A->B, B->C closed by C->B prints B's
	 * field, then C's, then B, and collects B->C and C->B. The map holds that text with the
	 * collected relation strings only if hasDifferentJoinFields accepts them; otherwise it is
	 * empty.
	 */
	public Map<String, ArrayList<String>> generateLinkList(ArrayList<BITableRelation> relationList, BITableRelation relation) {
		Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		ArrayList<BITableRelation> selfRelationList = new ArrayList<BITableRelation>();
		ArrayList<String> linkList = new ArrayList<String>();
		BITableKey key = relation.getForeignKey().createKey();
		StringBuffer loopBuffer = new StringBuffer();
		boolean isSelfRelation = false;
		for (BITableRelation itor : relationList) {
			if (!isSelfRelation) {
				// When the match is on the foreign key, only its foreign end is printed; this
				// relation is not added to linkList.
				if (ComparatorUtils.equals(itor.getForeignKey().createKey(), key)) {
					isSelfRelation = true;
					loopBuffer.append(getTranslatedTableName(itor.getForeignKey()) + "("+itor.getForeignKey().getTableString()+")" + "." + itor.getForeignKey().getFieldName() + "->");
				} else if (ComparatorUtils.equals(itor.getPrimaryKey().createKey(), key)) {
					isSelfRelation = true;
					loopBuffer.append(getTranslatedTableName(itor.getPrimaryKey()) + "("+itor.getPrimaryKey().getTableString()+")" + "." + itor.getPrimaryKey().getFieldName() + "->");
					loopBuffer.append(getTranslatedTableName(itor.getForeignKey()) + "("+itor.getForeignKey().getTableString()+")" + "." + itor.getForeignKey().getFieldName() + "->");
					//自关联中，有几条关联，这里就有几个相应的条件
					linkList.add(itor.toString());
					selfRelationList.add(itor);
				}
			} else {
				loopBuffer.append(getTranslatedTableName(itor.getForeignKey()) + "("+itor.getForeignKey().getTableString()+")" + "." + itor.getForeignKey().getFieldName() + "->");
				//自关联中，有几条关联，这里就有几个相应的条件
				linkList.add(itor.toString());
				selfRelationList.add(itor);
			}
		}
		if (isSelfRelation) {
			loopBuffer.append(getTranslatedTableName(relation.getForeignKey()) + "("+relation.getForeignKey().getTableString()+")");
			//自关联中，有几条关联，这里就有几个相应的条件
			linkList.add(relation.toString());
			selfRelationList.add(relation);
		}
		if (hasDifferentJoinFields(selfRelationList)) {
			map.put(loopBuffer.toString(), linkList);
		}
		return map;
	}

	private void buildIndexesAlongRelations(BITableKey baseKey, BITableKey key, TableIndexProvider loader, ArrayList<BITableRelation> list, File desDir, File desCubeDir) {
		Iterator<BITableRelation> it = getImportConnectionIterator(key);
		while (it.hasNext()) {
			BITableRelation relation = it.next();
		    //复制当前关联路径
			ArrayList<BITableRelation> relationList = (ArrayList<BITableRelation>) list.clone();
			BITableKey newKey = relation.getForeignKey().createKey();
			// When containsRelationKey reports the foreign table's key against the current path,
			// the relation is logged as a loop through generateLinkList and is not followed.
			if (IndexUtils.containsRelationKey(relationList, newKey)) {
				BILogManager.getInstance().loop_relation(generateLinkList(relationList, relation));
				continue;
			}
			//保存cube和linkindex用
			relationList.add(relation);
			String linkName = LinkedIndexBuilder.createLinkIndexName(relation);
			// Folders nest one level per relation under the table's linkedindex folder, the same
			// layout that LinkedIndexBuilder.createLinkIndexName(parent, array) produces.
			File childDir = new File(desDir, linkName);
			File cubeChildDir = new File(desCubeDir, linkName);
			//再生成linkedIndex
			BITableRelation[] argRelations = relationList.toArray(new BITableRelation[relationList.size()]);
			// The key names the first relation's primary-key field, a field of the base table,
			// with the full path attached.
			ColumnFieldKey columnFieldKey = createColumnFieldKey(argRelations);
			if(columnFieldKey==null){
				continue;
			}
			if (containsOneTable(argRelations, columnFieldKey)) {
				int version = IndexUtils.getRelationsVersion(loader, argRelations);
				//如果不是强制生成，且版本号相同，跳过此次生成
				if (forceRebuild || !cubeChildDir.exists() || !isCubeVersionValid(cubeChildDir, version)) {
					// The reader always comes from the base table, whatever table the walk is at.
					// The index is written into the temporary childDir, while validity is judged
					// on the published cubeChildDir.
					CubeTableReader reader = (CubeTableReader) loader.getTableIndex(baseKey);
					if (!childDir.exists()) {
						childDir.mkdirs();
					}
					try {
						reader.buildBaseRelation(columnFieldKey, childDir, version, loader);
					}catch (Throwable e) {
						FRContext.getLogger().error(e.getMessage(), e);
						BILogManager.getInstance().error_relation(columnFieldKey, e.getClass().getName()+":"+e.getMessage());
					}
				}
			}
			// A self relation continues through buildSelfRelationIndexes, which skips further self
			// relations at the next step.
			if (relation.isSelfRelation()) {
				buildSelfRelationIndexes(baseKey, newKey, loader, relationList, childDir, cubeChildDir);
				continue;
			}
			buildIndexesAlongRelations(baseKey, newKey, loader, relationList, childDir, cubeChildDir);
		}
	}

	public ColumnFieldKey createColumnFieldKey(BITableRelation[] argRelations) {
		// Null for an empty path; callers skip such steps.
		if(argRelations.length == 0){
			return null;
		}
		BITableRelation relation = argRelations[0];
		return new ColumnFieldKey(relation.getPrimaryKey(), argRelations);
	}
	
	private void buildSelfRelationIndexes(BITableKey baseKey, BITableKey key, TableIndexProvider loader, ArrayList<BITableRelation> list, File desDir, File desCubeDir) {
		// Relations here come from the generating object's iterator, not from relationsByTable and
		// the union columns.
		Iterator<BITableRelation> it = SingleCubeManager.getInstance().getGeneratringObject().getImportConnectionIterator(key);
		while (it.hasNext()) {
			BITableRelation relation = it.next();
			BITableKey newKey = relation.getForeignKey().createKey();
			if (IndexUtils.containsRelationKey(list, newKey)) {
				BILogManager.getInstance().loop_relation(generateLinkList(list, relation));
				continue;
			}
			// Skipping these means two self relations never follow each other directly.
			if (relation.isSelfRelation()) {
				continue;
			}
			ArrayList<BITableRelation> relationList = (ArrayList<BITableRelation>) list.clone();
			relationList.add(relation);
			String linkName = LinkedIndexBuilder.createLinkIndexName(relation);
			File childDir = new File(desDir, linkName);
			File cubeChildDir = new File(desCubeDir, linkName);
			BITableRelation[] argRelations = relationList.toArray(new BITableRelation[relationList.size()]);
			ColumnFieldKey columnFieldKey = createColumnFieldKey(argRelations);
			if(columnFieldKey==null){
				continue;
			}
			if (containsOneTable(argRelations, columnFieldKey)) {
				int version = IndexUtils.getRelationsVersion(loader, argRelations);
				if (forceRebuild || !cubeChildDir.exists() || !isCubeVersionValid(cubeChildDir, version)) {
					CubeTableReader reader = (CubeTableReader) loader.getTableIndex(baseKey);
					if (!childDir.exists()) {
						childDir.mkdirs();
					}
					try {
						reader.buildBaseRelation(columnFieldKey, childDir, version, loader);
					}catch (Throwable e) {
						// Failures here go only to the general log, not to the relation log.
						FRContext.getLogger().error(e.getMessage(), e);
					}
				}
			}
			// After the self relation and one further step, the walk resumes through the normal
			// method.
			buildIndexesAlongRelations(baseKey, newKey, loader, relationList, childDir, cubeChildDir);
		}
	}

	/**
	 * Valid only when version_indexindex.row.fcube starts with CUBEVERSION (30) and
	 * version_relationindex.row.fcube starts with the path version from
	 * IndexUtils.getRelationsVersion. Missing, empty or unparsable files give false, which leads
	 * to a rebuild.
	 */
	private boolean isCubeVersionValid(File childDir, int version) {
		try {
			File versionFile = new File(childDir, "version_indexindex.row.fcube");
			if (versionFile.exists()) {
				List<String> list = IndexUtils.readValueList(versionFile);
				if (!list.isEmpty()) {
					int len = Integer.parseInt(list.get(0));
					return len == CUBEVERSION && isRelationVersionValid(childDir, version);
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	private boolean isRelationVersionValid(File childDir, int version) {
		try {
			File versionFile = new File(childDir, "version_relationindex.row.fcube");
			if (versionFile.exists()) {
				List<String> list = IndexUtils.readValueList(versionFile);
				if (!list.isEmpty()) {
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
