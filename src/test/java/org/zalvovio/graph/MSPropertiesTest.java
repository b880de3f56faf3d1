/*
 * Checks the two layers of MSProperties: application values read with getAppProperty, and user
 * values that are set, deleted and saved through the user calls, with getProperty preferring the
 * user value. Each test deletes the user keys it set before returning, so the shared static store
 * is left as it was found. The last test also sets userProperties to null to force a fresh load
 * from the saved file.
 */
package org.zalvovio.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;

import org.junit.Test;

public class MSPropertiesTest {

	@Test
	public void userValueWinsOverApplicationValueAndNullRemovesIt() {
		// The application value, since no user value has been set yet.
		assertEquals("msl;xls;txt;dif", MSProperties.getProperty("fileExtensions"));
		assertEquals("none", MSProperties.getProperty("noSuchKey", "none"));
		MSProperties.setUserProperty("fileExtensions", "csv");
		assertEquals("csv", MSProperties.getProperty("fileExtensions", "x"));
		assertEquals("msl;xls;txt;dif", MSProperties.getAppProperty("fileExtensions"));
		// Setting null removes the user value, so the application value shows again.
		MSProperties.setUserProperty("fileExtensions", null);
		assertEquals("msl;xls;txt;dif", MSProperties.getProperty("fileExtensions"));
		assertNull(MSProperties.getAppProperty("noSuchKey"));
	}

	@Test
	public void keysWithPrefixComeFromBothLayersOnce() {
		String appKey = MSProperties.getAppKeysThatStartWith("APP_OPTION_")[0];
		MSProperties.setUserProperty(appKey, "label");
		MSProperties.setUserProperty("APP_OPTION_zzUser", "user only");
		String[] appKeys = MSProperties.getAppKeysThatStartWith("APP_OPTION_");
		String[] keys = MSProperties.getKeysThatStartWith("APP_OPTION_");
		// An application key that also has a user value is counted once; the user-only key adds
		// one and comes last.
		assertEquals(appKeys.length + 1, keys.length);
		assertEquals("APP_OPTION_zzUser", keys[keys.length - 1]);
		MSProperties.deleteUserProperty(appKey);
		MSProperties.deleteUserProperty("APP_OPTION_zzUser");
	}

	@Test
	public void typedUserValuesFallBackToTheDefault() {
		MSProperties.setUserProperty("width", "640");
		MSProperties.setUserProperty("playbackSpeed", "0.5");
		MSProperties.setUserProperty("showGauges", "false");
		assertEquals(640, MSProperties.getUserPropertyAsInt("width", 800));
		assertEquals(0.5, MSProperties.getUserPropertyAsDouble("playbackSpeed", 1.0), 0);
		assertEquals(false, MSProperties.getUserPropertyAsBoolean("showGauges", true));
		MSProperties.setUserProperty("width", "wide");
		// A user value that does not parse as an int gives the default.
		assertEquals(800, MSProperties.getUserPropertyAsInt("width", 800));
		// numberOfOverlays comes from the application layer: 4, not the default 9.
		assertEquals(4, MSProperties.getPropertyAsInt("numberOfOverlays", 9));
		assertEquals(7, MSProperties.getPropertyAsInt("noSuchKey", 7));
		MSProperties.deleteUserProperty("width");
		MSProperties.deleteUserProperty("playbackSpeed");
		MSProperties.deleteUserProperty("showGauges");
	}

	@Test
	public void colourNamesOfTheMenusGiveTheirColours() {
		MSProperties.setUserProperty("backColor", "dark_blue");
		// Menu names such as dark_blue map to a colour, Color field names such as lightGray also
		// work, and an unknown name or a missing key gives the default.
		assertEquals(new Color(0, 0, 128), MSProperties.getAsColor("backColor", Color.white));
		MSProperties.setUserProperty("backColor", "lightGray");
		assertEquals(Color.lightGray, MSProperties.getAsColor("backColor", Color.white));
		MSProperties.setUserProperty("backColor", "plaid");
		assertEquals(Color.pink, MSProperties.getAsColor("backColor", Color.pink));
		MSProperties.deleteUserProperty("backColor");
		assertEquals(Color.pink, MSProperties.getAsColor("backColor", Color.pink));
	}

	@Test
	public void userFileSurvivesSaveAndNewLoad() {
		// Makes sure the user home folder exists before saving.
		new java.io.File(System.getProperty("user.home")).mkdirs();
		MSProperties.setUserProperty("zoom", "5");
		MSProperties.setUserProperty("gone", "x");
		MSProperties.deleteUserProperty("gone");
		MSProperties.saveUserProperties();
		// Dropping the loaded map makes the next getter reload from the saved file, so the reads
		// below check what was written; the deleted "gone" key must not come back.
		MSProperties.userProperties = null;
		assertEquals("5", MSProperties.getUserProperty("zoom", "2"));
		assertNull(MSProperties.getUserProperty("gone", null));
		MSProperties.deleteUserProperty("zoom");
		// Saves again so the file no longer holds zoom.
		MSProperties.saveUserProperties();
	}
}
