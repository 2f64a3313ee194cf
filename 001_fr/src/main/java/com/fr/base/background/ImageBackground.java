/*
 * A background that paints an image. The image is drawn into a buffered texture the size of the
 * shape's bounds, placed by a layout code, and that texture fills or outlines the shape. The
 * configured layout lives in layout; layout4Draw is recomputed from the target size by
 * layoutDidChange, and a value of 1 there means fall back to layout. A specified width or height
 * of -1 means unset. The image field is transient: Java serialization writes it after the default
 * fields in an ImageSerializable wrapper only when present, and XML writes it as a child element.
 */
package com.fr.base.background;

import com.fr.base.BaseUtils;
import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.general.Background;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;

/**
 * 图片背景
 */
public class ImageBackground extends AbstractBackground {
	
    /**
     * Not handled by default serialization; writeObject and readObject carry it in a wrapper.
     */
    private transient Image image = null;
    
    // layout
    private int layout = 1;
    // layout4Draw
    private int layout4Draw = 1;
    
    /**
     * -1 marks the width as unset; it is cast to int before use, so 120.7 acts as 120.
     */
    private double specifiedImageWidth = -1;
    
    private double specifiedImageHeight = -1;
    
    public ImageBackground() {
        this(null);
    }
    
    public ImageBackground(Image image) {
        // Default layout is 0; the field initializer of 1 is always overwritten, since every
        // constructor ends in setLayout.
        this(image, 0);
    }
    
    public ImageBackground(Image image, int layout) {
        setImage(image);
        setLayout(layout);
    }
    
    public Image getImage() {
        return image;
    }
    
    public void setImage(Image image) {
        this.image = image;
    }
    
    /**
     * 返回布局
     */
    public int getLayout() {
        return layout;
    }
    
    /**
     * 返回4Draw的布局
     */
    public int getLayout4Draw() {
        // The value 1 acts as "not set", so a computed draw layout of 1 also yields the configured
        // layout.
        return layout4Draw == 1 ? layout : layout4Draw;
    }
    
    /**
     * 设置4Draw的布局
     */
    public void setLayout4Draw(int layout4Draw) {
        this.layout4Draw = layout4Draw;
    }
    
    /**
     * 设置布局
     */
    public void setLayout(int layout) {
        this.layout = layout;
    }
    
    /**
     * 返回默认图片，图片的大小是按照specifiedImageWidth/specifiedImageHeight计算的
     */
    public Image getDefaultImage() {
        
        // Both sizes unset returns the original image object, not a copy.
        int sw = (int)specifiedImageWidth;
        int sh = (int)specifiedImageHeight;
        
        if(sw == -1 && sh == -1) {
            return getImage();
        }
        
        // if one of them doesnt' be set,keep the size of the origin image
        int imageWidth = sw == -1 ? getImage().getWidth(null) : sw;
        // If only one size is set, the other comes from the image. For example, width 200, height
        // -1 and a 100x50 image give a 200x50 buffer. The image must be non-null whenever a size
        // is set.
        int imageHeight = sh == -1 ? getImage().getHeight(null) : sh;
        
        // 给定大小的bufferedImage来画bg
        BufferedImage bufferedImage = CoreGraphHelper.createBufferedImage(
                    imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
        
        Graphics2D g2d = bufferedImage.createGraphics();
        // Renders through paint, and so through createPaint at the requested size.
        this.paint(g2d, new Rectangle2D.Double(0, 0, imageWidth, imageHeight));
        bufferedImage.flush();
        g2d.dispose();
        return bufferedImage;
    }
    
    
    /**
     * 返回图片的指定宽度以美工确定的为准，如果没有指定或指定小于0，则动态调试图片的大小
     */
    public double getSpecifiedImageWidth() {
        return specifiedImageWidth;
    }
    
    /**
     * 设置特定宽度 
     */
    public void setSpecifiedImageWidth(double specifiedImageWidth) {
        this.specifiedImageWidth = specifiedImageWidth;
    }
    
    /**
     * 返回图片的指定高度以美工确定的为准，如果没有指定或指定小于0，则动态调试图片的大小
     */
    public double getSpecifiedImageHeight() {
        return specifiedImageHeight;
    }
    
    /**
     * 设置特定态高度
     */
    public void setSpecifiedImageHeight(double specifiedImageHeight) {
    	this.specifiedImageHeight = specifiedImageHeight;
    }
    
    /**
     * paint backgroup 
     */
    public void paint(Graphics g, Shape shape) {
        // Without an image or a shape, nothing is drawn and the paint is left untouched.
        if(getImage() == null || shape == null) {
            return;
        }
        
        Graphics2D g2d = (Graphics2D)g;
       
        Paint paint = g2d.getPaint();
        // A graphics context without alpha support gets an RGB texture instead of ARGB.
        g2d.setPaint(createPaint(shape, StableUtils.isNotSupportARGB(g2d)));
        g2d.fill(shape);
        g2d.setPaint(paint);
    }
    
    /**
     * 画同时带渐变线
     */
    public void drawWithGradientLine(Graphics g, Shape shape) {
        if(getImage() == null || shape == null) {
            return;
        }
        
        Graphics2D g2d = (Graphics2D)g;
        Paint paint = g2d.getPaint();
        g2d.setPaint(createPaint(shape, StableUtils.isNotSupportARGB(g2d)));
        g2d.draw(shape);
        g2d.setPaint(paint);
    }
    
    public void layoutDidChange(int width, int height) {
        // The draw layout is derived from the image, the configured layout and the new size;
        // createPaint then reads it through getLayout4Draw.
        int imageLayout = StableUtils.changeImageLayout4Draw(getImage(), getLayout(), width, height);
        setLayout4Draw(imageLayout);
    }
    
    private Paint createPaint(Shape shape,boolean isNotSupportARGB) {
    	Rectangle2D rec2D = shape.getBounds2D();
    	
        if ((int)rec2D.getWidth() <= 0) { //当是负数时，会出现错误
            rec2D.setRect(rec2D.getX(), rec2D.getY(), rec2D.getWidth() + 40, rec2D.getHeight());
        }
        if ((int)rec2D.getHeight() <= 0) {
            rec2D.setRect(rec2D.getX(), rec2D.getY(), rec2D.getWidth(), rec2D.getHeight() + 40);
        }
        
        // The buffer matches the bounds after the fix-ups above, and the image is placed at the
        // left-top within it.
        BufferedImage buffered = new BufferedImage((int)rec2D.getWidth(),
                (int) rec2D.getHeight(), isNotSupportARGB ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = buffered.createGraphics();
        GraphHelper.paintImage(g2, (int)rec2D.getWidth(), (int) rec2D.getHeight(),
        		getImage(), getLayout4Draw(), Style.LEFT, Style.TOP, (int) getSpecifiedImageWidth(), (int) getSpecifiedImageHeight(), isNotSupportARGB);
        g2.dispose();
        
        // Anchoring the texture at the bounds rectangle lines one tile up with the shape's bounds,
        // so the image is not repeated across it.
        return new TexturePaint(buffered, rec2D);
    }
    
    /**
     *   paint for scroll
     */
    public void paint4Scroll(Graphics g, Shape shape, int moveWidth, int moveHeight) {
        // Clips to the shape and translates to the bounds origin, so paintImageMoved works in
        // local coordinates shifted by moveWidth and moveHeight. This method uses layout, not
        // layout4Draw.
        if(getImage() == null) {
            return;
        }
        
        Rectangle2D rec2D = shape.getBounds2D();
        Graphics2D g2d = (Graphics2D)g;
        Shape oldClip = g2d.getClip();
        g2d.clip(shape);
        //要考虑滚动条的状况了
        g2d.translate(rec2D.getX(), rec2D.getY());
        GraphHelper.paintImageMoved(g2d, (int)rec2D.getWidth(), 
        		(int) rec2D.getHeight(), getImage(), getLayout(), Style.LEFT, Style.TOP, 
        		(int)getSpecifiedImageWidth(), (int) getSpecifiedImageHeight(),
        		moveWidth, moveHeight, false);
       
        // The translation is undone before the clip is restored, so the graphics context is left
        // as the caller passed it.
        g2d.translate(-rec2D.getX(), -rec2D.getY());
        
        g2d.setClip(oldClip);
    }
    
    /**
     * 重载equals.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ImageBackground)) {
            return false;
        }
        
        ImageBackground newImageBackground = (ImageBackground)obj;
        
        // layout4Draw is not compared, so two backgrounds differing only in computed draw layout
        // are equal.
        return this.getLayout() == newImageBackground.getLayout()
    	       && BaseUtils.imageEquals(this.getImage(), newImageBackground.getImage())
            && this.getSpecifiedImageWidth() == newImageBackground.getSpecifiedImageWidth()
            && this.getSpecifiedImageHeight() == newImageBackground.getSpecifiedImageHeight();
    }

    /**
     * 重载hashCode，与equals保持一致（图片内容不参与计算）.
     */
    public int hashCode() {
        // Starts from layout and folds in both specified sizes with multiplier 31; layout4Draw is
        // left out, matching equals.
        int result = getLayout();
        // Adding 0.0 folds -0.0 into 0.0, which equals treats as the same value.
        result = 31 * result + Double.valueOf(getSpecifiedImageWidth() + 0.0d).hashCode();
        result = 31 * result + Double.valueOf(getSpecifiedImageHeight() + 0.0d).hashCode();
        return result;
    }
    
    @Override
	public JSONObject toJSONObject() throws JSONException {
    	JSONObject js = super.toJSONObject();
		js.put("layout", layout);
		js.put("specifiedImageHeight", specifiedImageHeight);
		js.put("specifiedImageWidth", specifiedImageWidth);
		if (this.getImage() != null){
			js.put("imgWidth", this.getImage().getWidth(null));
			js.put("imgHeight", this.getImage().getHeight(null));
		}
		return js;
	}
    
    public String getBackgroundType(){
    	return "ImageBackground";
    }
    
    /**
	 * 读取背景
	 * 
	 */
	public Background readAdditionalAttr(XMLableReader reader) {
		setSpecifiedImageWidth(reader.getAttrAsDouble("specifiedImageWidth", -1d));
		setSpecifiedImageHeight(reader.getAttrAsDouble("specifiedImageHeight", -1d));
		// A missing layout attribute defaults to 3, unlike the constructor default of 0.
		setLayout(reader.getAttrAsInt("layout", 3));
		// Child "IM" tags are read with readImage and legacy "Image" tags with
		// deprecatedReadImage; other tags are ignored. This instance is changed in place and
		// returned.
		reader.readXMLObject(new XMLReadable() {

			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					if (reader.getTagName().equals("IM")) {
						Image image = GeneralXMLTools.readImage(reader);
						ImageBackground.this.setImage(image);
						image = null;
					} else if ("Image".equals(reader.getTagName())) {
						Image image = GeneralXMLTools.deprecatedReadImage(reader);
						ImageBackground.this.setImage(image);						
						image = null;
					}
				}
			}

			
		});
		
		return this;
	}

	public void writeAdditionalAttr(XMLPrintWriter writer) {
		writer.attr("name", "ImageBackground");
		writer.attr("specifiedImageWidth", this.getSpecifiedImageWidth())
				.attr("specifiedImageHeight", this.getSpecifiedImageHeight()).attr("layout", this.getLayout());

		if (this.getImage() != null) {
			GeneralXMLTools.writeImage(writer, this.getImage());
		}
	}
	
    /*
     * 不直接反序列化image
     */
    private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
    	// Default fields are read first, then the optional wrapper, mirroring the order in
    	// writeObject.
    	s.defaultReadObject();
    	Object obj;
    	try {
    		obj = s.readObject();
    	} catch (OptionalDataException e) {
    		// 没有图片时不会写出包装对象
    		if (!e.eof) {
    			// Only a clean end of data means "no image"; any other optional-data condition is
    			// passed on to the caller.
    			throw e;
    		}
    		obj = null;
    	}
    	// Anything other than an ImageSerializable leaves image at its transient default of null.
    	if (obj != null && obj instanceof ImageSerializable) {
    		image = ((ImageSerializable)obj).getImage();
    	}
    }
    
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
        // The wrapper is written only when an image exists, which is why readObject must cope with
        // its absence.
        if (image != null) {
        	ImageSerializable wrapper = new ImageSerializable(image);
            stream.writeObject(wrapper);
        }
    }
}
