/*
 * Writes a VeTable to a text file: header lines with the current date and time, the RPM and load
 * label ranges, then the cell grid. Load labels and table rows are written in reverse model order,
 * so both start from the model's last row. Cell values are divided by a scale taken from the
 * view's decimal places and then truncated to integers. Any failure is rethrown as MLVException
 * carrying the file name.
 */
package org.zalvovio.graph;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public class VexFile {
	public VexFile() {
	}

	public void exportVex(VeTable veTable, String fileName, int decimalPlaces)
			throws MLVException {
		File file = new File(fileName);

		System.out.println("decimalPlaces=" + decimalPlaces);
		// 0 gives 1 and 2 gives 0.1, so a value with one decimal place becomes whole after
		// division; 3 gives 0.01.
		double scale = decimalPlaces == 0 ? 1 : Math.pow(10, -(decimalPlaces - 1.0));

		FileWriter writer = null;
		try {
			writer = new FileWriter(file);

			writer.write("EVEME 1.0\n");
			writer.write("UserRev: 1.00\n");
			writer.write("UserComment: Exported from MegaLogViewer\n");

			Calendar now = Calendar.getInstance();

			// Calendar months start at 0, hence the + 1.
			writer.write("Date: " + (now.get(Calendar.MONTH) + 1) + "-"
					+ now.get(Calendar.DAY_OF_MONTH) + "-"
					+ now.get(Calendar.YEAR) + "\n");
			writer.write("Time: " + now.get(Calendar.HOUR_OF_DAY) + ":"
					+ now.get(Calendar.MINUTE) + "\n");
			writer.write("Page 0\n");
			if (scale > 0)
				 writer.write("Scale " + scale + "\n");

			writeRange(writer, "VE Table RPM Range", "", veTable.getRpms(),
					true);
			writeRange(writer, "VE Table Load Range", veTable.getYFieldName(),
					veTable.getKpas(), false);
			writeTable(writer, veTable, scale);

			writer.flush();
			writer.close();
		} catch (Exception e) {
			throw new MLVException("Unable to write " + fileName + "\n"
					+ e.getMessage());
		} finally {
			// Closed on failure too, so the partial file is not left open.
			try {
				if (writer != null)
					writer.close();
			} catch (IOException e) {
			}
		}
	}

	private void writeRange(FileWriter writer, String name, String units,
			String[] values, boolean rpms) throws IOException {
		if (units != null && !units.equals("")) {
			name = name + " (" + units + ")";
		}
		// The name is padded on the right to 32 characters, then followed by the label count in
		// brackets.
		name = padToLength(name, 32, true) + "[" + values.length + "]";
		writer.write(name + "\n");

		for (int i = 0; i < values.length; i++) {
			if (rpms) {
				// RPM labels are written in hundreds, truncated: 3050 gives 30. Every label must
				// parse as an integer.
				int value = Integer.parseInt(values[i]) / 100;
				writer
						.write("   ["
								+ padToLength(i + "", 3, false)
								+ "] ="
								+ padToLength(value + "", 4, false) + "\n");
			} else {
				int value = Integer.parseInt(values[values.length - i - 1]);
				writer
						.write("   ["
								+ padToLength(i + "", 3, false)
								+ "] ="
								+ padToLength(value + "", 4, false) + "\n");
			}
		}
	}

	private void writeTable(FileWriter writer, VeTable veTable, double scale) throws Exception {
		// One column per RPM label and one row per load label, as in the model.
		int width = veTable.getRpms().length;
		int height = veTable.getKpas().length;
		String name = padToLength("VE Table", 32, true) + "["
				+ padToLength(width + "", 3, false) + "]" + "["
				+ padToLength(height + "", 3, false) + "]";
		writer.write(name + "\n");
		writer.write("          ");
		for (int i = 0; i < width; i++) {
			writer.write(" [" + padToLength(i + "", 3, false) + "]");
		}
		writer.write("\n");

		for (int h = 0; h < height; h++) {
			writer.write("   [" + padToLength(h + "", 3, false) + "] =");
			for (int w = 0; w < width; w++) {
				// Row h of the file reads model row height - h - 1, matching the reversed load
				// range.
				Double dVal = (Double) veTable.getValueAt(height - h - 1, w);
				dVal = dVal.doubleValue() / scale ;
				int value = dVal.intValue();
				writer
						.write(padToLength(value + "", 5, false)
								+ " ");
			}

			writer.write("\n");
		}
	}

	/**
	 * Pads with spaces to len on the chosen side and returns longer strings unchanged: "7" padded
	 * on the left to 3 gives "  7".
	 */
	private String padToLength(String s, int len, boolean padOnRight) {
		while (s.length() < len) {
			if (padOnRight) {
				s = s + " ";
			} else {
				s = " " + s;
			}
		}
		return s;
	}
}
