/*
 * Each layer is loaded lazily on first access under the class lock, so every getter goes through
 * getAppProperties or getUserProperties rather than the fields. getProperty looks in the user
 * layer and passes the application's value as the default, so a user entry wins and a missing one
 * falls back. The typed getters parse trimmed text and return the caller's default when the text
 * is absent or not a number. User changes stay in memory until saveUserProperties writes the whole
 * layer back.
 */
package org.zalvovio.graph;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 * The program's settings in two layers: the application's, read from resources/graph.properties
 * in the jar, and the user's, read from a file in the user's home folder at first use and written
 * by saveUserProperties. A user value wins over the application's.
 */
public class MSProperties {
	static Properties appProperties = null;
	static Properties userProperties = null;

	/**
	 * colorNames and colors are parallel arrays: a name picks the Color at the same index, so both
	 * must be edited together.
	 */
	static final String[] colorNames = { "white", "black", "dark_blue", "blue", "yellow",
			"dark_green", "green", "red", "dark_red", "dark_gray", "gray", "lightGray", "cyan",
			"magenta" };
	static final Color[] colors = { Color.white, Color.black, new Color(0, 0, 128), Color.blue,
			Color.yellow, new Color(0, 128, 0), Color.green, Color.red, new Color(128, 0, 0),
			Color.darkGray, Color.gray, Color.lightGray, Color.cyan, Color.magenta };

	static File getUserFile() {
		return new File(System.getProperty("user.home"), ".zalvovio_graph.properties");
	}

	static synchronized Properties getAppProperties() {
		if (appProperties == null) {
			appProperties = new Properties();
			try {
				// A missing resource gives a null stream, and load then throws. The catch leaves
				// the layer empty, and because the field is already set, loading is not tried
				// again.
				InputStream in = MSProperties.class.getResourceAsStream("resources/graph.properties");
				appProperties.load(in);
				in.close();
			} catch (Exception e) {
				System.out.println("Unable to read application properties: " + e);
			}
		}
		return appProperties;
	}

	static synchronized Properties getUserProperties() {
		if (userProperties == null) {
			userProperties = new Properties();
			File file = getUserFile();
			// With no file yet the user layer starts empty, and the first save creates the file.
			if (file.exists()) {
				try {
					InputStream in = new FileInputStream(file);
					userProperties.load(in);
					in.close();
				} catch (Exception e) {
					System.out.println("Unable to read user properties: " + e);
				}
			}
		}
		return userProperties;
	}

	public static void saveUserProperties() {
		try {
			OutputStream out = new FileOutputStream(getUserFile());
			getUserProperties().store(out, "user settings");
			out.close();
		} catch (Exception e) {
			System.out.println("Unable to save user properties: " + e);
		}
	}

	public static String getProperty(String key) {
		return getProperty(key, null);
	}

	public static String getProperty(String key, String defaultValue) {
		return getUserProperties().getProperty(key, getAppProperties().getProperty(key, defaultValue));
	}

	public static String getAppProperty(String key) {
		return getAppProperties().getProperty(key);
	}

	public static String getUserProperty(String key, String defaultValue) {
		return getUserProperties().getProperty(key, defaultValue);
	}

	public static boolean getUserPropertyAsBoolean(String key, boolean defaultValue) {
		// Any text other than true in any case, such as yes or 1, reads as false.
		return Boolean.valueOf(getUserProperty(key, defaultValue + "").trim()).booleanValue();
	}

	public static int getUserPropertyAsInt(String key, int defaultValue) {
		try {
			// Reads only the user layer, unlike getPropertyAsInt, which also falls back to the
			// application layer.
			return Integer.parseInt(getUserProperty(key, defaultValue + "").trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static double getUserPropertyAsDouble(String key, double defaultValue) {
		try {
			return Double.parseDouble(getUserProperty(key, defaultValue + "").trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static int getPropertyAsInt(String key, int defaultValue) {
		try {
			return Integer.parseInt(getProperty(key, defaultValue + "").trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** A null value removes the key */
	public static void setUserProperty(String key, String value) {
		if (value == null) {
			deleteUserProperty(key);
		} else {
			getUserProperties().setProperty(key, value);
		}
	}

	public static void deleteUserProperty(String key) {
		getUserProperties().remove(key);
	}

	public static String[] getAppKeysThatStartWith(String prefix) {
		return getKeysThatStartWith(prefix, getAppProperties(), new ArrayList());
	}

	/** The keys of both layers with the prefix, each once */
	public static String[] getKeysThatStartWith(String prefix) {
		ArrayList keys = new ArrayList();
		getKeysThatStartWith(prefix, getAppProperties(), keys);
		// The application pass fills keys first; the user pass adds only keys not already there
		// and returns the combined array.
		return getKeysThatStartWith(prefix, getUserProperties(), keys);
	}

	private static String[] getKeysThatStartWith(String prefix, Properties props, ArrayList keys) {
		Iterator it = props.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			if (key.startsWith(prefix) && !keys.contains(key)) {
				keys.add(key);
			}
		}
		return Util.getSortedArray((String[]) keys.toArray(new String[keys.size()]));
	}

	/** The colour named by the key's value (one of colorNames), else the default */
	public static Color getAsColor(String key, Color defaultColor) {
		String name = getProperty(key);
		for (int i = 0; i < colorNames.length; i++) {
			// equals on a null name is false, so a missing key falls through to the default; names
			// match case-sensitively.
			if (colorNames[i].equals(name)) {
				return colors[i];
			}
		}
		return defaultColor;
	}
}
