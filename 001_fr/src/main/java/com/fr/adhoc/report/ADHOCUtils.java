/*
 * Applies front-end JSON settings to ADHOCCellElement cells: style, highlight conditions, sort
 * order and data filters. setStyleFromJSON passes one Style through the private helpers in turn.
 * Each helper returns a derived Style, and only for keys that are present, except the format step.
 * The cell receives the result once, at the end. parseFont serves both the style path and the
 * highlight path. Absent keys keep the current values, while bad colour strings or mistyped values
 * surface as exceptions to the caller.
 */
package com.fr.adhoc.report;

import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.base.background.ColorBackground;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.condition.ObjectCondition;
import com.fr.data.core.Compare;
import com.fr.general.FRFont;
import com.fr.general.data.Condition;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.ADHOCCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.highlight.AbstractStyleHighlightAction;
import com.fr.report.cell.cellattr.highlight.BackgroundHighlightAction;
import com.fr.report.cell.cellattr.highlight.DefaultHighlight;
import com.fr.report.cell.cellattr.highlight.FRFontHighlightAction;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.stable.StringUtils;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;

public class ADHOCUtils {
	
    /**
     * Applies each present key to the given font and reassigns the local variable with the
     * returned font. Colours go through Color.decode, so they must be decimal, 0x or # notation.
     */
    private static FRFont parseFont(JSONObject json, FRFont font) throws JSONException{
		if(json.has("fontFamily")){
				String fontName = json.getString("fontFamily");
				font = font.applyName(fontName);
		}
		if(json.has("fontSize")){
			float size = (float)json.getDouble("fontSize");
			font = font.applySize(size);
		}
		if(json.has("fontColor")){
			String colorName = json.getString("fontColor");
			font = font.applyForeground(Color.decode(colorName));
		}
		// fontWeight and fontItalic are added together, so for example 1 and 2 give 3. Because the
		// sum starts at 0, supplying only one of the keys drops whatever the other contributed
		// before.
		int fontStyle = 0;
		if(json.has("fontWeight")){
			fontStyle += json.getInt("fontWeight");
		}
		if(json.has("fontItalic")){
			fontStyle += json.getInt("fontItalic");
		}
		// The style is reapplied only when at least one of the two keys exists, so the font's
		// existing style survives otherwise.
		if(json.has("fontWeight") || json.has("fontItalic")){
			font = font.applyStyle(fontStyle);
		}
		if(json.has("underline")){
			font = font.applyUnderline(json.getInt("underline"));
		}
		if(json.has("deleteline")){
			font = font.applyStrikethrough(json.getBoolean("deleteline"));
		}
		return font;
    }

    /**
     * The whole font is derived first, and then a single deriveFRFont call places it on the style.
     */
    private static Style getFontStyleFromJSON(JSONObject json, Style style) throws JSONException {
    	FRFont font = style.getFRFont();
    	font = parseFont(json, font);
		return style.deriveFRFont(font);
    }

    private static Style getBackgroundStyleFromJSON(JSONObject json, Style style) throws JSONException {
		if(json.has("background")){
			String colorName = json.getString("background");
			style  = style.deriveBackground(ColorBackground.getInstance(Color.decode(colorName)));
		}
    	return style;
    }
    
    private static Style getBorderStyleFromJSON(JSONObject json, Style style) throws JSONException {
    	if(json.has("border")){
    		String border = json.getString("border");
    		// Sides are matched by substring, so "top,left" gives top=1 and left=1 while bottom
    		// and right get 0. Sides that are not named lose their width, and every side keeps its
    		// current colour.
    		int top = border.indexOf("top") > -1 ? 1 : 0;
    		int bottom = border.indexOf("bottom") > -1 ? 1 : 0;
    		int left = border.indexOf("left") > -1 ? 1 : 0;
    		int right = border.indexOf("right") > -1 ? 1 : 0;
    		style  = style.deriveBorder(top, 
    				style.getBorderTopColor(), 
    				bottom, 
    				style.getBorderBottomColor(), 
    				left, 
    				style.getBorderLeftColor(), 
    				right, 
    				style.getBorderRightColor());
    		
    	}
    	return style;
    }
    
    private static Style getAlignStyleFromJSON(JSONObject json, Style style) throws JSONException {
    	if(json.has("align")){
    		String alignName = json.getString("align");
    		// An unrecognised name still reaches deriveHorizontalAlignment, as -1.
    		int align = -1;
    		if(alignName.equals("left")){
    			align = Style.LEFT;
    		}else if(alignName.equals("right")){
    			align = Style.RIGHT;
    		}else if(alignName.equals("center")){
    			align = Style.CENTER;
    		}
    		style  = style.deriveHorizontalAlignment(align);
    	}
    	return style;
    }
    
    private static Style getVerticalAlignStyleFromJSON(JSONObject json, Style style) throws JSONException {
    	if(json.has("vertical-align")){
    		String verAlignName = json.getString("vertical-align");
    		int align = -1;
    		if(verAlignName.equals("top")){
    			align = Style.TOP;
    		}else if(verAlignName.equals("middle")){
    			align = Style.CENTER;
    		}else if(verAlignName.equals("bottom")){
    			align = Style.BOTTOM;
    		}
    		style  = style.deriveVerticalAlignment(align);
    	}
    	return style;
    }
    
    /**
     * 根据JSON中的format生成格式
     * @param json
     * @return
     * @throws JSONException
     */
    public static Format parseFormat(JSONObject json) throws JSONException {
		Format format = null;
		if(json.has("format")){
			JSONObject formatJo = json.getJSONObject("format");
			if(formatJo.has("type")){
				int type = formatJo.getInt("type");
				if(type > 0 && type < 8){	
					if(type < 5){
						format = new DecimalFormat();
					}else if(type < 7){
						format = new SimpleDateFormat();
					}else{
						format = TextFormat.getInstance();
					}
					if(format != null){
						String pattern = formatJo.getString("value");
						if(pattern != null){
							if(format instanceof DecimalFormat){
								((DecimalFormat)format).applyPattern(pattern);
							}else if(format instanceof SimpleDateFormat){
								((SimpleDateFormat)format).applyPattern(pattern);
							}
						}
					}
				}
			}			
		}
		return format;
    }

    private static Style getFormatStyleFromJSON(JSONObject json, Style style) throws JSONException {
    	// Unlike the other helpers, this one runs even without a format key, passing null to
    	// deriveFormat.
    	return style.deriveFormat(parseFormat(json));
    }
    
    /**
     * 根据前台传来的JSON设置Style
     * @param json
     * @param cell
     * @throws Exception
     */
    public static void setStyleFromJSON(JSONObject json, ADHOCCellElement cell) throws Exception{
    	// Later steps start from what earlier steps returned, so the order only matters where two
    	// steps derive the same attribute.
    	Style style = cell.getStyle();
    	//字体样式获取
    	style = getFontStyleFromJSON(json, style);
    	
    	//背景样式获取
    	style = getBackgroundStyleFromJSON(json, style);
    	
    	//边框样式获取
    	style = getBorderStyleFromJSON(json, style);
    	
    	//水平对齐样式获取
    	style = getAlignStyleFromJSON(json, style);
    	
    	//垂直对齐样式获取
    	style = getVerticalAlignStyleFromJSON(json, style);
    	
    	//设置格式
    	style = getFormatStyleFromJSON(json, style);
    	
    	//设置样式
    	cell.setStyle(style);
    }
    
    
    /**
     * 将JSON中的condition设置入cell的highlight属性
     * @param json
     * @param cell
     * @throws JSONException
     */
    public static void setHighlightGroupFromJSON(JSONObject json, ADHOCCellElement cell) throws JSONException{
		// Each array entry becomes the DefaultHighlight at the same index, and the new group
		// replaces the cell's whole highlight group. An entry without style yields a highlight
		// with no actions and no condition.
		if(json.has("condition")){
			JSONArray array = json.getJSONArray("condition");
			Highlight[] highlightArray = new Highlight[array.length()];
			for (int i = 0; i < array.length(); i++) {
				JSONObject conditionJo = array.getJSONObject(i);
				DefaultHighlight defaultHighlight = new DefaultHighlight();
				if(conditionJo.has("style")){//JSONObject中有style
					JSONObject styleJo = conditionJo.getJSONObject("style");
					//设置字体
					FRFont font = parseFont(styleJo, FRFont.getInstance());
					FRFontHighlightAction fontAction = new FRFontHighlightAction(font, AbstractStyleHighlightAction.SCOPE_CELL);
					defaultHighlight.addHighlightAction(fontAction);
					
					//设置背景
					if(styleJo.has("background")){
						BackgroundHighlightAction fillAction = new BackgroundHighlightAction(ColorBackground.getInstance(Color.decode(styleJo.getString("background"))), AbstractStyleHighlightAction.SCOPE_CELL);
						defaultHighlight.addHighlightAction(fillAction);
					}
					
					//设置条件
					Compare compare = new Compare(conditionJo.getInt("op"), conditionJo.get("value"));
					Condition condition = new ObjectCondition(compare);
					defaultHighlight.setCondition(condition);
				}
				highlightArray[i] = defaultHighlight;
			}
			//设置高亮条件
			HighlightGroup highlightGroup = new HighlightGroup(highlightArray);
			cell.setHighlightGroup(highlightGroup);
		}
    }
    
	/**
	 * 设置排序
	 * @param json
	 * @param cell
	 * @throws JSONException 
	 */
	public static void setSortAttrFromJSON(JSONObject json, ADHOCCellElement cell) throws JSONException{
		if(json.has("sort")){
			JSONObject sortJo = json.getJSONObject("sort"); 
			CellExpandAttr cellExpandAttr = cell.getCellExpandAttr();
			if(cellExpandAttr != null){
				// sortType is shifted by one, so a sortType of 0 becomes order 1. Nothing is set
				// when the cell has no expand attribute.
				cellExpandAttr.setOrder(sortJo.getInt("sortType") + 1);
				cellExpandAttr.setSortFormula(sortJo.getString("formula"));
			}
		}
	}
    
	/**
	 * 设置过滤条件
	 * @param json		JSON串
	 * @param cell		过滤条件所在的单元格
	 * @throws Exception
	 */
	public static void setFilterAttrFromJSON(JSONObject json, ADHOCCellElement cell) throws Exception{
		// Only DSColumn cells with both islist and info are filtered, and info is itself JSON
		// text.
		if(json.has("filter")){
			Object cellValue = cell.getValue();
			JSONObject filter = json.getJSONObject("filter");
			if(cellValue instanceof DSColumn && filter.has("islist") && filter.has("info")){
				boolean isList = filter.getBoolean("islist");
				String filterContent = filter.getString("info");
				String colName = ((DSColumn)cellValue).getColumnName();
				Condition lc = null;
				if(isList){
					// In list mode info is array text, and each element becomes a CommonCondition
					// on this column with operator code 1. For example, "[\"a\",\"b\"]" adds two
					// conditions to the ListCondition.
					JSONArray ja = new JSONArray(filterContent);
					lc = new ListCondition();
					for(int i = 0; i < ja.length(); i++){
						CommonCondition cc = new CommonCondition(colName, 1, ja.get(i));
						((ListCondition)lc).addCondition(cc);
					}
				}else{
					Compare compare = null;
					// Blank info, or info without compare, leaves lc null, and setCondition is
					// then called with null.
					if(StringUtils.isNotBlank(filterContent)){
						JSONObject infoJo = new JSONObject(filterContent);
						if(infoJo.get("compare") != null){
				    		compare = new Compare();
				    		compare.parseJSON(infoJo.getJSONObject("compare"));
						}
					}
					if(compare != null){
						lc = new CommonCondition(colName, compare);
					}
				}
				((DSColumn)cellValue).setCondition(lc);
			}	
		}
	}
}
