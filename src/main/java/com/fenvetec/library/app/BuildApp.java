/*
 * Build settings: debugging off and an empty bundle category.
 */
package com.fenvetec.library.app;

public class BuildApp {
	public static final boolean DEBUG = false;
	
	public static String getBundleCategory() {
		return "";
	}
}
