/*
 * Loads a presentation document holding "playlist" and "gadgets" arrays and rebuilds the on-screen
 * layout from it. Play items go into a playlist zone map, and gadgets with both a map and a view
 * go into a gadget list; the container is then emptied, and the zone and gadgets are added.
 * Instances hold a pathname and filename and fetch the document through AsyncTaskFtp from a
 * downloaded folder, a local copy or a remote string. parse() does the work in the task's
 * callback, and updateFolder polls and reruns the folder path. All task starters share the
 * asyncTaskFtp field and overwrite it on each call.
 */
package com.fenvetec.library.util;

import com.fenvetec.library.net.AsyncTaskClass;
import com.fenvetec.library.net.AsyncTaskFtp;
import com.fenvetec.library.net.Network;
import com.fenvetec.library.view.Gadget;
import com.fenvetec.library.view.ZonePlaylist1;
import com.fenvetec.library.view.ZonePlaylist3;
import com.fenvetec.library.view.ZoneText;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Presentation {

	/**
	 * Decides both how the AsyncTaskFtp is built and run and what onPostExecute does: FOLDER
	 * rebuilds the screen, while LOCAL and REMOTE only show a text report.
	 */
	private enum JsonParse {
		FOLDER, LOCAL, REMOTE
	}

	/**
	 * Picks which part of the parsed document the LOCAL and REMOTE paths print; null prints the
	 * raw task result instead.
	 */
	public enum JsonVerify {
		GADGET, GADGETS, PLAYITEM, PLAYLIST, PRESENTATION
    }
	
	/**
	 * Synchronous variant that takes the JSON text directly and builds a ZonePlaylist3, not the
	 * ZonePlaylist1 the instance methods use. A JSON error is only logged: whatever was parsed
	 * before it is still shown, and an unparsable string leaves an empty playlist and no gadgets,
	 * yet the screen is still cleared.
	 */
	public static void parseWatcher(String json) {
		
		Gadget.GadgetList gadgetList = new Gadget.GadgetList();
		ZonePlaylist3.Map mapPlaylist = new ZonePlaylist3.Map();

		// Declared outside the try so the zone gets the declared array length even if a later
		// entry fails; it stays 0 when "playlist" is missing.
		int json_playlist_length = 0;
		
		try {

			JSONObject json_presentation = new JSONObject(json);

			JSONArray json_playlist = json_presentation.getJSONArray("playlist");
			json_playlist_length = json_playlist.length();
			for (int i = 0; i < json_playlist_length; i++) {
				JSONObject json_playitem = json_playlist.getJSONObject(i);
				mapPlaylist.addPlayitem(i, json_playitem);
			}

			JSONArray json_gadgets = json_presentation.getJSONArray("gadgets");
			for (int i = 0; i < json_gadgets.length(); i++) {
				JSONObject json_gadget = json_gadgets.getJSONObject(i);
				Gadget.GadgetItem gadgetItem = new Gadget.GadgetItem(json_gadget);
				if (gadgetItem.getMap() != null && gadgetItem.getView() != null) {
					// Keys are each gadget's position in the array, so skipped gadgets leave gaps
					// rather than renumbering the rest.
					gadgetList.put(i, gadgetItem);
				}
			}

		} catch (JSONException e) {
			Alert.debug(e);
		}
		
		Alert.send();
		
		// Clears the Screen container when one exists and the plain frame layout only otherwise,
		// so old views are gone before new ones are added.
		if (Global.getScreen() != null) {
			Global.getScreen().removeAllViews();
		}
		else {
			Global.getFrameLayout().removeAllViews();
		}
		
		Alert.send();

		System.gc();
		
		Alert.send();
		
		ZonePlaylist3 zonePlaylist = new ZonePlaylist3(mapPlaylist, json_playlist_length);
		zonePlaylist.addZone();
		
		Alert.send();
		
		gadgetList.addGadgets();
		
		Alert.send();
		
		Alert.send();
		
		gadgetList.clear();
		
		Alert.send();

		System.gc();

		Alert.send();
	}
	
	private AsyncTaskFtp asyncTaskFtp;
	
	private String pathname;
	private String filename;

    /**
     * With no arguments, the device MAC address becomes the pathname and Global.PRESENTATION_JSON
     * the filename.
     */
    public Presentation() {
    	this(Network.getAddressMac());
    }

    public Presentation(String pathname) {
    	this(pathname, Global.PRESENTATION_JSON);
    }

    public Presentation(String pathname, String filename) {
    	this.pathname = pathname;
    	this.filename = filename;
    }
    
    /**
     * Starts a separate FTP task on the pathname folder and only logs the outcome. The callback
     * casts the result to boolean, so the task must deliver a Boolean.
     */
    private void deleteFile() {

		asyncTaskFtp = new AsyncTaskFtp(pathname);
		asyncTaskFtp.setAsyncTaskInterface(new AsyncTaskClass.AsyncTaskInterface() {
			@Override
			public void onPostExecute(Object result) {
				if ((boolean) result) {
					Alert.debug("file contentUpdateFlag.txt deleted");
				}
				else {
					Alert.debug("file contentUpdateFlag.txt not deleted");
				}
			}
			@Override
			public void onProgressUpdate() {
			}
		});
		asyncTaskFtp.executeFileDelete();
    }
    
	private void parse(final JsonParse jsonParse, JsonVerify jsonVerify, boolean details) {
		
		// FOLDER works on the whole pathname folder; LOCAL and REMOTE target pathname/filename.
		asyncTaskFtp = (jsonParse == JsonParse.FOLDER) ? new AsyncTaskFtp(pathname) : new AsyncTaskFtp(pathname, filename);
		asyncTaskFtp.setAsyncTaskInterface(new AsyncTaskClass.AsyncTaskInterface() {
			// onPostExecute fills these fields and toString reads them, so a report reflects the
			// last result this listener handled.
			private ZonePlaylist1.Map mapPlaylist;
			private Gadget.GadgetList listGadget;
			private JSONObject json_presentation;
			private JSONArray json_playlist;
			private JSONObject json_playitem;
			private JSONArray json_gadgets;
			private JSONObject json_gadget;
			// GADGET honours the details flag, and the raw-array cases prefix a label and a blank
			// line.
			@Override
			public String toString() {
				String string;
				switch (jsonVerify) {
		        case GADGET:
		        	string = listGadget.toString(details);
		            break;
		        case GADGETS:
		        	string = "gadgets\n\n" + json_gadgets;
		            break;
		        case PLAYITEM:
		        	string = mapPlaylist.toString();
		            break;
		        case PLAYLIST:
		        	string = "playlist\n\n" + json_playlist;
		            break;
		        case PRESENTATION:
		        	string = "presentation\n\n" + json_presentation;
		            break;
		        default:
		        	string = super.toString();
		            break;
		        }
				return string;
			}
			@Override
			public void onPostExecute(Object result) {
				
				// New containers on each result, so a failed parse leaves them empty rather than
				// holding an earlier result.
				mapPlaylist = new ZonePlaylist1.Map();
				listGadget = new Gadget.GadgetList();
				
				try {
					
					switch (jsonParse) {
					case REMOTE:
						// REMOTE delivers the file text itself; null or empty text leaves nothing
						// to parse.
						String json = ((String)result);
						json_presentation = (json == null || json.isEmpty()) ? null : new JSONObject(json);
						break;
					default:
						File file = new File(Global.DIRECTORY_DOWNLOADS + "/" + pathname + "/" + filename);
						// Reads the downloaded copy under DIRECTORY_DOWNLOADS/pathname/filename,
						// and only when the task reported success; a folder with no files reports
						// none.
						json_presentation = !Boolean.TRUE.equals(result) ? null : new JSONObject(FileUtils.readFileToString(file));
						break;
					}

					// With null arrays, the GADGETS, PLAYLIST and PRESENTATION reports print
					// "null".
					if (json_presentation == null) {
						json_playlist = null;
						json_gadgets = null;
					}
					else {

						json_playlist = json_presentation.getJSONArray("playlist");
						for (int i = 0; i < json_playlist.length(); i++) {
							json_playitem = json_playlist.getJSONObject(i);
							mapPlaylist.addPlayitem(i, json_playitem);
						}

						json_gadgets = json_presentation.getJSONArray("gadgets");
						for (int i = 0; i < json_gadgets.length(); i++) {
							json_gadget = json_gadgets.getJSONObject(i);
							Gadget.GadgetItem item = new Gadget.GadgetItem(json_gadget);
							// Gadgets lacking a map or view are dropped, as in parseWatcher(String).
							if (item.getMap() != null && item.getView() != null) {
								listGadget.put(i, item);
							}
						}

					}

				} catch (JSONException | IOException e) {
					Alert.debug(e);
				}

				// Runs whether or not parsing succeeded, so a bad FOLDER document still clears the
				// frame layout and shows an empty playlist.
				switch (jsonParse) {
				case FOLDER:

					Alert.send();

					Global.getFrameLayout().removeAllViews();
					
					Alert.send();

					System.gc();
					
					Alert.send();

					ZonePlaylist1 zonePlaylist = new ZonePlaylist1(mapPlaylist);
					zonePlaylist.addZone();
					
					Alert.send();
					
					listGadget.addGadgets();
					
					Alert.send();
					
					mapPlaylist.clear();
					
					Alert.send();
					
					mapPlaylist = null;
					
					Alert.send();
					
					listGadget.clear();
					
					Alert.send();
					
					listGadget = null;
					
					Alert.send();

					System.gc();

					Alert.send();
					
					break;

				default:
					// Non-FOLDER modes show their outcome as a text zone and leave the playlist
					// alone.
					ZoneText.Map mapText = new ZoneText.Map();
					if (jsonVerify == null) {
						mapText.setText("retrieved: " + result);
					}
					else {
						mapText.setText(toString());
					}
					new ZoneText(mapText).addZone();
					break;
				}
			}
			@Override
			public void onProgressUpdate() {
			}
		});
		
		// The task starts only here, after the listener is attached.
		switch (jsonParse) {
		case REMOTE:
			asyncTaskFtp.executeFileRemote();
			break;
		case FOLDER:
			asyncTaskFtp.executeFolder();
			break;
		case LOCAL:
			asyncTaskFtp.executeFileLocal();
			break;
		default:
			break;
		}
		
		Alert.send();
		
		// Only the field is cleared; the running task keeps its listener, which parses when the
		// result arrives.
		asyncTaskFtp = null;
		
		Alert.send();

		System.gc();

		Alert.send();
	}
	
	/**
	 * Starts the folder parse and the delete back to back. Both are asynchronous, and nothing here
	 * orders their completion.
	 */
	public void parseFolder() {
		parse(JsonParse.FOLDER, null, false);
		deleteFile();
	}
	
	public void parseLocal() {
		parseLocal(null);
	}

	public void parseLocal(JsonVerify jsonVerify) {
		parseLocal(jsonVerify, false);
	}
	
	public void parseLocal(JsonVerify jsonVerify, boolean details) {
		parse(JsonParse.LOCAL, jsonVerify, details);
	}
	
	public void parseRemote() {
		parseRemote(null);
	}

	public void parseRemote(JsonVerify jsonVerify) {
		parseRemote(jsonVerify, false);
	}
	
	public void parseRemote(JsonVerify jsonVerify, boolean details) {
		parse(JsonParse.REMOTE, jsonVerify, details);
	}
	
	/**
	 * Synchronous parse of the downloaded copy at DIRECTORY_DOWNLOADS/pathname/filename,
	 * rebuilding the frame layout the way the FOLDER callback does but without AsyncTaskFtp. A
	 * missing file is logged and leaves an empty playlist on screen.
	 */
	public void parseWatcher() {
		
		Gadget.GadgetList listGadget = new Gadget.GadgetList();
		ZonePlaylist1.Map mapPlaylist = new ZonePlaylist1.Map();

		try {

			File file = new File(Global.DIRECTORY_DOWNLOADS + "/" + pathname + "/" + filename);
			String json = FileUtils.readFileToString(file);
			
			JSONObject json_presentation = new JSONObject(json);

			JSONArray json_playlist = json_presentation.getJSONArray("playlist");
			for (int i = 0; i < json_playlist.length(); i++) {
				JSONObject json_playitem = json_playlist.getJSONObject(i);
				mapPlaylist.addPlayitem(i, json_playitem);
			}

			JSONArray json_gadgets = json_presentation.getJSONArray("gadgets");
			for (int i = 0; i < json_gadgets.length(); i++) {
				JSONObject json_gadget = json_gadgets.getJSONObject(i);
				Gadget.GadgetItem gadgetItem = new Gadget.GadgetItem(json_gadget);
				// Gadgets lacking a map or view are dropped, as in parseWatcher(String).
				if (gadgetItem.getMap() != null && gadgetItem.getView() != null) {
					listGadget.put(i, gadgetItem);
				}
			}

		} catch (JSONException | IOException e) {
			Alert.debug(e);
		}

		Alert.send();

		Global.getFrameLayout().removeAllViews();

		Alert.send();
		
		System.gc();
		
		Alert.send();

		ZonePlaylist1 zonePlaylist = new ZonePlaylist1(mapPlaylist);
		zonePlaylist.addZone();
		
		Alert.send();
		
		listGadget.addGadgets();
		
		Alert.send();
		
		mapPlaylist.clear();
		
		Alert.send();
		
		listGadget.clear();
		
		Alert.send();

		System.gc();

		Alert.send();
	}

    public void updateFolder() {
		
		// First check after 5 minutes, then every 5 minutes on the primary pool; each call to
		// updateFolder adds another schedule.
		ThreadPool.getPrimary().scheduleAtFixedRate(new Runnable() {
			
			@Override
			public void run() {
				
				asyncTaskFtp = new AsyncTaskFtp(pathname);
				asyncTaskFtp.setAsyncTaskInterface(new AsyncTaskClass.AsyncTaskInterface() {
					@Override
					public void onPostExecute(Object result) {
						// The update check must return a Boolean; only true sets the secondary
						// flag, reparses the folder and deletes.
						if ((boolean) result) {
							
							Alert.send();
							
							ThreadPool.setSecondary(true);
							
							Alert.send();
							
							parseFolder();
							
							Alert.send();
							
							deleteFile();
						}
					}
					@Override
					public void onProgressUpdate() {
					}
				});
				
				Alert.send();
				
				asyncTaskFtp.executeUpdate();
				
				Alert.send();
				
				asyncTaskFtp = null;
				
				Alert.send();

				System.gc();
				
				Alert.send();
				
			}
		}, 5, 5, TimeUnit.MINUTES);
		
    }
	
	@Override
	public String toString() {
		return "pathname: " + pathname + "\nfilename: " + filename;
	}

}
