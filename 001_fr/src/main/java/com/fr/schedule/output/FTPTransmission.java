/*
 * Delivers a scheduled task's output files to an FTP server, and carries the server address, port,
 * target directory and login that OBJECT_MAPPER stores and that the JSON methods exchange. A
 * caller narrows the output with getFilesToDealWith, which keeps the files the inherited PDF, Word
 * or Excel lookups accept, then passes them to doFileAction, which hands them to doFTP. doFTP uses
 * reflection to pick whichever sun.net.ftp.FtpClient API the running JDK offers. It connects, logs
 * in, changes directory if a save path is set, switches to binary mode and uploads each file under
 * its own name. Any failure during the session is logged and rethrown as FTPException, and once
 * the client object exists a close is always attempted.
 */
package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.stable.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Types;
import java.util.ArrayList;

import sun.net.TelnetOutputStream;

/*
 * Sends the output files to an FTP server.
 */
public class FTPTransmission extends AbstractOutputFileAction {
	
	public static final String TABLE_NAME = "fr_schedule_ftp";
	private static FRLogger log = FRLogger.getLogger();
	/**
	 * Maps the id key and the five connection fields, under their property names, to columns of
	 * fr_schedule_ftp; arraySizeForFileBytes is not listed, so this mapper does not persist it.
	 */
	public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(FTPTransmission.class,
			new Table(TABLE_NAME),
			new FieldColumnMapper[] {
				new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
				new CommonFieldColumnMapper("serverAddress", Types.VARCHAR, "serverAddress", new ColumnSize(255), true),
				new CommonFieldColumnMapper("port", Types.INTEGER, "port", new ColumnSize(255), true),
				new CommonFieldColumnMapper("savePath", Types.VARCHAR, "savePath", new ColumnSize(255), true),
				new CommonFieldColumnMapper("username", Types.VARCHAR, "username", new ColumnSize(255), true),
				new CommonFieldColumnMapper("password", Types.VARCHAR, "password", new ColumnSize(255), true)
	});
	private static final long serialVersionUID = 1L;
	
	/**
	 * Until the setters fill them, id and port are -1 and the strings are null; doFTP uses them
	 * exactly as read, with no check.
	 */
	private long id = -1L;
	private String serverAddress = null;
	private int port = -1;
	private String savePath = null;
	private String username = null;
	private String password = null;
	/**
	 * Size of the read buffer in doFTP; a 2500-byte file goes out as writes of 1024, 1024 and 452
	 * bytes.
	 */
	private int arraySizeForFileBytes = 1024;

    /**
     * 构造函数。
     */
    public FTPTransmission() {
    }  
    
    public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}	

	/**
	 * 取FTP保存的路径
	 * @return
	 */
	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}	

	/**
	 * Tests each file alone by wrapping it in a one-element array, and keeps it if any of the
	 * three inherited lookups returns non-null for it; input order is kept, and a null or empty
	 * array gives an empty array.
	 */
	public File[] getFilesToDealWith(File[] files) {
		ArrayList al = new ArrayList();		
		// every file of these kinds, one of each per parameter record
		for(int i = 0; files != null && i < files.length; i++){
			File[] file = new File[]{files[i]};
			if(this.getPdfFromOutputFile(file) != null || this.getWordFromOutputFile(file) != null
					|| this.getExcelFromOutputFile(file) != null){
				al.add(files[i]);
			}
		}
		
		return (File[])al.toArray(new File[al.size()]);
	}    
    
	/*
	 * Real FTP transfer.
	 * this method is compatible with the JDK 1.3.X or the next
	 * The usage of FtpClient is following:
	 * FtpClient ftp=new FtpClient();
	 * ftp.openServer(ip,port);
	 * ftp.login(username,password);
	 * ftp.cd(savePath);
	 * ftp.binary();
	 * TelnetOutputStream os = ftp.put(fileName);
	 * os.write(bytes, 0, c);
	 * os.close();
	 * ftp.closeServer();
	 */	 
     @SuppressWarnings("unchecked")
	public void doFTP(File[] files) throws Exception {
		Class ftpClientClass = sun.net.ftp.FtpClient.class;
		Object ftpClient;
		// The branch below and the final close call both depend on this flag.
		Boolean newJDKVersionFlag = Boolean.TRUE;
		Method changeDirectoryMethod;
		Method binaryMethod;
		Method fileStreamMethod;		
		
		// try to get the new JDK version sun.net.ftp.FtpClient
		try {
			// The invoke target is ignored for a static method, so passing the class is harmless;
			// failures here other than NoSuchMethodException come before the try below, so they
			// leave doFTP neither logged nor wrapped.
			Method clientMethod = ftpClientClass.getMethod("create");
			ftpClient = clientMethod.invoke(ftpClientClass);
		} catch (NoSuchMethodException e) {
			// if get the new JDK version fail,we try to get the JDK1.3.X's version
			ftpClient = ftpClientClass.newInstance();
			newJDKVersionFlag = Boolean.FALSE;
		}

		// Declared outside the try so the finally block can close whichever streams were open when
		// a failure hit.
		TelnetOutputStream os = null;
		FileInputStream is = null;
		try {
			// the newer FtpClient API uses connect/changeDirectory/putFileStream
			if (newJDKVersionFlag.booleanValue() == Boolean.TRUE) {
				Method connectMethod = ftpClientClass.getMethod("connect",
						new Class[] { java.net.SocketAddress.class });
				// With the default port of -1, the InetSocketAddress constructor rejects the value
				// with IllegalArgumentException, which the catch below wraps like any other error.
				connectMethod.invoke(ftpClient,new Object[] { new java.net.InetSocketAddress(this.getServerAddress(),this.getPort()) });
				Method loginMethod = ftpClientClass.getMethod("login",
						new Class[] { String.class, char[].class, String.class });
				// This login takes the password as a char array plus an account string; a null
				// password becomes a null array, and the account is always null.
				loginMethod.invoke(ftpClient, new Object[] {this.getUsername(),
						this.getPassword() == null ? null : this.getPassword().toCharArray(), null });
				// The directory, binary and upload methods are resolved here but invoked by code
				// that both branches share, so each branch must set all three.
				changeDirectoryMethod = ftpClientClass.getMethod("changeDirectory",
						new Class[] { String.class });
				binaryMethod = ftpClientClass.getMethod("setBinaryType");
				fileStreamMethod = ftpClientClass.getMethod("putFileStream", new Class[] { String.class });
			} else {
				Method connectMethod = ftpClientClass.getMethod("openServer",
						new Class[] { String.class, int.class });
				connectMethod.invoke(ftpClient, new Object[] {this.getServerAddress(),this.getPort() });
				Method loginMethod = ftpClientClass.getMethod("login",
						new Class[] { String.class, String.class });
				loginMethod.invoke(ftpClient, new Object[] {this.getUsername(), this.getPassword()});
				changeDirectoryMethod = ftpClientClass.getMethod("cd",
						new Class[] { String.class });
				binaryMethod = ftpClientClass.getMethod("binary");
				fileStreamMethod = ftpClientClass.getMethod("put", new Class[] { 	String.class });
			}

			// if the save path of ftp is not empty, then change the ftp work directory to
			if (StringUtils.isNotBlank(this.getSavePath())) {
				// A null, empty or whitespace-only savePath leaves the login directory in effect.
				changeDirectoryMethod.invoke(ftpClient, new Object[] { this.getSavePath() });
			}
			
			// transfer the binary file
			binaryMethod.invoke(ftpClient);

			// do send files one by one, which have generated after the run report
			// once sending one file done , close the outputStream of current file
			for (File file : files) {
				// A null or missing entry aborts the whole transfer with an IOException, so later
				// files are not sent, while files already uploaded stay on the server.
				if (file != null && file.exists()) {
					// The remote name is the bare file name without its local directory; if the
					// stream is not a TelnetOutputStream, a ClassCastException is wrapped like
					// other errors.
					os = (TelnetOutputStream) fileStreamMethod.invoke(ftpClient,
							new Object[] { file.getName() });
					is = new FileInputStream(file);
					byte[] bytes = new byte[this.arraySizeForFileBytes];
					int c;
					while ((c = is.read(bytes)) != -1) {
						os.write(bytes, 0, c);
					}
					// Each file's streams are closed before the next upload stream is requested;
					// the references stay set, so the finally block closes the last pair again.
					os.flush();
					os.close();
					is.close();
				} else {
					throw new IOException("File does not exit!");
				}
			}
		} catch (Exception e) {
			ScheduleLogUtils.error(e);
			throw new FTPException(e);
		} finally {
			if (is != null) {
				is.close();
			}
			// if the files can not be sending completely, the outputstream must be closed.
			if (os != null) {
				os.close();
			}
			try {
				// The close method is chosen by the same flag as the connect branch; a failure to
				// close is only logged, so it never replaces an exception already in flight.
				ftpClientClass.getMethod(newJDKVersionFlag.booleanValue() ? "close" : "closeServer").invoke(ftpClient);
			} catch (Exception e) {
				ScheduleLogUtils.error(e);
			}
		}
	}

	
	/* (non-Javadoc)
	 * @see com.fr.schedule.output.OutputFileAction#doFileAction(java.io.File[])
	 */
	public void doFileAction(File[] files) throws Exception {			
		// Writes a second log entry for any doFTP failure, then rethrows it unchanged.
		try {
		  doFTP(files);
		}catch (Exception e) {
			ScheduleLogUtils.error(e);
			throw e;
		}	
	}

	
	/* (non-Javadoc).
	 * @see com.fr.schedule.output.OutputFileAction#createJSONConfig()
	 */
	public JSONObject createJSONConfig() throws JSONException {
		// Writes the five keys analyzeJSON reads plus id, so passing this object back to
		// analyzeJSON loads the record with that id and applies these values again.
		JSONObject jo = new JSONObject();
		jo.put("id",this.getId());
		jo.put("serverAddress",this.getServerAddress());
		jo.put("port", this.getPort());
		jo.put("savePath", this.getSavePath());
	    jo.put("username", this.getUsername());	   	
	    jo.put("password", this.getPassword());	   		
		return jo;
	}


	/* (non-Javadoc)
	 * @see com.fr.schedule.output.OutputFileAction#analyzeJSON(com.fr.json.JSONObject)
	 */
	public OutputFileAction analyzeJSON(JSONObject ftpTransmissionJSON) {
		// Returns a separate instance and leaves this one as it is: with an id the stored record
		// is loaded through a new DAO session, otherwise a fresh object is used. All five keys are
		// read before any setter runs, so a missing key logs a JSONException, returns null and
		// leaves a loaded record unchanged.
		try{
			FTPTransmission ftpTransmission=null;			
			if(ftpTransmissionJSON.has("id")){
				ftpTransmission=(FTPTransmission)ScheduleContext.createDAOSession().load(FTPTransmission.class,ftpTransmissionJSON.getLong("id"));
			}else{
				ftpTransmission=new FTPTransmission();
			}
			String serverAddress = ftpTransmissionJSON.getString("serverAddress");
			int port = ftpTransmissionJSON.getInt("port");
			String savePath = ftpTransmissionJSON.getString("savePath");
			String username = ftpTransmissionJSON.getString("username");
			String password=ftpTransmissionJSON.getString("password");		
			
			ftpTransmission.setServerAddress(serverAddress);
			ftpTransmission.setPort(port);
			ftpTransmission.setSavePath(savePath);
			ftpTransmission.setUsername(username);
			ftpTransmission.setPassword(password);

			return ftpTransmission;
		}catch(JSONException e){
			ScheduleLogUtils.error(e);
		}
		return null;
	}

	/**
	 * 克隆。
	 * @throws CloneNotSupportedException 错误
	 * @see Object#clone
	 * @return 克隆的对象
	 */
	public Object clone() throws CloneNotSupportedException {
		// Copies through the superclass clone and only narrows the type; the fields declared here
		// are primitives and Strings.
		return (FTPTransmission)super.clone();
	}
		
	/**
	 * Same string as the ftpTransmission property that FileActionList maps to its ftpId column.
	 */
	public String getJsonTag(){
		return "ftpTransmission";
	}


	/* (non-Javadoc)
	 * @see com.fr.schedule.output.OutputFileAction#isEmailNotification()
	 */
	@Override
	public boolean isEmailNotification() {		
		// Returns false: this action does not report itself as the e-mail action.
		return false;
	}
		
}
