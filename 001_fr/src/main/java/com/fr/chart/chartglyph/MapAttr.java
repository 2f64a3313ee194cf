/*
 * Holds a map's background image, a table from region name to MapShapeValue (shape, colour and
 * display name) and a table from layer name to value, and saves and restores all three as XML.
 * readXML is called once per child of the MapAttr tag and uses nested readers for MapImage,
 * ShapeNameValueMapOne, NameToValue and LayerToValue. A NameToValue entry and a
 * ShapeNameValueMapOne entry for the same name update the same MapShapeValue, whichever comes
 * first. writeXML writes the image, one ShapeNameValueMapOne per region and a LayerToValue block.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Image;
import java.awt.Point;
import java.util.HashMap;
import java.util.Iterator;

public class MapAttr implements XMLable{
	private static final long serialVersionUID = -1326391314659071038L;
	public static final String XML_TAG = "MapAttr";
	private Image mapImage;
	/**
	 * Keys are region names and values are MapShapeValue objects; the same keys serve as the
	 * name-to-value lookup in getNameToValue.
	 */
	private HashMap shapeValues = new HashMap();
	private HashMap layersTo  = new HashMap();
	//取图层对应表的属性
	public String getLayerTo(String name){
		// An unknown layer gives an empty string, not null.
		if(layersTo.containsKey(name))
			return Utils.objectToString(layersTo.get(name));
		return "";
	}
	
	public boolean containsLayerName(String name){
		return layersTo.containsKey(name);
	}
	//加一个图层对应
	public void putLayerTo(Object name,Object value){
		layersTo.put(name,value);

	}
	/**
	 * 设置图片属性.
	 * @param mapImage 图片
	 */
	public void setMapImage(Image mapImage) {
		this.mapImage = mapImage;
	}
	
	/**
	 * 返回图片属性.
	 * @return 返回图片
	 */
	public Image getMapImage() {
		return this.mapImage;
	}
	/***
	 * 清空shapeValues属性
	 */
	public void clearShapeValues(){
		shapeValues.clear();
	}
	/**
	 * 返回映射属性大小.
	 * @return 返回大小
	 */
	public int shapeValueSize(){
		return shapeValues.size();	
	}
	/**
	 * 加一个映射属性.
	 */
	public void addMapShapeValue(String name, MapShapeValue mapShapeValue){
		shapeValues.put(name,mapShapeValue);
	}
	/**
	 * 返回名称对应的映射属性.	
	 * @param name 名称
	 * @return 返回映射关系
	 */
	public MapShapeValue getShapeValue(String name){
		// Returns null for an unknown name; readXML uses that to decide whether to create a new
		// MapShapeValue.
		if(shapeValues.containsKey(name))return (MapShapeValue)shapeValues.get(name);
		return null;
	}
	/**
	 * 去掉一个映射属性.	
	 * @param mapShapeValue 映射关系
	 */
	public void removeMapShapeValue(MapShapeValue mapShapeValue){
		// 映射以名称为键，这里按值删除
		shapeValues.values().remove(mapShapeValue);
	}
	/**
	 * 返回遍历对象，主要是为了遍历所有放了颜色的区域（多边形/多点）和对应的颜色的映射
	 * @return 返回遍历器
	 */
	public Iterator shapeValuesIterator(){
		return shapeValues.keySet().iterator();
	}
	/**
	 * 增加一个名称到值的映射关系.
	 * @param name 名称
	 * @param value 值
	 */
	private void putNameValue(String name,String value){
		// Sets only the display name, creating an empty MapShapeValue if the name is new, so a
		// later ShapeNameValueMapOne entry for that name fills in the same object.
		if(shapeValues.containsKey(name)){
			MapShapeValue shapeValue = (MapShapeValue)shapeValues.get(name);
			shapeValue.setNameTo(value);
		}
		else{
			MapShapeValue mapShape = new MapShapeValue();
			shapeValues.put(name,mapShape);
			mapShape.setNameTo(value);
		}
	}
	
	
	/**
	 * 返回迭代器
	 */
	public Iterator nameToKeyIterator() {
		return shapeValues.keySet().iterator();
	}
	
	/**
	 * 	返回对应名称的值
	 */
	public Object getNameToValue(String name) {
		// A name with no entry is returned unchanged, and an entry holding null gives an empty
		// string.
		if(shapeValues.containsKey(name)){
			MapShapeValue mapShapeValue = (MapShapeValue)shapeValues.get(name);
			return mapShapeValue != null ? mapShapeValue.getNameTo() : "";
		}
		return name;
	}
	
	/**
	 * 根据点的区域得到相应的形状颜色属性
	 */
	public MapShapeValue getOneShapeValueInPoint(Point[] points){
		MapShapeValue shapeValue;
		// A linear scan that returns the first region whose shape array ComparatorUtils.equals
		// finds equal to points. If several match, HashMap order decides which one is returned;
		// null means none matched.
		Iterator iterator = shapeValues.keySet().iterator();//遍历所有放了颜色的区域（多边形/多点）
		while(iterator.hasNext()){
			Object name = iterator.next();
			shapeValue = (MapShapeValue)shapeValues.get(name);
			Point[] en = shapeValue.getShape();
			if(ComparatorUtils.equals(en, points)){
				return shapeValue;
			}
		}
		return null;
	}
	/**
	 * 读取.
	 * @param reader 读入流
	 */
   public void readXML(XMLableReader reader){
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();	
			if (ComparatorUtils.equals("MapImage", tagName)){
				reader.readXMLObject(new XMLReadable(){
					public void readXML(XMLableReader reader) {
						if (ComparatorUtils.equals("IM", reader.getTagName())) {
							setMapImage(GeneralXMLTools.readImage(reader));
						}
					}
				});
			}
			else if(ComparatorUtils.equals("ShapeNameValueMapOne", tagName)){
				 final String name = reader.getAttrAsString("name", "");
				 reader.readXMLObject(new XMLReadable() {
				 	public void readXML(XMLableReader r) {
				 		if(ComparatorUtils.equals("MapShapeValue",r.getTagName())) {
				 			MapShapeValue mapShapeValue = getShapeValue(name);
				 			// A new value starts with its display name set to the region name.
				 			if (mapShapeValue == null){
				 				mapShapeValue = new MapShapeValue();
				 				mapShapeValue.setNameTo(name);
				 			}
				 			// The display name held before reading is saved and put back if the
				 			// nested read leaves it empty. A name set earlier by NameToValue, or
				 			// the default region name, is therefore not lost.
				 			String tmpNameTo = mapShapeValue.getNameTo();
					 		r.readXMLObject(mapShapeValue);
					 		if(StringUtils.isEmpty(mapShapeValue.getNameTo())) {
					 			mapShapeValue.setNameTo(tmpNameTo);
					 		}
					 		// A missing name attribute stores the entry under the empty string.
					 		addMapShapeValue(name,mapShapeValue);			
				 		}
					}
				});
			}else if(ComparatorUtils.equals("NameToValue", tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader r) {
						if (ComparatorUtils.equals("NewNameToValue", r.getTagName())) {
							String name = r.getAttrAsString("name", "");
				 			String value = r.getAttrAsString("value", "");	
				 			putNameValue(name, value);			
						}
					}
				});
			}else if (ComparatorUtils.equals("LayerToValue", tagName)){
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader r){
						if(ComparatorUtils.equals("NewLayerToValue",r.getTagName())) {
							String name = r.getAttrAsString("name", "");
				 			String value = r.getAttrAsString("value", "");	
				 			putLayerTo(name, value);
						}
					}
					
				});
			}
		}

   }

    /**
	 * 写入.
	 * @param writer 写入流
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		if(getMapImage() != null){
			writer.startTAG("MapImage");
			GeneralXMLTools.writeImage(writer, getMapImage());
			writer.end();
		}
		// Each region gets its own ShapeNameValueMapOne element, with the name as an attribute and
		// the MapShapeValue's XML inside, matching what readXML expects.
		if (shapeValues != null && !shapeValues.isEmpty()){ 
			Iterator keys = shapeValues.keySet().iterator();
			while (keys.hasNext()) {
				writer.startTAG("ShapeNameValueMapOne");
				Object name = keys.next();
				writer.attr("name", Utils.objectToString(name));
				MapShapeValue shapeValue = (MapShapeValue) shapeValues.get(name);
				shapeValue.writeXML(writer);
				writer.end();
			}
		}
		if (layersTo != null && !layersTo.isEmpty()){					
					// All layer pairs go inside one LayerToValue element as NewLayerToValue
					// children, with keys and values turned into strings.
					writer.startTAG("LayerToValue");
					Iterator layerKeys = layersTo.keySet().iterator();
					while(layerKeys.hasNext()){
						writer.startTAG("NewLayerToValue");
						Object key = layerKeys.next();
						Object value = layersTo.get(key);
						writer.attr("name", Utils.objectToString(key));
						writer.attr("value", Utils.objectToString(value));
						writer.end();
					}
					writer.end();
		}
		writer.end();
	}

	@Override
	public Object clone() throws CloneNotSupportedException{
		MapAttr cloned = (MapAttr)super.clone();
		if(shapeValues != null){
			// HashMap.clone is shallow, so the clone's map can gain or lose entries on its own,
			// but the MapShapeValue objects, and the image copied by super.clone, are shared with
			// the original.
			cloned.shapeValues = (HashMap)this.shapeValues.clone();
		}
		if(layersTo!=null) {
			cloned.layersTo = (HashMap)this.layersTo.clone();
		}
		return cloned;
	}
}
