/*
 * Loads a table from a FineBI cube server on first use. Every accessor calls initData first. When
 * targets and dimensions are both set and nothing is cached yet, initData builds JSON for the
 * targets, dimensions and conditions, posts them over the named FineBiCubeDatabaseConnection, and
 * deserializes the reply into data. Later calls reuse data. If loading fails, data stays null, so
 * the count methods report zero and the next accessor call tries the load again.
 */
package com.fr.data.impl.multidimensional.finebi;

import com.fr.data.AbstractDataModel;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class FineBiCubeDataModel extends AbstractDataModel {
	private EmbeddedTableData data = null;

	private ParameterProvider[] parameters;
	private String connectionName = null;
	private String dimensions = null;
	private String targets = null;
	private XMLATreeNodeField fields = null;
	/**
	 * Default page is -1; it is sent unchanged as the "page" value, e.g. the string "-1".
	 */
	private int page = -1;
	private String packageName = null;

	/**
	 * 构造函数
	 * 
	 * @param connectionName
	 *            连接名
	 */
	public FineBiCubeDataModel(String packageName, String dimensions,
			String targets, XMLATreeNodeField fields, String connectionName,
			ParameterProvider[] parameters) {
		this.packageName = packageName;
		this.dimensions = dimensions;
		this.targets = targets;
		this.fields = fields;
		this.connectionName = connectionName;
		this.parameters = parameters;
	}

	public int getPage() {
		return this.page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * 获得列数
	 * 
	 * @return 列数
	 */
	@Override
	public int getColumnCount() throws TableDataException {
		this.initData();
		return data == null ? 0 : data.getColumnCount();
	}

	/**
	 * 获得列名
	 * 
	 * @param columnIndex
	 *            列索引
	 * @return 列名
	 */
	@Override
	public String getColumnName(int columnIndex) throws TableDataException {
		this.initData();
		// An index past the last column yields null rather than an exception.
		if (data == null || columnIndex >= data.getColumnCount()) {
			return null;
		}

		return data.getColumnName(columnIndex);
	}

	/**
	 * 获得行数。
	 * 
	 * @return int 行数
	 */
	@Override
	public int getRowCount() throws TableDataException {
		this.initData();
		return data == null ? 0 : data.getRowCount();
	}

	/**
	 * 获得第rowIndex行，第columnIndex列的字段值。
	 * 
	 * @param rowIndex
	 *            int rowIndex 行
	 * @param columnIndex
	 *            int columnIndex 列
	 * @return Object 字段值。
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
			throws TableDataException {
		this.initData();
		List rowList = (List) data.getRowData().get(rowIndex);
		// An in-range cell that holds null is returned as Primitive.NULL, while an out-of-range
		// column returns plain null, so callers can tell the two apart.
		if (columnIndex >= 0 && columnIndex < rowList.size()) {
			Object obj = rowList.get(columnIndex);
			if (obj == null)
				return Primitive.NULL;

			return obj;
		} else
			return null;
	}

	/**
	 * 释放连接。
	 */
	@Override
	public void release() throws Exception {
		return;
	}

	public FineBiCubeDatabaseConnection getBiCubeConnection(String connectionName) {
		return (FineBiCubeDatabaseConnection) DatasourceManager.getInstance()
				.getConnection(connectionName);
	}

	private void initData() {
		// If either targets or dimensions is null, nothing is fetched and data stays null.
		boolean isSelectDimension = targets == null || dimensions == null;
		if (data == null && !isSelectDimension) {
			FineBiCubeDatabaseConnection biConn = this
					.getBiCubeConnection(this.connectionName);
			try {
					// A failed connect is logged and returns without setting data, so the next
					// accessor call tries again.
					biConn.createConnection();
				} catch (Exception e2) {
					FRLogger.getLogger().error(e2.getMessage());
					return;
				}
			try {
				JSONArray selectTargets = biConn.createTargets(targets,
						packageName);
				// The full dimension list depends on the targets, and createDimensions picks the
				// requested dimensions out of that list, so targets must be resolved first.
				JSONArray allDms = biConn.getAllDimensions(packageName, targets);
				JSONArray selectDms = biConn
						.createDimensions(dimensions, allDms);
				JSONObject con;
				// Without fields the request carries an empty JSON object as its condition.
				if (this.fields == null) {
					con = new JSONObject();
				} else {
					JSONArray allCons = biConn.getAllFields(this.packageName);
					con = biConn.createSelectConditions(this.fields, allCons,
							this.parameters);
				}
				BasicNameValuePair[] pairs = new BasicNameValuePair[] {
						new BasicNameValuePair("op", "fr_bi_third"),
						new BasicNameValuePair("fsusername", biConn.getUser()),
						new BasicNameValuePair("fspassword",
								biConn.getPassword()),
						new BasicNameValuePair("cmd", "load_data"),
						new BasicNameValuePair("sessionID",
								biConn.getSessionID()),
						new BasicNameValuePair("dimensions", selectDms
								.toString()),
						new BasicNameValuePair("targets", selectTargets
								.toString()),
						new BasicNameValuePair("condition", con.toString()),
						new BasicNameValuePair("page", String.valueOf(this.page)) };
				HttpPost method = biConn.createHttpMethod(pairs);
				byte[] bytes = biConn.execute4Bytes(method);
				ByteArrayInputStream in = new ByteArrayInputStream(bytes);
				//获取的报文为错误报文时直接返回，不必反序列化获取EmbeddedTableData对象
				String res = new String(GeneralUtils.inputStream2Bytes(new ByteArrayInputStream(bytes)));			
				if(ComparatorUtils.equals(res,"ERROR_LOGIN")||ComparatorUtils.equals(res,"ERROR_SESSION_TIMEOUT")){
					return;
				}
				ObjectInputStream oos = new ObjectInputStream(in);
				// The filter admits only the listed classes and packages, and the final "!*"
				// rejects everything else. Any other class in the stream makes readObject throw,
				// and the catch below only logs it.
				oos.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.fr.data.impl.EmbeddedTableData;com.fr.data.AbstractParameterTableData;com.fr.base.Parameter;java.util.ArrayList;java.lang.*;java.math.*;!*"));
				this.data = (EmbeddedTableData)oos.readObject();
				oos.close();
				in.close();
			} catch (UnsupportedEncodingException e) {
				FRLogger.getLogger().error(e.getMessage());
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage());
			}
		}
	}

}
