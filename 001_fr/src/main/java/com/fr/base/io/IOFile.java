/*
 * Abstract base for report files saved as XML: subclasses supply the root tag, the main body and
 * stream reading, and this class handles export and the shared trailing elements. export writes
 * the root tag, the subclass body, the shared style list, then a designer-version tag and a
 * preview-type tag, and passes the buffered bytes through XMLEncryptUtils before copying them out.
 * When reading, readExtra picks these trailing children back up and restores the style list, the
 * stored designer version and the preview type.
 */
package com.fr.base.io;

import com.fr.base.FRContext;
import com.fr.data.AbstractTableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLVersion;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedStyleList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

/**
 * IOFile对象
 */
public abstract class IOFile extends AbstractTableDataSource {
    private String designerVersion = null;
    protected XMLVersion xmlVersion = null;
	/**
	 * One of the *_PREVIEW_TYPE constants; writeExtra saves it and readExtra restores it.
	 */
	private int previewType;
    
    public static final int DEFAULT_PREVIEW_TYPE = 0;
	public static final int WRITE_PREVIEW_TYPE = 1;
	public static final int ANA_PREVIEW_TYPE = 2;

    /**
     * 读取.
     *
     * @param in 输入流
     * @throws Exception it if something bad happens
     */
    public abstract void readStream(InputStream in) throws Exception;

    /**
     * 保存IOFile对象.
     *
     * @param out 输出流
     * @return 保存是否成功
     * @throws Exception 输出异常
     */
    public boolean export(OutputStream out) throws Exception {
    	ByteArrayOutputStream bout = new ByteArrayOutputStream();
    	
        XMLPrintWriter writer = XMLPrintWriter.create(bout);
        writer.startTAG(this.openTag());
        this.mainContent(writer);
        // 格子和悬浮元素只写了样式的序号, 样式表写在它们之后
        SynchronizedStyleList.getSynchronizedStyleList().xmlizeStyleList(writer);
        this.writeExtra(writer);
        writer.end();
        writer.flush();
        writer.close();

        // The finished XML goes through encodeInputStream, which returns it either unchanged or
        // encrypted depending on the current key, and is then copied byte by byte into a fresh
        // buffer.
        InputStream in = new ByteArrayInputStream(bout.toByteArray());
        in = XMLEncryptUtils.encodeInputStream(in);
        bout = new ByteArrayOutputStream();
        int c;
        while((c=in.read())!=-1){
        	bout.write(c);
        }

        bout.writeTo(out);
    	
        out.flush();
        // The caller's stream is closed here, so nothing more can be written to it after export;
        // the method either returns true or throws.
        out.close();
        
        bout.flush();
        bout.close();
        return true;
    }

    protected abstract String openTag();

    protected abstract void mainContent(XMLPrintWriter w);

    protected void readExtra(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        if ("StyleList".equals(reader.getTagName())) {
            SynchronizedStyleList.getSynchronizedStyleList().deXmlizeStyleList(reader);
            return;
        }
        String version = reader.getAttrAsString("DesignerVersion", null);
        if (version != null) {
            this.designerVersion = version;
            if (isHigherThanCurrent(this.designerVersion)) {
                FRContext.getLogger().log(Level.WARNING, Inter.getLocText("Server-version-warging"));
            }
        }
		// This runs for every child tag except StyleList, so a child without a PreviewType
		// attribute sets the type back to DEFAULT_PREVIEW_TYPE.
		this.previewType = reader.getAttrAsInt("PreviewType", DEFAULT_PREVIEW_TYPE);
    }

	public String getXMLDesignerVersion() {
        return designerVersion;
    }

    public XMLVersion getXmlVersion() {
        return xmlVersion;
    }

    protected boolean isHigherThanCurrent(final String versionString) {
        if (StringUtils.isBlank(versionString)) {
            return false;
        }

        // Compares against the same literal that writeExtra stores, so a positive result means the
        // stored version sorts above the one this code writes.
        int result = ComparatorUtils.compare(versionString, "HBA");
        if (result > 0) {
            return true;
        }
        return false;
    }

    private void writeExtra(XMLPrintWriter w) {
        w.startTAG("DesignerVersion").attr("DesignerVersion", "HBA");
        w.end();
		w.startTAG("PreviewType").attr("PreviewType", this.previewType);
		w.end();
    }

	public int getPreviewType() {
		return previewType;
	}

	public void setPreviewType(int previewType) {
		this.previewType = previewType;
	}

}
