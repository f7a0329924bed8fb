/*
 * Runs the base class's operations against an FTP server with Apache Commons Net. Each execution
 * opens a new connection, logs in, enters the path, sets passive binary transfers, dispatches
 * through doInBackgroundHelper, then logs out and disconnects. The getX overrides use the shared
 * client only inside that window. Downloads go to a folder, named after the path, under the
 * downloads directory. Errors are logged rather than thrown, so callers get null, false or partial
 * text.
 */
package com.fenvetec.library.net;

import com.fenvetec.library.util.Alert;
import com.fenvetec.library.util.Global;
import com.fenvetec.library.view.Zone;
import com.fenvetec.library.view.ZoneImage;
import com.fenvetec.library.view.ZoneText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class AsyncTaskFtp extends AsyncTaskClass {
	/**
	 * The client is created anew in each doInBackground.
	 */
	private FTPClient ftpClient;
	private String hostname, username, password, pathname, filename, filetype, external;
	/**
	 * Lower-case extensions decide how getFileLocalVerify shows a downloaded file.
	 */
	private final List
		FILETYPE_IMAGE = Arrays.asList("jpg", "png"),
		FILETYPE_TEXT = Arrays.asList("json", "txt");

	/**
	 * Every constructor chains to the five-argument one. Shorter forms use Global's server
	 * credentials and an empty path or file name.
	 */
	public AsyncTaskFtp(String pathname, String filename) {
		this(
				Global.FTP_HOSTNAME, Global.FTP_USERNAME, Global.FTP_PASSWORD,
				pathname, filename);
	}
	public AsyncTaskFtp(String pathname) {
		this(pathname, "");
	}
	public AsyncTaskFtp() {
		this("");
	}
	public AsyncTaskFtp(String hostname, String username, String password) {
		this(hostname, username, password, "");
	}
	public AsyncTaskFtp(String hostname, String username, String password, String pathname) {
		this(hostname, username, password, pathname, "");
	}
	public AsyncTaskFtp(String hostname, String username, String password, String pathname, String filename) {
		this.hostname = hostname;
		this.username = username;
		this.password = password;
		// pathname gains a leading slash for the server, while external keeps the path as given.
		// For example, path "media" and file "Logo.PNG" give remote "/media", a local folder media
		// under downloads, and filetype "png". A name without a dot gives an empty filetype.
		this.pathname = "/" + pathname;
		this.filename = filename;
		this.filetype = filename.contains(".") ? filename.substring(filename.lastIndexOf(".") + 1, filename.length()).toLowerCase() : "";
		this.external = Global.DIRECTORY_DOWNLOADS + "/" + pathname;
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object result = null;
		try {
			ftpClient = new FTPClient();
			ftpClient.connect(hostname);
			ftpClient.login(username, password);
			// The reply code after login decides the outcome. On positive completion the session
			// is configured and the operation runs; otherwise the result is the server's reply
			// text.
			if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
				ftpClient.changeWorkingDirectory(pathname);
				ftpClient.enterLocalPassiveMode();
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				ftpClient.setBufferSize(-1);
				Alert.debug("getBufferSize: " + ftpClient.getBufferSize());
				result = doInBackgroundHelper(params);
			} else {
				result = "reply: " + ftpClient.getReplyString();
			}
			ftpClient.logout();
		} catch (IOException e) {
			Alert.debug(e);
		} finally {
			try {
				ftpClient.disconnect();
			} catch (IOException e) {
				Alert.debug(e);
			}
		}
		return result;
	}

	@Override
	protected String getContents() {
		String result = "";
		try {
			// Builds a diagnostic dump of the working directory, several listings and every field
			// of each entry. An IOException keeps the text gathered so far.
			result += "printWorkingDirectory: " + ftpClient.printWorkingDirectory();
			result += "\nlistDirectories: " + Arrays.toString(ftpClient.listDirectories());
			result += "\nmlistDir: " + Arrays.toString(ftpClient.mlistDir());
			result += "\nlistFiles: " + Arrays.toString(ftpClient.listFiles());
			result += "\nlistNames: " + Arrays.toString(ftpClient.listNames());
			result += "\nlistHelp: " + ftpClient.listHelp();
			for (FTPFile file : ftpClient.listFiles()) {
				result += "\n" + "getGroup: " + file.getGroup() + "\n" + "getHardLinkCount: " + file.getHardLinkCount()
						+ "\n" + "getLink: " + file.getLink() + "\n" + "getName: " + file.getName() + "\n" + "getRawListing: "
						+ file.getRawListing() + "\n" + "getSize: " + file.getSize() + "\n" + "getTimestamp: "
						+ file.getTimestamp() + "\n" + "getType: " + file.getType() + "\n" + "getUser: " + file.getUser()
						+ "\n" + "isDirectory: " + file.isDirectory() + "\n" + "isFile: " + file.isFile() + "\n"
						+ "isSymbolicLink: " + file.isSymbolicLink() + "\n" + "isUnknown: " + file.isUnknown() + "\n"
						+ "toFormattedString: " + file.toFormattedString() + "\n" + "toString: " + file.toString() + "\n\n";
			}
		} catch (IOException e) {
			Alert.debug(e);
		}
		return result;
	}

	@Override
	protected Boolean getFileDelete() {
		Boolean result = false;
		// Publishing first lets the callback show its update note while the server call runs.
		publishProgress();
		try {
			result = ftpClient.deleteFile(Global.PRESENTATION_FLAG);
		} catch (IOException e) {
			Alert.debug(e);
		}
		return result;
	}

	@Override
	protected Object getFileLocal(boolean verify) {
		Object result = null;
		try {
			File directory = new File(external);
			// Nothing is fetched when the file name is empty or the local folder cannot be made,
			// and the result stays null. mkdirs returns false for an existing folder, hence the
			// isDirectory check.
			if (!filename.isEmpty() && (directory.mkdirs() || directory.isDirectory())) {
				Boolean retrieveFile;
				// Opening with append false overwrites any local copy. Try-with-resources closes
				// the stream before verification reads the file.
				try (FileOutputStream outputStream = new FileOutputStream(external + "/" + filename, false)) {
					retrieveFile = ftpClient.retrieveFile(filename, outputStream);
				}
				// With verify, the result is a Zone built from the saved file instead of the
				// transfer flag.
				result = (verify) ? getFileLocalVerify() : retrieveFile;
			}
		} catch (IOException e) {
			Alert.debug(e);
		}
		return result;
	}

	@Override
	protected String getFileRemote() {
		String result = null;
		try {
			InputStream inputStream = ftpClient.retrieveFileStream(filename);
			if (inputStream != null) {
				result = IOUtils.toString(inputStream);
				// The stream is closed before the transfer's reply is read.
				inputStream.close();
				// Completing the pending command ends the transfer so the client can take further
				// commands. A null stream leaves the result null.
				ftpClient.completePendingCommand();
			}
		} catch (IOException e) {
			Alert.debug(e);
		}
		return result;
	}

	@Override
	protected Object getFolder(boolean verify) {
		Object result = null;
		publishProgress();
		try {
			File directory = new File(external);
			// Only plain files in the working directory are fetched, each under its own name in
			// external; subfolders are not entered.
			for (FTPFile file : ftpClient.listFiles()) {
				if (file != null 
						&& file.isFile() 
						&& (directory.mkdirs() || directory.isDirectory())) {
					// For example, two files where the second fails give false, or with verify "a
					// retrieved: true\nb retrieved: false\n". A folder with no files leaves the
					// result null.
					String retrieveFileName = file.getName();
					Boolean retrieveFile;
					try (FileOutputStream outputStream = new FileOutputStream(external + "/" + retrieveFileName, false)) {
						retrieveFile = ftpClient.retrieveFile(retrieveFileName, outputStream);
					}
					// Every file counts: the report gets a line for each, and the plain result holds
					// only if each retrieval did. Folders and other entries leave it as it is.
					result = (verify) ? StringUtils.defaultString((String) result) + retrieveFileName + " retrieved: " + retrieveFile + "\n"
							: (result == null || (Boolean) result) && retrieveFile;
				}
			}
		} catch (IOException e) {
			Alert.debug(e);
		}
		return result;
	}
	
	@Override
	protected String getSettings() {
		String result = "";
		try {
			// The text is built in one expression, so an IOException from any getter leaves the
			// result empty.
			result +=
					"AutodetectUTF8: " + ftpClient.getAutodetectUTF8()
					+ "\n" + "BufferSize: " + ftpClient.getBufferSize()
					+ "\n" + "CharsetName: " + ftpClient.getCharsetName()
					+ "\n" + "ConnectTimeout: " + ftpClient.getConnectTimeout()
					+ "\n" + "ControlEncoding: " + ftpClient.getControlEncoding()
					+ "\n" + "ControlKeepAliveReplyTimeout: " + ftpClient.getControlKeepAliveReplyTimeout()
					+ "\n" + "ControlKeepAliveTimeout: " + ftpClient.getControlKeepAliveTimeout()
					+ "\n" + "CopyStreamListener: " + ftpClient.getCopyStreamListener()
					+ "\n" + "DataConnectionMode: " + ftpClient.getDataConnectionMode()
					+ "\n" + "DefaultPort: " + ftpClient.getDefaultPort()
					+ "\n" + "DefaultTimeout: " + ftpClient.getDefaultTimeout()
					+ "\n" + "KeepAlive: " + ftpClient.getKeepAlive()
					+ "\n" + "ListHiddenFiles: " + ftpClient.getListHiddenFiles()
					+ "\n" + "LocalAddress: " + ftpClient.getLocalAddress()
					+ "\n" + "LocalPort: " + ftpClient.getLocalPort()
					+ "\n" + "PassiveHost: " + ftpClient.getPassiveHost()
					+ "\n" + "PassiveLocalIPAddress: " + ftpClient.getPassiveLocalIPAddress()
					+ "\n" + "PassivePort: " + ftpClient.getPassivePort()
					+ "\n" + "Proxy: " + ftpClient.getProxy()
					+ "\n" + "ReceiveDataSocketBufferSize: " + ftpClient.getReceiveDataSocketBufferSize()
					+ "\n" + "RemoteAddress: " + ftpClient.getRemoteAddress()
					+ "\n" + "RemotePort: " + ftpClient.getRemotePort()
					+ "\n" + "ReplyCode: " + ftpClient.getReplyCode()
					+ "\n" + "ReplyString: " + ftpClient.getReplyString()
					+ "ReplyStrings: " + Arrays.toString(ftpClient.getReplyStrings())
					+ "\n" + "RestartOffset: " + ftpClient.getRestartOffset()
					+ "\n" + "SendDataSocketBufferSize: " + ftpClient.getSendDataSocketBufferSize()
					+ "\n" + "ServerSocketFactory: " + ftpClient.getServerSocketFactory()
					+ "\n" + "SoLinger: " + ftpClient.getSoLinger()
					+ "\n" + "SoTimeout: " + ftpClient.getSoTimeout()
					+ "\n" + "SystemType: " + ftpClient.getSystemType()
					+ "\n" + "TcpNoDelay: " + ftpClient.getTcpNoDelay();
		} catch (IOException e) {
			Alert.debug(e);
		}
		return result;
	}

	@Override
	protected Boolean getUpdate() {
		Boolean result = false;
		publishProgress();
		try {
			// The result is true when any listed name equals the presentation flag exactly.
			String[] listNames = ftpClient.listNames();
			// A refused listing gives null, which finds no flag.
			for (String name : ArrayUtils.nullToEmpty(listNames)) {
				if (name.equals(Global.PRESENTATION_FLAG)) {
					result = true;
				}
			}
		} catch (IOException e) {
			Alert.debug(e);
		}
		return result;
	}

	/**
	 * Turns the saved file into a Zone. Text types become a text zone holding the file's contents,
	 * images become an image zone by file name, and other types get a note naming the type. A
	 * missing file gets a note reading filetype null, and a read failure on a text file returns
	 * null.
	 */
	private Object getFileLocalVerify() {
		Zone zone = null;
		ZoneText.Map mapText = new ZoneText.Map();
		File file = new File(external + "/" + filename);
		if (file.exists() && file.isFile()) {
			Alert.debug("if (file.exists() && file.isFile())");
			if (FILETYPE_TEXT.contains(filetype)) {
				Alert.debug("if (FILETYPE_TEXT.contains(filetype))");
				try {
					mapText.setText(FileUtils.readFileToString(file));
					zone = new ZoneText(mapText);
				} catch (IOException e) {
					Alert.debug(e);
				}
			} else if (FILETYPE_IMAGE.contains(filetype)) {
				Alert.debug("else if (FILETYPE_IMAGE.contains(filetype))");
				zone = new ZoneImage(new ZoneImage.Map().setFilename(filename));
			} else {
				Alert.debug("else filetype");
				mapText.setText("filetype: " + filetype);
				zone = new ZoneText(mapText);
			}
		} else {
			Alert.debug("else (file.exists() && file.isFile())");
			mapText.setText("filetype: null");
			zone = new ZoneText(mapText);
		}
		return zone;
	}

	@Override
	public String toString() {
		return "hostname: " + hostname + "\n"
				+ "username: " + username + "\n"
				+ "password: " + password + "\n"
				+ "pathname: " + pathname + "\n"
				+ "filename: " + filename + "\n"
				+ "filetype: " + filetype + "\n"
				+ "external: " + external;
	}
}
