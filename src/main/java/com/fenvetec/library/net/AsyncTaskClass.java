/*
 * A base task that runs one of seven operations chosen by the first execute argument and hands the
 * outcome to a callback on the UI thread. Subclasses do the work in doInBackground, dispatch
 * through doInBackgroundHelper and override the getX methods they support; the others return null.
 * If no callback was set before execution, a default one shows the result, or a progress note, as
 * text zones on screen.
 */
package com.fenvetec.library.net;

import android.os.AsyncTask;

import com.fenvetec.library.util.Alert;
import com.fenvetec.library.util.Global;
import com.fenvetec.library.view.Zone;
import com.fenvetec.library.view.ZoneText;

public abstract class AsyncTaskClass extends AsyncTask<Object, Void, Object> {
	public enum AsyncTaskEnum {
		CONTENTS, FILE_DELETE, FILE_LOCAL, FILE_REMOTE, FOLDER, SETTINGS, UPDATE
	}

	public interface AsyncTaskInterface {
		public void onPostExecute(Object result);
		public void onProgressUpdate();
	}

	protected AsyncTaskInterface asyncTaskInterface;

	/**
	 * params[0] must be an AsyncTaskEnum. FILE_LOCAL and FOLDER also read a Boolean from
	 * params[1], which the executeFileLocal and executeFolder overloads supply, false by default.
	 */
	protected Object doInBackgroundHelper(Object... params) {
		Object result = null;
		AsyncTaskEnum value = (AsyncTaskEnum) params[0];
		switch (value) {
		case CONTENTS:
			result = getContents();
			break;
		case FILE_DELETE:
			result = getFileDelete();
			break;
		case FILE_LOCAL:
			result = getFileLocal((Boolean) params[1]);
			break;
		case FILE_REMOTE:
			result = getFileRemote();
			break;
		case FOLDER:
			result = getFolder((Boolean) params[1]);
			break;
		case SETTINGS:
			result = getSettings();
			break;
		case UPDATE:
			result = getUpdate();
			break;
		default:
			break;
		}
		return result;
	}

	public void executeContents() {
		execute(AsyncTaskEnum.CONTENTS);
	}
	
	public void executeFileDelete() {
		execute(AsyncTaskEnum.FILE_DELETE);
	}
	
	public void executeFileLocal() {
		executeFileLocal(false);
	}
	
	public void executeFileLocal(boolean verify) {
		execute(AsyncTaskEnum.FILE_LOCAL, verify);
	}
	
	public void executeFileRemote() {
		execute(AsyncTaskEnum.FILE_REMOTE);
	}
	
	public void executeFolder() {
		executeFolder(false);
	}
	
	public void executeFolder(boolean verify) {
		execute(AsyncTaskEnum.FOLDER, verify);
	}
	
	public void executeSettings() {
		execute(AsyncTaskEnum.SETTINGS);
	}
	
	public void executeUpdate() {
		execute(AsyncTaskEnum.UPDATE);
	}
	
	protected String getContents() {
		return null;
	}
	
	protected Boolean getFileDelete() {
		return null;
	}
	
	protected Object getFileLocal(boolean verify) {
		return null;
	}
	
	protected String getFileRemote() {
		return null;
	}
	
	protected Object getFolder(boolean verify) {
		return null;
	}
	
	protected String getSettings() {
		return null;
	}

	protected Boolean getUpdate() {
		return null;
	}

	@Override
	protected void onPreExecute() {
		// Without a network the task is cancelled, and a cancelled AsyncTask does not pass its
		// result to onPostExecute. The default callback is still installed below.
		if (!Network.isConnectedNetwork()) {
			Alert.debug("AsyncTaskClass.onPreExecute\nError: No network connection is available");
			cancel(true);
		}
		// A callback set through setAsyncTaskInterface before execute is kept. Otherwise the
		// default display callback is used.
		if (asyncTaskInterface == null) {
			setAsyncTaskInterface();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (asyncTaskInterface == null) {
			Alert.debug("AsyncTaskClass.onPostExecute\nError: AsyncTaskInterface is null");
			return;
		}
		
		asyncTaskInterface.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		asyncTaskInterface.onProgressUpdate();
	}

	public void setAsyncTaskInterface() {
		setAsyncTaskInterface(new AsyncTaskInterface() {
			@Override
			public void onPostExecute(Object result) {
				ZoneText.Map mapText = new ZoneText.Map();
				ZoneText textObject;
				Class classObject;
				// The display is chosen by the result's runtime class. Null, Boolean and String
				// become text zones. A class whose immediate superclass is Zone adds itself.
				// Anything else shows its class name.
				if (result == null) {
					classObject = null;
				} else {
					classObject = result.getClass();
				}
				if (classObject == null) {
					mapText.setText("result: null");
					textObject = new ZoneText(mapText);
					textObject.addZone();
				} else if (classObject == Boolean.class) {
					mapText.setText("result: " + result);
					textObject = new ZoneText(mapText);
					textObject.addZone();
				} else if (classObject == String.class) {
					mapText.setText((String) result);
					textObject = new ZoneText(mapText);
					textObject.addZone();
				} else if (classObject.getSuperclass() == Zone.class) {
					((Zone) result).addZone();
				} else {
					mapText.setText("Class: " + classObject);
					textObject = new ZoneText(mapText);
					textObject.addZone();
				}
			}
			@Override
			public void onProgressUpdate() {
				// A progress update clears the screen and shows the task's simple class name with
				// an in-progress note.
				Global.getScreen().removeAllViews();
				ZoneText zone = new ZoneText(new ZoneText.Map().setText(AsyncTaskClass.this.getClass().getSimpleName() + " Update In Progress..."));
				zone.addZone();
			}
		});
	}
	
	public void setAsyncTaskInterface(AsyncTaskInterface asyncTaskInterface) {
		this.asyncTaskInterface = asyncTaskInterface;
	}
}
