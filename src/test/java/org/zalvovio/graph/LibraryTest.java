/*
 * Checks library utility calls on their own: the two SpeedTest runs, sorting, replacing,
 * splitting, parsing text into arrays, number formatting and GraphData bookkeeping. Each test
 * builds its own inputs, so no state is shared between tests.
 */
package org.zalvovio.graph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.zalvovio.util.StringUtil;

/** The calls that other programs make of the library */
public class LibraryTest {

	@Test
	public void speedTestsCountEveryThreadsEntries() {
		// Both SpeedTest variants must report more than 8 from runTest.
		assertTrue(new SpeedTest().runTest() > 8);
		assertTrue(new org.zalvovio.util.SpeedTest().runTest() > 8);
	}

	/**
	 * The timeout fails the test instead of letting it hang if a replace never finishes, for
	 * example when the replacement contains the searched text or the search string is empty.
	 */
	@Test(timeout = 10000)
	public void sortingAndReplacing() {
		assertArrayEquals(new String[] { "a", "b", "c" }, StringUtil.getSortedArray(new String[] { "c", "a", "b" }));
		assertArrayEquals(new Object[] { "1.0", "2.1" }, Util.getSortedArray(new Object[] { "2.1", "1.0" }));
		assertEquals("x-y-z", StringUtil.replace("x.y.z", ".", "-"));
		assertEquals("{{a}}", StringUtil.replace("{a}", "a", "{a}"));
		// An empty search string leaves the text unchanged.
		assertEquals("ab", StringUtil.replace("ab", "", "x"));
	}

	@Test
	public void delimitedStringsKeepQuotedDelimiters() {
		// Quotes keep their comma inside one field and stay in the result; the space after a
		// delimiter is trimmed, so "msl; xls" gives "xls".
		assertArrayEquals(new String[] { "\"a,b\"", "c" }, StringUtil.delimitedStringToArray("\"a,b\",c", ","));
		assertArrayEquals(new String[] { "msl", "xls" }, StringUtil.delimitedStringToArray("msl; xls", ";"));
		assertArrayEquals(new int[] { 1, 22, 3 }, StringUtil.delimitedStringToArrayInt("1, 22,3", ","));
	}

	@Test
	public void fillArrayReadsRowsAndCells() {
		// Rows split on newlines and cells on a space or "|"; with the flag true, row 0 of the
		// array takes the last text row, so "3" lands at [0][0] and "2" at [1][1].
		double[][] array = StringUtil.fillArray(new double[2][2], "1 2\n3|4", true);
		assertEquals(3, array[0][0], 0);
		assertEquals(2, array[1][1], 0);
		assertEquals(7.5, StringUtil.fillArray(new double[1][1], "7.5")[0][0], 0);
	}

	@Test
	public void formatDoubleRoundsAndPads() {
		assertEquals("3.14", StringUtil.formatDouble(3.14159, 2));
		assertEquals("3.10", StringUtil.formatDouble(3.1, 2));
		// With no place count, one decimal is kept and 2.46 rounds to 2.5.
		assertEquals("2.5", StringUtil.formatDouble(2.46));
		// A String input with 0 places gives "12" from "12.7", not 13.
		assertEquals("12", StringUtil.formatDouble("12.7", 0));
		assertEquals("12345678.00", StringUtil.formatDouble(12345678, 2));
		assertEquals("0.000123", StringUtil.formatDouble(0.000123, 6));
	}

	@Test
	public void graphDataKeepsDataSetsByPosition() {
		GraphData data = new GraphData();
		data.setDataSet(new DataSet(), 0);
		data.setDataSet(new DataSet(), 0);
		data.removeDataset(1);
		assertEquals(1, data.getDataSetCount());
	}
}
