/*
 * Static helpers that turn database and file values into displayable objects, read request
 * parameters and write responses. resolveOtherValue dispatches on a value's runtime type to CLOB,
 * BLOB, delegate and binary converters. Most of these funnel into bytes2Object, which tries to
 * read the bytes as an image and otherwise yields text or an attachment registered with
 * AttachmentCacheManager. getHTTPRequestEncodeParameter asks a RequestParameterHandler for a
 * parameter from several sources in a fixed order and can URL-decode the result. createPrintWriter
 * sets the response charset and content type before wrapping the output stream.
 */
package com.fr.data;

import com.fr.base.TemplateUtils;
import com.fr.data.cache.AttachmentCacheManager;
import com.fr.data.core.db.BinaryObject;
import com.fr.data.core.db.handler.BlobDelegate;
import com.fr.data.core.db.handler.ClobDelegate;
import com.fr.file.ExtraClassManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.ManagerFactory;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.RequestParameterHandler;
import com.fr.stable.xml.FRFile;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 一些跟基础模块的值的处理相关的静态方法
 * 
 * 
 */
public class DataUtils {
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private DataUtils(){
		
	}

	/**
	 * Byte count below which a payload named "Download.txt" is shown as a plain string instead of
	 * an attachment.
	 */
	private static final int BYTE_LENGTH = 10;

	/**
	 * Size in bytes (5,000,000) at or above which a BinaryObject not shown as an image is
	 * converted only if it reads as an image.
	 */
	private static final double MAX_WORD_FILE = 5 * 1000000.0D;

	/**
	 * clob转string
	 * 
	 * @param clob CLOB对象
	 * @return String
	 */
	public static String clob2String(Clob clob) {
		// A null CLOB and a failed stream open both yield an empty string.
		if (clob == null) {
			return "";
		}
		try {
			return reader2String(clob.getCharacterStream());
		} catch (SQLException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		return "";
	}

	/**
	 * Reader转String
	 * 
	 * @param reader
	 *          reader
	 * @return String
	 */
	public static String reader2String(Reader reader) {
		// Reads the whole reader into memory and closes it on both paths; any IOException yields
		// "" rather than partial text.
		if (reader == null) {
			return "";
		}
		StringWriter stringWriter = new StringWriter();
		try {
			GeneralUtils.copyCharTo(reader, stringWriter);
			StringBuffer stringBuffer = stringWriter.getBuffer();
			reader.close();
			stringWriter.close();
			return stringBuffer.toString();
		} catch (IOException ioe) {
			FRLogger.getLogger().error(ioe.getMessage(), ioe);
			try {
				reader.close();
			} catch (IOException e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
			try {
				stringWriter.close();
			} catch (IOException e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
		}
		return "";
	}

	/**
	 * Converts a raw value into a displayable one according to its runtime type. Values of other
	 * types, and FArrays when not downloading, are returned unchanged.
	 */
	public static Object resolveOtherValue(Object value, boolean isShowAsImage, boolean isShowAsDownload, Object fileName, boolean noAttach) {
		String stringName = fileName == null ? null :fileName.toString();
		if (value instanceof FRFile) {
			FRFile ach = (FRFile) value;
			// Only FRFiles of type "image" are decoded, and an unreadable image yields ""; other
			// FRFiles pass through unchanged.
			if ("image".equals(ach.getType())) {
				try {
					value = ImageIO.read(new ByteArrayInputStream(ach.getBytes()));
				} catch (IOException e) {
					FRLogger.getLogger().error(e.getMessage(), e);
					return "";
				}
			}
		} else if (value instanceof Clob) {
			value = clob2Object((Clob) value, isShowAsDownload, stringName, noAttach);
		} else if (value instanceof ClobDelegate) {
			value = clobDelegate2Object((ClobDelegate) value, isShowAsDownload, stringName, noAttach);
		} else if (value instanceof Blob) {
			value = blob2Object((Blob) value, isShowAsImage, isShowAsDownload, stringName, noAttach);
		} else if (value instanceof BlobDelegate) {
			value = blobDelegate2Object((BlobDelegate) value, isShowAsImage, isShowAsDownload, stringName, noAttach);
		} else if (value instanceof BinaryObject) {
			BinaryObject binaryObject = (BinaryObject) value;
			if (isShowAsImage) {
				value = binaryObject.getImage();
			} else {
				Image image = null;
				// 大于MAX_WORD_FILE的文件只有能作为图片读取时才解析
				if (binaryObject.getBytes().length < MAX_WORD_FILE || (image = binaryObject.getImage()) != null) {
					value = image == null ? binaryObject.getValue(isShowAsDownload, stringName) : image;
				}
			}
		} else if((value instanceof FArray) && isShowAsDownload) {
			// Per-element names are used only when fileName is an FArray at least as long as the
			// value array; for example, 3 values with 2 names all fall back to stringName.
			boolean nameFromArray = fileName instanceof FArray && ((FArray)fileName).length() >= ((FArray)value).length();
			for(int i = 0; i < ((FArray)value).length(); i ++) {
				Object tempValue = ((FArray)value).elementAt(i);
			    Object attach = resolveOtherValue(tempValue, isShowAsImage, isShowAsDownload, nameFromArray ? ((FArray)fileName).elementAt(i) : stringName, noAttach);
				// Elements are replaced in place only when conversion returned a different object,
				// so the caller's array is modified.
				if(tempValue != attach) {
					((FArray)value).setElement(i, attach);
				}
			}
		}
		return value;
	}

	/**
	 * clob转其他对象
	 * 
	 * @param clob
	 *            clob对象
	 * @param isShowAsDownload
	 *            是否下载
	 * @param fileName
	 *            文件名
	 * @return 其他对象
	 */
	private static Object clob2Object(Clob clob, boolean isShowAsDownload, String fileName, boolean noAttach) {
		// The text's bytes go through bytes2Object with download set, which never returns an
		// image: the result is either text or an attachment.
		if (isShowAsDownload) {
			return bytes2Object(clob2String(clob).getBytes(), true, fileName, noAttach);
		} else {
			return clob2String(clob);
		}

	}

	private static Object clobDelegate2Object(ClobDelegate delegate, boolean isShowAsDownload, String fileName, boolean noAttach) {
		Clob clob = delegate.getClob();
		if (isShowAsDownload) {
			// clob2String turns a null CLOB into "", so this path still produces an empty
			// download.
			return bytes2Object(clob2String(clob).getBytes(), true, fileName, noAttach);
		} else if (clob == null) {
			return "";
		} else {
			Reader reader = null;
			try {
				reader = clob.getCharacterStream();
			} catch (Exception e) {
				// If opening the CLOB's stream fails, the delegate's own reader is used instead;
				// any non-Reader result it gives is returned unchanged.
				Object delegateReader = delegate.getReader();
				return delegateReader instanceof Reader ? reader2String((Reader) delegateReader) : delegateReader;
			}
			return reader2String(reader);
		}

	}

	private static Object bytes2Object(byte[] b, boolean isShowAsDownload, String fileName, boolean noAttach) {
		Image image = null;
		// A null array is treated as empty, so the image reads and attachment below still run.
		if (b == null) {
			b = new byte[0];
		}
		// 有可能是图片
		try {
			image = GeneralUtils.readImage(new ByteArrayInputStream(b));
		} catch (IOException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}

		if (image == null) {
			// 也有可能是image/tiff格式的图片，返回图片
			try {
				// The second read is attempted with ImageIO; any error is swallowed and the value
				// is treated as a non-image.
				image = javax.imageio.ImageIO.read(new ByteArrayInputStream(b));
			} catch (Throwable t) {
			}
		}

		// With noAttach the raw bytes become a String in the platform default charset; otherwise
		// they become an attachment.
		if (image == null || isShowAsDownload) {
			// 不是图片或需要下载
			if (noAttach) {
				return new String(b);
			}
			String fn = "";
			if (fileName != null) {
				fn = fileName;
			} else {
				// Without a caller-given name, the name is "Download" followed by whatever
				// StableUtils.getFileTypeFromBytes returns for the content.
				fn = "Download" + StableUtils.getFileTypeFromBytes(b);
			}
			// 如果只是一段很短的字符串(长度小于10)，直接用String显示
			if (b.length < BYTE_LENGTH) {
				if (ComparatorUtils.equals(fn, "Download.txt")) {
					return new String(b);
				}
			}
			return AttachmentCacheManager.addAttachment("other", fn, b);
		} else {
			return image;
		}
	}
	
	/**
	 * Registers the delegate itself rather than its bytes as an attachment; the default name
	 * "Download" has no extension.
	 */
	private static Object delegateObject(BlobDelegate blobDelegate, String fileName) {
			String fn = "";
			if (fileName != null) {
				fn = fileName;
			} else {
				fn = "Download";
			}
			return AttachmentCacheManager.addAttachment("other", fn, blobDelegate);
	}

	/**
	 * In image mode this tries readImage first, then reads a fresh stream through
	 * inputStream2Object to catch other formats such as TIFF, and finally decodes the whole BLOB
	 * as UTF-8 text. Any exception is logged and yields null. A new binary stream is requested
	 * each time because the previous one has already been read.
	 */
	private static Object blob2Object(Blob blob, boolean showAsImage, boolean isShowAsDownload, String fileName, boolean noAttach) {
		if (showAsImage) {
			try {
				BufferedImage bf = GeneralUtils.readImage(blob.getBinaryStream());
				if (bf != null) {
					return bf;
				} else {
					// The name is null here, so an attachment created on this path is named from
					// the detected type.
					Object res = inputStream2Object(blob.getBinaryStream(), isShowAsDownload, null, noAttach);
					// img/tiff格式的图片，也要能显示出来。
					if (res instanceof Image) {
						return res;
					} else {
						// 按字符来获取试试
						return new String(blob.getBytes(1, (int) blob.length()), "UTF-8");
					}
				}
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
				return null;
			}
		} else {
			try {
				return inputStream2Object(blob.getBinaryStream(), isShowAsDownload, fileName, noAttach);
			} catch (SQLException e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
			return null;
		}
	}

	/**
	 * Matches blob2Object in image mode, except that on failure it converts the delegate's stored
	 * bytes instead of returning null. Outside image mode, downloads register the delegate itself
	 * and other cases convert its bytes.
	 */
	private static Object blobDelegate2Object(BlobDelegate blobImpl, boolean showAsImage, boolean isShowAsDownload,
			String fileName, boolean noAttach) {
		if (showAsImage) {
			try {
				Blob blob = blobImpl.getBlob();
				BufferedImage bf = GeneralUtils.readImage(blob.getBinaryStream());
				if (bf != null) {
					return bf;
				} else {
					Object res = inputStream2Object(blob.getBinaryStream(), isShowAsDownload, null, noAttach);
					if (res instanceof Image) {
						return res;
					} else {
						// 按字符来获取试试
						return new String(blob.getBytes(1, (int) blob.length()), "UTF-8");
					}
				}
			} catch (Exception e) {
				return bytes2Object(blobImpl.getValue(), isShowAsDownload, fileName, noAttach);
			}
		} else {
			if (isShowAsDownload) {
				return delegateObject(blobImpl, fileName);
			} else {
				return bytes2Object(blobImpl.getValue(), isShowAsDownload, fileName, noAttach);
			}
		}
	}

	/**
	 * 获取流中的对象
	 * 
	 * @param input 二进制流
	 * @param isShowAsDownload 是否在cell里显示为下载
	 * @param fileName 文件名
	 * @param noAttach 是否不生成附件
	 * @return 对象
	 */
	public static Object inputStream2Object(InputStream input, boolean isShowAsDownload, String fileName, boolean noAttach) {
		// 有可能是图片
		return bytes2Object(GeneralUtils.inputStream2Bytes(input), isShowAsDownload, fileName, noAttach);
	}

	/**
	 * For example, context path "/app" and servlet mapping "ReportServer" give
	 * "/app/ReportServer".
	 */
	public static String createServletURL(HttpServletRequest req) {
		StringBuffer urlBuf = new StringBuffer();
		urlBuf.append(req.getContextPath());
		urlBuf.append('/').append(ManagerFactory.getConfigProvider().getServletMapping());
		return urlBuf.toString();
	}
	
    /**
     * 获得客户端传送的参数值
     * 
     * @param req
     *            HTTP请求
     * @param paraName
     *            参数名
     * @return 参数值
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String paraName) {
    	return getHTTPRequestEncodeParameter(req, paraName, true);
    }

    /**
     * 获得客户端传送的参数值
     * 
     * @param req
     *            HTTP请求
     * @param paraName
     *            参数名
     * @param encode
     *            是否需要编码
     * @return 参数值
     */
    public static String getHTTPRequestEncodeParameter(HttpServletRequest req, String paraName, boolean encode) {
    	// The lookup order is form parameter, request attribute, JSON parameters, then session,
    	// and the first non-null value wins.
    	Object returnValue = null;
    	// A registered handler replaces the default for every source below.
    	RequestParameterHandler handler = ExtraClassManager.getInstance().getRequestParameterHandler();
    	if(handler == null) {
    		handler = DefaultRequestParameterHandler.getInstance();
    	}
        // 判断表单数据中此值是否存在,如果没有再依次从attribute、JSON参数和session里面取数据
    	returnValue = handler.getParameterFromRequest(req, paraName);
        // 服务端自己取参数的时候是用setAttribute方法设置的，会要求先尝试去attribute里面取
    	if (returnValue == null) {
    		returnValue = handler.getParameterFromAttribute(req, paraName);
    	}
    	// 从js提交的JSON参数中取
    	if (returnValue == null) {
    		returnValue = handler.getParameterFromJSONParameters(req, paraName);
    	}
    	if (returnValue == null) {
    		returnValue = handler.getParameterFromSession(req, paraName);
    	}
    	
    	
    	// If no source has the plain name, the lookup retries with the CJK-encoded name against
    	// the request, attribute and session, but not the JSON parameters.
    	if (returnValue == null) {
    		String cn_paraName = CodeUtils.cjkEncode(paraName);
    		returnValue = handler.getParameterFromRequest(req, cn_paraName);
    		if (returnValue == null) {
    			returnValue = handler.getParameterFromAttribute(req, cn_paraName);
    			if (returnValue == null) {
    				returnValue = handler.getParameterFromSession(req, cn_paraName);
    			}
    		}
    	}
    	// With encode true the value passes through decodeText and URL decoding; otherwise it is
    	// only converted to a string.
    	return encode ? checkURLDecode(returnValue) : GeneralUtils.objectToString(returnValue);
    }
    
    /**
     * Null stays null. If URL decoding rejects the text, for example a stray "%" as in "100%", the
     * decodeText result is returned undecoded.
     */
    private static String checkURLDecode(Object str) {
    	if (str == null) {
    		return null;
    	}
    	String decoded = CodeUtils.decodeText(String.valueOf(str));
    	try {
        	return URLDecoder.decode(decoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        } catch (IllegalArgumentException e) {
        	return decoded;
        }
        return null;
    }
    

    /**
     * 获取url地址
     * 
     * @param req
     *            HTTP请求
     * @return 原始地址
     */
    public static String getOriginalURL(HttpServletRequest req) {
        // Rebuilds the request URL with every parameter appended as name=value, then CJK-encodes
        // the whole string. Each value goes through the same handler lookup as
        // getHTTPRequestParameter and is escaped first.
        if (req == null) {
            return "";
        }
        StringBuffer sb = req.getRequestURL();
        Map pMap = req.getParameterMap();
        Iterator itr = pMap.entrySet().iterator();
        boolean isFirst = true;
        while (itr.hasNext()) {
        	Map.Entry entry = (Map.Entry)itr.next();
            if (isFirst) {
                sb.append('?');
                isFirst = false;
            } else {
                sb.append('&');
            }
            sb.append(entry.getKey().toString());
            sb.append('=');
            sb.append(escapeParaValue(getHTTPRequestParameter(req, entry.getKey().toString())));
        }
        return CodeUtils.cjkEncode(sb.toString());
    }

    private static String escapeParaValue(String value) {
        if (value == null) {
            return null;
        }
        // "%" is replaced first so that the "%" added by the later replacements is not escaped
        // again; for example, "a=b&c" becomes "a%3Db%26c".
        return value.replace("%", "%25").replace("&", "%26").replace("=", "%3D");
    }
    
	/**
	 * The writer is closed after rendering, so nothing more can be written to this response.
	 */
	public static void writeOutTemplate(String resource, HttpServletResponse response, Map map) throws IOException {
		PrintWriter writer = createPrintWriter(response);
		TemplateUtils.dealWithTemplate(resource, writer, map);
		writer.flush();
		writer.close();
	}

	/**
	 * 构造一个特定编码格式的PrintWriter
	 * 主要为了解决中文乱码的问题
	 * @param res ServletResponse对象
	 * @return printWriter
	 * @throws IOException
	 */
	public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
		// Uses the server charset from the configuration provider.
		String charSet = ManagerFactory.getConfigProvider().getServerCharset();
		return createPrintWriter(res, charSet);
	}
	
	/**
	 * 按encode编码来构建printWriter
	 * @param res ServletResponse对象
	 * @param encode 编码
	 * @return printWriter
	 * @throws IOException
	 * 
	 */
	public static PrintWriter createPrintWriter(HttpServletResponse res, String encode) throws IOException {
		PrintWriter writer;
		try {
			try {
				// Failures here are ignored, and the charset is still added to the content type
				// below.
				res.setCharacterEncoding(encode);
			} catch (Throwable e) {
			}
			//如果未指定contentType，设置默认的
			String contentType = null;
			try {
				contentType = res.getContentType();
			} catch (Throwable e) {
			}
			// A blank type becomes text/html, and a type without a charset gets one appended; for
			// example, "application/json" with UTF-8 becomes "application/json;charset=UTF-8". A
			// type that already names a charset is left unchanged.
			if(StringUtils.isBlank(contentType)){
				res.setContentType("text/html;charset=" + encode);
			}else if(contentType.indexOf("charset=") == -1){
				res.setContentType(contentType + ";charset=" + encode);
			}
			writer = new PrintWriter(
					new OutputStreamWriter(res.getOutputStream(), encode));
		} catch (UnsupportedEncodingException ue) {
			FRLogger.getLogger().error(ue.getMessage());
			writer = new PrintWriter(res.getOutputStream());
		}
		return writer;
	}
}
