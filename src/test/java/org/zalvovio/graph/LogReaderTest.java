/*
 * Writes small logs to temp files and reads them back with LogReader.read, checking column names,
 * values, marks, min and max, and the fields added from formula settings. The settings are
 * MSProperties user keys listed in KEYS, and clearSettings deletes them after each test so a
 * formula or bound set by one test never reaches the next. The helpers values and names turn a
 * column or a data set into space-joined text, so each check is a single string comparison.
 */
package org.zalvovio.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

import org.junit.After;
import org.junit.Test;

public class LogReaderTest {
	/**
	 * Two quoted header lines, a name row, a unit row, then three data rows with a MARK line
	 * between the first and second rows.
	 */
	static final String LOG = "\"MS Log\"\n\"Capture Date: today\"\nTime\tRPM\tMAP\ns\trpm\tkPa\n"
			+ "0.0\t8\t101.3\nMARK 000 - manual\n0.1\t9.5\t201.3\n0.2\t0\t151.3\n";

	/**
	 * Every user key that a test here sets; clearSettings deletes each one.
	 */
	static final String[] KEYS = { "FIELD_MIN_MAX_MAP", "RPM_USE_FORMULA", "APPEND_FIELD_Boost",
			"APPEND_FIELD_Speed", "APPEND_FIELD_MAPxRPM" };

	@After
	public void clearSettings() {
		for (int i = 0; i < KEYS.length; i++) {
			MSProperties.deleteUserProperty(KEYS[i]);
		}
	}

	static String write(String text, String extension) throws IOException {
		File file = File.createTempFile("log", extension);
		file.deleteOnExit();
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
		return file.getAbsolutePath();
	}

	static String values(DataColumn col) {
		String text = "";
		for (int i = 0; i < col.getRowCount(); i++) {
			// Values joined by single spaces, in row order.
			text += (i > 0 ? " " : "") + col.get(i);
		}
		return text;
	}

	static String names(DataSet data) {
		String text = "";
		Iterator it = data.iterator();
		while (it.hasNext()) {
			text += ((DataColumn) it.next()).getColumnName() + " ";
		}
		// Names in the data set's iteration order, with the trailing space trimmed.
		return text.trim();
	}

	@Test
	public void readsTabSeparatedLogWithMark() throws IOException {
		DataSet data = LogReader.read(write(LOG, ".msl"));
		// Boost is the formula group's default calculated field
		assertEquals("Time RPM MAP Boost", names(data));
		// The MARK line adds no row, so there are three rows.
		assertEquals(3, data.getRowCount());
		assertEquals("8 9.5 0", values(data.getColumn("RPM")));
		assertEquals(1, data.getMarks().size());
		// The mark is keyed by the index, as text, of the row that follows it: "1".
		assertTrue(data.getMarks().containsKey("1"));
		// Min and max come from the data: 0 and 9.5 of 8, 9.5 and 0.
		assertEquals(0.0, data.getColumn("RPM").getMinValue(), 0);
		assertEquals(9.5, data.getColumn("RPM").getMaxValue(), 0);
	}

	@Test
	public void readsDif() throws IOException {
		// Header sections, then one BOT tuple per row: the first tuple holds the names as string
		// cells, and the next two hold numeric cells for Time and MAP.
		String dif = "TABLE\n0,1\n\"EXCEL\"\nVECTORS\n0,3\n\"\"\nTUPLES\n0,2\n\"\"\nDATA\n0,0\n\"\"\n"
				+ "-1,0\nBOT\n1,0\n\"Time\"\n1,0\n\"MAP\"\n"
				+ "-1,0\nBOT\n0,0.5\nV\n0,101.3\nV\n"
				+ "-1,0\nBOT\n0,1.5\nV\n0,201.3\nV\n-1,0\nEOD\n";
		DataSet data = LogReader.read(write(dif, ".dif"));
		assertEquals("Time MAP Boost", names(data));
		assertEquals("0.5 1.5", values(data.getColumn("Time")));
		assertEquals("101.3 201.3", values(data.getColumn("MAP")));
	}

	@Test
	public void fileWithoutRowsOrUnreadableThrowsWithReason() throws IOException {
		try {
			LogReader.read(write("\"MS Log\"\nTime\tRPM\n", ".msl"));
			fail();
		} catch (IOException e) {
			// An empty log fails with a message that starts with the cause.
			assertTrue(e.getMessage(), e.getMessage().startsWith("No data rows found in "));
		}
		try {
			LogReader.read(new File("no-such-log.msl").getAbsolutePath());
			fail();
		} catch (IOException e) {
			// For a missing file, the message contains the file's name.
			assertTrue(e.getMessage(), e.getMessage().indexOf("no-such-log.msl") != -1);
		}
	}

	@Test
	public void fixedMinAndMaxSetTheBounds() throws IOException {
		// The setting is "min;max", so the bounds come from it rather than from the data's 101.3
		// to 201.3.
		MSProperties.setUserProperty("FIELD_MIN_MAX_MAP", "0;250");
		DataColumn map = LogReader.read(write(LOG, ".msl")).getColumn("MAP");
		assertEquals(0.0, map.getMinValue(), 0);
		assertEquals(250.0, map.getMaxValue(), 0);
	}

	@Test
	public void rpmTimes100() throws IOException {
		MSProperties.setUserProperty("RPM_USE_FORMULA", "true");
		DataSet data = LogReader.read(write(LOG, ".msl"));
		// Only RPM is multiplied by 100 (8 becomes 800.0) and is printed as doubles; MAP is
		// unchanged.
		assertEquals("800.0 950.0 0.0", values(data.getColumn("RPM")));
		assertEquals("101.3 201.3 151.3", values(data.getColumn("MAP")));
	}

	@Test
	public void formulaGroupTakesUserChoiceElseDefault() throws IOException {
		String file = write(LOG, ".msl");
		// the default, psi
		assertEquals("0.0 14.5 7.25", values(LogReader.read(file).getColumn("Boost")));
		MSProperties.setUserProperty("APPEND_FIELD_Boost", "([MAP] - 101.3) / 100");
		// The user formula replaces the default: for the second row, (201.3 - 101.3) / 100 = 1.0.
		assertEquals("0.0 1.0 0.5", values(LogReader.read(file).getColumn("Boost")));
	}

	@Test
	public void optionalFieldsAddedWhenTurnedOn() throws IOException {
		String file = write(LOG, ".msl");
		// The Speed field is off by default, so there is no Speed column.
		assertNull(LogReader.read(file).getColumn("Speed"));
		// as stored once its {parameter} was answered; a row dividing by zero gets 0
		MSProperties.setUserProperty("APPEND_FIELD_Speed", "[MAP] / [RPM] * 3");
		// a column the log lacks adds no field, the rest loads
		MSProperties.setUserProperty("APPEND_FIELD_MAPxRPM", "[MAP] * [Engine Speed]");
		DataSet data = LogReader.read(file);
		assertEquals("Time RPM MAP Boost Speed", names(data));
		// Row 1: 101.3 / 8 * 3 = 37.9875, shown as 37.988; row 2: 201.3 / 9.5 * 3 gives 63.568;
		// row 3 has RPM 0 and gets 0.
		assertEquals("37.988 63.568 0", values(data.getColumn("Speed")));
	}
}
