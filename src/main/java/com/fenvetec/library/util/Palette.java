/*
 * Turns color names and hex strings into packed ARGB ints. Named constants feed a lowercase name
 * table that a static initializer builds once. parseColor looks up that table for any string that
 * doesn't start with '#'. To add a color, add both a constant and a table entry, plus any spelling
 * aliases.
 */
package com.fenvetec.library.util;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Locale;

/**
 * Extending Color lets callers reach these constants and parseColor through Palette. Fields and
 * the static method here hide any same-named members of Color, so Palette.GREEN and
 * Palette.parseColor resolve to the versions in this class.
 */
public class Palette extends Color {

	public Palette () {
	}

	/**
	 * Zero alpha byte; every other constant here has 0xff in its top byte.
	 */
	public static final int TRANSPARENT = 0x00000000;

	/**
	 * AQUA/CYAN, FUCHSIA/MAGENTA and GREEN/LIME hold identical values, and the table maps both
	 * names of each pair, so either string parses.
	 */
	public static final int AQUA =        0xff00ffff;
	public static final int BLACK =       0xff000000;
	public static final int BLUE =        0xff0000ff;
	public static final int BROWN =       0xff644b23;
	public static final int CYAN =        0xff00ffff;
	public static final int DKBLUE =      0xff003366;
	public static final int DKGRAY =      0xff444444;
	public static final int FUCHSIA =     0xffff00ff;
	public static final int GOLD   =      0xffefb424;
	public static final int GRAY =        0xff888888;
	public static final int GREEN =       0xff00ff00;
	public static final int LIME =        0xff00ff00;
	public static final int LTBLUE =      0xffc8d6ee;
	public static final int LTGRAY =      0xffcccccc;
	public static final int MAGENTA =     0xffff00ff;
	public static final int MAROON =      0xff800000;
	public static final int NAVY =        0xff000080;
	public static final int OLIVE =       0xff808000;
	public static final int ORANGE =     0xffff6633;
	public static final int PINK   =    0xffff3399;
	public static final int PURPLE =      0xff800080;
	public static final int RED =         0xffff0000;
	public static final int RUST   =      0xff880000;
	public static final int SILVER =      0xffc0c0c0;
	public static final int SKY    =      0xff00bfff;
	public static final int TEAL =        0xff008080;
	public static final int WHITE =       0xffffffff;
	public static final int YELLOW =      0xffffff00;

	/**
	 * Keys must stay lowercase. parseColor lowercases its input with Locale.ROOT before the
	 * lookup, so "Gray", "GRAY" and "gray" all match, but a mixed-case key added here would never
	 * be found.
	 */
	private static final HashMap<String, Integer> sColorNameMap;
	static {
		sColorNameMap = new HashMap<>();
		sColorNameMap.put("transparent", TRANSPARENT);
		sColorNameMap.put("aqua",        AQUA);
		sColorNameMap.put("black",       BLACK);
		sColorNameMap.put("blue",        BLUE);
		sColorNameMap.put("brown",       BROWN);
		sColorNameMap.put("cyan",        CYAN);
		sColorNameMap.put("darkblue",    DKBLUE);
		sColorNameMap.put("darkgray",    DKGRAY);
		sColorNameMap.put("darkgrey",    DKGRAY);
		sColorNameMap.put("fuchsia",     FUCHSIA);
		sColorNameMap.put("gold",        GOLD);
		sColorNameMap.put("gray",        GRAY);
		sColorNameMap.put("grey",        GRAY);
		sColorNameMap.put("green",       GREEN);
		sColorNameMap.put("lime",        LIME);
		sColorNameMap.put("lightblue",   LTBLUE);
		sColorNameMap.put("lightgray",   LTGRAY);
		sColorNameMap.put("lightgrey",   LTGRAY);
		sColorNameMap.put("magenta",     MAGENTA);
		sColorNameMap.put("maroon",      MAROON);
		sColorNameMap.put("navy",        NAVY);
		sColorNameMap.put("olive",       OLIVE);
		sColorNameMap.put("orange",       ORANGE);
		sColorNameMap.put("pink",        PINK);
		sColorNameMap.put("purple",      PURPLE);
		sColorNameMap.put("red",         RED);
		sColorNameMap.put("rust",        RUST);
		sColorNameMap.put("silver",      SILVER);
		sColorNameMap.put("sky",         SKY);
		sColorNameMap.put("teal",        TEAL);
		sColorNameMap.put("white",       WHITE);
		sColorNameMap.put("yellow",      YELLOW);
	}

	public static int parseColor(String colorString) {

		int color;

		// An empty string throws StringIndexOutOfBoundsException here and null throws
		// NullPointerException, before any name lookup.
		if (colorString.charAt(0) == '#') {
	        // Use a long to avoid rollovers on #ffXXXXXX
	        long code = Long.parseLong(colorString.substring(1), 16);
	        // Parsing runs before the length check. Non-hex digits throw NumberFormatException,
	        // which is an IllegalArgumentException, while a valid but wrong-length code like
	        // "#abc" parses and then reaches the "Unknown color" throw. Example: "#336699" has
	        // length 7, parses to 0x336699, gains the ff alpha bits and becomes 0xff336699.
	        if (colorString.length() == 7) {
	            // Set the alpha value
	            code |= 0xffffffffff000000L;
	        } else if (colorString.length() != 9) {
	            throw new IllegalArgumentException("Unknown color");
	        }
	        // The cast keeps the low 32 bits, so "#80112233" (length 9) yields an int with bits
	        // 0x80112233, which is negative as an int.
	        color = (int) code;
	    } else {
	        // Unknown names, including hex codes written without '#', fall through to the
	        // exception below.
	        Integer parsed = sColorNameMap.get(colorString.toLowerCase(Locale.ROOT));
	        if (parsed != null) {
	            color = parsed;
	        } else {
	            throw new IllegalArgumentException("Unknown color");
	        }
	    }
		
		return color;
	}

}
