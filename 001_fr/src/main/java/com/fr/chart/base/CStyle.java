/*
 * Defines chart rendering styles by three flags (highlight, shadow with outer light, and
 * semi-transparency) plus a localized description, and provides five shared instances. Equality
 * looks only at the three flags, so any two styles with the same flags are equal whatever their
 * description or class. The five constants each differ from one another in at least one flag.
 */
package com.fr.chart.base;

import com.fr.general.Inter;

/**
 * 图表样式提供者
 *
 */
public abstract class CStyle
{
	/** 是否有高光*/
	public abstract boolean hasHightlight();
	/** 是否有阴影*/
	public abstract boolean hasShadowAndOuterLight();
	/** 是否半透明*/
	public abstract boolean isAlpha();

	/**
	 * 返回样式描述
	 * @return 样式描述
	 */
	public abstract String getDescription();
	
	/**
	 * 是否相等
	 * @param ob 比较对象
	 * @return 相等返回真
	 */
	public boolean equals(Object ob)
	{
		// The description is not compared. For example, any subclass answering false, true, false
		// equals Relief.
		return ob instanceof CStyle 
		&& ((CStyle)ob).hasHightlight() == this.hasHightlight()
		&& ((CStyle)ob).hasShadowAndOuterLight() == this.hasShadowAndOuterLight()
		&& ((CStyle)ob).isAlpha() == this.isAlpha();		
	}
	/** 普通样式*/
	static public CStyle Common = new CStyle()
	{
		public boolean hasHightlight() 
		{
			return false;
		}
		public boolean hasShadowAndOuterLight() 
		{
			return false;
		}

		public boolean isAlpha() 
		{
			return false;
		}

		public String getDescription() 
		{
			// The text comes from the localization lookup for the Common key.
			return Inter.getLocText("Common");
		}		
	};
	/** 浮雕*/
	static public CStyle Relief = new CStyle()
	{
		public boolean hasHightlight() {
			return false;
		}

		public boolean hasShadowAndOuterLight() {
			return true;
		}

		public boolean isAlpha() {
			return false;
		}

		public String getDescription() 
		{
			return Inter.getLocText("Chart_Relief");
		}
	};
	/** 高光浮雕*/
	static public CStyle HighlightRelief = new CStyle()
	{
		public boolean hasHightlight() {
			return true;
		}

		public boolean hasShadowAndOuterLight() {
			return true;
		}

		public boolean isAlpha() {
			return false;
		}

		public String getDescription() 
		{
			return Inter.getLocText("Chart_HighLightRelif");
		}
	};
	

	/** 半透明*/
	static public CStyle HalfTransparent = new CStyle()
	{
		public boolean hasHightlight() 
		{
			return false;
		}

		public boolean hasShadowAndOuterLight() 
		{
			return false;
		}

		public boolean isAlpha() 
		{
			return true;
		}

		public String getDescription() 
		{
			return com.fr.general.Inter.getLocText("Chart_Half_Transparent");
		}
	};
	/** 半透明浮雕*/
	static public CStyle HalfTransparentRelief = new CStyle()
	{
		public boolean hasHightlight() 
		{
			return false;
		}

		public boolean hasShadowAndOuterLight() 
		{
			return true;
		}

		public boolean isAlpha() 
		{
			return true;
		}

		public String getDescription() 
		{
			// Passes both keys to the localization lookup, the half-transparent key first, to
			// describe the combined style.
			return com.fr.general.Inter.getLocText(new String[]{"Chart_Half_Transparent", "Chart_Relief"});
		}
	};
}
